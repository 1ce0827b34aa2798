/*
 * Sets up the app-wide services when the toolkit base class calls registerServices. It registers
 * an analytics provider built from string and integer resources, a no-title service, a fullscreen
 * service, and an ORMLite service whose helper factory opens the kb.db asset database. The
 * analytics provider is also kept in a static field, so any class can reach its shared tracker
 * through getAnalyticsTracker. That accessor works only after registerServices has run.
 */
package com.syrira.sos;

import com.mirerio.toolkit.ApplicationServiceManager;
import com.mirerio.toolkit.NascentApplication;
import com.mirerio.toolkit.services.FullscreenService;
import com.mirerio.toolkit.services.INoTitleActivity;
import com.mirerio.toolkit.services.NoTitleService;
import com.mirerio.toolkit.services.analytics.AnalyticsService;
import com.mirerio.toolkit.services.analytics.GoogleAnalyticsServiceProvider;
import com.mirerio.toolkit.services.analytics.IAnalyticsTracker;
import com.mirerio.toolkit.services.ormlite.AssetOrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.ormlite.OrmLiteService;
import com.mirerio.toolkit.services.ormlite.OrmLiteSqliteOpenHelperFactory;

public class SOSApplication extends NascentApplication implements INoTitleActivity {

    // ===========================================================
    // Static Fields
    // ===========================================================
    
    private static GoogleAnalyticsServiceProvider _analyticsProvider;
    
    // ===========================================================
    // Static Accessors
    // ===========================================================
    
    public static IAnalyticsTracker getAnalyticsTracker() {
        // The field stays null until registerServices assigns it, so a call made before then
        // throws a NullPointerException.
        return _analyticsProvider.getSharedTracker();
    }
    
    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void registerServices() {
        
        // add analytics provider
        final String webId = this.getString(R.string.service_googleanalytics_webid);
        final int dispatchInterval = this.getResources().getInteger(R.integer.service_googleanalytics_dispatchInterval);
        // The provider is stored statically before registration, so getAnalyticsTracker and the
        // registered AnalyticsService share one provider instance.
        SOSApplication._analyticsProvider =  new GoogleAnalyticsServiceProvider(webId, dispatchInterval);
        ApplicationServiceManager.registerService(new AnalyticsService(SOSApplication._analyticsProvider));
        
        // no title provider
        ApplicationServiceManager.registerService(new NoTitleService());
        
        // fullscreen provider
        ApplicationServiceManager.registerService(new FullscreenService());
        
        // add ormlite provider backed by the kb.db asset database
        OrmLiteService ormLiteService = new OrmLiteService();
        // The helper is passed as a class, not an instance. Activities that implement
        // IOrmLiteActivity, such as ChapterListActivity, expose a setter for a helper of this
        // type.
        ormLiteService.registerHelperFactory(new OrmLiteSqliteOpenHelperFactory(
            AssetOrmLiteSqliteOpenHelper.class, "kb.db", null, 1));
        ApplicationServiceManager.registerService(ormLiteService);
    }
}

package com.mirerio.toolkit.services.ormlite;

import android.app.Activity;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.IApplicationService;

/**
 * Gives every IOrmLiteActivity a helper from the registered factory while it lives.
 */
public class OrmLiteService implements IApplicationService {

    private OrmLiteSqliteOpenHelperFactory _helperFactory;

    public void registerHelperFactory(final OrmLiteSqliteOpenHelperFactory helperFactory) {
        this._helperFactory = helperFactory;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(final Activity activity) {
        if (activity instanceof IOrmLiteActivity) {
            ((IOrmLiteActivity<OrmLiteSqliteOpenHelper>) activity).setOrmLiteHelper(
                this._helperFactory.createHelper(activity));
        }
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        if (activity instanceof IOrmLiteActivity) {
            ((IOrmLiteActivity<?>) activity).getOrmLiteHelper().close();
        }
    }
}

package com.mirerio.toolkit;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Base application. It keeps the application context for code without one, and has the services
 * that registerServices registers applied to every activity the application creates.
 */
public abstract class NascentApplication extends Application {

    private static Context _context;

    public static Context getContext() {
        return _context;
    }

    public static boolean isDebuggable() {
        return (_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        _context = this;
        ApplicationServiceManager.attach(this);
        this.registerServices();
    }

    protected abstract void registerServices();
}

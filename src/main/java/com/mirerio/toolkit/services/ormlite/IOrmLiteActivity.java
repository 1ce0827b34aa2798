package com.mirerio.toolkit.services.ormlite;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * An activity that reads a database. The OrmLiteService sets its helper before the activity's own
 * onCreate body runs and closes it when the activity is destroyed.
 */
public interface IOrmLiteActivity<T extends OrmLiteSqliteOpenHelper> {

    T getOrmLiteHelper();

    void setOrmLiteHelper(T helper);
}

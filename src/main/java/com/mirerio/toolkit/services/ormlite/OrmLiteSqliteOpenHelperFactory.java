package com.mirerio.toolkit.services.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Creates helpers of one class over one database, through the helper's (Context, String,
 * CursorFactory, int) constructor.
 */
public class OrmLiteSqliteOpenHelperFactory {

    private final Class<? extends OrmLiteSqliteOpenHelper> _helperClass;
    private final String _databaseName;
    private final CursorFactory _cursorFactory;
    private final int _version;

    public OrmLiteSqliteOpenHelperFactory(final Class<? extends OrmLiteSqliteOpenHelper> helperClass,
        final String databaseName, final CursorFactory cursorFactory, final int version) {
        this._helperClass = helperClass;
        this._databaseName = databaseName;
        this._cursorFactory = cursorFactory;
        this._version = version;
    }

    public OrmLiteSqliteOpenHelper createHelper(final Context context) {
        try {
            return this._helperClass.getConstructor(Context.class, String.class, CursorFactory.class, int.class)
                .newInstance(context, this._databaseName, this._cursorFactory, this._version);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to create " + this._helperClass.getName(), e);
        }
    }
}

package com.mirerio.toolkit.services.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Helper over a ready-made database that ships as an asset of the same name. The asset is copied
 * into the application's database folder the first time; the helper never creates or upgrades
 * tables.
 */
public class AssetOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    public AssetOrmLiteSqliteOpenHelper(final Context context, final String databaseName,
        final CursorFactory cursorFactory, final int version) throws IOException {
        super(context, databaseName, cursorFactory, version);

        File database = context.getDatabasePath(databaseName);
        if (!database.exists()) {
            database.getParentFile().mkdirs();
            InputStream asset = context.getAssets().open(databaseName);
            try {
                Files.copy(asset, database.toPath());
            } finally {
                asset.close();
            }
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource,
        final int oldVersion, final int newVersion) {
    }
}

// Stand-in for the ActiveAndroid library (not served by any registry): only the members the app
// calls. One shared connection on the configured database, which is first copied from the asset
// of the same name when the file is missing.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Cache {
    private static SQLiteOpenHelper helper;

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        if (helper != null) {
            return;
        }
        File file = configuration.context.getDatabasePath(configuration.databaseName);
        if (!file.exists()) {
            copyAsset(configuration, file);
        }
        helper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null,
                configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
    }

    private static void copyAsset(Configuration configuration, File file) {
        file.getParentFile().mkdirs();
        try (InputStream in = configuration.context.getAssets().open(configuration.databaseName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}

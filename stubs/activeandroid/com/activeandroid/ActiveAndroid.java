// Stand-in for the ActiveAndroid library (not served by any registry): only the members the app
// calls, each passed on to the shared connection that Cache holds.
package com.activeandroid;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration) {
        Cache.initialize(configuration);
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }

    public static void execSQL(String sql) {
        Cache.openDatabase().execSQL(sql);
    }
}

// Stand-in for the ActiveAndroid library (not served by any registry): only the members the app
// calls. It names the database file and version that Cache opens.
package com.activeandroid;

import android.content.Context;

public class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;

    private Configuration(Builder builder) {
        context = builder.context;
        databaseName = builder.databaseName;
        databaseVersion = builder.databaseVersion;
    }

    public static class Builder {
        private final Context context;
        private String databaseName;
        private int databaseVersion = 1;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        /** The app ships no migration scripts, so the parser choice has nothing to split. */
        public Builder setSqlParser(String sqlParser) {
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}

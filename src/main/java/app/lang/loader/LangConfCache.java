/*
 * Keeps language settings from the local lang table in a static map keyed by lang_id. loadLangs
 * fills the map, and the two getters read it. A getter returns null until a load has put its key.
 */
package app.lang.loader;

import android.support.v4.util.ArrayMap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_common.bean.LangConfBean;

/**
 * Language data cache.
 */
public class LangConfCache {

    public static ArrayMap<String,LangConfBean> cache = new ArrayMap<>();

    public static LangConfBean getJapaneseLang() {
        return cache.get("ja");
    }

    public static LangConfBean getEnglishLang() {
        return cache.get("en");
    }

    public static void loadLangs(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Rows arrive in ascending sort order. A repeated lang_id overwrites the earlier
            // entry, and loadLangs never clears the map, so entries from earlier loads stay.
            cursor = db.query("lang", null, null, null, null, null, "sort asc");

            while(cursor.moveToNext()) {
                LangConfBean bean = new LangConfBean();
                String langId = cursor.getString(cursor.getColumnIndex("lang_id"));
                bean.langName = cursor.getString(cursor.getColumnIndex("lang_id"));
                bean.dispName = cursor.getString(cursor.getColumnIndex("lang_name"));
                bean.version      = cursor.getInt(cursor.getColumnIndex("version"));
                bean.sortOrder = cursor.getInt( cursor.getColumnIndex("sort") );
                bean.resourceIdentifier = "";
                cache.put(langId, bean);
            }

        } catch(Exception ex) {
            // Any failure is only printed, and rows already put stay in the map.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}

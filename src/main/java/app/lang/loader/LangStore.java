/*
 * LangStore is the contract LangUpdateTask works through: it reads the local language list,
 * inserts and updates rows, runs raw SQL inside begin/successful/end transactions, and reports the
 * result.
 */
package app.lang.loader;

import android.content.ContentValues;

import com.garrebex.vlj_common.connection.bean.LangListRequest;

import java.util.List;

public interface LangStore {

    void langSuccess();

    void langFailure();

    List<LangListRequest> langList();

    void insertLang(ContentValues values);

    void updateLang(ContentValues value, String whereClause, String[] whereArgs);
    void execSQL(String query);

    void beginTransaction();
    void setTransactionSuccessful();
    void endTransaction();
    void close();


}

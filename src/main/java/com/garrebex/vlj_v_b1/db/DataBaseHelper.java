/*
 * Keeps a vocabulary SQLite file copied from the app's assets in the files directory, and copies
 * its tables into the memorization database, which it attaches to the same connection under the
 * schema name memo. open stores the isDeleteLocalizationUi flag and copies the asset if no file
 * exists. It may then delete and re-copy the file through updateDatabase, and finally opens the
 * file read-write into myDataBase. Each copy path opens the file, attaches memo and copies the
 * EXPORT_TABLES tables by reading their CREATE statements from sqlite_master and then running
 * INSERT OR REPLACE with SELECT *. The flag is shared state: it decides whether createdatabase
 * keeps an existing file and whether copydatabase replaces localization_ui and lang in memo.
 */
package com.garrebex.vlj_v_b1.db;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrebex.vlj_v_b1.TopActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {

    // Path of the database file in the app's files directory.
    public final String DB_PATH;

    /**
     * Serves three roles: the asset name that is copied, the file name under DB_PATH, and the name
     * passed to SQLiteOpenHelper.
     */
    public static String DB_NAME = "vocabulary.sqlite";

    /**
     * Replaced by every opendatabase call; the copy paths close it before returning, and open
     * returns it still open.
     */
    public SQLiteDatabase myDataBase;

    public Context mycontext;

    public boolean isDeleteLocalizationUi;

    public DataBaseHelper(Context context) {
        // Passing DB_NAME makes getReadableDatabase use a file in the app's databases directory, a
        // different file from DB_PATH.
        super(context, DB_NAME, null, DataBaseHelper.DATABASE_VERSION);
        mycontext = context;
        DB_PATH = this.mycontext.getFilesDir().getAbsolutePath() + "/" + DB_NAME;
        Log.d("DB_PATH:", DB_PATH);
    }

    public static final int DATABASE_VERSION = 2;

    public void createdatabase() {

        boolean dbexist = checkdatabase();
        // The existing file is kept only when the flag is true; with the flag false even an
        // existing file is overwritten from the assets.
        if (dbexist && isDeleteLocalizationUi) {

            Log.d("DB", "Database exists.");

        } else {
            try {
                copydatabase();
            } catch (IOException e) {
                // Only an IOException from the file copy reaches here; SQL failures during the
                // memo step are caught inside copydatabase.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * No schema is created here, because the tables come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DataBaseHelper", "sqlOncreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int o, int n) {
        Log.d("DataBaseHelper", "sqlOncreate");
    }

    /**
     * With the flag false and no file yet, createdatabase copies the asset, and then
     * updateDatabase deletes that file and copies it again.
     */
    public synchronized SQLiteDatabase open(boolean isDeleteLocalizationUi) {
        this.isDeleteLocalizationUi = isDeleteLocalizationUi;
        boolean dbexist = checkdatabase();

        if (!dbexist) {
            Log.d("DB", "Database doesn't exist");
            createdatabase();
        }

        // The static flag is cleared after one update, so only the next open after it is set
        // forces a re-copy.
        if (TopActivity.sUpdateDBFlag) {
            updateDatabase();
            TopActivity.sUpdateDBFlag = false;
        } else if (!isDeleteLocalizationUi) {
            updateDatabase();
        }

        // Needed because the copy paths close myDataBase, so a fresh handle is opened here and
        // returned.
        opendatabase();

        return myDataBase;
    }

    // 现在版本データベース更新处理
    public void updateDatabase() {

        // The result of delete is ignored; once the file is gone, createdatabase always copies it
        // again.
        File database = new File(DB_PATH);
        database.delete();
        createdatabase();
    }

    /**
     * ローカル側のデータベースを作り直し、そのテーブルをメモリー側のデータベースに反映する
     */
    public void updateMemoryDatabase(Activity activity) throws IOException {

        // Constructing this helper sets the static path that getDBPath returns at the ATTACH
        // below.
        DataBaseHelperMemorization dbMemo = new DataBaseHelperMemorization(mycontext);
        boolean dbexist = checkdatabase();
        boolean dbMemoexist = dbMemo.checkdatabase();

        // Nothing is copied when both files already exist; only the memo helper is closed.
        if (!dbexist || !dbMemoexist) {
            // ローカルにファイルコピー

            if (dbexist) {
                // 一旦ファイル削除す
                File database = new File(DB_PATH);
                database.delete();
            }
            // Copies the asset without the memo step that copydatabase performs, so the tables are
            // copied in the block below.
            copyDBFileFromAssets(activity);

            // copy memo
            if (dbMemoexist) {
                opendatabase();

                try {
                    myDataBase.execSQL("attach database '" + DataBaseHelperMemorization.getDBPath() + "' as memo;");

                    myDataBase.beginTransaction();

                    for (String table_name : EXPORT_TABLES) {

                        Cursor cursor = myDataBase.rawQuery("SELECT sql FROM sqlite_master WHERE type ='table' AND name = '" + table_name + "'", null);

                        if (cursor.moveToFirst()) {
                            // For words, a DDL of CREATE TABLE [words] becomes CREATE TABLE IF NOT
                            // EXISTS memo.words, so an existing memo table keeps its schema and
                            // rows.
                            String ddl = cursor.getString(0).replaceAll("\\[", "").replaceAll("\\]", "").replace("CREATE TABLE "+table_name, "CREATE TABLE IF NOT EXISTS memo."+table_name);

                            myDataBase.execSQL(ddl);

                            // SELECT * relies on memo's columns matching the source's in number
                            // and order; rows with an equal key are replaced.
                            String sql = "INSERT OR REPLACE INTO memo." + table_name + " SELECT * FROM " + table_name;
                            myDataBase.execSQL(sql);
                        } else {
                            Log.e("DB", "DDL is not found. table_name = " + table_name);
                        }
                        cursor.close();
                    }

                    // Any exception skips this line, so endTransaction rolls back every table
                    // copied in the loop, and the error is logged and passed to the caller.
                    myDataBase.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.e("DataBaseHelper", e.getMessage());
                    dbMemo.closeM();
                    throw new IOException(e);
                } finally {
                    myDataBase.endTransaction();
                    // Closes myDataBase on both paths, so it is closed when this method returns.
                    myDataBase.close();
                }
            }
        }

        dbMemo.closeM();
    }

    // database close
    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    public void copyDBFileFromAssets(Context context) throws IOException {

        InputStream myInput = null;
        OutputStream myOutput = null;

        try {

            // Opening and closing a readable database through a new helper creates or upgrades the
            // databases-directory file named DB_NAME before the copy.
            DataBaseHelper db = new DataBaseHelper(context);
            SQLiteDatabase rdb = db.getReadableDatabase();
            rdb.close();

            // Open your local db as the input stream
            myInput = new BufferedInputStream(context.getAssets().open(DB_NAME));
            myOutput = new BufferedOutputStream(new FileOutputStream(new File(DB_PATH)));

            int data = 0;
            // Reads one byte per call; the buffered streams batch the actual reads and writes.
            while ((data = myInput.read()) != -1) {
                myOutput.write(data);
            }
            myOutput.flush();

        } finally {
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException ignored) {
                }
            }
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /*
     * Check whether the database already exist to avoid re-copying the file
     * each time you open the application.
     */
    private boolean checkdatabase() {
        boolean checkdb = false;
        try {
            String myPath = DB_PATH;
            File dbfile = new File(myPath);
            // Only existence is tested, so an empty or partly written file counts as present.
            checkdb = dbfile.exists();// File がすでに存在しているかしていないかを確認する。存在しているならtrueを返す

        } catch (Exception e) {
            Log.d("DB", "Database doesn't exist");
            checkdb = false;
        }

        return checkdb;
    }

    /**
     * Copies the database from the assets folder to DB_PATH by transferring
     * a bytestream, then copies its tables into the memo database.
     */
    @SuppressLint("NewApi")
    private void copydatabase() throws IOException {
        // Open your local db as the input stream
        InputStream myinput = mycontext.getAssets().open(DB_NAME);
        OutputStream myoutput = null;

        try {
            File fileOutput = new File(DB_PATH);
            fileOutput.setWritable(true);

            // Open the empty db as the output stream
            myoutput = new FileOutputStream(fileOutput);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }

            myoutput.flush();
        } finally {
            // Close the streams
            try {
                if (myoutput != null) {
                    myoutput.close();
                }
            } finally {
                myinput.close();
            }
        }

        opendatabase();
        DataBaseHelperMemorization dbMemo = new DataBaseHelperMemorization(mycontext);

        try {

            // openM copies the memorization asset first when that file is missing.
            myDataBase.execSQL("attach database '" + dbMemo.openM().getPath() + "' as memo");

            myDataBase.beginTransaction();

            for (String table_name : EXPORT_TABLES) {
                // && binds before ||, so every table except localization_ui and lang is always
                // refreshed; those two are replaced only when the flag is true.
                if (!table_name.equals("localization_ui") && !table_name.equals("lang") || isDeleteLocalizationUi) {
                    refresh(table_name);
                }
            }

            try {
                myDataBase.execSQL(SQLConst.CREATE_MY_WORDS);
            } catch (Exception ignored) {
            }

            // A failure in the first statement skips the two after it.
            try {
                myDataBase.execSQL(SQLConst.CREATE_CLASSES);
                myDataBase.execSQL(SQLConst.CREATE_USER_DATA_MEMO);
                myDataBase.execSQL(SQLConst.CREATE_USER_DATA_MY_WORDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fails if the column already exists; the error is only printed.
            try {
                String sql = "alter table memo.memorization add register_type INTEGER NOT NULL default 0;";
                myDataBase.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }


            myDataBase.setTransactionSuccessful();

        } catch (Exception e) {
            // The exception is only logged here, so endTransaction rolls back every table copied
            // above and createdatabase still returns normally.
            Log.e("DataBaseHelper", e.getMessage());
        } finally {
            myDataBase.endTransaction();
            myDataBase.close();
            dbMemo.closeM();
        }
    }

    /**
     * open database as myDataBase.
     */
    private void opendatabase() {
        // Open the database
        String mypath = DB_PATH;
        // OPEN_READWRITE without CREATE_IF_NECESSARY throws if the file is missing, which is why
        // callers copy the asset first.
        myDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
        Log.d("DB", "open DB:" + myDataBase);
    }

    /**
     * Tables copied into the memo database.
     */
    public final static List<String> EXPORT_TABLES = new ArrayList<>();

    static {
        EXPORT_TABLES.add("words");
        EXPORT_TABLES.add("inflect");
        EXPORT_TABLES.add("potential_form");
        EXPORT_TABLES.add("type");
        EXPORT_TABLES.add("example_noun");
        EXPORT_TABLES.add("make");
        EXPORT_TABLES.add("utiyoso");
        EXPORT_TABLES.add("card_master");
        EXPORT_TABLES.add("lesson_master");
        EXPORT_TABLES.add("lesson_genre_master");
        EXPORT_TABLES.add("situation_master");
        EXPORT_TABLES.add("situation_genre_master");
        EXPORT_TABLES.add("localization_word");
        // localization_ui and lang are skipped in copydatabase unless isDeleteLocalizationUi is
        // true.
        EXPORT_TABLES.add("localization_ui");
        EXPORT_TABLES.add("level");// 分类
        EXPORT_TABLES.add("lang");// 言語テーブル

        EXPORT_TABLES.add("hirakata");
        EXPORT_TABLES.add("ex_words");
        EXPORT_TABLES.add("kanji");
        EXPORT_TABLES.add("kanji_busyu");
        EXPORT_TABLES.add("busyu");
        EXPORT_TABLES.add("words_option");
    }

    /**
     * Refresh table.
     */
    private void refresh(String table_name) {

        // Dropping first makes the memo table take the source's current schema, unlike the IF NOT
        // EXISTS path in updateMemoryDatabase.
        myDataBase.execSQL("DROP TABLE IF EXISTS memo." + table_name);

        Cursor cursor = myDataBase.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = '" + table_name + "'", null);

        // When no DDL is found, the memo table stays dropped and is not recreated.
        if (cursor.moveToFirst()) {
            String ddl = cursor.getString(0).replaceAll("\\[", "").replaceAll("\\]", "");
            ddl = ddl.replace("CREATE TABLE " + table_name, "CREATE TABLE memo." + table_name);

            myDataBase.execSQL(ddl);

            String sql = "INSERT OR REPLACE INTO memo." + table_name + " SELECT * FROM " + table_name;
            myDataBase.execSQL(sql);
        } else {
            Log.e("DB", "DDL is not found. table_name = " + table_name);
        }
        cursor.close();
    }

}

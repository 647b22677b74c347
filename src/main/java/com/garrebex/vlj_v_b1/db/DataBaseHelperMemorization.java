package com.garrebex.vlj_v_b1.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class DataBaseHelperMemorization extends SQLiteOpenHelper {

    // The Android's default system path of your application database.
    public static String DB_PATH;

    /**
     * DB_PATH is static: every constructor rewrites it, so all instances and getDBPath share the
     * last value, and it is null until the first instance is built.
     */
    public static String DB_NAME = "memorization.sqlite";

    public SQLiteDatabase myDataBase;

    public Context mycontext;

    public DataBaseHelperMemorization(Context context) {
        super(context, DB_NAME, null, DataBaseHelperMemorization.DATABASE_VERSION);
        mycontext = context;
        DB_PATH = this.mycontext.getFilesDir().getAbsolutePath() + "/" + DB_NAME;

        // A memorization.sqlite in the files directory is copied over the one in the databases
        // directory and deleted once the copy succeeds. After construction the file is looked for
        // only under getDatabasePath.
        if (new File(DB_PATH).exists()) {
            File source = new File(DB_PATH);
            File destination = mycontext.getDatabasePath(DB_NAME);
            try (FileInputStream inputStream = new FileInputStream(source);
                 FileOutputStream outputStream = new FileOutputStream(destination)) {
                FileChannel channelFrom = inputStream.getChannel();
                FileChannel channelTo = outputStream.getChannel();
                channelFrom.transferTo(0, channelFrom.size(), channelTo);
                channelFrom.close();
                channelTo.close();
                inputStream.close();
                outputStream.close();
                new File(DB_PATH).delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set after the move so checkdatabase and openM look in the databases directory.
        DB_PATH = mycontext.getDatabasePath(DB_NAME).getAbsolutePath();
        Log.d("DB_PATH:", DB_PATH);
    }

    public static final int DATABASE_VERSION = 2;

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DataBaseHelpeMemorizationr", "sqlOncreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int o, int n) {
        Log.d("DataBaseHelperMemorization", "sqlOncreate");
    }

    /**
     * Closes both the connection from openM and the helper's own connection.
     */
    public synchronized void closeM() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    /**
     * Copies the asset only when the file is missing; an existing memo file is never replaced
     * here.
     */
    public void createdatabaseM() {

        boolean dbexist = checkdatabase();

        if (dbexist) {

            Log.d("DB", "Database exists.");

        } else {

            // getReadableDatabase opens the helper's default path, which equals DB_PATH, so the
            // databases directory and file exist before the asset bytes overwrite it.
            this.getReadableDatabase();
            this.close();

            try {

                copydatabase();

            } catch (IOException e) {

                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Callers release the returned database through closeM.
     */
    public synchronized SQLiteDatabase openM() throws IOException {
        boolean dbexist = checkdatabase();

        if (!dbexist) {
            Log.d("DB", "Database doesn't exist");
            createdatabaseM();
        }
        opendatabase();

        return myDataBase;
    }

    /*
     * Check whether the database already exist to avoid re-copying the file
     * each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkdatabase() {
        boolean checkdb = false;
        try {
            String myPath = DB_PATH;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();

        } catch (Exception e) {
            Log.d("DB", "Database doesn't exist");
            checkdb = false;
        }

        return checkdb;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transfering bytestream.
     */
    @SuppressLint("NewApi")
    private void copydatabase() throws IOException {
        File fileOutput = new File(DB_PATH);
        fileOutput.setWritable(true);

        // Open your local db as the input stream
        // Open the empty db as the output stream
        try (InputStream myinput = mycontext.getAssets().open(DB_NAME);
             OutputStream myoutput = new FileOutputStream(fileOutput)) {

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }

            // Close the streams
            myoutput.flush();
            myoutput.close();
            myinput.close();
        }
    }

    /**
     * open database as myDataBase.
     */
    private void opendatabase() {
        // Open the database
        String mypath = DB_PATH;
        myDataBase = SQLiteDatabase.openDatabase(mypath, null,
                SQLiteDatabase.OPEN_READWRITE);
        Log.d("DB", "open DB:" + myDataBase);
    }

    /**
     * Returns null if no instance has been constructed yet.
     */
    public static String getDBPath() {
        return DB_PATH;
    }
}

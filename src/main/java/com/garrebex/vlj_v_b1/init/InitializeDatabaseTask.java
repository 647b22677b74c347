/*
 * Prepares the app's local data on startup in the background: it creates the media folders,
 * unpacks the bundled html.zip, builds the vocabulary database, seeds or clears memorization data,
 * and runs the table DDL on the memorization database. onPreExecute shows a spinner only while
 * html.zip is still unextracted, and onPostExecute removes it and reports to whichever listener
 * the constructor received. The preference flags "html_move", "INIT", "DBVersion" and
 * "AP_INSTANCE_ID" record finished steps, so a step that fails is tried again on the next run. The
 * reported result comes only from the DDL step.
 */
package com.garrebex.vlj_v_b1.init;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import app.dialog.ProgressSpinnerDialogFragment;
import app.core.listener.RefreshListener;
import app.core.util.PrefsHelper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.DataBaseHelper;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.db.SQLConst;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InitializeDatabaseTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * The host activity supplies the assets, the files directory and the fragment manager for the
	 * spinner.
	 */
	public FragmentActivity activity;
	public AssetManager assetManager;
	public InitializeListener listener = null;
	public RefreshListener refreshListener = null;
	/**
	 * Set only when onPreExecute adds the spinner; it stays null otherwise, and onPostExecute
	 * checks for that.
	 */
	public ProgressSpinnerDialogFragment mProgressBarFragment;

	/**
	 * With this constructor the first-run branch opens the database with false and deletes
	 * memorization data.
	 */
	public InitializeDatabaseTask(FragmentActivity app, RefreshListener listener){
		activity = app;
		this.refreshListener = listener;
	}

	/**
	 * With this constructor refreshListener stays null, so the first-run branch opens with true
	 * and copies memorization data.
	 */
	public InitializeDatabaseTask(FragmentActivity app, InitializeListener listener){
		activity = app;
		this.listener = listener;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Checks the same flag that guards the extraction, so the spinner appears only on runs
		// that still have to unpack html.zip.
		boolean isFse = PrefsHelper.getBoolean("html_move", false);
		if(!isFse){
			try {
				ProgressSpinnerDialogFragment df = new ProgressSpinnerDialogFragment();
				Bundle args = new Bundle();
				args.putString("message", "Initializing...");
				df.setArguments(args);
				mProgressBarFragment = df;
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.add(mProgressBarFragment, null);
				// commitAllowingStateLoss lets the add go through after the activity has saved its
				// state, and any exception is ignored so the task still runs.
				ft.commitAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}

    @Override
    public Boolean doInBackground(Void... arg0) {
		// Assigned here, so isDirectory and copyFilesAssetsToLocal can only work once
		// doInBackground has started.
		assetManager = activity.getResources().getAssets();
		// The leading slash still resolves as a child of the files directory, giving filesDir/zip.
		File zipfile = new File(activity.getFilesDir(), "/zip");
		if (!zipfile.exists()) {
			zipfile.mkdirs();
		}
		File image = new File(activity.getFilesDir(), "/images");
		if (!image.exists()) {
			image.mkdirs();
		}
		File sound = new File(activity.getFilesDir(), "/sounds");
		if (!sound.exists()) {
			sound.mkdirs();
		}
		File movie = new File(activity.getFilesDir(), "/movies");
		if (!movie.exists()) {
			movie.mkdirs();
		}
	 	File html = new File(activity.getFilesDir(), "/html");
		if (!html.exists()) {
			html.mkdirs();
		}
		boolean bStatus = false;
		try {
			boolean isFse = PrefsHelper.getBoolean("html_move", false);
			if (!isFse) {
				// Extract the bundled html.zip into the files directory once
				BufferedInputStream bis = new BufferedInputStream(assetManager.open("html.zip"));
				ZipInputStream zis = new ZipInputStream(bis);
				int current;
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					Log.v("file_name", ze.getName());
					// The output path is the files directory plus the entry name, so a subfolder
					// named in an entry must already exist. If it doesn't, the IOException skips
					// setting html_move and the extraction repeats on the next run.
					FileOutputStream fout = new FileOutputStream(activity.getFilesDir()+"/"+ze.getName());
					BufferedOutputStream bufout = new BufferedOutputStream(fout);
					// read() returns -1 at the end of the current entry, not at the end of the
					// archive, so each file gets only its own bytes.
					while ((current = zis.read()) != -1) {
						bufout.write(current);
					}
					bufout.close();
				}
				zis.closeEntry();
				zis.close();

				// Reached only after every entry is written, so a failed extraction leaves the
				// flag false and both the spinner and the extraction come back next time.
				PrefsHelper.putBoolean2("html_move", true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		boolean isInit = PrefsHelper.getBoolean("INIT", false);
		if(!isInit) {
			// The existing vocabulary database is deleted first, so the helper builds it fresh
			// instead of reusing an old file.
			File afile = new File(activity.getFilesDir(), "vocabulary.sqlite");
			if(afile.exists() ) {
				afile.delete();
			}
			if(refreshListener == null) {
				DataBaseHelper helper = null;
				try {
					helper= new DataBaseHelper(activity);
					SQLiteDatabase db = helper.open(true);
					if(db!=null) {
						bStatus = true;
					}
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					if(helper != null)
						helper.close();
				}
				// Runs even when the open failed, because it doesn't depend on bStatus.
				copyMemorization();
			}else{
				DataBaseHelper helper = null;
				try {
					helper= new DataBaseHelper(activity);
					SQLiteDatabase db = helper.open(false);
					if(db!=null) {
						bStatus = true;
					}
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					if(helper != null)
						helper.close();
				}
				deleteMemorization();
			}
			// Stores whether the open returned a database, so a failed open keeps INIT false and
			// the whole first-run branch runs again.
			PrefsHelper.putBoolean2("INIT", bStatus);
		}else{
			// Rebuild the vocabulary database when the stored version differs
			int dbv = PrefsHelper.getInt("DBVersion", 30305);
			// With no stored version the default 30305 is read, which differs from 30306, so the
			// file is deleted and updateMemoryDatabase runs. A stored 30306 skips the rebuild.
			if(30306 != dbv) {
				File afile = new File(activity.getFilesDir(), "vocabulary.sqlite");
				if (afile.exists()) {
					afile.delete();
				}
				try {
					DataBaseHelper helper = new DataBaseHelper(activity);
					helper.updateMemoryDatabase(activity);
					helper.close();
					// Written only after updateMemoryDatabase returns without throwing, so a
					// failure repeats the rebuild on the next run.
					PrefsHelper.putInt2("DBVersion", 30306);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		// Runs on every execution, whichever branch ran above, and its result alone becomes the
		// task's result.
		boolean bMem = executeDdlWhenInitializing(activity.getApplicationContext());
		String sInstance = PrefsHelper.getString("AP_INSTANCE_ID", null);
		// isEmpty covers both a missing value (null) and "", so the random ID is made only once
		// and then kept.
		if(TextUtils.isEmpty(sInstance)){
			String instanceId = UUID.randomUUID().toString();
			PrefsHelper.putString2("AP_INSTANCE_ID", instanceId);
		}
		return bMem;
    }

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			// Null when onPreExecute skipped the spinner or failed to build it.
			if (mProgressBarFragment != null) {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.remove(mProgressBarFragment);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {
		}
		// The InitializeListener wins when it is set; otherwise the RefreshListener gets the
		// result.
		if(listener!=null) {
			if (result) {
				listener.success();
			} else {
				listener.failure();
			}
		}else{
			if (result) {
				refreshListener.refreshSuccess();
			} else {
				refreshListener.refreshFailure();
			}
		}
	}

	/**
	 * Opens the memorization database with openM, runs the DDL, then closes the database and then
	 * the helper. Only an IOException from openM is caught and gives false; an exception from the
	 * DDL passes on after both closes run.
	 */
	public static boolean executeDdlWhenInitializing(Context context) {
		DataBaseHelperMemorization helper= new DataBaseHelperMemorization(context);
		boolean bStatus = false;
		try {
			SQLiteDatabase db = helper.openM();
			try {
				InitializeDatabaseTask.executeDdlWhenInitializing(db);
				bStatus = true;
			} finally {
				db.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			helper.closeM();
		}
		return bStatus;
	}

    /**
     * Returns true when list() finds children. With no children it tries open(): success means a
     * file (false), and an IOException falls through to true, so an empty folder counts as a
     * directory.
     */
    private boolean isDirectory(String fullPath){
    	try {
			if(assetManager.list(fullPath).length>0) {
				return true;
			}else{
				assetManager.open(fullPath);
				return false;
			}
		} catch (IOException e) {
		}
		return true;
    }

	/**
	 * Walks the asset tree recursively, starting with currentPath null for a top-level name. Every
	 * file is written straight into outputPath under its own name, so the folder structure is
	 * flattened.
	 */
	private void copyFilesAssetsToLocal(String currentPath, String currentName, File outputPath) throws IOException {
    	String fullPath = currentName;
    	if(currentPath!=null){
    		fullPath = currentPath + "/" + currentName;
    	}
    	if(isDirectory(fullPath)){
    		String nexts[] = assetManager.list(fullPath);
    		for (String next : nexts) {
    			copyFilesAssetsToLocal(fullPath, next, outputPath);
			}
    	}else{
    		InputStream assets = assetManager.open(fullPath);
			OutputStream file = new FileOutputStream(new File(outputPath, currentName));
			copyFiles(assets, file);
    	}
	}

	/**
	 * Copies in 4096-byte chunks and closes both streams when the copy ends, also after a failed
	 * read or write.
	 */
	private void copyFiles(InputStream assets, OutputStream file) throws IOException {
		byte[] buf = new byte[4096];
		int count;
		try {
			while (-1 != (count = assets.read(buf))) {
				file.write(buf, 0, count);
			}
		} finally {
			assets.close();
			file.close();
		}
	}

	/**
	 * Opens the memorization adapter, copies, then closes. An exception in copyMemorization would
	 * skip closeM.
	 */
	private void copyMemorization(){
		DBAdapterMemorization db = new DBAdapterMemorization(activity);
		db.openM();
		db.copyMemorization();
		db.closeM();
	}

	private void deleteMemorization(){
		DBAdapterMemorization db = new DBAdapterMemorization(activity);
		db.openM();
		db.deleteMemorization();
		db.closeM();
	}

	/**
	 * onPostExecute calls success when the DDL step returned true and failure otherwise.
	 */
	public interface InitializeListener{
		void success();
		void failure();
	}

	/**
	 * Runs the six CREATE statements in this order and returns true once all run; an SQLException
	 * from any of them propagates and stops the rest.
	 */
	public static boolean executeDdlWhenInitializing(SQLiteDatabase sqliteDb) {
		sqliteDb.execSQL(SQLConst.CREATE_WORDS_OPTION);
		sqliteDb.execSQL(SQLConst.CREATE_TEKEI);
		sqliteDb.execSQL(SQLConst.CREATE_NAZORI_SINGLE);
		sqliteDb.execSQL(SQLConst.CREATE_NAZORI_WORD);
		sqliteDb.execSQL(SQLConst.CREATE_NAZORI_HISTORY);
		sqliteDb.execSQL(SQLConst.CREATE_NAZORI_HISTORY_SINGLE);
		return true;
	}
}

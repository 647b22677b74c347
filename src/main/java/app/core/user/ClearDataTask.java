/*
 * Wipes local user data off the UI thread while a progress dialog is shown. onPreExecute adds the
 * dialog. doInBackground deletes memorization rows, empties five directories under the app files
 * dir, resets preferences while keeping AP_INSTANCE_ID, and lets the callback delete further data.
 * onPostExecute removes the dialog and reports the result through CleanupCallback. The dialog
 * field is set in onPreExecute and then read from the background thread to advance progress, so it
 * has to be set before doInBackground runs.
 */
package app.core.user;

import android.support.v4.app.FragmentTransaction;

import android.os.AsyncTask;
import android.util.Log;

import app.core.base.BaseLoginActivity;
import app.dialog.ProgressDialogFragment;
import app.core.util.PrefsHelper;

import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;

import java.io.File;

public class ClearDataTask extends AsyncTask<Void, Void, Boolean>{


	public BaseLoginActivity activity;
	public CleanupCallback callback;
	public ProgressDialogFragment dialog;

	public ClearDataTask(BaseLoginActivity activity, CleanupCallback callback) {
		super();
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		dialog = ProgressDialogFragment.newInstance(activity.getLocalizedResourceString("C45"), 7);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.add(dialog, null);
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state, at the cost of the dialog being dropped on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public Boolean doInBackground(Void... params) {
		// Any exception in any step skips the remaining steps and makes the task return false;
		// steps already completed are not undone.
		try{
			// なぞりの暗記データを削除
			DBAdapterMemorization db = new DBAdapterMemorization(activity);
			db.openM();
			db.deleteMemorizationNazori();
			db.closeM();

			// zipファイル削除
			File zip = new File(activity.getFilesDir(), "/zip");
			Log.v("file_check", "zip before");
			// The before and after listings only log what exists, so the file_check output shows
			// what clearDirectory removed.
			if (zip.exists()) for (File file : zip.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}
			if(zip.exists()) {
				// Only the contents are deleted; the directory itself stays, and the same holds
				// for images, sounds, movies and nazori below.
				clearDirectory(zip);
			}
			dialog.updateProgress(1, 1);
			Log.v("file_check", "zip after");
			if (zip.exists()) for (File file : zip.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}

			// imagesファイル削除
			File images = new File(activity.getFilesDir(), "/images");
			Log.v("file_check", "images before");
			if (images.exists()) for (File file : images.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}
			if(images.exists()) {
				clearDirectory(images);
			}
			dialog.updateProgress(2, 2);
			Log.v("file_check", "images after");
			if (images.exists()) for (File file : images.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}

			// soundsファイル削除
			File sounds = new File(activity.getFilesDir(), "/sounds");
			Log.v("file_check", "sounds before");
			if (sounds.exists()) for (File file : sounds.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}
			if(sounds.exists()) {
				clearDirectory(sounds);
			}
			dialog.updateProgress(3, 3);
			Log.v("file_check", "sounds after");
			if (sounds.exists()) for (File file : sounds.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}

			// moviesファイル削除
			File movies = new File(activity.getFilesDir(), "/movies");
			Log.v("file_check", "movies before");
			if (movies.exists()) for (File file : movies.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}
			if(movies.exists()) {
				clearDirectory(movies);
			}
			dialog.updateProgress(4, 4);
			Log.v("file_check", "movies after");
			if (movies.exists()) for (File file : movies.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}

			// nazoriファイル削除
			File nazoriDir = new File(activity.getFilesDir(), "/nazori");
			Log.v("file_check", "nazori before");
			if (nazoriDir.exists()) for (File file : nazoriDir.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}

			if(nazoriDir.exists()) {
				clearDirectory(nazoriDir);
			}
			dialog.updateProgress(5, 5);
			Log.v("file_check", "nazori after");
			if (nazoriDir.exists()) for (File file : nazoriDir.listFiles()) {
				Log.v("file_check", file.getAbsolutePath());
			}

			// 各種設定のクリーニング

			// AP_INSTANCE_IDだけ残して設定をクリア
			String apInstanceId = PrefsHelper.getString("AP_INSTANCE_ID", "");
			// If AP_INSTANCE_ID was absent, it is written back as an empty string rather than
			// staying absent.
			PrefsHelper.prefs.edit().clear().commit();
			PrefsHelper.putString2("AP_INSTANCE_ID", apInstanceId);

			dialog.updateProgress(6, 6);



			// Runs on the background thread; an exception thrown from it is caught below and turns
			// the result into false.
			callback.deleteMemorization();
			dialog.updateProgress(7, 7);
			// フラグを立てる
			PrefsHelper.putBoolean2("USER_AGREEMENT", true);






		}catch(Exception e){
			return false;
		}

		return true;
	}

	@Override
	public void onPostExecute(Boolean value) {
		super.onPostExecute(value);

		// Removed whether the task succeeded or failed, before the callback is told the outcome.
		if(dialog != null){
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(dialog);
			ft.commitAllowingStateLoss();
		}

		if (value) {
			callback.deleteSuccess();
		} else {
			callback.deleteFailure();
		}
	}

	/**
	 * サブディレクトリがあっても削除する。
	 */
	public void clearDirectory(File target) {
		// Depth first: a subdirectory is emptied before delete() is called on it, because
		// File.delete does not remove a non-empty directory.
		for (File file : target.listFiles()) {
			if (file.isDirectory()) {
				clearDirectory(file);
			}
			file.delete();
		}
	}

	/**
	 * deleteMemorization runs on the background thread; deleteSuccess, or deleteFailure when a step
	 * threw, runs on the UI thread after the dialog is removed.
	 */
	public interface CleanupCallback{
		public void deleteMemorization();
		public void deleteSuccess();
		public void deleteFailure();
	}
}

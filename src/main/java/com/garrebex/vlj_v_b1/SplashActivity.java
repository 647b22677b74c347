/*
 * Shows the splash screen, asks once for the microphone permission on Android 6.0 and later, then
 * prepares the local data before leaving with RESULT_OK. After a 100 ms delay an
 * InitializeDatabaseTask runs with this activity as its listener; on success a
 * DataBaseHelperMemorization is created and a LangUpdateTask runs with this activity as its
 * LangStore, reading and writing the "lang" table through the shared dbMem connection and
 * transaction flag. Whether the language update succeeds or fails, next() loads the languages into
 * LangConfCache and finishes. If the first task fails, a dialog is shown and the activity finishes
 * when it is dismissed.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.FragmentActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import app.lang.loader.LangConfCache;
import app.lang.loader.LangStore;
import app.lang.loader.LangUpdateTask;
import app.core.util.PrefsHelper;

import com.garrebex.vlj_common.activity.PermissionActivity;
import com.garrebex.vlj_common.activity.PermissionActivity.PermissionResult;
import com.garrebex.vlj_common.connection.bean.LangListRequest;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.init.InitializeDatabaseTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * スプラッシュ
 *
 */
@SuppressWarnings("deprecation")
public class SplashActivity extends FragmentActivity implements InitializeDatabaseTask.InitializeListener, LangStore {
	/** 権限取得 */
	public static final int REQUEST_CODE_PERMISSIONS = 11;
    
    /** 表示時間 */
    public static final long SHOW_TIME = 10;
    
    /** 開始時間 */
    public long mStartTime = 0;
    
    /** DBヘルパー */
	public DataBaseHelperMemorization mMemHelper;
	
	/** TRANSACTIONフラグ */
	public boolean transaction;
	
	/** DB */
	public SQLiteDatabase dbMem;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this launch only brings an existing task to the front, the activity finishes
		// without running the splash work again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_splash);
			// Before Android 6.0 permissions are granted at install time, so no runtime request is
			// made; the "is_permisson" preference records that the permission screen has already
			// been shown.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PrefsHelper.getBoolean("is_permisson", false)){
				startSplashHandler();
			} else {
			    permissionCheck();
			}
		}
	}
    
	@Override
    public void beginTransaction() {
		// The connection opens lazily through mMemHelper, which success() sets, so store calls
		// only work after the first task has succeeded.
		if(!isOpenDB()){
			openDB();
		}
		if(dbMem != null){
			dbMem.beginTransaction();
			// The flag is set only when a connection exists, so endTransaction ends only a
			// transaction that really began.
			transaction = true;
		}
	}
	@Override
    public void close() {
		if(dbMem != null){
			dbMem.close();
		}
	}
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the back key keeps the user on the splash screen until the setup work
		// finishes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
    public void endTransaction() {
		if(dbMem != null && transaction){
			dbMem.endTransaction();
		}
		// The flag is reset even when no transaction was open, so each beginTransaction starts
		// from a clear state.
		transaction = false;
	}
	@Override
    public void execSQL(String insert) {
		if(!isOpenDB()){
			openDB();
		}
		dbMem.execSQL(insert);
	}
	@Override
    public void failure() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("エラーが発生したため、終了します。アプリを再インストールしてください。");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.show();
	}
	@Override
    public void insertLang(ContentValues val) {
		if(!isOpenDB()){
			openDB();
		}
		dbMem.insert("lang", null, val);
	}
	@Override
    public void langFailure() {
		// Failure takes the same path as success, so the app moves on even when the language
		// update did not finish.
		if (mMemHelper != null) {
			mMemHelper.closeM();
			mMemHelper = null;
		}
		try {
			next();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
    public List<LangListRequest> langList() {
		// Unlike the other store methods, this one calls openDB unconditionally. It returns one
		// entry per "lang" row with its id and version, or an empty list when the table is empty.
		openDB();
		final Cursor c = dbMem.query("lang", null, null, null, null, null, null);
		final List<LangListRequest> list = new ArrayList<LangListRequest>();
		while(c.moveToNext()){
			final LangListRequest bean = new LangListRequest();
			bean.setLang_id(c.getString(c.getColumnIndex("lang_id")));
			bean.setVersion(c.getInt(c.getColumnIndex("version")));
			list.add(bean);
		}
		c.close();
		return list;
	}
	@Override
    public void langSuccess() {
		if (mMemHelper != null) {
			mMemHelper.closeM();
			mMemHelper = null;
		}
		try {
			// 次の画面へ
			next();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PERMISSIONS) {
			// The result extra is only logged; the preference below is set for any result code, so
			// the permission screen is not shown again whether or not it was granted.
			if (resultCode == Activity.RESULT_OK && data.hasExtra("permisson_result")) {
				PermissionResult retPermissionResult = (PermissionResult) data.getSerializableExtra("permisson_result");
				Log.v("WordBook", "permissonCheck : key = "+retPermissionResult.permission+" result : "+retPermissionResult.result);
			}
			PrefsHelper.putBoolean2("is_permisson", true);
			startSplashHandler();
		}
	}
	@Override
    public void setTransactionSuccessful() {
		if(dbMem != null){
			dbMem.setTransactionSuccessful();
		}
	}
	/**
	 *Splashのハンドラー。
	 *DB初期化のためのタスクを作成、実行する
	 *
	 */
	class SplashHandler implements Runnable {
		@Override
        public void run() {
			// This activity is both the context and the listener, so the task reports back through
			// success() or failure().
			new InitializeDatabaseTask(SplashActivity.this, SplashActivity.this).execute();
		}
	}
	@Override
    public void success() {
		// The helper must exist before LangUpdateTask runs, because openDB() reads mMemHelper.
		mMemHelper = new DataBaseHelperMemorization(getApplicationContext());
		new LangUpdateTask(this, this).execute();
	}
	@Override
    public void updateLang(ContentValues val, String where, String[] whereArgs) {
		if(!isOpenDB()){
			openDB();
		}
		dbMem.update("lang", val, where, whereArgs);
	}
	/**
	 *OPENされているかチェック
	 *@return boolean
	 */
	private boolean isOpenDB(){
		return (dbMem != null);
	}
	/**
	 * 次の画面に遷移するメソッド
	 * @throws IOException
	 */
	private void next() throws IOException {
		// next() uses its own helper and connection, separate from mMemHelper and dbMem, and
		// closes both before leaving.
		final DataBaseHelperMemorization memHelper = new DataBaseHelperMemorization(getApplicationContext());
		final SQLiteDatabase dbMem = memHelper.openM();
		getApplicationContext();
		LangConfCache.loadLangs(dbMem);
		final long endTime = new Date().getTime();
		// The delay pads the screen up to SHOW_TIME ms from mStartTime: if it started at 1000 and
		// it is now 1004, viewTime is 4 and the thread sleeps 6 ms.
		final long viewTime = endTime - mStartTime;
		if (dbMem != null) {
			dbMem.close();
		}
		memHelper.closeM();
		try {
			if(viewTime < SHOW_TIME){
				Thread.sleep(SHOW_TIME - viewTime);
				nextActivity();
			} else {
				nextActivity();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 次の画面へ
	 */
	private void nextActivity(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 *DBをオープンする
	 */
	private void openDB(){
		try{
			// If openM throws, the exception is dropped and dbMem keeps its previous value.
			dbMem = mMemHelper.openM();
		} catch (Exception e){
		}
	}
	
	/**
	 * 権限チェック
	 */
	private void permissionCheck(){
		Intent permission = new Intent(getApplicationContext(), PermissionActivity.class);
		List<String> key = new ArrayList<String>();
		key.add(Manifest.permission.RECORD_AUDIO);
		// PermissionActivity receives the permission names as an ArrayList extra and answers under
		// REQUEST_CODE_PERMISSIONS.
		permission.putExtra("permissions", (ArrayList)key);
		startActivityForResult(permission, REQUEST_CODE_PERMISSIONS);
	}
	
	/**
	 * Splashのハンドラーを動かす
	 */
	private void startSplashHandler(){
		// The start time is recorded here so next() can measure how long the splash has been
		// shown.
		mStartTime = new Date().getTime();
		new Handler().postDelayed(new SplashHandler(), 100);
	}
}

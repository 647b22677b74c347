/*
 * Sets up shared state at application start: it configures and starts the ActiveAndroid database,
 * points PrefsHelper at the default shared preferences, creates the "nazori" folder under internal
 * files and copies bundled asset folders to external storage. The preferences must be set here
 * before screens such as the level dialog read or write PrefsHelper.
 */
package com.garrebex.vlj_v_b1;

import a.a.b.k.n;

import android.app.Application;
import android.preference.PreferenceManager;

import app.core.util.PrefsHelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Configuration configuration = new Configuration.Builder(getApplicationContext())
				.setDatabaseName("memorization.sqlite")
				.setDatabaseVersion(30306)
				.setSqlParser("delimited")
				.create();

		ActiveAndroid.initialize(configuration);

		PrefsHelper.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		n.a = "WordBook";
		File file = new File(getFilesDir(), "nazori");
		if (!file.exists()) file.mkdirs();
		init();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		Cache.dispose();
	}
	
	/**
	 * Copies each file in the asset folder path into the same-named external files folder,
	 * skipping files that already exist so that later starts do no copying; a file whose copy
	 * fails is deleted, so the next start tries it again.
	 */
	private void copyFiles(String path){
    	try {
        	String[] files = getAssets().list(path);
            File dir = getExternalFilesDir(path);
			for(String file : files) {
				File outputFile = new File(dir, file);
				if(!outputFile.exists()) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						is = getAssets().open(path + "/" + file);
						fos = new FileOutputStream(outputFile);
						byte[] buf = new byte[1024];
						int len = is.read(buf);
						// Copies 1024-byte chunks until read returns -1 at the end of the stream.
						while(0 <= len) {
							fos.write(buf, 0, len);
							len = is.read(buf);
						}
					}catch(Exception e) {
						e.printStackTrace();
						outputFile.delete();
					}finally {
						if(fos != null) {
							fos.close();
						}
						if(is != null) {
							is.close();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		copyFiles("json");
		copyFiles("images");
		copyFiles("sounds");
		copyFiles("movies");
	}
}

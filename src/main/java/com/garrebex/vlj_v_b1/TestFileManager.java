/*
 * Browses the app's internal storage in a ListView, starting from the files directory. Tapping a
 * directory lists its contents, and the back key moves up to the parent. mSelectFile holds the
 * current directory and mFiles the entries shown, and a new adapter is set each time either
 * changes. Files show their name and size in bytes; directories show only their name.
 */
package com.garrebex.vlj_v_b1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TestFileManager extends Activity {
	public ListView mListView;
	public List<File> mFiles;
	public File mSelectFile;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_file_manager);
        mFiles = Arrays.asList(this.getFilesDir().listFiles());
        // Because mSelectFile starts at the files directory itself, the first back press moves to
        // the app's data folder.
        mSelectFile = getFilesDir();
        
        mListView = (ListView)findViewById(R.id.listView1);
        mListView.setAdapter(new TestArrayAdapter(getApplicationContext(), R.layout.row_test, mFiles));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				File data = mFiles.get(position);
				// Taps on plain files do nothing; only directories change the listing.
				if (data.isDirectory()) {
					mSelectFile = data;
					mFiles = Arrays.asList(data.listFiles());
					mListView.setAdapter(new TestArrayAdapter(getApplicationContext(), R.layout.row_test, mFiles));
				}
			}
        	
        });
    }
    private class TestArrayAdapter extends ArrayAdapter<File> {
    	public LayoutInflater layoutInflater_;
    	
    	public TestArrayAdapter(Context context, int textViewResourceId, List<File> objects) {
    		super(context, textViewResourceId, objects);
    		layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		File item = (File)getItem(position);
    		
    		// Row views are reused when the list passes one in, and the text is always reset.
    		if(convertView == null){
    			convertView = layoutInflater_.inflate(R.layout.row_test, null);
    		}
    		TextView textView;
    		textView = (TextView)convertView.findViewById(R.id.text);
    		if (item.isFile()) {
    			// File.length() gives the size in bytes.
    			textView.setText(item.getName() + " : " + item.length());
    		} else {
    			textView.setText(item.getName());
    		}
    		
    		return convertView;
    	}
    }
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
    	boolean ret = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		String rootPath = "/data/data/" + getPackageName() + "/";
    		mSelectFile = mSelectFile.getParentFile();
    		// Reaching the folder that holds the app's data folder (such as /data/data) calls
    		// finish, but the listing below still runs for that directory.
    		if (getFilesDir().getParentFile().getParentFile().equals(mSelectFile)) {
    			finish();
    		}
    		// If the new directory cannot be listed, listFiles returns null, Arrays.asList throws
    		// a NullPointerException, and the activity finishes.
    		try {
    			mFiles = Arrays.asList(mSelectFile.listFiles());
    			mListView.setAdapter(new TestArrayAdapter(getApplicationContext(), R.layout.row_test, mFiles));
    		} catch (Exception e) {
    			finish();
    		}
    		// Returning true consumes the back key, so the default handling does not finish the
    		// activity; other keys return false without calling super.
    		ret = true;
    	}
    	
    	return ret;
    }
}

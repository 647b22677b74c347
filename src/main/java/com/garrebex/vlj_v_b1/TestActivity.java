/*
 * Edits a "dummyScore" preference: the saved value fills the text box on start, and save() stores
 * it and closes the screen.
 */
package com.garrebex.vlj_v_b1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.core.util.PrefsHelper;

import com.garrebex.vlj_v_b1.common.BaseActivity;

public class TestActivity extends BaseActivity {
	public EditText editText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        
        editText = (EditText) findViewById(R.id.editText);
        editText.setText(PrefsHelper.getString("dummyScore", ""));
    }
    
    /**
     * Empty input stores "". Input that is not a number, or a number above 100, throws and shows a
     * toast instead. For example, "150" is rejected and "-5" is accepted.
     */
    public void save(View v) {
    	try {
    		String score = "";
    		if (!TextUtils.isEmpty(editText.getText().toString())) {
        		if (100 < Integer.valueOf(editText.getText().toString())) {
        			throw new Exception();
        		}
    			score = editText.getText().toString();
    		}
    		PrefsHelper.putString2("dummyScore", score);
        	finish();
    	} catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "は？", Toast.LENGTH_LONG);
            toast.show();
    	}
    }
}

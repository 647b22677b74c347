/*
 * Base for the Nazori screens. Its onCreate(Bundle, int) sets the layout, and the setContentView
 * override then binds headerTxtTitle. After that it runs createPresenter and then createView, so a
 * subclass's createView can use both the title view and its presenter. tagengo returns the given
 * message when the localized lookup is null or empty.
 */
package com.garrebex.vlj_v_b1.nazori.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;

public abstract class NazoriCommonActivity extends BaseActivity {
    public TextView headerTxtTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        headerTxtTitle = (TextView)findViewById(R.id.headerTxtTitle);
    }

    public void onCreate(Bundle savedInstanceState, int layoutResID) {
        super.onCreate(savedInstanceState);
        // setContentView must run first, or headerTxtTitle and the views found in createView would
        // be null.
        setContentView(layoutResID);

        createPresenter();
        createView();
    }

    public int getWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 多言語変換
     *
     * @param key     多言語に登録するキー
     * @param message 検索キーに対するメッセージが存在しない場合に表示するもの
     * @return 変換後の文字列
     */
    public String tagengo(String key, String message) {
        String tagengo = getLocalizedResourceString(key);
        if (TextUtils.isEmpty(tagengo)) {
            return message;
        } else {
            return tagengo;
        }
    }

    public abstract void createPresenter();

    public abstract void createView();
}

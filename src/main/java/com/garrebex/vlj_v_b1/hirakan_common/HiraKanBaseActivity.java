/*
 * Base screen: sets the layout, sends volume keys to the music stream, finds the shared header
 * views, then lets the subclass build its views and fill a map of localized strings. The
 * isShowDialog flag tells whether a dialog is showing; subclasses must supply dialogClose.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;

import java.util.HashMap;

public abstract class HiraKanBaseActivity extends BaseActivity implements DialogCloseListener {
    public boolean isShowDialog = false;
    public ImageView menuButton;
    public TextViewAutoResizeFont headerTxtTitle;
    public HashMap<String, String> tagengoHashMap;

    /**
     * Order matters: the header views are found before createViews, and the map exists before
     * setTagengo fills it.
     */
    public void onCreate(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        createCommonView();
        createViews();
        tagengoHashMap = new HashMap<String, String>();
        setTagengo();
    }

    public abstract void setTagengo();

    public boolean isShowDialog() {
        return this.isShowDialog;
    }

    public void setShowDialog(Boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    public abstract void createViews();

    private void createCommonView() {
        headerTxtTitle = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
        menuButton = (ImageView) findViewById(R.id.headerImgNext);
    }

    /**
     * Returns defaultValue when the localized string for key is null or empty.
     */
    public String tagengo(String key, String defaultValue) {
        String value = getLocalizedResourceString(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }
}

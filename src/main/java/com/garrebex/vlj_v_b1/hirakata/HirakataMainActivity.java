package com.garrebex.vlj_v_b1.hirakata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanBaseActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanUtils;

import app.core.util.PrefsHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 平片・もとの漢字一覧
 */
public class HirakataMainActivity extends HiraKanBaseActivity implements CustomWebView.OnScrollChangedCallback {
    /**
     * Delay in ms before a loaded flag is set, and before the hiragana progress callback runs its
     * step.
     */
    public static final long SHOW_WAIT = 300;
    public static final String TAG_HIRA = "hira";
    public static final String TAG_KATA = "kata";
    /**
     * For a link with this prefix, the rest of the URL is treated as a hirakata id.
     */
    public static final String PREFIX = "vlj://";
    public static final String PREFIX_SOUND = "vljs://";
    public static final int DELAY_TIME = 100;
    /**
     * Minimum gap in ms between two accepted link clicks; acceptClick enforces it.
     */
    public static final long ACCEPT_CLICK_TIME = 1000;
    public static final String TAG_MOTO = "moto";
    public static final String SCROLLX = "scrollX";

    public RadioButton hiraganaRadioButton, katakanaRadioButton, jigenRadioButton;
    public CustomWebView hiraganaWebView;
    public CustomWebView katakanaWebView;
    public CustomWebView motonokanjiWebView;

    public String baseUrlHiragana = "file:///android_asset/hirakata/hiragana_table.html";
    public String baseUrlKatakana = "file:///android_asset/hirakata/katakana_table.html";
    public String baseUrlJigen = "file:///android_asset/hirakata/kanji_table.html";

    /**
     * Last horizontal offset shared by the hiragana and katakana views; -1 means none has been
     * recorded, and onPageFinished skips saving while it is -1.
     */
    public int x = -1;

    public boolean isLoadComp = false;

    public int webViewHeight = -1;
    public long lastClickedTime = 0;
    /**
     * The kanji table is scrolled by script only the first time it is shown.
     */
    public boolean isFirst = true;

    /**
     * Each flag is set SHOW_WAIT ms after its page first finishes loading; while a flag is false,
     * onPageFinished starts the next load in the chain instead of saving the offset.
     */
    public boolean isHiragana = false;
    public boolean isKatakana = false;
    public boolean isMotokan = false;
    /**
     * Set when switching between the hiragana and katakana tabs so that onScroll ignores scroll
     * events until the newly shown view reaches x.
     */
    public boolean changeHTML = false;
    public final Handler handler = new Handler();

    @Override
    public void createViews() {
        this.hiraganaWebView = (CustomWebView) findViewById(R.id.hiraganaWebView);
        this.katakanaWebView = (CustomWebView) findViewById(R.id.katakanaWebView);
        this.motonokanjiWebView = (CustomWebView) findViewById(R.id.jigenWebView);

        this.hiraganaRadioButton = (RadioButton) findViewById(R.id.hiraganaRadioButton);
        this.katakanaRadioButton = (RadioButton) findViewById(R.id.katakanaRadioButton);
        this.jigenRadioButton = (RadioButton) findViewById(R.id.jigenRadioButton);

        this.menuButton = (ImageView) findViewById(R.id.headerImgNext);

        hiraganaWebView.setHorizontalScrollBarEnabled(true);
        katakanaWebView.setHorizontalScrollBarEnabled(true);
        motonokanjiWebView.setHorizontalScrollBarEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_hiragana);
        setShowDialog(false);

        // Resets the per-screen state so a new instance starts with no recorded offset and no
        // table marked as loaded.
        lastClickedTime = 0;
        isFirst = true;

        isHiragana = false;
        isKatakana = false;
        isMotokan = false;
        changeHTML = false;

        x = -1;


        // The tables are loaded from the app's files directory under images/, replacing the asset
        // URLs in the field initialisers before any load starts.
        this.baseUrlHiragana = "file:///" + new File(getFilesDir(), "images/hiragana_table.html").getAbsolutePath();
        this.baseUrlKatakana = "file:///" + new File(getFilesDir(), "images/katakana_table.html").getAbsolutePath();
        this.baseUrlJigen = "file:///" + new File(getFilesDir(), "images/kanji_table.html").getAbsolutePath();

        // Only the hiragana table is loaded here; its onPageFinished starts the rest of the chain.
        process0();
    }

    @Override
    public void setTagengo() {
        this.headerTxtTitle.setText(tagengo("251", "ひらがないちらん"));

        this.hiraganaRadioButton.setText(tagengo("24", "ひらがな"));
        this.katakanaRadioButton.setText(tagengo("255", "カタカナ"));
        this.jigenRadioButton.setText(tagengo("256", "もとのかんじ"));
    }

    private void process0() {
        createWebView(this.hiraganaWebView, this.baseUrlHiragana, TAG_HIRA);
    }

    /**
     * Runs once hiragana loading reaches 100 percent, after SHOW_WAIT.
     */
    private void process1() {
        this.headerTxtTitle.setText(tagengo("251", "ひらがないちらん"));
        this.hiraganaWebView.getSettings().setLoadsImagesAutomatically(true);
    }

    /**
     * The offset is read before changeWebView because getScrollX reads from the view that is
     * visible now, and changeWebView hides it.
     */
    public void process2(View v) {
        this.headerTxtTitle.setText(tagengo("251", "ひらがないちらん"));
        this.changeHTML = true;
        getScrollX();
        changeWebView(true, false, false);
    }

    public void process3(View v) {
        this.headerTxtTitle.setText(tagengo("252", "カタカナいちらん"));
        // Image loading was turned off for the katakana view in createWebView and is turned on
        // when its tab is chosen.
        this.katakanaWebView.getSettings().setLoadsImagesAutomatically(true);
        this.changeHTML = true;
        getScrollX();
        changeWebView(false, true, false);
    }

    public void process4(View v) {
        // Unlike the other two tabs, this one leaves changeHTML and x unchanged, since the kanji
        // view has no scroll callback.
        this.headerTxtTitle.setText(tagengo("253", "もとのかんじいちらん"));
        this.motonokanjiWebView.getSettings().setLoadsImagesAutomatically(true);
        changeWebView(false, false, true);
    }

    private void process5(String url, boolean moto) {
        String hirakataId = url.replace(PREFIX, "");
        if ((HiraganaHelper.getHirakataIdList(getApplicationContext())).contains(hirakataId)) {
            Intent intent = new Intent(getApplicationContext(), HirakataActivity.class);
            intent.putExtra("hirakataId", hirakataId);
            startActivity(intent);
        }
    }

    private void process6(final String url) {
        // The dialog flag stops a second sound link from opening another dialog while one is
        // showing; dialogClose or a missing file clears it.
        if (!isShowDialog()) {
            setShowDialog(true);

            String songTitle = "";
            String file = url.replace(PREFIX_SOUND, "");
            try {
                file = URLDecoder.decode(file, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                setShowDialog(false);
                e.printStackTrace();
            }
            String[] files = file.split("/");

            String fileName = files[0] + ".mp3";
            if (files.length == 2) {
                songTitle = files[1];
            }

            // Sounds are read from the sounds folder in the files directory; if the file does not
            // exist, the flag is cleared so later clicks still work.
            File file1 = new File(getFilesDir(), "sounds/" + fileName);
            if (file1.exists()) {
                Fragment playFragment = new PlayFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("LANGUAGE", getSPKeyValueBoolean("language"));
                bundle.putString("VOICE_FILENAME", fileName);
                bundle.putString("MESSAGE", songTitle);
                bundle.putString("CANCEL_LABEL", getLocalizedResourceString("15"));
                playFragment.setArguments(bundle);

                HiraKanUtils.showDialogFragment(getSupportFragmentManager(), playFragment);
            } else {
                setShowDialog(false);
            }
        }
    }

    private void createWebView(final CustomWebView webView, String url, final String tag) {
        // The tag is read back in onProgressChanged to tell the views apart.
        webView.setTag(tag);

        if (TAG_KATA.equals(tag)) {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnScrollChangedCallback(this);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A later finish of the hiragana or katakana page, once its loaded flag is set,
                // falls through and saves x if one was recorded; any other page returns without
                // saving.
                if (url.contains("hiragana_table.html")) {
                    if (!isHiragana) {
                        createWebView(katakanaWebView, baseUrlKatakana, TAG_KATA);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isHiragana = true;
                            }
                        }, SHOW_WAIT);
                        return;
                    } else {
                        if (x == -1) return;
                    }
                } else if (url.contains("katakana_table.html")) {
                    if (!isKatakana) {
                        motonokanjiWebView(motonokanjiWebView, baseUrlJigen);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isKatakana = true;
                            }
                        }, SHOW_WAIT);
                        return;
                    } else {
                        if (x == -1) return;
                    }
                } else {
                    return;
                }
                PrefsHelper.putInt2(SCROLLX, x);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clicks less than ACCEPT_CLICK_TIME ms after the last accepted one are dropped.
                // Accepted clicks are routed through selectWord. Either way the WebView does not
                // load the link itself.
                if (acceptClick()) {
                    selectWord(url, false);
                    view.stopLoading();
                    return true;
                }
                return true;
            }
        });
        // progress check
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                final String tag = (String) view.getTag();
                // The katakana view gets this client as well, but the tag check limits the step to
                // the hiragana view.
                if (newProgress == 100) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tag.equals(TAG_HIRA)) {
                                process1();
                                PrefsHelper.putInt2(SCROLLX, view.getScrollX());
                            }
                        }
                    }, SHOW_WAIT);

                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * This view gets no scroll callback, so scrolling the kanji table never changes x; the
     * "android" script interface accepts a height and ignores it.
     */
    private void motonokanjiWebView(final CustomWebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnScrollChangedCallback(null);
        webView.setVerticalScrollBarEnabled(false);

        webView.addJavascriptInterface(new Object() {
            public void sendContentHeight(String height) {
            }
        }, "android");

        // The scale percentage is the view height times 100 / 1085, truncated: a height of 542
        // gives 54200 / 1085 = 49.95, so 49.
        webView.setInitialScale((int) (((double) webView.getHeight()) * 100d / 1085d));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isMotokan) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isMotokan = true;
                        }
                    }, SHOW_WAIT);
                }

                // Asks the page for its scroll height through the "android" interface after each
                // load finishes.
                view.loadUrl("javascript:android.sendContentHeight(document.body.scrollHeight)");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (acceptClick()) {
                    selectWord(url, true);
                    view.stopLoading();
                    return true;
                }
                return true;
            }
        });

        webView.loadUrl(url);
    }

    private void selectWord(String url, boolean moto) {
        // Before a detail screen opens, the offset of the visible table is saved; sound links save
        // nothing.
        if (url.startsWith(PREFIX)) {
            if (this.hiraganaWebView.getVisibility() == View.VISIBLE)
                PrefsHelper.putInt2(SCROLLX, this.hiraganaWebView.getScrollX());
            if (this.katakanaWebView.getVisibility() == View.VISIBLE)
                PrefsHelper.putInt2(SCROLLX, this.katakanaWebView.getScrollX());
            process5(url, moto);
        } else if (url.startsWith(PREFIX_SOUND)) {
            process6(url);
        }
    }

    /**
     * Leaves x unchanged while the kanji table is visible; otherwise it reads the hiragana view if
     * that one is visible, and the katakana view if not.
     */
    private void getScrollX() {
        if (this.motonokanjiWebView.getVisibility() == View.VISIBLE) {
            return;
        } else {
            if (this.hiraganaWebView.getVisibility() == View.VISIBLE) {
                x = this.hiraganaWebView.getScrollX();
            } else {
                x = this.katakanaWebView.getScrollX();
            }
        }
    }

    private void changeScrollX() {
        Handler mHandler = new Handler();
        // The short delay lets the visibility change take effect before both tables are moved to
        // the shared offset.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                katakanaWebView.scrollTo(x, 0);
                hiraganaWebView.scrollTo(x, 0);
            }
        }, DELAY_TIME);
    }

    private void changeWebView(boolean firstForce, boolean secondForce, boolean lastForce) {
        // Callers pass exactly one true flag, so one table is visible at a time.
        this.hiraganaWebView.setVisibility((firstForce) ? View.VISIBLE : View.INVISIBLE);
        this.katakanaWebView.setVisibility((secondForce) ? View.VISIBLE : View.INVISIBLE);
        this.motonokanjiWebView.setVisibility((lastForce) ? View.VISIBLE : View.INVISIBLE);

        changeScrollX();

        if (lastForce && isFirst) {
            // On the first showing, script scrolls the kanji table horizontally by the width of
            // the element with id 'tbl'.
            motonokanjiWebView.loadUrl("javascript:self.setTimeout(self.scroll, 1, self.document.getElementById('tbl').offsetWidth, 0);");
            isFirst = false;
        }

        // Choosing the katakana tab before its loaded flag is set also marks it loaded after
        // SHOW_WAIT.
        if ((secondForce) && !isKatakana) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isKatakana = true;
                }
            }, SHOW_WAIT);
        }
    }

    @Override
    public void dialogClose() {
        // Clears the flag so the next sound link can open a dialog.
        setShowDialog(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the clients stops their callbacks, which as inner classes hold the activity,
        // from running after destruction.
        this.hiraganaWebView.setWebViewClient(null);
        this.katakanaWebView.setWebViewClient(null);
        this.motonokanjiWebView.setWebViewClient(null);

        this.hiraganaWebView.setWebChromeClient(null);
        this.katakanaWebView.setWebChromeClient(null);
        this.motonokanjiWebView.setWebChromeClient(null);
    }

    @Override
    public void onScroll(int l, int t) {
        // After a tab switch, events are ignored until the offset equals x. For example, with x =
        // 300, onScroll(0) is dropped and onScroll(300) from changeScrollX clears the flag.
        if (changeHTML) {
            if (l == x) changeHTML = false;
            else return;
        }
        // Offsets 0 and Integer.MAX_VALUE are never stored, so a reset to 0 during a reload cannot
        // overwrite the saved column.
        if ((l != 0) && (l != Integer.MAX_VALUE)) {
            this.x = l;
            PrefsHelper.putInt2(SCROLLX, x);
        }
    }

    private boolean acceptClick() {
        long clickTime = System.currentTimeMillis();
        // With the last accepted click at 5000 ms, a click at 5600 is rejected and leaves 5000 in
        // place, while a click at 6100 is accepted.
        if (clickTime - lastClickedTime < ACCEPT_CLICK_TIME) {
            return false;
        }
        lastClickedTime = clickTime;
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The radio buttons are resized each time the window gains focus.
        if (hasFocus) {
            HiraKanUtils.setSizeRadioButton(getApplicationContext(), hiraganaRadioButton);
            HiraKanUtils.setSizeRadioButton(getApplicationContext(), katakanaRadioButton);
            HiraKanUtils.setSizeRadioButton(getApplicationContext(), jigenRadioButton);
        }
    }
}

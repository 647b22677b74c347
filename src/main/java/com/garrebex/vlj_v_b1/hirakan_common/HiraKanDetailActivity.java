/*
 * Base detail screen for hiragana, katakana or kanji, paging through one HiraKanDetailFragment per
 * id in list. onCreate(…, type) builds views, has the subclass fill list, then builds the pager.
 * Each page change stores position, updates the back and next arrows and broadcasts NOW_POSITION
 * locally. The handwriting screen is opened with request code 3000, and its returned id moves the
 * pager. The database opens in onResume and closes when the header button leaves for MenuActivity.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.support.v4.app.FragmentStatePagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garrebex.vlj_v_b1.MenuActivity;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.customview.OnOffViewPager;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivity;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;

import java.util.ArrayList;

/**
 * 平仮名・カタカナ・漢字　詳細画面用
 */
public abstract class HiraKanDetailActivity extends HiraKanBaseActivity {
    /**
     * Extra key carrying the page index in the NOW_POSITION broadcast.
     */
    public final static String POSITION = "position";
    public final static int HIRAKATA = 0;
    public final static int KANJI = 1;
    public final static String POINT_LABEL = "pointLabel";
    public final static String HITSUJYUN_LABEL = "hitujyunLabel";
    public final static String KAKIJYUN_LABEL = "kakijyunLabel";
    /**
     * Action of the local broadcast sent on each page change.
     */
    public final static String NOW_POSITION = "now_positon";
    /**
     * 平仮名・カタカナ・漢字　タイプ
     */
    public int type = -1;
    /**
     * ページの選択位置
     */
    public int position = 0;
    public OnOffViewPager pager;
    public FragmentStatePagerAdapter adapter;
    public ImageView backWord;
    public ImageView nextWord;
    /**
     * Reset to false in onCreate and set true on the first focus gain; losing focus does not clear
     * it.
     */
    public boolean hasFocus;//ウィンドウにフォーカスがあるかどうか

    public abstract void setList();

    /**
     * Word ids, one per page, in page order; onActivityResult looks a returned id up with indexOf.
     */
    public ArrayList<String> list;

    public int getNowPosition() {
        return position;
    }

    public boolean hasFocus() {
        return hasFocus;
    }

    /**
     * What to do when the window gets focus. Call when the window's focus has changed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain sends "showActivity"; a focus loss sends nothing.
        if (hasFocus) {
            // アクティビテーが表示されている
            Intent showIntent = new Intent("showActivity");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(showIntent);
            this.hasFocus = hasFocus;
        }
    }

    /**
     * ## OnCreate
     */
    public void onCreate(Bundle savedInstanceState, int layoutId, int type) {
        super.onCreate(savedInstanceState, layoutId);
        // Needs the layout set by super.onCreate.
        createInnerView();
        hasFocus = false;
        this.type = type;
        // finish() does not leave this method, so the steps below still run.
        if (type == -1) finish();
        // list must be filled here, because PagerAdapter reads it while being built in setPager.
        setList();
        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.button_header_menu_word));
        setPager();
    }

    /**
     * ## OnResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // DBオープン
        if (!HiraKanHelper.isOpenDB()) {
            HiraKanHelper.openDB(getApplicationContext());
        }
    }

    /**
     * ## OnDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (list != null) {
            list.clear();
        }
        list = null;
        adapter = null;
        pager = null;
    }

    /**
     * ## Create View
     */
    private void createInnerView() {
        backWord = (ImageView) findViewById(R.id.wordImgBack);
        nextWord = (ImageView) findViewById(R.id.wordImgNext);
        pager = (OnOffViewPager) findViewById(R.id.wordPagerWord);
        backWord.setOnClickListener(new BackButtonClickListener());
        nextWord.setOnClickListener(new NextButtonClickListener());
    }

    /**
     * ## setFooterButton
     * <p/>
     * positionに応じてフッターの矢印要素を作成する。
     */
    private void setFooterButton() {
        // Half alpha (128) plus disabled marks an arrow at an end. With 5 items: at 0 back is off,
        // at 4 next is off, others enable both. With 1 item both are off.
        if (this.position == 0) {
            backWord.setAlpha(128);
            backWord.setEnabled(false);
            if (list.size() - 1 == pager.getCurrentItem()) {
                nextWord.setAlpha(128);
                nextWord.setEnabled(false);
                return;
            } else {
                nextWord.setAlpha(255);
            }
        } else if (list.size() - 1 == this.position) {
            backWord.setAlpha(255);
            backWord.setEnabled(true);
            nextWord.setAlpha(128);
            nextWord.setEnabled(false);
            return;
        } else {
            backWord.setAlpha(255);
            backWord.setEnabled(true);
            nextWord.setAlpha(255);
        }
        // Reached from the non-returning branches; enables next.
        nextWord.setEnabled(true);
    }

    @Override
    public void onClickNextBtn(View v) {
        if (HiraKanHelper.isOpenDB()) {
            HiraKanHelper.closeDB();
        }
        Intent i = new Intent(getApplicationContext(), MenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * ## onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 matches the request code used in startActivityToNazori.
        if (requestCode == 3000) {
            if (resultCode == Activity.RESULT_OK) {
                String idItem = data.getStringExtra(getString(R.string.param_word_id));
                if (!TextUtils.isEmpty(idItem)) {
                    // indexOf gives -1 for an id not in list. setCurrentItem without animation
                    // jumps to the page.
                    this.position = list.indexOf(idItem);
                    pager.setCurrentItem(position, false);
                }
            }
        }
    }

    /**
     * The start page is set before the listener is attached, so it is not broadcast;
     * setFooterButton is called at the end for the starting arrows.
     */
    public void setPager() {
        adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                /*
                 * 選択しているページに応じてフッターの矢印要素を描く。
                 */
                HiraKanDetailActivity.this.position = position;
                setFooterButton();
                // positionをFragmentに通知する
                Intent notePosition = new Intent(NOW_POSITION);
                notePosition.putExtra(POSITION, HiraKanDetailActivity.this.position);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(notePosition);
            }
        });
        setFooterButton();
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.viewpager_page_margin));
        pager.setPageMarginDrawable(R.drawable.shape_viewpager);
    }

    /**
     * ControlToolのためにNazori Activityを開く
     */
    public void startActivityToNazori(NazoriStatusInfo statusInfo) {
        // The Nazori intent is sent with request 3000, and its result comes back in
        // onActivityResult.
        StartActivityUtils.startActivityForResult(this, NazoriActivity.newInstance(getApplicationContext(),
                statusInfo), 3000);
    }

    class NextButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Moves forward one page with animation; on the last page setFooterButton has already
            // disabled this arrow.
            if (list.size() != pager.getCurrentItem()) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        }
    }

    class BackButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Moves back one page with animation, stopping at the first page.
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        }

    }

    /**
     * ## ViewPagerのAdapter
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Joined once when the adapter is built. Example: ["a","b","c"] gives "a/b/c"; later
         * changes to list are not seen.
         */
        public final String idListStr = TextUtils.join("/", list);

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Called by FragmentStatePagerAdapter when page i needs a fragment. It passes the id,
            // index, localized strings, type and joined ids.
            String id = list.get(i);
            return HiraKanDetailFragment.getInstance(id, i, tagengoHashMap, type, idListStr);
        }

        @Override
        public int getCount() {
            // Page count follows list directly, so list must stay non-null while the pager is
            // live.
            return list.size();
        }
    }
}

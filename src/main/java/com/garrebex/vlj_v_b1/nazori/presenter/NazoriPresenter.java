/*
 * Runs a tracing screen with two pagers: the header pager picks one group id from idList, and the
 * body pager shows that entry's pages, which the body adapter loads. The views, buttons, fragment
 * manager, text map and status info arrive through setters. createIdList builds a first list, and
 * allIdList then either fetches the full id lists on an io thread or reuses the given list.
 * setIdList then moves both pagers to the entry the screen opened on. While the presenter is
 * registered with the Otto bus (from callOnResume on), events flip pages, open the judge dialog,
 * reload the search bean and play sound. The isJudge flag gates the arrow buttons, and two shared
 * handlers time when the touch blocker and the mask are hidden.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.customview.OnOffViewPager;
import com.garrebex.vlj_v_b1.mvp.MvpView;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.model.NazoriWordData;
import com.garrebex.vlj_v_b1.nazori.model.WordSearchBean;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriBodyChangePage;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriHeaderChangePage;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriJudge;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriStart;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriTotalJudge;
import com.garrebex.vlj_v_b1.nazori.otto.PlaySound;
import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriAllWordSubscribe;
import com.garrebex.vlj_v_b1.nazori.utils.SoundUtils;
import com.garrebex.vlj_v_b1.nazori.view.adapter.NazoriAdapter;
import com.garrebex.vlj_v_b1.nazori.view.adapter.NazoriBodyAdapter;
import com.garrebex.vlj_v_b1.nazori.view.adapter.NazoriHeaderAdapter;
import com.garrebex.vlj_v_b1.nazori.view.fragment.JudgeDialog;
import com.garrebex.vlj_v_b1.nazori.view.fragment.NazoriHeaderFragment;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriActivityMvpView;
import com.garrebex.vlj_v_b1.presenter.Presenter;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class NazoriPresenter extends NazoriCommonPresenter implements Presenter<NazoriActivityMvpView> {

    /**
     * Milliseconds that setIdList waits before hiding maskView.
     */
    public static final long DELAY = 1000;

    public WordSearchBean nazoriSearchBean;

    public NazoriHeaderAdapter headerAdapter;
    public NazoriBodyAdapter bodyAdapter;

    /**
     * These handlers are static and so shared by every instance. Each post passes this presenter
     * as its token, so removeCallbacksAndMessages(this) cancels only this presenter's runnables.
     * timerHandler hides the mask and timerHandler2 hides the click blocker.
     */
    public static final Handler timerHandler = new Handler();
    public static final Handler timerHandler2 = new Handler();

    public FragmentManager fragmentManager;

    /**
     * Ids of the entry the screen opened on. setIdList searches for them to find the header start
     * index.
     */
    public String firstShowNazoriGroupId;
    public String firstShowWordId;

    /**
     * Index into idList of the header page on show. The header pager's onPageSelected keeps it
     * current.
     */
    public int headerPosition = 0;

    /**
     * Lets the body adapter read the current header index at call time instead of a copy taken
     * when the adapter is built.
     */
    public Func0<Integer> headerPositionResolver = new Func0<Integer>() {
        @Override
        public Integer call() {
            return headerPosition;
        }
    };

    /**
     * Pending full-list request. It is unsubscribed before a new request and on teardown.
     */
    public Subscription subscribe;

    /**
     * Group ids, one per header page.
     */
    public ArrayList<String> idList;

    public OnOffViewPager headerPager;
    public OnOffViewPager bodyPager;
    public FrameLayout maskView;
    /**
     * Made visible while the body page changes so touches are swallowed, then hidden after DELAY2.
     */
    public FrameLayout clickFrameLayout;
    public Button clearButton;
    public Button levelUpButton;
    public Button levelDownButton;
    public Button leftArrowButton;
    public Button rightArrowButton;

    /**
     * Set true by nazoriTotalJudge and reset to false whenever the body reloads or the level
     * changes. While false, arrow moves and sample-touch page changes do nothing.
     */
    public boolean isJudge = false;

    /**
     * Word ids that run parallel to idList. getNowTangoId indexes this list with the header
     * pager's current item.
     */
    public ArrayList<String> nazoriWordIdList;

    /**
     * Text map keyed by string ids. It is handed to both adapters and to the judge dialog.
     */
    public HashMap<String, String> tagengo;

    /**
     * Cancels any request still running, then loads on an io thread and delivers on the main
     * thread. An error is only printed, and the id lists stay as they were.
     */
    public void allFromWordIdToNazoriWordId(int startPosition) {
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }

        subscribe = NazoriAllWordSubscribe.request(getApplicationContext(), info.wordIdList, startPosition, info.fromActivity, info.isLong)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NazoriWordData>() {
                    @Override
                    public void onCompleted() {
                        Log.v("testtest", "NazoriRightWordSubscribe load complate.");

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(NazoriWordData nazoriWordData) {
                        // This must be assigned before setIdList runs, because setIdList looks up
                        // firstShowWordId in this list when fromActivity is not 51.
                        nazoriWordIdList = nazoriWordData.nazoriWordIdList;
                        setIdList(nazoriWordData.nazoriWordGroupIdList);
                    }
                });
    }

    /**
     * This generic overload only stores the view. The typed overload below also resets
     * nazoriWordIdList.
     */
    @Override
    public void attachView(MvpView mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * Cancels this presenter's pending runnables, destroys both adapters, stops the request and
     * leaves the bus. createXAdapter builds an adapter first if the field is null. Any exception
     * from unregister is swallowed, for example when the presenter was never registered.
     */
    public void callOnDestroy() {
        timerHandler.removeCallbacksAndMessages(this);
        timerHandler2.removeCallbacksAndMessages(this);
        createHeaderAdapter().onDestroy();
        headerAdapter = null;
        createBodyAdapter().onDestroy();
        bodyAdapter = null;

        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }

        try {
            BusHolder.mBus.unregister(this);
        } catch (Exception e) {
        }

    }

    public void callOnPause() {
    }

    public void callOnResume() {
        try {
            BusHolder.mBus.register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public int getSearchCategory() {
        return info.searchCategory;
    }

    @Override
    public int getSearchType() {
        return info.searchType;
    }

    /**
     * Shows the judge dialog at most once, found by its tag. is_next_word is true unless the
     * header is on its last id: item 2 of 4 ids gives 3 < 4, which is true.
     * commitAllowingStateLoss lets the commit go through even after the activity state is saved.
     * isJudge is then set and the buttons refreshed, so the left arrow can appear.
     */
    @Subscribe
    public void nazoriTotalJudge(final NazoriTotalJudge nazoriTotalJudge) {
        // 判定ダイアログが表示されていなければ追加する
        if (fragmentManager.findFragmentByTag("judgeDialog") == null) {
            JudgeDialog judgeDialog = new JudgeDialog();

            Bundle bundle = new Bundle();
            bundle.putSerializable("nazori_total_judge", nazoriTotalJudge);
            bundle.putBoolean("is_next_word", headerPager.getCurrentItem() + 1 < idList.size());
            bundle.putInt("search_category", nazoriTotalJudge.searchCategory);
            bundle.putSerializable(getApplicationContext().getString(R.string.param_tagengo), tagengo);
            judgeDialog.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(judgeDialog, "judgeDialog");
            transaction.commitAllowingStateLoss();
        }

        isJudge = true;
        controlButton();
    }

    public void registNazoriStatusInfo(NazoriStatusInfo info) {
        this.info = info;
    }

    /**
     * Finds the fragment for the header pager's current item through the adapter and clears it,
     * passing nextLevel through.
     */
    private void clearHeader(int nextLevel) {
        // 現在のheaderを削除
        NazoriAdapter adapter = createHeaderAdapter();
        NazoriHeaderFragment nazoriHeaderFragment = (NazoriHeaderFragment) adapter.findFragmentByPosition(headerPager, headerPager.getCurrentItem());

        nazoriHeaderFragment.clear(nextLevel);
    }

    /**
     * Level up is enabled only in the Ji category with rank not 3, and level down only with rank
     * not 1, so rank 2 enables both. The left arrow shows only after judging and off the first
     * body page. Here the right arrow is always hidden; the body pager's listener shows it on a
     * page change.
     */
    private void controlButton() {
        levelUpButton.setEnabled(info.isSearchCategoryJi() && nazoriSearchBean.rank != 3);
        levelDownButton.setEnabled(info.isSearchCategoryJi() && nazoriSearchBean.rank != 1);

        if (isJudge() && bodyPager.getCurrentItem() != 0) {
            leftArrowButton.setVisibility(View.VISIBLE);
        } else {
            leftArrowButton.setVisibility(View.GONE);
        }

        rightArrowButton.setVisibility(View.GONE);
    }

    /**
     * Builds the adapter lazily with the group id current at that moment, so idList and
     * headerPosition must already be valid.
     */
    private NazoriBodyAdapter createBodyAdapter() {
        if (bodyAdapter == null) {
            bodyAdapter = new NazoriBodyAdapter(getApplicationContext(), fragmentManager, getShowNazoriWordId(), headerPositionResolver, info, tagengo);
        }

        return bodyAdapter;
    }

    private String getShowNazoriWordId() {
        String nazoriWordId;

        // Throws IndexOutOfBoundsException if headerPosition is outside idList.
        nazoriWordId = idList.get(headerPosition);

        return nazoriWordId;
    }

    public int getHeaderPosition() {
        return headerPosition;
    }

    public ArrayList<String> getList() {
        return idList;
    }

    /**
     * Returns the word id for the header pager's current item, or an empty string when the list is
     * null or empty.
     */
    public String getNowTangoId() {
        String wordId = "";

        if (nazoriWordIdList != null && !nazoriWordIdList.isEmpty()) {
            wordId = nazoriWordIdList.get(headerPager.getCurrentItem());
        }

        return wordId;
    }

    public NazoriHeaderFragment getShowNazoriHeaderFragment() {
        NazoriAdapter adapter = createHeaderAdapter();
        return (NazoriHeaderFragment) adapter.findFragmentByPosition(headerPager, headerPager.getCurrentItem());
    }

    public boolean isJudge() {
        return isJudge;
    }

    public boolean isLong() {
        return info.isLong;
    }

    /**
     * Lowers rank by one. controlButton disables this button at rank 1.
     */
    public void levelDown() {
        changeLevel(nazoriSearchBean.rank - 1);
    }

    public void levelUp() {
        changeLevel(nazoriSearchBean.rank + 1);
    }

    /**
     * Handles a new bean from the bus. It refreshes the body pages and sets the offscreen limit
     * back to 1, since nazoriJudge may have raised it. It then refreshes the buttons and resets
     * the clear button text.
     */
    @Subscribe
    public void loadWordSearchBean(WordSearchBean wordSearchBean) {
        this.nazoriSearchBean = wordSearchBean;

        createBodyAdapter().notifyDataSetChanged();
        bodyPager.setOffscreenPageLimit(1);

        controlButton();

        clearButton.setText(tagengo.get("312"));
    }

    /**
     * Blocks touches, jumps to the page without animation, and unblocks after DELAY2 ms. A sample
     * touch made before judging leaves the page alone.
     */
    @Subscribe
    public void nazoriBodyChangePage(final NazoriBodyChangePage event) {
        // 判定前のサンプルタッチではBodyPageを切り替えない
        if (event.isSampleTouch && !isJudge) {
            return;
        }

        clickFrameLayout.setVisibility(View.VISIBLE);
        bodyPager.setCurrentItem(event.showPage, false);
        timerHandler2.postAtTime(new Runnable() {
            @Override
            public void run() {
                clickFrameLayout.setVisibility(View.GONE);
            }
        }, this, SystemClock.uptimeMillis() + DELAY2);
    }

    /**
     * Moves the header one page. The header pager's listener reloads the body, and the new current
     * header is then cleared with level 0.
     */
    @Subscribe
    public void nazoriHeaderChangePage(NazoriHeaderChangePage event) {
        setHeaderPosition(event.isRight);
        clearHeader(0);
    }

    /**
     * Once judging starts, keeps every page up to the current one alive. For example, on page 2
     * the limit becomes 3.
     */
    @Subscribe
    public void nazoriJudge(NazoriJudge judge) {
        bodyPager.setOffscreenPageLimit(bodyPager.getCurrentItem() + 1);
    }

    /**
     * Locks both level buttons when tracing starts. controlButton sets them again later.
     */
    @Subscribe
    public void nazoriStart(NazoriStart start) {
        levelUpButton.setEnabled(false);
        levelDownButton.setEnabled(false);
    }

    /**
     * nazoriWordIdList is reset here and appended to by createIdList, so this overload must run
     * first.
     */
    @Override
    public void attachView(NazoriActivityMvpView mvpView) {
        this.mvpView = mvpView;

        nazoriWordIdList = new ArrayList<>();
    }

    /**
     * Works only after judging. It moves one page forward from the current body page through
     * nazoriBodyChangePage.
     */
    public void bodyNextPage() {
        if (isJudge()) {
            nazoriBodyChangePage(new NazoriBodyChangePage(bodyPager.getCurrentItem() + 1, true));
        }
    }

    public void bodyPrevPage() {
        if (isJudge()) {
            nazoriBodyChangePage(new NazoriBodyChangePage(bodyPager.getCurrentItem() - 1, true));
        }
    }

    /**
     * Passes true as isSound.
     */
    public void changeLevel(int nextLevel) {
        changeLevel(nextLevel, true);
    }

    /**
     * Clears the header for the new level, resets judging, and reloads the body at page 0 with the
     * level as its position and no sound. A nextLevel of 0 leaves rank unchanged.
     */
    public void changeLevel(int nextLevel, boolean isSound) {
        Log.v("test", "NazoriPresenter#changeLevel");

        clearHeader(nextLevel);

        // 解答判定を初期化
        isJudge = false;
        setBodyPosition(nextLevel, false);

        if (nextLevel != 0) {
            nazoriSearchBean.rank = nextLevel;
        }

        controlButton();
    }

    /**
     * Same steps as changeLevel, except that setBodyPosition2 reloads the body without showing the
     * touch blocker or posting its timer.
     */
    public void changeLevelOnPause(int nextLevel, boolean isSound) {
        Log.v("test", "NazoriPresenter#changeLevelOnPause");
        clearHeader(nextLevel);

        // 解答判定を初期化
        isJudge = false;
        setBodyPosition2(nextLevel, false);

        if (nextLevel != 0) {
            nazoriSearchBean.rank = nextLevel;
        }

        controlButton();
    }

    /**
     * Swipe is off, so the body page changes only through this presenter. The listener shows
     * arrows only after judging: left unless on the first page, right unless on the last. With 3
     * pages at position 1, both arrows show.
     */
    public void createBodyViewPager() {
        bodyPager.setAdapter(createBodyAdapter());
        bodyPager.setEnableSwipe(false);
        bodyPager.setCurrentItem(0);
        bodyPager.setDrawingCacheEnabled(true);
        bodyPager.setOffscreenPageLimit(1);
        bodyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {

                leftArrowButton.setVisibility(isJudge() && position != 0 ? View.VISIBLE : View.GONE);
                rightArrowButton.setVisibility(isJudge() && position < createBodyAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        isJudge = false;
    }

    /**
     * Built lazily with the idList current at that moment; setIdList later swaps the list through
     * setNazoriWordIdList.
     */
    public NazoriHeaderAdapter createHeaderAdapter() {
        if (headerAdapter == null) {
            headerAdapter = new NazoriHeaderAdapter(getApplicationContext(), fragmentManager, idList, info, tagengo);
        }

        return headerAdapter;
    }

    /**
     * On selection the listener records the index and reloads the body from page 0. Sound plays
     * only if the index changed and the category is sound, so reselecting 0 over 0 stays silent.
     * Swipe is off, and the pager then jumps to headerPosition without animation.
     */
    public void createHeaderViewPager() {
        headerPager.setAdapter(createHeaderAdapter());
        headerPager.setEnableSwipe(false);
        headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // 同じ位置が選ばれた場合は音を鳴らさない
                boolean isSamePosition = headerPosition == position;

                headerPosition = position;

                setBodyPosition(0, !isSamePosition && info.isSearchCategorySound());

                clearButton.setText(tagengo.get("312"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        isJudge = false;
        headerPager.setCurrentItem(headerPosition, false);
    }

    /**
     * Builds the first idList from info. Unless fromActivity is 51, only the selected word is
     * looked up: NazoriModels.getWord returns a map keyed by word id, its group id becomes the
     * single entry, and headerPosition drops to 0. With 51, info.wordIdList is used directly as
     * group ids and info.position indexes it.
     */
    public void createIdList() {
        idList = new ArrayList<>();
        headerPosition = info.position;

        if (info.fromActivity != 51) {
            String nazoriWordId = info.wordIdList.get(headerPosition);

            ArrayList<String> wordIdList = new ArrayList<>();
            wordIdList.add(nazoriWordId);

            firstShowNazoriGroupId = (String) NazoriModels.getWord(getApplicationContext(), info.fromActivity, wordIdList, info.isLong).get(nazoriWordId);
            firstShowWordId = nazoriWordId;

            idList.add(firstShowNazoriGroupId);
            nazoriWordIdList.add(nazoriWordId);

            headerPosition = 0;
        } else {
            idList = info.wordIdList;
            firstShowNazoriGroupId = idList.get(headerPosition);
        }
    }

    /**
     * Drops view references, destroys the adapters, cancels this presenter's runnables and stops
     * the request.
     */
    @Override
    public void detachView() {
        super.detachView();
        mvpView = null;

        if (fragmentManager != null) {
            fragmentManager = null;
        }
        if (headerAdapter != null) {
            headerAdapter.onDestroy();
        }
        headerAdapter = null;

        if (bodyAdapter != null) {
            bodyAdapter.onDestroy();
        }
        bodyAdapter = null;

        headerPager = null;
        bodyPager = null;
        clearButton = null;
        levelUpButton = null;
        levelDownButton = null;

        timerHandler.removeCallbacksAndMessages(this);
        timerHandler2.removeCallbacksAndMessages(this);

        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }

    public void setButton(Button clearButton, Button levelUpButton, Button levelDownButton, Button leftArrowButton, Button rightArrowButton) {
        this.clearButton = clearButton;
        this.levelUpButton = levelUpButton;
        this.levelDownButton = levelDownButton;
        this.leftArrowButton = leftArrowButton;
        this.rightArrowButton = rightArrowButton;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Replaces idList and finds the start index. It looks up firstShowWordId in nazoriWordIdList,
     * or firstShowNazoriGroupId in idList when fromActivity is 51. If the word sits at index 4,
     * header page 4 is shown. The body then reloads from page 0, with sound only in the sound
     * category, and the mask is hidden after DELAY ms.
     */
    public void setIdList(ArrayList<String> idList) {
        this.idList = idList;

        int nazoriPosition;

        if (info.fromActivity != 51) {
            nazoriPosition = nazoriWordIdList.indexOf(firstShowWordId);
        } else {
            nazoriPosition = this.idList.indexOf(firstShowNazoriGroupId);
        }

        headerPosition = nazoriPosition;
        createHeaderAdapter().setNazoriWordIdList(this.idList);
        createHeaderAdapter().notifyDataSetChanged();
        headerPager.setCurrentItem(headerPosition, false);
        setBodyPosition(0, info.isSearchCategorySound());

        timerHandler.postAtTime(new Runnable() {
            public void run() {
                maskView.setVisibility(View.GONE);
            }
        }, this, SystemClock.uptimeMillis() + DELAY);
    }

    public void setNextNazoriPosition() {
        setHeaderPosition(true);
    }

    public void setTagengo(HashMap<String, String> tagengo) {
        this.tagengo = tagengo;
    }

    public void setViewPager(OnOffViewPager headerPager, OnOffViewPager bodyPager, FrameLayout maskView, FrameLayout clickFrameLayout) {
        this.headerPager = headerPager;
        this.bodyPager = bodyPager;
        this.maskView = maskView;
        this.clickFrameLayout = clickFrameLayout;
    }

    @Subscribe
    public void sound(PlaySound playSound) {
        try {
            SoundUtils.playSound(getApplicationContext(), nazoriSearchBean.soundName);
        } catch (IOException ignore) {
        }
    }

    /**
     * Resets judging and blocks touches. It then loads the current group's body data with the
     * given level as position, shows body page 0, and unblocks after DELAY2 ms.
     */
    private void setBodyPosition(int position, boolean isSound) {
        isJudge = false;
        clickFrameLayout.setVisibility(View.VISIBLE);
        String nazoriWordId = getShowNazoriWordId();
        createBodyAdapter().loadData(nazoriWordId, position, headerPositionResolver, isSound);

        bodyPager.setCurrentItem(0, false);
        // 遷移後にタッチできるようにする
        timerHandler2.postAtTime(new Runnable() {
            @Override
            public void run() {
                clickFrameLayout.setVisibility(View.GONE);
            }
        }, this, SystemClock.uptimeMillis() + DELAY2);
    }

    /**
     * Same load as setBodyPosition, but without the touch blocker or its timer.
     */
    private void setBodyPosition2(int position, boolean isSound) {
        isJudge = false;
        String nazoriWordId = getShowNazoriWordId();
        createBodyAdapter().loadData(nazoriWordId, position, headerPositionResolver, isSound);

        bodyPager.setCurrentItem(0, false);
    }

    /**
     * Moves one page right or left of the current item without animation.
     */
    private void setHeaderPosition(boolean isRight) {
        headerPager.setCurrentItem(headerPager.getCurrentItem() + (isRight ? 1 : -1), false);
    }

    /**
     * Runs after createIdList. It fetches the full lists starting at info.position, or reuses the
     * list already set when fromActivity is 51.
     */
    public void allIdList() {
        if (info.fromActivity != 51) {
            allFromWordIdToNazoriWordId(info.position);
        } else {
            setIdList(idList);
        }
    }

    /**
     * Milliseconds that touches stay blocked after a body page change.
     */
    public static final long DELAY2 = 300;
}

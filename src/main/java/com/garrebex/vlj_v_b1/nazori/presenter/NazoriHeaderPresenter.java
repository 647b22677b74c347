/*
 * Builds and updates a scrollable header strip with one pair of cells per id in the bean's
 * slash-separated wordIds: a sample cell (with a reference image in the Ji category) and a write
 * cell that, when tapped, posts a page change to the body. The word bean is either passed in or
 * fetched on an io thread, delivered on the main thread, rank-clamped, posted on the bus as
 * NazoriHeaderData and then rendered. Otto events update a single cell with the drawn bitmap,
 * judge icon and scroll position, and a total judgement re-enables the scrollbar. setViews,
 * setTagengo and registNazoriStatusInfo must precede setWordInfo; attachView registers on the bus
 * and detachView undoes it.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.model.WordSearchBean;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriSingleTable;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriBodyChangePage;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriHeaderChangePage;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriHeaderData;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriLoadImage;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriTotalJudge;
import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriWordDataSubscribe;
import com.garrebex.vlj_v_b1.nazori.utils.ImageUtils;
import com.garrebex.vlj_v_b1.nazori.utils.NazoriUtils;
import com.garrebex.vlj_v_b1.nazori.utils.SoundUtils;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriHeaderFragmentMvpView;
import com.garrebex.vlj_v_b1.presenter.Presenter;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NazoriHeaderPresenter extends NazoriCommonPresenter implements Presenter<NazoriHeaderFragmentMvpView> {
    public LinearLayout sampleLayout;

    public LinearLayout writeLayout;

    public ImageView speakerImageView;

    public TextView titleTextView;

    public HorizontalScrollView horizontalScrollView;

    /**
     * Header image size in pixels, read once in attachView; createView reads its own local copy
     * instead.
     */
    public int size;

    /**
     * Pending word-data request, cancelled before a new one starts and on detach.
     */
    public Subscription subscribe;

    public WordSearchBean wordSearchBean;

    /**
     * Page index this header belongs to; nazoriLoadImage ignores events for other pages.
     */
    public int position;

    /**
     * Display strings keyed by ids such as "309" and "311", used for the title.
     */
    public HashMap<String, String> tagengo;

    /**
     * Last nonzero rank passed to createView; a call with 0 keeps this value.
     */
    public int rank;

    @Override
    public void attachView(NazoriHeaderFragmentMvpView mvpView) {
        this.mvpView = mvpView;
        // getApplicationContext reads mvpView, so the view must be assigned before this line.
        size = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.nazoriHeaderImageSize);
        // Registration lets the @Subscribe methods receive events; Otto's unregister in detachView
        // throws if this registration never happened.
        BusHolder.mBus.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancels an in-flight request so its onNext cannot build views after the layouts are
        // cleared.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        this.mvpView = null;
        wordSearchBean = null;
        if (sampleLayout != null) {
            sampleLayout.removeAllViews();
        }
        if (writeLayout != null) {
            writeLayout.removeAllViews();
        }
        BusHolder.mBus.unregister(this);
    }

    public int getSearchCategory() {
        return super.getSearchCategory();
    }

    public int getSearchType() {
        return super.getSearchType();
    }

    public void registNazoriStatusInfo(NazoriStatusInfo info) {
        super.registNazoriStatusInfo(info);
    }

    public int getWordLength() {
        // Counts slash-separated ids, e.g. "12/34/56" gives 3; String.split drops trailing empty
        // parts, so "12/34/" gives 2. Needs wordSearchBean to be set.
        return wordSearchBean.wordIds.split("/").length;
    }

    public int isShowHistory(String wordId) {
        // Returns a visibility constant: VISIBLE when history exists for this id in the current
        // category. Long.valueOf throws NumberFormatException for a non-numeric id.
        return NazoriModels.getHistory(Long.valueOf(wordId), getSearchCategory()).isEmpty() ? View.INVISIBLE : View.VISIBLE;
    }

    /**
     * With a bean, views are built at once from its rank. With null, the bean is fetched
     * asynchronously and the views are built in onNext.
     */
    public void setWordInfo(final String wordId, final int position, WordSearchBean wordSearchBean) {
        this.position = position;
        this.wordSearchBean = wordSearchBean;
        if (this.wordSearchBean == null) {
            // Drops any earlier request so a late result for a previous word cannot overwrite this
            // one.
            if (subscribe != null && !subscribe.isUnsubscribed()) {
                subscribe.unsubscribe();
            }
            // Loading runs on the io scheduler, and results are observed on the main thread
            // because onNext touches views.
            subscribe = NazoriWordDataSubscribe.request(getApplicationContext(), wordId, 0, info.searchType, info.searchCategory)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<WordSearchBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged; wordSearchBean stays null, so a later
                            // createView returns without drawing.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(WordSearchBean wordSearchBean) {
                            // Caps the rank per category: Ji at 3 and Sound at 1. For example,
                            // rank 5 in Ji becomes 3, which later selects title "309". Other
                            // categories keep their rank.
                            if(info.isSearchCategoryJi()){
                                if(3 < wordSearchBean.rank){
                                    wordSearchBean.rank = 3;
                                }
                            }else if(info.isSearchCategorySound()){
                                if(1 < wordSearchBean.rank){
                                    wordSearchBean.rank = 1;
                                }
                            }
                            NazoriHeaderPresenter.this.wordSearchBean = wordSearchBean;
                            // Posted after clamping, so subscribers see the same rank that
                            // createView uses.
                            BusHolder.mBus.post(new NazoriHeaderData(wordId, wordSearchBean));
                            createView(NazoriHeaderPresenter.this.wordSearchBean.rank);
                        }
                    });
        } else {
            // On this path the rank is used as given, without the per-category cap.
            createView(wordSearchBean.rank);
        }
    }

    public void createView(int rank) {
        if (wordSearchBean == null) {
            return;
        }
        // A zero argument reuses the previous rank; for example, createView(0) after createView(2)
        // still renders with rank 2.
        if (rank != 0) {
            this.rank = rank;
        }
        // Clearing first keeps child i of both layouts equal to cell i, which nazoriLoadImage
        // relies on, and prevents duplicate cells on repeated calls.
        sampleLayout.removeAllViews();
        writeLayout.removeAllViews();

        // Ji with rank up to 3 shows "309" and higher ranks show "311"; Sound always shows "311";
        // other categories leave the text unchanged.
        if (info.isSearchCategoryJi()) {
            if (this.rank <= 3) {
                titleTextView.setText(tagengo.get("309"));
            } else {
                titleTextView.setText(tagengo.get("311"));
            }
        } else if (info.isSearchCategorySound()) {
            titleTextView.setText(tagengo.get("311"));
        }
        titleTextView.setVisibility(View.VISIBLE);

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView.getTextSize());
        String wordIds = wordSearchBean.wordIds;

        final int size = mvpView.getViewContext().getResources().getDimensionPixelSize(R.dimen.nazoriHeaderImageSize);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        int index = 0;
        // Each id adds one sample cell and one write cell, in the same order in both layouts.
        for (String wordId : wordIds.split("/")) {
            FrameLayout sampleItemView = (FrameLayout) inflater.inflate(R.layout.judge_layout, null);
            ImageView sampleImageView = (ImageView) sampleItemView.findViewById(R.id.sampleImageView);
            if (info.isSearchCategoryJi()) {
                // Looks up the character row by id to find its sample image file name.
                NazoriSingleTable nazoriSingleTable = NazoriModels.getNazoriSingleTable("id = ?", new String[]{wordId});
                sampleImageView.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(new File(mvpView.getViewContext().getFilesDir(), "images/" + nazoriSingleTable.sampleImageFileName).getAbsolutePath(), size, size));
                sampleImageView.setImageBitmap(getImage(nazoriSingleTable.sampleImageFileName));
                sampleImageView.setVisibility(View.VISIBLE);
            }
            sampleLayout.addView(sampleItemView);

            FrameLayout writeItemView = (FrameLayout) inflater.inflate(R.layout.write_layout, null);
            ImageView writeImageView = (ImageView) writeItemView.findViewById(R.id.writeImageView);
            writeImageView.setImageResource(R.drawable.waku_only);
            // The tag stores the zero-based cell index, which the click listener reads back;
            // tapping the third cell posts NazoriBodyChangePage(2, true).
            writeImageView.setTag(index++);
            writeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    BusHolder.mBus.post(new NazoriBodyChangePage(index, true));
                }
            });
            writeLayout.addView(writeItemView);
        }

        String soundName = wordSearchBean.soundName;
        // The speaker is shown only for a non-empty sound name whose file exists; otherwise its
        // visibility is left as it was.
        if (!TextUtils.isEmpty(soundName) && SoundUtils.exists(getApplicationContext(), soundName)) {
            speakerImageView.setVisibility(View.VISIBLE);
            speakerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SoundUtils.playSound(getApplicationContext(), wordSearchBean.soundName);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

        // Resets the strip to its start with the scrollbar shown; nazoriLoadImage hides the
        // scrollbar and nazoriTotalJudge restores it.
        horizontalScrollView.fullScroll(View.FOCUS_LEFT);
        horizontalScrollView.setHorizontalScrollBarEnabled(true);
    }

    @Subscribe
    public void nazoriLoadImage(final NazoriLoadImage nazoriLoadImage) {
        // number indexes the cells built by createView, so it must be less than the number of ids
        // in wordIds.
        if (position == nazoriLoadImage.page) {
            FrameLayout writeItemView = (FrameLayout) writeLayout.getChildAt(nazoriLoadImage.number);
            final ImageView writeImageView = ((ImageView) writeItemView.findViewById(R.id.writeImageView));
            writeImageView.setImageBitmap(nazoriLoadImage.bitmap);

            FrameLayout sampleItemView = (FrameLayout) sampleLayout.getChildAt(nazoriLoadImage.number);
            ImageView sampleImageView = ((ImageView) sampleItemView.findViewById(R.id.sampleImageView));
            ImageView judgeImageView = ((ImageView) sampleItemView.findViewById(R.id.judgeImageView));

            // The sample image is hidden so the judge icon for the score shows in its place.
            int resID = NazoriUtils.getJudgeImage(nazoriLoadImage.score);
            sampleImageView.setVisibility(View.GONE);
            judgeImageView.setImageResource(resID);

            TextView scoreTextView = (TextView) sampleItemView.findViewById(R.id.scoreTextView);
            // The score text is filled in but stays hidden.
            scoreTextView.setText(String.format("%d 点", nazoriLoadImage.score));
            scoreTextView.setVisibility(View.GONE);
            int width = horizontalScrollView.getWidth();
            int widthAll = writeLayout.getWidth();
            int viewWidth = writeItemView.getWidth();
            // Centres the cell after the judged one: with number 2, viewWidth 100 and width 300,
            // (2+1)*100 + 50 - 150 = 200. smoothScrollTo clamps values outside the scroll range,
            // including negative ones.
            int smoothWidth = nazoriLoadImage.number * viewWidth + viewWidth / 2 + viewWidth - width / 2;
            horizontalScrollView.smoothScrollTo(smoothWidth, 0);
            // The scrollbar stays hidden until NazoriTotalJudge arrives.
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
        }
    }


    @Subscribe
    public void nazoriTotalJudge(NazoriTotalJudge nazoriTotalJudge) {
        horizontalScrollView.setHorizontalScrollBarEnabled(true);
    }

    public Bitmap getImage(String sampleImageFileName) {
        // A null or empty name yields null, which leaves the ImageView showing no image.
        if (!TextUtils.isEmpty(sampleImageFileName)) {
            return ImageUtils.loadBitmap(getApplicationContext(), sampleImageFileName);
        }
        return null;
    }

    /**
     * createView uses all five views without null checks, so this must run before setWordInfo.
     */
    public void setViews(LinearLayout sampleLayout, LinearLayout writeLayout, ImageView speakerImageView, TextView titleTextView, HorizontalScrollView horizontalScrollView) {
        this.sampleLayout = sampleLayout;
        this.writeLayout = writeLayout;
        this.speakerImageView = speakerImageView;
        this.titleTextView = titleTextView;
        this.horizontalScrollView = horizontalScrollView;
    }

    public void stopSound() {
        SoundUtils.stopSound();
    }

    public void nextNazori() {
        // Only posts the request; page state changes where the event is handled.
        BusHolder.mBus.post(new NazoriHeaderChangePage(true));
    }

    public void prevNazori() {
        BusHolder.mBus.post(new NazoriHeaderChangePage(false));
    }

    /**
     * Must be set before createView, whose title lookup reads this map.
     */
    public void setTagengo(HashMap<String, String> tagengo) {
        this.tagengo = tagengo;

    }
}

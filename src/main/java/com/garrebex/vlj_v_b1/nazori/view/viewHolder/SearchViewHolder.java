/*
 * Binds one row of a search list whose content loads asynchronously. setData blanks the row, then
 * asks NazoriWordDataSubscribe for the word at that position on a new thread and receives the
 * result on the main thread; showDataBinding fills the rank badge, clear icon, word text, lesson
 * ID and image. Because holders are recycled, position is overwritten on each bind and results for
 * an older position are dropped. setNazoriSearchCategory must be called before setData, since both
 * the request and the display read searchCategory.
 */
package com.garrebex.vlj_v_b1.nazori.view.viewHolder;

import android.support.v4.content.ContextCompat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.Utils;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.WordSearchBean;
import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriWordDataSubscribe;
import com.garrebex.vlj_v_b1.nazori.utils.ImageUtils;

import java.io.File;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout baseLayout;
    public final ImageView myWordImageView;
    public final TextView rowTxt;
    public final FrameLayout nazoriStatusFrameLayout;
    public final ImageView clearIconImageView;
    public final TextView levelTextView;
    public final TextView lessonIdTextView;

    /**
     * Fixed to the red row drawable in the constructor and applied at the start of every setData
     * call.
     */
    public final int selectBackground;
    public final Activity activity;

    /**
     * Position of the current binding; onNext compares it with the result's position and the click
     * listener reads it at click time, so a recycled row always reports its newest position.
     */
    public int position;

    public static View view;
    public int searchCategory;
    /**
     * Subscription of the latest request; an earlier request can still deliver, which the position
     * check in onNext filters out.
     */
    public Subscription subscribe;

    public interface SearchViewClickListener {
        void onClick(int word);
    }

    /**
     * Inflates search_row with no parent; the two-argument constructor accepts an already inflated
     * row instead.
     */
    public SearchViewHolder(Activity activity) {
        this(activity, View.inflate(activity, R.layout.search_row, null));
    }

    public SearchViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        baseLayout = (RelativeLayout) itemView.findViewById(R.id.baseLayout);
        myWordImageView = (ImageView) itemView.findViewById(R.id.myWordImageView);
        rowTxt = (TextView) itemView.findViewById(R.id.rowTxt);
        nazoriStatusFrameLayout = (FrameLayout) itemView.findViewById(R.id.nazoriStatusFrameLayout);
        clearIconImageView = (ImageView) itemView.findViewById(R.id.clearIconImageView);
        levelTextView = (TextView) itemView.findViewById(R.id.levelTextView);
        lessonIdTextView = (TextView) itemView.findViewById(R.id.lesson_id);
        selectBackground = R.drawable.row_recycler_search_red;
    }

    public View getView() {
        return itemView;
    }

    public void setNazoriSearchCategory(int searchCategory) {
        this.searchCategory = searchCategory;
    }

    public void setData(final String keyword, final int position, final SearchViewClickListener listener, final int searchType, final long searchActiveId) {
        // Every view that shows result data is hidden first, so a recycled row does not show the
        // previous word while the request runs.
        baseLayout.setBackgroundResource(selectBackground);
        nazoriStatusFrameLayout.setVisibility(View.GONE);
        clearIconImageView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the image view measured, and getLevelImage uses its
        // width and height as the decode target size.
        myWordImageView.setVisibility(View.INVISIBLE);
        rowTxt.setVisibility(View.GONE);

        this.position = position;
        // Each bind starts its own thread through newThread; observeOn moves onNext to the main
        // thread so it can update views.
        subscribe = NazoriWordDataSubscribe.request(activity, keyword, position, searchType, searchCategory, searchActiveId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WordSearchBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, so the row stays in its blank state.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(WordSearchBean wordSearchBean) {
                        // Ignore results for a row that has since been rebound to another position
                        if (SearchViewHolder.this.position == wordSearchBean.position) {
                            showDataBinding(wordSearchBean);
                        }
                    }
                });

        // With a null listener, a click listener set by an earlier bind of this holder stays
        // attached to baseLayout.
        if (listener != null) {
            baseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(SearchViewHolder.this.position);
                }
            });
        }
    }

    /**
     * For classId 12 the file is images/12.png under the files directory; it is decoded sampled
     * toward the image view's current size, then scaled by scaleBitmapDouble when the is_nexus7
     * boolean resource is true, otherwise by scaleForDisplay.
     */
    private Bitmap getLevelImage(final Activity activity, final WordSearchBean bean) {
        final File imageFile = new File(activity.getFilesDir(), String.format("%s%s.png", "images/", bean.classId));
        final Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(imageFile.getAbsolutePath(), myWordImageView.getWidth(), myWordImageView.getHeight());
        return activity.getResources().getBoolean(R.bool.is_nexus7) ? Utils.scaleBitmapDouble(bitmap) : Utils.scaleForDisplay(activity, bitmap);
    }

    /**
     * Masks a word with one asterisk per char, so a three-char word gives "***"; a character
     * stored as a surrogate pair counts as two.
     */
    private String convert(String keyword) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keyword.length(); i++) {
            builder.append("*");
        }
        return builder.toString();
    }

    private void showDataBinding(final WordSearchBean bean) {
        // Badge and status frame are reset first because the switch below sets only ranks 1 to 3;
        // any other rank, a cleared word or a category other than 1 leaves the badge hidden.
        levelTextView.setVisibility(View.GONE);
        nazoriStatusFrameLayout.setVisibility(View.GONE);

        if (searchCategory == 1 && !bean.isCleared) {
            switch (bean.rank) {
                case 1:
                    // Rank 1 shows only while the word is playing, whereas ranks 2 and 3 always
                    // show.
                    levelTextView.setVisibility(bean.isPlaying ? View.VISIBLE : View.GONE);
                    levelTextView.setText("Rank 1");
                    levelTextView.setBackgroundResource(R.drawable.row_recycler_search_level_red);
                    levelTextView.setTextColor(ContextCompat.getColor(activity, R.color.red));
                    break;
                case 2:
                    levelTextView.setVisibility(View.VISIBLE);
                    levelTextView.setText("Rank 2");
                    levelTextView.setBackgroundResource(R.drawable.row_recycler_search_level_yellow);
                    levelTextView.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                    break;
                case 3:
                    levelTextView.setVisibility(View.VISIBLE);
                    levelTextView.setText("Rank 3");
                    levelTextView.setBackgroundResource(R.drawable.row_recycler_search_level_green);
                    levelTextView.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    break;
            }
        }
        // Resource 0 clears the icon image for a word that is not cleared.
        clearIconImageView.setImageResource(bean.isCleared ? R.drawable.result1 : 0);
        nazoriStatusFrameLayout.setVisibility(bean.isCleared || bean.isPlaying ? View.VISIBLE : View.GONE);
        clearIconImageView.setVisibility(bean.isCleared ? View.VISIBLE : View.GONE);
        // Category 2 shows the word masked by convert; every other category shows it as is.
        rowTxt.setText(searchCategory == 2 ? convert(bean.word) : bean.word);
        rowTxt.setVisibility(View.VISIBLE);
        // Concatenating with an empty string makes a String, because setText with an int would
        // look up a string resource by that ID.
        lessonIdTextView.setText("" + bean.lessonId);
        // The image file is decoded on the main thread inside onNext.
        myWordImageView.setImageBitmap(getLevelImage(activity, bean));
        myWordImageView.setVisibility(View.VISIBLE);
    }
}

/*
 * Runs a six-step lesson that reorders three upper and three lower images, with a counter image,
 * an example sentence and a tutorial clip for each step. onCreateView binds the views, copies them
 * into the static slot arrays and fills the labels from the fragment arguments. changeAnimation
 * slides the slots for the current step and advances mCount. refreshImages redraws the slots and
 * texts for mCount, and playTutorial plays the clip for mCount while the play and shuffle buttons
 * stay dimmed. mCount cycles from 0 to 5 and is the shared index into the three resource lists.
 */
package app.feature;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.util.log.LogTags;
import app.lang.loader.LangConfCache;
import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_v_b1.R;

public class HierarchyFragment extends BaseFeatureFragment
{
    /**
     * Static, so every instance of this class shares these slots; onDestroyView clears them only
     * while they still hold this instance's views. Slots 0 to 2 are filled in the order strImg00,
     * strImg01 and strImg02 for the top row, and strImg10 to strImg12 for the bottom row.
     */
    public static ImageView mTopImageSet[] = new ImageView[3];
    public static ImageView mUnderImageSet[] = new ImageView[3];
    public ImageView mTopImage1;
    public ImageView mTopImage2;
    public ImageView mTopImage3;
    public ImageView mUnderImage1;
    public ImageView mUnderImage2;
    public ImageView mUnderImage3;
    public TextView mExampleTextView;
    /**
     * All three resource lists are indexed by mCount, so each must keep exactly six entries, one
     * for each step value from 0 to 5.
     */
    public int exampleTextResList[] = {
        R.string.example1,
        R.string.example2,
        R.string.example3,
        R.string.example4,
        R.string.example5,
        R.string.example0
    };
    public int countImageResList[] = {
        R.drawable.img_kouzou_count_2,
        R.drawable.img_kouzou_count_3,
        R.drawable.img_kouzou_count_4,
        R.drawable.img_kouzou_count_5,
        R.drawable.img_kouzou_count_6,
        R.drawable.img_kouzou_count_1
    };
    public int tutorialResList[] = {
        R.raw.jyubako_tutorial1,
        R.raw.jyubako_tutorial2,
        R.raw.jyubako_tutorial3,
        R.raw.jyubako_tutorial4,
        R.raw.jyubako_tutorial5,
        R.raw.jyubako_tutorial6
    };
    public ImageView mCountImage;
    // Vertical offsets used by the slide animations
    public int mTopImageLoc0 = 0;
    public int mTopImageLoc1 = 0;
    public int mTopImageLoc2 = 0;
    public int mUnderImageLoc0 = 0;
    /**
     * Current step, from 0 to 5. changeAnimation reads it and then advances it, wrapping from 5
     * back to 0.
     */
    public int mCount = 0;
    public Handler mHandler = new Handler();
    public MediaPlayer mPlayer;
    /**
     * Set once changeAnimation finishes step 5. After that, refreshImages redraws step 0 instead
     * of leaving the images as they are.
     */
    public boolean mLoopFlg = false;
    public boolean isStarted = false;

    /**
     * When set, onPause re-enables the play and shuffle buttons before it stops the audio.
     */
    public boolean mAutoFlg = false;
    public ImageView mPlayButton;
    public ImageView mShuffle;

    /**
     * Any clip still playing is released first, so only one MediaPlayer is held at a time. Both
     * buttons are dimmed to alpha 60 out of 255 and disabled until enableButtons runs. The clip is
     * chosen by mCount: mCount 2 plays tutorialResList[2]. A value outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void playTutorial(HierarchyFragment m) {

        HierarchyFragment t = m;
        t.stopPlayer();
        ImageView shuffle = getShuffleButton(m);
        shuffle.setAlpha(60);
        shuffle.setEnabled(false);
        ImageView _play_button = getPlayButton(m);
        _play_button.setAlpha(60);
        _play_button.setEnabled(false);
        m.mPlayer = MediaPlayer.create(t.getActivity(), m.tutorialResList[m.mCount]);
        m.mPlayer.setOnCompletionListener(new PlaybackCompletionListener(t));
        m.mPlayer.start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hierarchical_structure, null);

        mTopImage1 = (ImageView)v.findViewById(R.id.strImg00);
        mTopImage2 = (ImageView)v.findViewById(R.id.strImg01);
        mTopImage3 = (ImageView)v.findViewById(R.id.strImg02);
        mUnderImage1 = (ImageView)v.findViewById(R.id.strImg10);
        mUnderImage2 = (ImageView)v.findViewById(R.id.strImg11);
        mUnderImage3 = (ImageView)v.findViewById(R.id.strImg12);

        // Publishing the views into the static arrays lets the static methods and the slide code
        // reach each slot by index.
        mTopImageSet[0] = mTopImage1;
        mTopImageSet[1] = mTopImage2;
        mTopImageSet[2] = mTopImage3;
        mUnderImageSet[0] = mUnderImage1;
        mUnderImageSet[1] = mUnderImage2;
        mUnderImageSet[2] = mUnderImage3;

        mExampleTextView = (TextView)v.findViewById(R.id.strTxtExample);
        mPlayButton = (ImageView)v.findViewById(R.id.strBtnPlay);
        // Both buttons start disabled, and enableButtons is what turns them on.
        mPlayButton.setEnabled(false);
        mPlayButton.setOnClickListener(new HostActionClickListener(this));

        mShuffle = (ImageView)v.findViewById(R.id.strBtnShuffle);
        mShuffle.setEnabled(false);
        mShuffle.setOnClickListener(new HostReplayClickListener(this));

        ImageView dummyImage = (ImageView)v.findViewById(R.id.strImgDummy);
        dummyImage.setOnClickListener(new IdleClickListener(this));

        FrameLayout speechBubbleLayout = (FrameLayout)v.findViewById(R.id.strImgBaloon);
        speechBubbleLayout.setOnClickListener(new IdleClickListenerAlt(this));

        final FrameButtonPlus tryButton = (FrameButtonPlus)v.findViewById(R.id.strBtnTry);
        tryButton.setOnClickListener(new RevealClickListener(this, dummyImage, tryButton, speechBubbleLayout));
        mCountImage = (ImageView)v.findViewById(R.id.strImgCount);

        // The fragment needs arguments holding lang, baloonText, strTxt, translation and
        // strBtnTry. If getArguments() returns null, these calls throw.
        String lang = getArguments().getString("lang");
        // Only the exact value ja selects the Japanese frame; any other value, including a missing
        // lang, gets the English one.
        int bgRes = "ja".equals(lang) ? R.drawable.img_kouzou_waku_ja : R.drawable.img_kouzou_waku_en;
        LinearLayout strLayoutImage = (LinearLayout)v.findViewById(R.id.strLayoutImage);
        strLayoutImage.setBackgroundResource(bgRes);

        TextView strTxtLabel = (TextView)v.findViewById(R.id.strTxtLabel);
        TextView baloonTextView = (TextView)v.findViewById(R.id.baloonTextView);
        String baloonText = getArguments().getString("baloonText");
        baloonTextView.setText(baloonText);

        // The language chosen in the wordbook preferences sets the bubble alignment, falling back
        // to the Japanese language code. ar is right-aligned for right-to-left text; every other
        // value is left-aligned.
        String selectLang = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE).getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
        if ("ar".equals(selectLang))
        {
            baloonTextView.setGravity(Gravity.RIGHT);
        } else {
            baloonTextView.setGravity(Gravity.LEFT);
        }

        String ttString = getArguments().getString("strTxt");
        strTxtLabel.setText(ttString);

        TextView strTxtSub = (TextView)v.findViewById(R.id.textView1);

        // Wraps the translation in brackets, so hello becomes ( hello).
        String temp = new StringBuilder().append("( ").append(getArguments().getString("translation")).append(")").toString();
        strTxtSub.setText( temp);

        TextView strBtnTryTextView = (TextView)v.findViewById(R.id.strBtnTryTextView);
        String strBtnTryStr = getArguments().getString("strBtnTry");
        strBtnTryTextView.setText(strBtnTryStr);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback dims the buttons, and the audio is stopped next, so the flag tells this method
        // to restore them here first.
        if (mAutoFlg) {
            enableButtons();
        }
        stopPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static arrays are shared, so they are cleared only if slot 0 still points at this
        // instance's view. A newer instance that has already rebound the slots keeps its own
        // views.
        if (mTopImageSet[0] == mTopImage1) {
            java.util.Arrays.fill(mTopImageSet, null);
            java.util.Arrays.fill(mUnderImageSet, null);
        }
    }

    /**
     * Moves the view by (x, y) from its current layout position over 300 ms. A view that already
     * has an animation attached is left alone, so repeated calls during a slide are ignored.
     */
    public void slideView(View view,int x,int y)
    {
        if(view.getAnimation() != null)
            return;

        int startX = view.getLeft();
        int startY = view.getTop();

        int endX = startX + x;
        int endY = startY + y;

        TranslateAnimation anim = new TranslateAnimation(startX, endX, startY, endY);
        anim.setAnimationListener(new AnimationLayoutListener(this, view, endX, endY));
        anim.setDuration(300);

        // TranslateAnimation values are offsets from the view's laid-out position, so the view is
        // first laid out at the origin, which makes the absolute start and end values act as
        // positions. For example, a view at top 100 with y 50 is laid out at 0 and animated from
        // 100 to 150.
        view.layout(0, 0, view.getWidth(), view.getHeight());

        // Invisible views skip the animation and are laid out straight at the end position. No
        // animation is left attached to them, so m_isIdle still counts them as idle.
        if(view.getVisibility() == View.VISIBLE) {
            Log.v(LogTags.TAG,"animation : ON");
            view.startAnimation(anim);
        } else {
            Log.v(LogTags.TAG,"animation : OFF");
            view.layout(endX, endY, view.getWidth() + endX, view.getHeight() + endY);
            view.setAnimation(null);
        }
    }

    /**
     * Plays the slide for the current step and then advances mCount, so the log shows the new
     * value. Steps 0, 2 and 4 move slots 1 and 2, step 1 moves slots 0 and 1, and step 3 moves all
     * three. Step 5 moves all three, then resets mCount to 0 and sets mLoopFlg. Each upper image
     * always moves by the same offset as the lower image beneath it.
     */
    public final void changeAnimation()
    {
        Log.v(LogTags.TAG,(new StringBuilder()).append("changeAnimation mCount : ").append(mCount + 1).toString());
        // Post-increment: the switch sees the old value, so mCount 3 runs case 3 and leaves mCount
        // at 4.
        switch(mCount++) {
        case 0:
        case 2:
        case 4:
            slideView(mTopImageSet[1], 0, mTopImageLoc1);
            slideView(mUnderImageSet[1], 0, mTopImageLoc1);
            slideView(mTopImageSet[2], 0, mTopImageLoc2);
            slideView(mUnderImageSet[2], 0, mTopImageLoc2);
            break;

        case 1:
            slideView(mTopImageSet[0], 0, mTopImageLoc1);
            slideView(mUnderImageSet[0], 0, mTopImageLoc1);
            slideView(mTopImageSet[1], 0, mTopImageLoc2);
            slideView(mUnderImageSet[1], 0, mTopImageLoc2);
            break;

        case 3:
            slideView(mTopImageSet[0], 0, mTopImageLoc0);
            slideView(mUnderImageSet[0], 0, mTopImageLoc0);
            slideView(mTopImageSet[1], 0, mTopImageLoc2);
            slideView(mUnderImageSet[1], 0, mTopImageLoc2);
            slideView(mTopImageSet[2], 0, mTopImageLoc2);
            slideView(mUnderImageSet[2], 0, mTopImageLoc2);
            break;

        case 5:
            slideView(mTopImageSet[0], 0, mTopImageLoc1);
            slideView(mUnderImageSet[0], 0, mTopImageLoc1);
            slideView(mTopImageSet[1], 0, mTopImageLoc1);
            slideView(mUnderImageSet[1], 0, mTopImageLoc1);
            slideView(mTopImageSet[2], 0, mUnderImageLoc0);
            slideView(mUnderImageSet[2], 0, mUnderImageLoc0);
            mCount = 0;
            mLoopFlg = true;
            break;

        default:
            break;
        }
    }

    // Accessors used by the listener classes of this package
    public static boolean setAutoPlay(HierarchyFragment k, boolean v) {
        k.mAutoFlg = v;
        return v;
    }

    public static boolean isIdle(HierarchyFragment k) {
        return k.m_isIdle();
    }

    public static void advanceFrame(HierarchyFragment k) {
        k.changeAnimation();
    }

    public static ImageView getPlayButton(HierarchyFragment k) {
        return k.mPlayButton;
    }

    public static ImageView getShuffleButton(HierarchyFragment k) {
        return k.mShuffle;
    }

    public static void enableControls(HierarchyFragment k) {
        k.enableButtons();
    }

    /**
     * Restores full opacity (255) and re-enables the two buttons that playTutorial dims.
     */
    public final void enableButtons()
    {
        mShuffle.setAlpha(255);
        mShuffle.setEnabled(true);
        mPlayButton.setAlpha(255);
        mPlayButton.setEnabled(true);
    }

    /**
     * Stops any audio, then redraws the six slots for mCount. Each case from 1 to 5 sets all three
     * upper images and hides one lower image while showing the other two. Case 0 changes images
     * only after a full cycle. The example text and the count image are always taken from the
     * lists at the same index, so mCount must stay within 0 to 5.
     */
    public static void refreshImages(HierarchyFragment m)
    {
        m.stopPlayer();
        Log.v(LogTags.TAG,(new StringBuilder()).append("changeAnimationInit mCount : ").append(m.mCount).toString());
        switch(m.mCount) {
        case 0:
            if(m.mLoopFlg) {
                mTopImageSet[0].setImageResource(R.drawable.img_kouzou_ashita);
                mTopImageSet[1].setImageResource(R.drawable.img_kouzou_bus);
                mTopImageSet[2].setImageResource(R.drawable.img_kouzou_gakkou);
                mUnderImageSet[0].setVisibility(View.INVISIBLE);
                mUnderImageSet[1].setImageResource(R.drawable.img_kouzou_de);
                mUnderImageSet[1].setVisibility(View.VISIBLE);
                mUnderImageSet[2].setImageResource(R.drawable.img_kouzou_he);
                mUnderImageSet[2].setVisibility(View.VISIBLE);
            }
            break;

        case 1:
            mTopImageSet[0].setImageResource(R.drawable.img_kouzou_ashita);
            mTopImageSet[1].setImageResource(R.drawable.img_kouzou_gakkou);
            mTopImageSet[2].setImageResource(R.drawable.img_kouzou_bus);
            mUnderImageSet[0].setVisibility(View.INVISIBLE);
            mUnderImageSet[1].setImageResource(R.drawable.img_kouzou_he);
            mUnderImageSet[1].setVisibility(View.VISIBLE);
            mUnderImageSet[2].setImageResource(R.drawable.img_kouzou_de);
            mUnderImageSet[2].setVisibility(View.VISIBLE);
            break;

        case 2:
            mTopImageSet[0].setImageResource(R.drawable.img_kouzou_gakkou);
            mTopImageSet[1].setImageResource(R.drawable.img_kouzou_ashita);
            mTopImageSet[2].setImageResource(R.drawable.img_kouzou_bus);
            mUnderImageSet[0].setImageResource(R.drawable.img_kouzou_he);
            mUnderImageSet[0].setVisibility(View.VISIBLE);
            mUnderImageSet[1].setVisibility(View.INVISIBLE);
            mUnderImageSet[2].setImageResource(R.drawable.img_kouzou_de);
            mUnderImageSet[2].setVisibility(View.VISIBLE);
            break;

        case 3:
            mTopImageSet[0].setImageResource(R.drawable.img_kouzou_gakkou);
            mTopImageSet[1].setImageResource(R.drawable.img_kouzou_bus);
            mTopImageSet[2].setImageResource(R.drawable.img_kouzou_ashita);
            mUnderImageSet[0].setImageResource(R.drawable.img_kouzou_he);
            mUnderImageSet[0].setVisibility(View.VISIBLE);
            mUnderImageSet[1].setImageResource(R.drawable.img_kouzou_de);
            mUnderImageSet[1].setVisibility(View.VISIBLE);
            mUnderImageSet[2].setVisibility(View.INVISIBLE);
            break;

        case 4:
            mTopImageSet[0].setImageResource(R.drawable.img_kouzou_bus);
            mTopImageSet[1].setImageResource(R.drawable.img_kouzou_ashita);
            mTopImageSet[2].setImageResource(R.drawable.img_kouzou_gakkou);
            mUnderImageSet[0].setImageResource(R.drawable.img_kouzou_de);
            mUnderImageSet[0].setVisibility(View.VISIBLE);
            mUnderImageSet[1].setVisibility(View.INVISIBLE);
            mUnderImageSet[2].setImageResource(R.drawable.img_kouzou_he);
            mUnderImageSet[2].setVisibility(View.VISIBLE);
            break;

        case 5:
            mTopImageSet[0].setImageResource(R.drawable.img_kouzou_bus);
            mTopImageSet[1].setImageResource(R.drawable.img_kouzou_gakkou);
            mTopImageSet[2].setImageResource(R.drawable.img_kouzou_ashita);
            mUnderImageSet[0].setImageResource(R.drawable.img_kouzou_de);
            mUnderImageSet[0].setVisibility(View.VISIBLE);
            mUnderImageSet[1].setImageResource(R.drawable.img_kouzou_he);
            mUnderImageSet[1].setVisibility(View.VISIBLE);
            mUnderImageSet[2].setVisibility(View.INVISIBLE);
            break;

        default:
            break;
        }
        m.mExampleTextView.setText(m.getText(m.exampleTextResList[m.mCount]));
        m.mCountImage.setImageResource(m.countImageResList[m.mCount]);

    }

    // True when none of the images is animating
    public final boolean m_isIdle() {
        // Checks all six slots, and a single attached animation makes the method return false.
        // slideView clears the animation only for invisible views, so a visible view counts as
        // busy until something detaches its animation.
        for(int i = 0; i < 3; i++)
            if(mTopImageSet[i].getAnimation() != null || mUnderImageSet[i].getAnimation() != null)
                return false;

        return true;
    }

    public void stopPlayer()
    {
        // mPlayer is null before playTutorial creates one and again after each stop.
        if(mPlayer != null)
        {
            // Stop, reset and release free the player's resources. Setting the field to null
            // afterwards keeps a second call from touching a released player.
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
}

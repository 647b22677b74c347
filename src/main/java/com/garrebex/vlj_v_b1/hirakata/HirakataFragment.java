/*
 * A detail screen for one kana entry that shows its katakana and hiragana images, the kanji it
 * derives from, its romaji, example-word search, sound playback and tracing buttons. onCreateView
 * publishes a label map to the superclass's static tagengoViewMap, binds views in createViews and
 * registers a local broadcast receiver for the "showActivity" action. setLoader starts or restarts
 * a loader keyed by the entry id, and setLoadFinished stores the loaded record in mBean and sets
 * what is visible from file checks and counts. Every click listener except the tracing buttons
 * reads mBean, so a tap before a load has finished dereferences null.
 */
package com.garrebex.vlj_v_b1.hirakata;

import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SimpleArrayMap;
import a.a.b.k.n;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.SearchActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailFragment;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanUtils;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class HirakataFragment extends HiraKanDetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_hirakata, null);

        // Maps each label view id to a text key; two different ids share "motonokanji". The map is
        // stored in a static superclass field, so each onCreateView replaces it for every
        // instance.
        SimpleArrayMap<Integer, String> tagengoViewMap = new SimpleArrayMap<>();
        tagengoViewMap.put(R.id.katakanaLabelTextView, "katakana");
        tagengoViewMap.put(R.id.hiraganaLabelTextView, "hiragana");
        tagengoViewMap.put(R.id.motonokanjiLabelTextView1, "motonokanji");
        tagengoViewMap.put(R.id.motonokanjiLabelTextView2, "motonokanji");
        tagengoViewMap.put(R.id.romajiLabelTextView, "romaji");
        tagengoViewMap.put(R.id.tangoLabelTextView, "tangorei");
        HiraKanDetailFragment.tagengoViewMap = tagengoViewMap;

        // setView runs before createViews, so the findById lookups there come after the inflated
        // view is handed over.
        setView(view);
        createViews();

        // receiver is inherited from the superclass and is registered only for local broadcasts
        // whose action is exactly "showActivity".
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("showActivity"));

        return view;
    }

    public LinearLayout gogenOneLayout, gogenTwoLayout;
    public ImageView katakanaImageView, hirakataKanjiTextView, hiraganaKanjiTextView, katakanaKanjiTextView, onSoundImageView;
    public TextView hiraganaKanjiTextViewMinus1, romajiTextView;
    public ImageButtonPlus searchButton;
    public ImageView katakanaSurfaceView, hiraganaSurfaceView, hiraganaImageView;
    public ImageButton katakanaMorphingButton, hiraganaMorphingButton, katakanaMorphingButton2, hiraganaMorphingButton2;
    public Button nazoriButtonKatakana, nazoriButtonHiragana;
    /**
     * Null until setLoadFinished runs, and replaced on each later load.
     */
    public HiraganaHelper.Hirakata mBean;
    /**
     * The default of 11 holds only until setLoader overwrites it with the numeric entry id.
     */
    public int LOADER_ID = 11;

    /**
     * Binds views and attaches the listeners that do not depend on loaded data. The two tracing
     * buttons are only looked up here and get their listeners in setLoadFinished.
     */
    private void createViews() {
        katakanaImageView = (ImageView) findById(R.id.katakanaImageView);
        hiraganaImageView = (ImageView) findById(R.id.hiraganaImageView);
        katakanaSurfaceView = (ImageView) findById(R.id.katakanaSurfaceView);
        hiraganaSurfaceView = (ImageView) findById(R.id.hiraganaSurfaceView);
        gogenOneLayout = (LinearLayout) findById(R.id.gogenOneLayout);
        gogenTwoLayout = (LinearLayout) findById(R.id.gogenTwoLayout);
        hirakataKanjiTextView = (ImageView) findById(R.id.hiraganaKanjiTextView1);
        hiraganaKanjiTextView = (ImageView) findById(R.id.hiraganaKanjiTextView);
        katakanaKanjiTextView = (ImageView) findById(R.id.katakanaKanjiTextView);
        hiraganaKanjiTextViewMinus1 = (TextView) findById(R.id.hiraganaKanjiTextViewMinus1);
        romajiTextView = (TextView) findById(R.id.imiWordTextView);
        searchButton = (ImageButtonPlus) findById(R.id.searchButton);
        katakanaMorphingButton2 = (ImageButton) findById(R.id.katakanaMorphingButton2);
        hiraganaMorphingButton2 = (ImageButton) findById(R.id.hiraganaMorphingButton2);
        katakanaMorphingButton = (ImageButton) findById(R.id.katakanaMorphingButton);
        hiraganaMorphingButton = (ImageButton) findById(R.id.hiraganaMorphingButton);
        onSoundImageView = (ImageView) findById(R.id.onSoundImageView);

        katakanaSurfaceView.setOnClickListener(new KatakanaClickListener());
        hiraganaSurfaceView.setOnClickListener(new HiraganaClickListener());
        onSoundImageView.setOnClickListener(new OnSoundClickListener());
        searchButton.setOnClickListener(new SearchClickListener());
        nazoriButtonKatakana = (Button) findById(R.id.nazoriButtonKatakana);
        nazoriButtonHiragana = (Button) findById(R.id.nazoriButtonHiragana);
    }

    /**
     * Requires a loaded mBean with a non-null jigen_hiragana. Plain string equality decides
     * between the one-origin and two-origin layouts.
     */
    private boolean isSameJigen() {
        return mBean.jigen_hiragana.equals(mBean.jigen_katakana);
    }

    /**
     * Used when the two scripts come from different origins: the second layout is shown and the
     * morphing files go to the "2" buttons with the flag true.
     */
    private void setJigen() {
        gogenOneLayout.setVisibility(View.GONE);
        gogenTwoLayout.setVisibility(View.VISIBLE);

        /** モーフィング */
        setJigen(mBean.katakana_morphing_file_name, katakanaMorphingButton2, true);
        setJigen(mBean.hiragana_morphing_file_name, hiraganaMorphingButton2, true);
    }

    /**
     * Used when both scripts share one origin: only the first layout is shown and the morphing
     * files go to the plain buttons with the flag false.
     */
    private void setSameJigen() {
        gogenOneLayout.setVisibility(View.VISIBLE);
        gogenTwoLayout.setVisibility(View.GONE);

        /** モーフィング */
        setJigen(mBean.katakana_morphing_file_name, katakanaMorphingButton, false);
        setJigen(mBean.hiragana_morphing_file_name, hiraganaMorphingButton, false);
    }

    @Override
    public void setLoadFinished(Serializable result) {
        // The result must be a HiraganaHelper.Hirakata, or this cast throws ClassCastException.
        mBean = (HiraganaHelper.Hirakata) result;

        // Image names are built from the entry id, so an id of "a01" loads "a01_k.png" here and
        // "a01_h.png" for hiragana below.
        HiraKanUtils.setImage(getActivity(), katakanaImageView, mBean.id + "_k.png");

        /** カタカナサーフェス */
        if (HiraKanUtils.isFileCheck(getActivity(), mBean.katakana_kakijyun_file_name, "png")
                && HiraKanUtils.isFileCheck(getActivity(), mBean.katakana_point_file_name, "png")
                && HiraKanUtils.isFileCheck(getActivity(), mBean.katakana_stroke_file_name, "mp4")) {
            katakanaSurfaceView.setVisibility(View.INVISIBLE);
        } else {
            katakanaSurfaceView.setVisibility(View.VISIBLE);
        }


        HiraKanUtils.setImage(getActivity(), hiraganaImageView, mBean.id + "_h.png");

        /** ひらがなサーフェス */
        if (HiraKanUtils.isFileCheck(getActivity(), mBean.hiragana_kakijyun_file_name, "png")
                && HiraKanUtils.isFileCheck(getActivity(), mBean.hiragana_point_file_name, "png")
                && HiraKanUtils.isFileCheck(getActivity(), mBean.hiragana_stroke_file_name, "mp4")) {
            hiraganaSurfaceView.setVisibility(View.INVISIBLE);
        } else {
            hiraganaSurfaceView.setVisibility(View.VISIBLE);
        }


        // Both hiragana source-kanji views get the same "_motokan_h" image, and the katakana view
        // gets the "_motokan_k" one.
        HiraKanUtils.setImage(getActivity(), hirakataKanjiTextView, mBean.id + "_motokan_h.png");

        HiraKanUtils.setImage(getActivity(), hiraganaKanjiTextView, mBean.id + "_motokan_h.png");

        HiraKanUtils.setImage(getActivity(), katakanaKanjiTextView, mBean.id + "_motokan_k.png");

        romajiTextView.setText(mBean.romaji);

        // The sound button is hidden when the check on the mp3 voice file passes and shown
        // otherwise.
        if (HiraKanUtils.isFileCheck(getActivity(), mBean.voice_file_name, "mp3")) {
            onSoundImageView.setVisibility(View.INVISIBLE);
        } else {
            onSoundImageView.setVisibility(View.VISIBLE);
        }

        if (isSameJigen()) {
            setSameJigen();
        } else {
            setJigen();
        }

        // Starts at 0 so that any exception from setTangorei, which is printed and swallowed,
        // leaves the search button hidden.
        int cntTangorei = 0;
        try {
            cntTangorei = setTangorei(mBean.id, 0, mBean.hiragana);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchButton.setVisibility(cntTangorei != 0 ? View.VISIBLE : View.INVISIBLE);

        // Shown only when getNazoriId finds an id (not -1). GONE also frees the button's layout
        // space.
        nazoriButtonKatakana.setVisibility(NazoriModels.getNazoriId(mBean.katakana, mBean.id) != -1L ? View.VISIBLE : View.GONE);
        nazoriButtonKatakana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the inherited idList into a fresh ArrayList for NazoriStatusInfo, which
                // is built with the current page and 12. The hiragana button passes 11 instead and
                // is otherwise identical.
                ArrayList idList = new ArrayList<>();
                Collections.addAll(idList, HirakataFragment.this.idList);
                ((HiraKanDetailActivity) getActivity()).startActivityToNazori(
                        new NazoriStatusInfo(1, 1001,
                                idList, HirakataFragment.this.page, 12, false));
            }
        });

        nazoriButtonHiragana.setVisibility(NazoriModels.getNazoriId(mBean.hiragana, mBean.id) != -1L ? View.VISIBLE : View.GONE);
        nazoriButtonHiragana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList idList = new ArrayList<>();
                Collections.addAll(idList, HirakataFragment.this.idList);
                ((HiraKanDetailActivity) getActivity()).startActivityToNazori(
                        new NazoriStatusInfo(1, 1001,
                                idList, HirakataFragment.this.page, 11, false));
            }
        });

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setLoader() {

        // Integer.valueOf runs outside the try, so a non-numeric id throws NumberFormatException
        // to the caller instead of being swallowed.
        LOADER_ID = Integer.valueOf(id);

        // The first load of an id creates its loader. Later calls restart it, so LoaderManager
        // drops the earlier result and loads again rather than handing back cached data.
        try {
            Loader mLoader = getLoaderManager()
                    .getLoader(LOADER_ID);
            if (mLoader == null) {
                getLoaderManager().initLoader(LOADER_ID, null, this);
            } else {
                getLoaderManager().restartLoader(LOADER_ID, null, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the stroke-order dialog from the hiragana file names, the shared voice file, false,
     * and three labels looked up in tagengo.
     */
    class HiraganaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            HirakataFragment.this.showKakijyunDialog(mBean.hiragana_stroke_file_name, mBean.hiragana_point_file_name,
                    mBean.hiragana_kakijyun_file_name, mBean.voice_file_name, false,
                    (String) tagengo.get("kakijyunLabel"),
                    (String) tagengo.get("pointLabel"),
                    (String) tagengo.get("hitujyunLabel"));

        }

    }

    /**
     * Same as the hiragana listener but with the katakana file names. The voice file and labels
     * are shared.
     */
    class KatakanaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            HirakataFragment.this.showKakijyunDialog(mBean.katakana_stroke_file_name, mBean.katakana_point_file_name,
                    mBean.katakana_kakijyun_file_name, mBean.voice_file_name, false,
                    (String) tagengo.get("kakijyunLabel"),
                    (String) tagengo.get("pointLabel"),
                    (String) tagengo.get("hitujyunLabel"));

        }

    }

    /**
     * The activity's isShowDialog flag is set before the dialog is built, so repeated taps do
     * nothing while it is set. The host must be a HirakataActivity or the cast throws.
     */
    class OnSoundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!((HirakataActivity) getActivity()).isShowDialog()) {
                ((HirakataActivity) getActivity()).setShowDialog(true);
                try {
                    final Fragment newFragment = new PlayFragment();
                    final Bundle bundle = new Bundle();
                    // "1".equals(...) gives false when the language entry is null or any other
                    // value.
                    bundle.putBoolean("LANGUAGE", "1".equals(tagengo.get("language")));
                    bundle.putString("VOICE_FILENAME", mBean.voice_file_name);
                    bundle.putString("CANCEL_LABEL", (String) tagengo.get("cancel"));

                    newFragment.setArguments(bundle);
                    HiraKanUtils.showDialogFragment(HirakataFragment.this.getActivity().getSupportFragmentManager(), newFragment);
                } catch (IndexOutOfBoundsException e) {
                    // This catch clears the flag only for IndexOutOfBoundsException. Other
                    // exceptions propagate with the flag still set.
                    Log.e(n.a, "WordBookActivity.play() = " + e.getMessage());
                    ((HirakataActivity) getActivity()).setShowDialog(false);
                }
            }
        }
    }

    /**
     * Closes the shared database if it is open, then starts SearchActivity with the entry's
     * hiragana as "search_key".
     */
    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (HiraKanHelper.isOpenDB()) {
                HiraKanHelper.closeDB();
            }
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("search_key", mBean.hiragana);
            startActivity(intent);
        }
    }
}

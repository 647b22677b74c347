/*
 * Shows one tracing exercise. The arguments give the row id, level, category, page, position and
 * history id, and the row itself is loaded through NazoriModels. For category 1 at levels 1 and 2,
 * a sample image is decoded from app storage into sampleImageView at the frame size. NazoriView is
 * then given the row, category, level and position, and its touch handling is switched on.
 * onCreateView must run first, because it sets the frame size and inflates the layout that
 * createView searches. Through the bus registration inherited from NazoriFragment, a NazoriJudge
 * event for this position replaces the sample with the stroke-order image.
 */
package com.garrebex.vlj_v_b1.nazori.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriSingleTable;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriJudge;
import com.garrebex.vlj_v_b1.nazori.utils.ImageUtils;
import com.garrebex.vlj_v_b1.nazori.view.NazoriView;
import com.garrebex.vlj_v_b1.nazori.view.NazoriViewCommon;
import com.squareup.otto.Subscribe;

import outline.string.builder.helper.SqlStringBuilder;

import java.io.File;
import java.util.HashMap;

/**
 * なぞり書き
 */
public class NazoriBodyFragment extends NazoriFragment {

    public static final String LEVEL = "level";
    public static final String POSITION = "position";
    public static final String HISTORY_ID = "history_id";
    public static final String NAZORI_SINGLE_ID = "nazori_single_id";
    public static final String PAGE = "page";
    public static final String SEARCH_CATEGORY = "search_category";
    /**
     * Pixel size of the writing frame, read from resources in onCreateView and used as both the
     * target width and height when sample bitmaps are decoded.
     */
    public int nazoriWriteWakuSize;

    /**
     * レベル
     */
    public int level;

    /**
     * ポジション
     */
    public int position;

    /**
     * 言語情報
     */
    public HashMap<String, String> tagengo;

    /**
     * 履歴ID
     */
    public long historyId;

    /**
     * なぞり書きデータ
     */
    public NazoriSingleTable data;

    /**
     * ページ
     */
    public int page;

    /**
     * カテゴリ
     */
    public int category;

    public ImageView sampleImageView;

    public NazoriView nazoriView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up both views in the layout inflated by onCreateView; it has to come before any
        // use of sampleImageView or nazoriView below.
        createView();
        String nazoriSingleId = getArguments().getString(NAZORI_SINGLE_ID);

        page = getArguments().getInt(PAGE);
        level = getArguments().getInt(LEVEL);
        category = getArguments().getInt(SEARCH_CATEGORY);

        tagengo = (HashMap<String, String>) getArguments()
                .getSerializable(getString(R.string.param_tagengo));

        // Loads the single tracing row whose id equals the NAZORI_SINGLE_ID argument; the sample
        // image and the view setup below both read it.
        data = NazoriModels.getNazoriSingleTable("id = ?", new String[]{nazoriSingleId});

        position = getArguments().getInt(POSITION);
        historyId = getArguments().getLong(HISTORY_ID);
        // お手本表示
        if (level < 3 && category == 1) {
            File file = null;
            switch (level) {
                case 1:
                    // 書き順画像
                    if (ImageUtils.exists(getActivity(), data.strokeImageFileName)) {
                        file = new File(getActivity().getFilesDir(),
                                SqlStringBuilder.build("images/")
                                        .append(data.strokeImageFileName)
                                        .toString());
                    }
                    break;
                case 2:
                    // お手本画像
                    if (ImageUtils.exists(getActivity(), data.imageFileName)) {
                        file = new File(getActivity().getFilesDir(),
                                SqlStringBuilder.build("images/")
                                        .append(data.imageFileName)
                                        .toString());
                    }
                    break;
            }

            // file stays null when the level has no case or the named image does not exist in app
            // storage, so nothing is decoded.
            if (file != null) {
                sampleImageView.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(
                        file.getAbsolutePath(), nazoriWriteWakuSize, nazoriWriteWakuSize));
            }
        }

        try {
            nazoriView.setVisibility(View.VISIBLE);
            nazoriView.setCategory(category);
            nazoriView.setData(data);
            // Outside category 1 the view always runs at level 1, whatever level was passed.
            nazoriView.setLevel(category == 1 ? level : 1);
            nazoriView.setPosition(position);
            nazoriView.enableOnTouchListener();
        } catch (Exception e) {
            nazoriView.setVisibility(View.GONE);
            sampleImageView.setImageResource(R.drawable.ic_launcher);
        }
    }

    private void createView() {
        sampleImageView = (ImageView) getView().findViewById(R.id.sampleImageView);
        nazoriView = (NazoriView) getView().findViewById(R.id.nazoriView);
    }

    @Subscribe
    public void nazoriJudge(NazoriJudge nazoriJudge) {
        // Every registered body fragment receives each NazoriJudge from the bus; only the one
        // whose position matches swaps its sample to the stroke-order image.
        if (nazoriJudge.position != position) return;

        String strokeImageFileName = data.strokeImageFileName;
        File file = new File(getActivity().getFilesDir(),
                SqlStringBuilder.concat("images/", strokeImageFileName));
        sampleImageView.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(
                file.getAbsolutePath(), nazoriWriteWakuSize, nazoriWriteWakuSize));
    }

    /**
     * 初期化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shared context is set only when none is held yet, so the first fragment to get here
        // supplies it.
        if (!NazoriViewCommon.isContext())
            NazoriViewCommon.setContext(getContext());

        nazoriWriteWakuSize = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.nazoriWriteWakuSize);

        return inflater.inflate(R.layout.fragment_nazori_body, container, false);
    }
}

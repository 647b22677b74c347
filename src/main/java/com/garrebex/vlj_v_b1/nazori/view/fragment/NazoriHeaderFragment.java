/*
 * Runs the header of the tracing screen. It reads a NazoriHeaderParam and a language map from the
 * arguments that newInstance packs, and leaves word display, sound and status reporting to
 * NazoriHeaderPresenter. onCreate creates and attaches the presenter and registers on the Otto
 * bus; onActivityCreated wires the views, the word info and the previous/next arrows;
 * onDestroyView detaches and unregisters. Each arrow calls the presenter and stays disabled for
 * DELAY milliseconds after a tap. The history button opens a HistoryDialog, and its visibility is
 * recomputed on resume, on each NazoriTotalJudge event and in historyClose.
 */
package com.garrebex.vlj_v_b1.nazori.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.NazoriHeaderParam;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriTotalJudge;
import com.garrebex.vlj_v_b1.nazori.presenter.NazoriHeaderPresenter;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriHeaderFragmentMvpView;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * なぞり書きヘッダー部分
 */
public class NazoriHeaderFragment extends Fragment implements NazoriHeaderFragmentMvpView {

    /**
     * sample内部
     */
    public NazoriHeaderParam headerParam;
    /**
     * Shown or hidden according to presenter.isShowHistory; it is refreshed on resume, on a
     * total-judge event and whenever historyClose is called.
     */
    public Button historyButton;

    /**
     * 画像サイズ
     */
    public int nazoriHeaderImageSize;
    public NazoriHeaderPresenter presenter;
    /**
     * 言語情報
     */
    public HashMap<String, String> tagengo;

    /**
     * Milliseconds an arrow stays disabled after a tap, so rapid taps cannot move more than one
     * item.
     */
    public static final long DELAY = 500;   // ここに遅延時間を指定

    /**
     * Static, so a single Handler serves the arrow re-enable callbacks of every instance.
     */
    public static final Handler timerHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NazoriHeaderPresenter();
        // The presenter lives from here until detachView in onDestroyView.
        presenter.attachView(this);

        // Otto
        BusHolder.mBus.register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 国際化
        headerParam = (NazoriHeaderParam) getArguments()
                .getSerializable(getString(R.string.param_nazori_header_param));
        tagengo = (HashMap<String, String>) getArguments()
                .getSerializable(getString(R.string.param_tagengo));

        // 国際化
        presenter.setTagengo(tagengo);
        createView();

        // ステータス送信登録
        presenter.registNazoriStatusInfo(headerParam.info);

        // なぞり書き情報
        presenter.setWordInfo(headerParam.nazoriWordId, headerParam.position,
                headerParam.data);

        // 国際化
        historyButton.setText(tagengo.get("310"));

        final ImageView prevImageView = (ImageView) getView().findViewById(R.id.prevImageView);
        // INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not shift
        // when the arrow is hidden.
        prevImageView.setVisibility(headerParam.isPrev ? View.VISIBLE : View.INVISIBLE);
        prevImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled before delegating, so a second tap within DELAY is ignored; the posted
                // runnable turns it back on.
                prevImageView.setEnabled(false);
                presenter.prevNazori();

                timerHandler.postDelayed(new Runnable() {
                    public void run() {
                        prevImageView.setEnabled(true);   // 遅延時間が経過したらイベントをセットし直す
                    }
                }, DELAY);

            }
        });

        final ImageView nextImageView = (ImageView) getView().findViewById(R.id.nextImageView);
        nextImageView.setVisibility(headerParam.isNext ? View.VISIBLE : View.INVISIBLE);
        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same debounce as the previous arrow, calling nextNazori instead.
                nextImageView.setEnabled(false);
                presenter.nextNazori();

                timerHandler.postDelayed(new Runnable() {
                    public void run() {
                        nextImageView.setEnabled(true);   // 遅延時間が経過したらイベントをセットし直す
                    }
                }, DELAY);
            }
        });
    }

    /**
     * ビューを生成する
     *
     * @return ビュー
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nazori_header, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 断片停止
        presenter.detachView();
        // Otto
        BusHolder.mBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 履歴ボタンの表示切替
        historyButton.setVisibility(presenter.isShowHistory(headerParam.nazoriWordId));
    }

    @Override
    public void onStop() {
        super.onStop();
        // 音停止
        presenter.stopSound();
    }

    /**
     * 画面の要素を受け取る
     */
    private void createView() {
        TextView titleTextView = (TextView) getView().findViewById(R.id.titleTextView);

        historyButton = (Button) getView().findViewById(R.id.historyButton);

        ImageView speakerImageView = (ImageView) getView().findViewById(R.id.speakerImageView);

        LinearLayout sampleLayout = (LinearLayout) getView().findViewById(R.id.sampleLayout);

        LinearLayout writeLayout = (LinearLayout) getView().findViewById(R.id.writeLayout);

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) getView().findViewById(
                R.id.horizontalScrollView);

        // ナゾリ書きの過去データ
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ダブルクリック防止対応
                if(! StartButtonUtils.isClick()){
                    return;
                }

                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment f = fm.findFragmentByTag("historyDialog");

                // 既にダイアログが存在する場合は重複表示を防ぐ
                if (fm.findFragmentByTag("judgeDialog") != null ){
                    return;
                } else if (f == null) {
                    HistoryDialog dialog = HistoryDialog.newInstance(getActivity(),
                            headerParam.nazoriWordId,
                            presenter.getWordLength(),
                            headerParam.info,
                            tagengo);
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(dialog, "historyDialog");
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity has saved its state, at the cost of losing it on restore.
                    transaction.commitAllowingStateLoss();
                }
            }
        });

        /*
         * 画面の要素設定
         */
        presenter.setViews(sampleLayout, writeLayout, speakerImageView, titleTextView, horizontalScrollView);
    }

    /**
     * NazoriHeaderFragment を生成する。
     *
     * @param context コンテキスト
     * @param param sample内部領域
     * @param tagengo 言語情報
     * @return fragment
     */
    public static NazoriHeaderFragment newInstance(Context context,
                                                   NazoriHeaderParam param, HashMap<String, String> tagengo) {
        // Arguments are keyed by string resources, the same keys onActivityCreated reads back, so
        // both sides must use the same resource ids.
        NazoriHeaderFragment fragment = new NazoriHeaderFragment();
        Bundle args = new Bundle();
        args.putSerializable(context.getString(R.string.param_nazori_header_param), param);
        args.putSerializable(context.getString(R.string.param_tagengo), tagengo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 全解答判定イベント
     *
     * @param nt 受信
     */
    @Subscribe
    public void NazoriTotalJudge(NazoriTotalJudge nt) {
        // 履歴ボタンの表示切替
        historyButton.setVisibility(presenter.isShowHistory(headerParam.nazoriWordId));
    }

    public void clear(int nazoriCurrentPosition) {
        // presenter is null until onCreate has run, and in that case the call does nothing.
        if (presenter != null) {
            presenter.createView(nazoriCurrentPosition);
        }
    }

    @Override
    public Context getViewContext() {
        // Handed out through the MVP view interface; getActivity returns null while the fragment
        // is not attached.
        return getActivity();
    }

    public void historyClose() {
        // 履歴ボタンの表示切替
        historyButton.setVisibility(presenter.isShowHistory(headerParam.nazoriWordId));
    }
}

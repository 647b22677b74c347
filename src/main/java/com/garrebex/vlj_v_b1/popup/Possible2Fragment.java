/*
 * Popup listing one card per Possible2Bean that Possible2Presenter returns for the word id,
 * display type and base file name taken from the arguments. onCreateView attaches the presenter,
 * reads the card size and builds each row in createListData, tagging each clickable view with its
 * list index for presenter.onClickCard. The presenter calls back through finishSound and
 * playingSound, which swap card images by index, so cardImageViewList must stay parallel to
 * listData. A local "refresh_fragment" broadcast rebuilds the cards for a new isLong value, and
 * the popup closes or hides itself when the presenter has no entries.
 */
package com.garrebex.vlj_v_b1.popup;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.popup.model.bean.Possible2Bean;
import com.garrebex.vlj_v_b1.popup.mvp.Possible2MvpView;
import com.garrebex.vlj_v_b1.popup.presenter.Possible2Presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Possible2Fragment extends PopupBaseFramgment implements Possible2MvpView {
	// プレゼンタ
	public Possible2Presenter presenter;

	// Popup表示時の単語ID
	public String mId;
	// Popup表示時の表示タイプ
	public boolean mIsLong;
	// Popup表示時のベース画像ファイル名
	public String mBaseFilename;

	/**
	 * Cleared and refilled with one inflated row per bean on each createListData call.
	 */
	public LinearLayout tekeiBaseLayout;
	public ScrollView possible2ScrollView;
	// 各カードのデータ
	public List<Possible2Bean> listData;
	// 各カード幅・縦幅
	public int cardWidth;
	/**
	 * Come from the presenter's map under "width" and "height"; each frame is sized to them.
	 */
	public int cardHeight;

	// 各カードのImageViewリスト
	public ArrayList<ImageView> cardImageViewList;
	
	/**
	 * Order matters: the presenter must be attached before getListData is called, and the card
	 * size must be set before createListData uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Popup開始を通知
		((PopupListener)getActivity()).openPopup();
		
		// 表示している単語IDを取得
		mId = getArguments().getString("WORD_ID");
		// 表示タイプを取得
		mIsLong = getArguments().getBoolean("ISLONG");
		// ベース画像のファイル名を取得
		mBaseFilename = getArguments().getString("BASE_FILENAME");

		View view = inflater.inflate(R.layout.fragment_possible2, null);
		possible2ScrollView = (ScrollView) view.findViewById(R.id.possible2ScrollView);

		// プレゼンタの生成
		presenter = new Possible2Presenter();
		// View登録
		presenter.attachView(this);
		// データ取得
		listData = presenter.getListData(mId, mIsLong, mBaseFilename);

		// 現在のレイアウトベース
		tekeiBaseLayout = (LinearLayout) view.findViewById(R.id.tekeiBaseLayout);
		// 各カードのサイズ取得
		Map<String, Integer> cardSizeMap = presenter.getDefaultCardSize(mIsLong);
		// A missing "width" or "height" key would unbox null and throw NullPointerException.
		cardWidth = cardSizeMap.get("width");
		cardHeight = cardSizeMap.get("height");
		// 各カード生成
		createListData();

		view.findViewById(R.id.possibleImgClose).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// FragmentManagerを取得します
				android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
				// Popping runs onDestroyView in the base class, which sends closePopup if this was
				// the last back stack entry.
				fragmentManager.popBackStack();
			}
		});

		view.findViewById(R.id.possibleImgSpeaker).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 全てのカードを再生します。
				presenter.allPlaySound(0);
			}
		});
		// The presenter supplies the View visibility constant directly.
		view.findViewById(R.id.possibleImgSpeaker).setVisibility(presenter.isSpeakerVisible());

		// レシーバーの作成、追加設定
		mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Sound is stopped before listData and cardImageViewList are rebuilt, so callbacks
            	// do not index into stale cards.
            	presenter.stopSound();
            	mIsLong = intent.getBooleanExtra("isLong", false);
            	listData = presenter.getListData(mId, mIsLong, mBaseFilename);
            	// 各カードのサイズ取得
        		Map<String, Integer> cardSizeMap = presenter.getDefaultCardSize(mIsLong);
        		cardWidth = cardSizeMap.get("width");
        		cardHeight = cardSizeMap.get("height");
            	createListData();

        		View tr = getView();
        		View iv = tr.findViewById(R.id.tekeiRootLayout);

    			// The cards are already rebuilt before this check. With an empty result, a back
    			// stack count of 1 closes the popup, a count of 2 hides the root and this view,
    			// and any other count leaves them as they are.
    			if (presenter.getPossible2BeanList(mId, mIsLong).isEmpty()) {
        				// FragmentManagerを取得します
        				android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
        				// バックスタックが1つならPopupを閉じる
        				int count = fragmentManager.getBackStackEntryCount();
        				if (count == 1) {
        					fragmentManager.popBackStack();
        					return;
        				}
        				// 2つの場合は非表示にする
        				if (count != 2) {
        					return;
        				}
    				iv.setVisibility(View.INVISIBLE);
    				tr.setVisibility(View.INVISIBLE);
    			} else {
    				iv.setVisibility(View.VISIBLE);
    				tr.setVisibility(View.VISIBLE);
    			}
            }
        };
        // Unregistered in the base onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter("refresh_fragment"));
		return view;
	}

	/**
	 * 各品詞に対してのカードを生成します。
	 */
	private void createListData() {
		// Each call clears both the layout and the image list before refilling them, so indexes
		// always start at 0.
		tekeiBaseLayout.removeAllViews();
		if (cardImageViewList == null) {
			cardImageViewList = new ArrayList<ImageView>();
		} else {
			cardImageViewList.clear();
		}
		int i = 0;
		for (Possible2Bean bean : listData) {
			View view = LayoutInflater.from(getViewContext()).inflate(R.layout.include_possible2_layout_kanou, null);
			TextView labelTextView     = (TextView) view.findViewById(R.id.labelTextView);
			TextView labelRubyTextView = (TextView) view.findViewById(R.id.labelRubyTextView);
			FrameLayout cardFrameLayout = (FrameLayout) view.findViewById(R.id.cardFrameLayout);
			ImageView cardImageView    = (ImageView) view.findViewById(R.id.cardImageView);
			TextView cardTextView      = (TextView) view.findViewById(R.id.cardTextView);
			LinearLayout cardLinearLayout = (LinearLayout) view.findViewById(R.id.cardLinearLayout);
			ImageView arrowImageView   = (ImageView) view.findViewById(R.id.arrowImageView);
			// カードのサイズを設定
			cardFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardHeight));
			// 説明テキストのx軸座標を設定
			ViewGroup.MarginLayoutParams textViewMarginLayoutParams = (ViewGroup.MarginLayoutParams) cardTextView.getLayoutParams();
			// Short display, te-form and nai-form cards use possible2_margin_left2 for the text;
			// long cards of every other form use possible2_margin_left.
			if (!mIsLong || bean.tekei == Possible2Const.TEKEI || bean.tekei == Possible2Const.NAIDEKEI) {
				textViewMarginLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.possible2_margin_left2), textViewMarginLayoutParams.topMargin, 0, textViewMarginLayoutParams.bottomMargin);
			} else {
				textViewMarginLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.possible2_margin_left), textViewMarginLayoutParams.topMargin, 0, textViewMarginLayoutParams.bottomMargin);
			}
			cardTextView.setLayoutParams(textViewMarginLayoutParams);
			// 項目名を設定
			labelTextView.setText(bean.label);
			// 項目名ルビを設定
			if (TextUtils.isEmpty(bean.labelRuby) == false) {
				labelRubyTextView.setVisibility(View.VISIBLE);
				labelRubyTextView.setText(bean.labelRuby);
			} else {
				labelRubyTextView.setVisibility(View.GONE);
			}
			// カードをセット
			cardImageView.setImageResource(bean.cardResId);
			// カード説明文を設定
			cardTextView.setText(bean.cardLabel);
			// i is incremented in both branches, so each tag equals the bean's position in
			// listData and in cardImageViewList.
			if (bean.tekei == Possible2Const.KANOUKEI) {
				// 可能の場合
				boolean isKanou = presenter.isKanou(mId, mIsLong);
				cardLinearLayout.setTag(i++);
				// カード操作可否設定
				if (isKanou == true) {
					// Potential-form cards respond to taps on the whole row and only when
					// presenter.isKanou is true; other cards respond on the image alone.
					cardLinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// カードを再生します。
							presenter.onClickCard((Integer)v.getTag());
						}
					});
				}
				// カードの操作可否に合わせて下矢印設定
				if (!TextUtils.isEmpty(bean.cardLabel) && isKanou) {
					// The arrow shows only when the card has label text and the word has a
					// potential form.
					arrowImageView.setVisibility(View.VISIBLE);
				} else {
					arrowImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				// 可能以外の場合
				cardImageView.setTag(i++);
				cardImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// カードを再生します。
						presenter.onClickCard((Integer)v.getTag());
					}
				});
				// 可能以外の場合は矢印を非表示にします。
				arrowImageView.setVisibility(View.INVISIBLE);
			}
			cardImageViewList.add(cardImageView);
			tekeiBaseLayout.addView(view);
		}
	}

	/**
	 * Restores every card to its normal image; it relies on cardImageViewList having the same size
	 * and order as listData.
	 */
	@Override
	public void finishSound() {
		/*===================================================================
     	 * 再生し終わった後の処理
     	 *===================================================================*/
		int i = 0;
		for (Possible2Bean bean : listData) {
			cardImageViewList.get(i).setImageResource(bean.cardResId);
			i++;
		}
	}

	/**
	 * Example: position 2 with four cards gives card 2 its cardResId and cards 0, 1 and 3 their
	 * disableCardResId.
	 */
	@Override
	public void playingSound(int position, int num) {
		//再生中の処理
		int i = 0;
		for (Possible2Bean bean : listData) {
			cardImageViewList.get(i)
				.setImageResource((i == position) ? bean.cardResId : bean.disableCardResId);
			i++;
		}
		
		// Only when num is 2 does the view scroll to the vertical offset the presenter computes
		// for that card.
		if (num == 2) {
			possible2ScrollView.scrollTo(0, presenter.scrollPosition(possible2ScrollView, tekeiBaseLayout, position));
		}
	}

	@Override
	public void onPause() {
		// The base onPause stops and resets the shared player first; the presenter then stops its
		// own playback.
		super.onPause();
		// 中断処理
		presenter.stopSound();
	}

	/**
	 * Used as the inflation context in createListData; it is null while the fragment is detached.
	 */
	@Override
	public Context getViewContext() {
		return getActivity();
	}

}//Possible2Fragment

/*
 * Base detail fragment for a kana (type 0, HirakataFragment) or kanji (type 1, KanjiFragment)
 * entry. getInstance packs the entry id, page, type, slash-joined id list and translation map into
 * arguments, and onActivityCreated reads them back. Loading runs through the subclass's setLoader:
 * at once if the host activity has focus, otherwise when receiver gets its broadcast.
 * onCreateLoader builds a HirakataAsyncTaskLoader, and onLoadFinished passes the result to
 * setLoadFinished. Subclasses fill four example-word slots with setTangorei, and open the morphing
 * or stroke-order dialog fragments, which share the activity's show-dialog flag so only one is
 * added at a time.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SimpleArrayMap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.lang.loader.LangConfCache;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.beans.DBWordBean;
import com.garrebex.vlj_v_b1.hirakata.HirakataAsyncTaskLoader;
import com.garrebex.vlj_v_b1.hirakata.HirakataFragment;
import com.garrebex.vlj_v_b1.kanji.KanjiFragment;
import com.garrebex.vlj_v_b1.util.ResourceUtils;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class HiraKanDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Serializable> {

	/**
	 * Argument keys written by getInstance and read back in onActivityCreated.
	 */
	public static final String PAGE = "page";
	public static final String IDLIST = "id_list";
	public static final String TYPE = "type";
	public static final String TAGENGO = "tagengo";
	public static final String ID = "ID";
	public String id;
	public int page;
	public String[] idList;
	public int type;
	public HashMap<String, String> tagengo;
	/**
	 * Static, so every instance shares it: maps a TextView id to a key in tagengo, and setTagengo
	 * copies that key's text into the view.
	 */
	public static SimpleArrayMap<Integer, String> tagengoViewMap = new SimpleArrayMap<Integer, String>();
	/**
	 * Fallback root for findById when getView() is null; set through setView.
	 */
	public View view;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		id = getArguments().getString(ID);
		page = getArguments().getInt(PAGE);
		type = getArguments().getInt(TYPE);
		// getInstance always stores this key, so split has a value, e.g. "12/15/20" gives three
		// ids.
		idList = getArguments().getString(IDLIST).split("/");
		tagengo = (HashMap<String, String>) getArguments().getSerializable(TAGENGO);
		// Runs after onCreateView, so getView() already has the layout that setTagengo searches.
		setTagengo();
		// The host must be a HiraKanDetailActivity. With focus, the receiver is unregistered first
		// so a later broadcast cannot start a second load; without focus nothing loads here and
		// receiver calls setLoader later.
		if (((HiraKanDetailActivity) getActivity()).hasFocus()) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			setLoader();
		}
	}

	@Override
	public Loader<Serializable> onCreateLoader(int arg0, Bundle arg1) {
		// Language comes from the "wordbook" preference select_lang, defaulting to LangConfCache's
		// Japanese language.
		String languageCode = getActivity().getSharedPreferences("wordbook",Context.MODE_PRIVATE).getString("select_lang",
				LangConfCache.getJapaneseLang().getLanguage());

		HirakataAsyncTaskLoader loader = new HirakataAsyncTaskLoader(getActivity(), id, type, languageCode);
		// forceLoad starts the background work now rather than waiting for the loader to be
		// started.
		loader.forceLoad();
		return loader;
	}

	/**
	 * Not an override but an overload taking the layout id; inflating with a null parent leaves
	 * the root unattached and without parent layout params.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resourceId) {
		return inflater.inflate(resourceId, null);
	}

	@Override
	public void onLoadFinished(Loader<Serializable> arg0, Serializable result) {
		// A null result finishes the activity, but setLoadFinished is still called with null, so
		// implementations must accept it.
		if (result == null) {
			getActivity().finish();
		}
		setLoadFinished(result);
	}

	@Override
	public void onLoaderReset(Loader<Serializable> arg0) {
		Log.v("test", "onLoaderReset");
	}

	/**
	 * Subclass is chosen by type; any type other than 0 or 1 returns null and the bundle is
	 * dropped.
	 */
	public static Fragment getInstance(String id, int page, HashMap<String, String> tagengo, int type, String idList) {
		Fragment f = null;
		Bundle bundle = new Bundle();
		bundle.putString(ID, id);
		bundle.putSerializable(TAGENGO, tagengo);
		bundle.putInt(PAGE, page);
		bundle.putInt(TYPE, type);
		bundle.putString(IDLIST, idList);

		switch (type) {
			case 0:
				f = new HirakataFragment();
				break;
			case 1:
				f = new KanjiFragment();
				break;
			default:
				return null;
		}
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Fills four slots but returns the full count from the query, which can be below or above
	 * four.
	 */
	public int setTangorei(long cardId, int type, String recordId) {
		ArrayList<TangoreiView> tangoreiViewList = getTangoreiView();
		ArrayList<DBWordBean> tangoreiList = HiraKanHelper.getTangoreiList(getActivity(), cardId, type, recordId);

		TangoreiView tangoreiView;
		// Slot i shows list item i; slots past the list's end are hidden in setTangoreiView.
		for (int i = 0; i < 4; i++) {
			tangoreiView = tangoreiViewList.get(i);
			setTangoreiView(tangoreiList, i, tangoreiView, type);
		}
		return tangoreiList.size();
	}

	private ArrayList<TangoreiView> getTangoreiView() {
		ArrayList<TangoreiView> tangoreiViewList = new ArrayList<HiraKanDetailFragment.TangoreiView>();
		TangoreiView tangoreiView;

		// Views are found by name, tangoFrameLayout1 to tangoFrameLayout4 and the like, so the
		// layout must define all twelve ids.
		for (int i = 1; i <= 4; i++) {
			tangoreiView = new TangoreiView();
			tangoreiView.frameLayout = (FrameLayout) getView().findViewById(resId("tangoFrameLayout" + i));
			tangoreiView.imageView = (ImageView) getView().findViewById(resId("tangoImageView" + i));
			tangoreiView.textView = (TextView) getView().findViewById(resId("tangoTextView" + i));
			tangoreiViewList.add(tangoreiView);
		}
		return tangoreiViewList;
	}

	private class TangoreiView {
		public TextView textView;
		public ImageView imageView;
		public FrameLayout frameLayout;
	}

	/**
	 * getIdentifier gives 0 for an unknown name, and findViewById(0) then yields null.
	 */
	private int resId(String idName) {
		return getResources().getIdentifier(idName, "id", getActivity().getPackageName());
	}

	private void setTangoreiView(final List<DBWordBean> wordBeanList, final int i, TangoreiView tangoreiView,
			int type) {
		// INVISIBLE rather than GONE keeps the empty slot's space so the remaining slots stay in
		// place.
		if (wordBeanList.size() <= i) {
			tangoreiView.frameLayout.setVisibility(View.INVISIBLE);
		} else {
			final DBWordBean mWordBean = wordBeanList.get(i);
			tangoreiView.frameLayout.setVisibility(View.VISIBLE);

			// Type 0 shows kana text and type 1 kanji; card ids 2 and 3 take the long form, others
			// the short one. Any other type leaves the text as it was.
			switch (type) {
				case 0:
					if(mWordBean.getCardId() == 2 || mWordBean.getCardId() == 3){
						tangoreiView.textView.setText(mWordBean.getLongHiragana());
					} else {
						tangoreiView.textView.setText(mWordBean.getShortHiragana());
					}
					break;
				case 1:
					if(mWordBean.getCardId() == 2 || mWordBean.getCardId() == 3){
						tangoreiView.textView.setText(mWordBean.getLongKanji());
					} else {
						tangoreiView.textView.setText(mWordBean.getShortKanji());
					}
					break;
			}
			tangoreiView.imageView.setImageResource(getBackground(mWordBean)
					);
			// The listener keeps the whole list and this slot's index, so WordBookActivity opens
			// at the tapped word.
			tangoreiView.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					searchAndNext(wordBeanList, i);
				}
			});
			changeTextSize(tangoreiView.textView);
		}
	}
	
	/**
	 * Card ids 2 and 3 try "<base>_0_l" and others "<base>_0_s". If the long drawable is missing
	 * (0), it falls back to the short one, so base "xyz" on card 2 gives "xyz_0_l" and then
	 * "xyz_0_s"; the result is still 0 when both are missing.
	 */
	private int getBackground(DBWordBean mWordBean) {
		String resStr = mWordBean.getBaseFilename() + "_0_s";

		if(mWordBean.getCardId() == 2 || mWordBean.getCardId() == 3){
			resStr = mWordBean.getBaseFilename() + "_0_l";
		} 

		int resource = ResourceUtils.getResourceOfDrawable(getActivity(), resStr);
		
		if (0 == resource) {
			String resStrNext = mWordBean.getBaseFilename() + "_0_s";
			Log.v("filename", mWordBean.getShortHiragana() + " = " + 0);
			return ResourceUtils.getResourceOfDrawable(getActivity(), resStrNext);
		}
		Log.v("resStr", "resStr : " + resStr + " mWordBean.getCardId() : " + mWordBean.getCardId());
		return resource;
	}

	private void searchAndNext( List<DBWordBean> wordBeanList, int i) {
		// Closes the shared helper database before the next activity starts.
		if (HiraKanHelper.isOpenDB()) {
			HiraKanHelper.closeDB();
		}

		// Ids go in list order, so POSITION i points at the word shown in slot i.
		String[] idList = new String[wordBeanList.size()];
		int j = 0;
		for (DBWordBean wordBean : wordBeanList) {
			idList[j++] = String.valueOf(wordBean.getId());
		}
		Intent intent = new Intent(getActivity(), WordBookActivity.class);
		intent.putExtra("ID", idList);
		intent.putExtra("TYPE", 4);
		intent.putExtra("POSITION", i);
		startActivity(intent);
	}

	private void changeTextSize(TextView textView) {
		// Any line count other than one switches to the small size, including 0, which
		// getLineCount returns before the view has a layout.
		if (textView.getLineCount() != 1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity().getResources().getDimensionPixelSize(R.dimen.tangoreiTextSizeSmall));
		}
	}

	public void setMorphingClickListener(View view, final String filename) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops any playing sound before a dialog opens.
				if( HiraKanUtils.isPlaySound() ) {
					HiraKanUtils.stopSound();
				}
				// The activity-wide flag lets only one dialog fragment be added until it is
				// cleared elsewhere; commitAllowingStateLoss lets the commit go through even after
				// state has been saved.
				if (!((HiraKanBaseActivity) getActivity()).isShowDialog()) {
					((HiraKanBaseActivity) getActivity()).setShowDialog(true);

					Fragment detailFragment = MorphingFragment.newInstance(filename);
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.add(detailFragment, null);
					ft.commitAllowingStateLoss();
				}
			}
		});
	}

	public void setJigen(String jigenKey, SurfaceView jigenSurfaceView) {

		// An empty or null key hides the surface and drops its listener, so a hidden view cannot
		// open a dialog.
		if (TextUtils.isEmpty(jigenKey)) {
			jigenSurfaceView.setVisibility(View.GONE);
			jigenSurfaceView.setOnClickListener(null);
		} else {
			jigenSurfaceView.setVisibility(View.VISIBLE);
			setMorphingClickListener(jigenSurfaceView, jigenKey);
		}
	}

	public void setJigen(String jigenKey, ImageButton jigenImageButton, boolean isUseSurfaceView) {
		// When isFileCheck is true for the key with "mp4", the button is hidden and loses its
		// listener: GONE when a surface view is used, so it takes no space, otherwise INVISIBLE.
		// In all other cases it is shown and opens the morphing dialog.
		if (HiraKanUtils.isFileCheck(getActivity() , jigenKey , "mp4")) {
			jigenImageButton.setVisibility(isUseSurfaceView ? View.GONE : View.INVISIBLE);
			jigenImageButton.setOnClickListener(null);
		} else {
			jigenImageButton.setVisibility(View.VISIBLE);
			setMorphingClickListener(jigenImageButton, jigenKey);
		}
	}

	public void showKakijyunDialog(String fullKey, String kanaKey, String animKey, String kanjiKey, boolean isKanji,
			String pathKey, String infoParam1, String infoParam2) {
		// Uses the same show-dialog flag as the morphing dialog, so the two cannot stack.
		if (!((HiraKanBaseActivity) getActivity()).isShowDialog()) {
			((HiraKanBaseActivity) getActivity()).setShowDialog(true);

			Fragment detailFragment = KakijyunFragment.newInstance(fullKey, kanaKey, animKey, kanjiKey, isKanji, pathKey,
					infoParam1, infoParam2);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(detailFragment, null);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Keys missing from tagengo set null text, which a TextView shows as empty. Any exception,
	 * such as a missing view or a null tagengo, ends the loop and is ignored.
	 */
	private void setTagengo() {
		try {
			for (int i = 0; i < tagengoViewMap.size(); i++) {
				int textViewId = tagengoViewMap.keyAt(i);
				String tagengoId = tagengoViewMap.get(textViewId);
				TextView textView = (TextView) getView().findViewById(textViewId);
				textView.setText(tagengo.get(tagengoId));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the loader result, which can be null.
	 */
	public abstract void setLoadFinished(Serializable result);

	/**
	 * Starts loading; called from onActivityCreated or from receiver.
	 */
	public abstract void setLoader();
	
	// Starts loading once the broadcast arrives, then stops listening.
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			setLoader();
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
		}		
	};
	
	/**
	 * Uses the stored view before getView() is available; the return type is inferred from the
	 * caller.
	 */
	public <T extends View> T findById(int id){
		return ( getView() == null ? view : getView() ).findViewById(id);
	}
	
	public void setView(View view){
		this.view = view;
	}

}

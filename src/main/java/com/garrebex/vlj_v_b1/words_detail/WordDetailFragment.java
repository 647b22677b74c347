/*
 * Shows the detail page for one word at position mPosition. onCreateView reads the word bean and
 * position from the fragment arguments, then registers three local broadcast receivers and the
 * Otto bus. onActivityCreated builds the menu icons, the memorization radios, and the reading,
 * kanji and bokokugo rows. Per-position display state (long or short form, and whether the
 * hiragana, kanji and bokokugo rows are shown) is kept in static arrays of WordDetailUtils, so
 * every rebuild of a row reads it back from there. Menu icon clicks open popup fragments into two
 * containers whose ids come from mPosition, and broadcasts from those popups re-highlight or close
 * them.
 */
package com.garrebex.vlj_v_b1.words_detail;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.lang.loader.LangConfCache;
import app.core.util.Utils;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBWordBean;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;
import com.garrebex.vlj_v_b1.nazori.otto.CreateNazoriData;
import com.garrebex.vlj_v_b1.popup.BokokugoFragment;
import com.garrebex.vlj_v_b1.popup.ExampleFragment;
import com.garrebex.vlj_v_b1.popup.InflectFragment;
import com.garrebex.vlj_v_b1.popup.MakeFragment;
import com.garrebex.vlj_v_b1.popup.PopupBaseFramgment;
import com.garrebex.vlj_v_b1.popup.Possible2Fragment;
import com.garrebex.vlj_v_b1.popup.PossibleFragment;
import com.garrebex.vlj_v_b1.popup.TypeFragment;
import com.garrebex.vlj_v_b1.popup.UtiiYosoFragment;
import com.garrebex.vlj_v_b1.popup.model.Possible2Model;
import com.garrebex.vlj_v_b1.popup.model.bean.Possible2Bean;
import com.garrebex.vlj_v_b1.util.LocalizationManager;
import com.garrebex.vlj_v_b1.util.ResourceUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * Expects the arguments word_bean (a serialized DBWordBean), position and idListStr. The host
 * activity must be a WordBookActivity, because several handlers cast getActivity() to it.
 */
public class WordDetailFragment extends Fragment{

	/**
	 * Tags passed to the fragment manager when a popup is added; show and show2 also store the
	 * chosen tag in mSelectTag.
	 */
	public static final String TAG_INFLECT = "inflectFragment";
	public static final String TAG_TYPE = "typeFragment";
	public static final String TAG_POSSIBLE = "possibleFragment";
	public static final String TAG_MAKE = "makeFragment";
	public static final String TAG_EXAMPLE = "exampleFragment";
	public static final String TAG_UTIYOSO = "utiiYosoFragment";
	public static final String TAG_BOKOKUGO = "bokokugoFragment";
	public static final String TAG_POSSIBLE2 = "possibleFragment2";
	
	/**
	 * Set from the arguments in onCreateView. setHiragana can rewrite its base filename, and show
	 * and show2 then pass that rewritten name on to the popups.
	 */
	public DBWordBean mWordBean = null;
	
	//メニューアイコンの使用設定をさせるのに必要
	public ImageView inflect, longShort, type, possible, make, example, utiyoso;
	/**
	 * Their layout ids are replaced in onActivityCreated so that show and show2 can target this
	 * page's own containers by id.
	 */
	public FrameLayout wordLayoutPopupContainer1,wordLayoutPopupContainer2;
	
	/**
	 * Memorization level loaded in setFavorites and changed by saveMemory; 0, 1 and 2 map to the
	 * three radio buttons.
	 */
	public int mMemory;
	/**
	 * Page position from the arguments; it keys every WordDetailUtils array and is used to derive
	 * both popup container ids.
	 */
	public int mPosition;
	public String mWordIdList;
	public String mSelectTag;
	/**
	 * Latest popup opened by show. show2 does not change it, so the highlighted icon keeps
	 * following the first popup.
	 */
	public PopupBaseFramgment mPopupBaseFramgment = null;
	/**
	 * getView() is non-null here because this runs after onCreateView. Order matters: setContents
	 * fills both English rows first, and the block further down then overwrites them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//アイコンの使用設定をする
		setMenuIcons();
	
		setFavorites();
		setContents();
		
		LinearLayout linearLayout = (LinearLayout) this.getView().findViewById(R.id.statusLinearLayout);
		// Words whose registerFrom is 1 get a tinted status bar; all other words keep it
		// transparent.
		linearLayout.setBackgroundColor(mWordBean.getRegisterFrom() == 1 ? Color.rgb(0xef, 0xea, 0xf0) : Color.TRANSPARENT );
		
		// ポップアップ用のDiv
		wordLayoutPopupContainer1 = (FrameLayout)getView().findViewById(R.id.wordLayoutPopupContainer1);
		// Ids unique per page: position 3 gives 4 here and 1000003 below. These are the ids that
		// show and show2 pass to FragmentTransaction.add, so they must be set before any popup
		// opens.
		wordLayoutPopupContainer1.setId( mPosition + 1 );
		
		wordLayoutPopupContainer2 = (FrameLayout)getView().findViewById(R.id.wordLayoutPopupContainer2);
		wordLayoutPopupContainer2.setId( mPosition + 1000000 );
		
		//show_lang
		String showLangDispString = "";
		TextView englishTextView = (TextView) getView().findViewById(R.id.englishTextView);
		//単語本体から読み込む
		if(mWordBean.getRegisterFrom() == 0){
			//settingから確定したものを保持するので必要
			String show_lang = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE).
					getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
		
			// 日本語の場合は英語で表示する
			if( TextUtils.equals(show_lang, "ja") ){
				// With Japanese selected, the label shows the English display name and the lookup
				// uses the en column.
				SharedPreferences sp = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE);
				sp.getString("select_lang_disp", null);
				englishTextView.setText( LangConfCache.getEnglishLang().getDisplayName() );
				
				DBAdapterMemorization dbAdapterM = new DBAdapterMemorization(getActivity());
				dbAdapterM.openM();
				showLangDispString = dbAdapterM.getBokokugo(mWordBean.getId(), "en");
				dbAdapterM.closeM();
			}else{
				// For any other language, the label comes from the stored select_lang_disp value,
				// which is null if it was never saved.
				SharedPreferences sp = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE);
				englishTextView.setText( sp.getString("select_lang_disp", null) );
				
				DBAdapterMemorization dbAdapterM = new DBAdapterMemorization(getActivity());
				dbAdapterM.openM();
				showLangDispString = dbAdapterM.getBokokugo(mWordBean.getId(),show_lang);
				dbAdapterM.closeM();
			}
			// From here on the variable points at wordTxtEnglish, so the final setText writes the
			// looked-up text into the value row rather than the label.
			englishTextView = (TextView) getView().findViewById(R.id.wordTxtEnglish);
		}
		//英字マイ単はデータから読み込む
		else{
			String show_lang = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE).
					getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
			
			// For registerFrom other than 0, only a localized label is fetched with key "143";
			// englishTextView was not reassigned, so the label receives it.
			showLangDispString = LocalizationManager.getInstance(getActivity()).
					getLocalizedMessageResource("143", show_lang);
		}
		
		englishTextView.setText(showLangDispString);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.content_word_book, null);
		
		//渡された引数の解析
		mWordBean = (DBWordBean)getArguments().getSerializable("word_bean");
		// Both the position and the idListStr come from the arguments the host sets when it
		// creates this page.
		mPosition = getArguments().getInt("position");
		mWordIdList = getArguments().getString("idListStr");
			
		//Receiverの動的登録
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(receiver, new IntentFilter("dialog_close"));
		// Registers three local actions: dialog_close for popup dismissal, possible_dialog to open
		// the second popup, and nazori for long/short changes. All three are unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(possibleReceiver, new IntentFilter("possible_dialog"));
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(nazoriReceiver, new IntentFilter("nazori"));
		
		// バスを登録する
		BusHolder.mBus.register(this);
		
		// The view is returned unpopulated; all binding waits for onActivityCreated, where
		// getView() is available.
		return view;
	}
	
	/**
	 * CardIdによって長い短いが変更されるかの確認で使用
	 */
	public BroadcastReceiver nazoriReceiver = new BroadcastReceiver() {
		// Only the page whose position equals the page extra reacts, and only for card ids 2 and
		// 3. Missing extras default to page 0 and the long form. It then does what
		// LongShortOnClickListener does, but takes the new value from the intent instead of
		// toggling the stored one.
		@Override
		public void onReceive(Context context, Intent intent) {
	
			int position = intent.getIntExtra("page", 0);
			boolean isLong = intent.getBooleanExtra("isLong", true);
			
			if(position == mPosition
					&&
						(mWordBean.getCardId() == 2
						||
						 mWordBean.getCardId() == 3)
					){
				
				//長い短い状態を保持するためにArrayにPositionと保存する
				WordDetailUtils.isLongArray.append(mPosition, isLong);
				
				//メニューアイコンの変更(長い短い)
				setMenuIcons();
				
				//詳細画面の内容の変更(長い短い)
				View view = getView();
				// The text rows are rebuilt after the icons so that both read the form just
				// stored.
				setHiragana(view);
				setKanji(view);
				
				//refresh_fragmentのIntentを飛ばす
				Intent intentRefresh = new Intent("refresh_fragment");
				intentRefresh.putExtra("isLong", isLong);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentRefresh);
			}
		}
	};

	/**
	 * 各ポップアップメニューのdismiss通知を受け取る
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		// Clears every menu highlight, then re-highlights the icon for the current popup if that
		// popup is still visible. If a Possible2Fragment is no longer visible and exactly one back
		// stack entry remains, that entry is popped.
		@Override
		public void onReceive(Context context, Intent intent) {
			allNoSelect();
			if(mPopupBaseFramgment != null){
				if(mPopupBaseFramgment.isVisible()){
					selectedButton();
				}else{
					if(mPopupBaseFramgment instanceof Possible2Fragment){
						FragmentManager fragmentManager = getFragmentManager();
						if(fragmentManager.getBackStackEntryCount() == 1) fragmentManager.popBackStack();
					}
				}
			}
		}
	};
	

	/**
	 * 可能のポップアップメニューのdismiss通知を受け取るようのReceiver
	 */
	public BroadcastReceiver possibleReceiver = new BroadcastReceiver() {
		// If the current popup is visible, opens PossibleFragment on top of it through show2, in
		// the second container, without removing the first popup.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mPopupBaseFramgment != null){
				if(mPopupBaseFramgment.isVisible()){
					PossibleFragment fragment = new PossibleFragment();
					show2(fragment,"possibleFragment");
				}
			}
		}
	};
	

	/**
	 * The null checks let this run before setMenuIcons has assigned the icons. longShort is never
	 * highlighted by selectedButton, so it is not reset here.
	 */
	private void allNoSelect(){
		if(null != inflect) inflect.setBackgroundColor(Color.TRANSPARENT);
		if(null != type) type.setBackgroundColor(Color.TRANSPARENT);
		if(null != possible) possible.setBackgroundColor(Color.TRANSPARENT);
		if(null != make) make.setBackgroundColor(Color.TRANSPARENT);
		if(null != example) example.setBackgroundColor(Color.TRANSPARENT);
		if(null != utiyoso) utiyoso.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	/**
	 * Undoes what onCreateView registered, so neither the broadcast manager nor the bus keeps
	 * calling into this fragment after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/*
		 * Receier対応
		 */
		LocalBroadcastManager.getInstance(this.getActivity()).
				unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this.getActivity()).
				unregisterReceiver(possibleReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).
				unregisterReceiver(nazoriReceiver);
		
		// バスを解除する
		BusHolder.mBus.unregister(this);
	}
	
	
	/**
	 * Updates the cached level, then writes it for this word's id and registerFrom pair. The
	 * adapter is opened and closed on every call; it is the instance created in setFavorites.
	 */
	private void saveMemory(DBAdapterMemorization dbAdapterM,int tempMemory) {
	
		//変更内容を保持
		mMemory = tempMemory;
		//DBに保存
		dbAdapterM.openM();
		dbAdapterM.setMemorization(String.valueOf(mWordBean.getId()),
				String.valueOf(mWordBean.getRegisterFrom()),
				mMemory);
		dbAdapterM.closeM();
		
	}
	/**
	 * Maps the popup's class to its menu icon and tints that icon. Any other class, or a null
	 * popup, fails every instanceof check and returns with nothing highlighted.
	 */
	private void selectedButton(){
		ImageView button = null;
		if(mPopupBaseFramgment instanceof InflectFragment){
			button = inflect;
		}else if(mPopupBaseFramgment instanceof TypeFragment){
			button = type;
		}else if(mPopupBaseFramgment instanceof Possible2Fragment || mPopupBaseFramgment instanceof PossibleFragment){
			button = possible;
		}else if(mPopupBaseFramgment instanceof MakeFragment){
			button = make;
		}else if(mPopupBaseFramgment instanceof ExampleFragment){
			button = example;
		}else if(mPopupBaseFramgment instanceof UtiiYosoFragment){
			button = utiyoso;
		}else{
			return;
		}
		button.setBackgroundColor(Color.rgb(0xee, 0xe7, 0xca));
	}
	
	
	/**
	 * Binds the bokokugo row. Its check icon toggles visibility through
	 * WordDetailUtils.isBokokugoArray, and its label follows the selected language. The value
	 * comes from the database for registerFrom 0, or from the bean's English field otherwise.
	 */
	private void setBokokugo(View view){
		
		final ImageView wordImgEnglishCheck = (ImageView)view.findViewById(R.id.wordImgEnglishCheck);
		int resourceId;
		final TextView wordTxtEnglish = (TextView)view.findViewById(R.id.wordTxtEnglish);
		if(WordDetailUtils.isBokokugo((BaseActivity)getActivity(), mPosition)){
			resourceId = R.drawable.check;
			wordTxtEnglish.setVisibility(View.VISIBLE);
		}else{
			resourceId = R.drawable.no_check;
			wordTxtEnglish.setVisibility(View.INVISIBLE);
		}
		wordImgEnglishCheck.setImageResource(resourceId);
		wordImgEnglishCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the stored flag for this position, then reads it back, so the icon and
				// visibility always match what is stored.
				boolean isBokokugo = !WordDetailUtils.isBokokugo((BaseActivity)getActivity(), mPosition);
				WordDetailUtils.isBokokugoArray.append(mPosition, isBokokugo);
				int resourceId;
				if(WordDetailUtils.isBokokugo((BaseActivity)getActivity(), mPosition)){
					resourceId = R.drawable.check;
					wordTxtEnglish.setVisibility(View.VISIBLE);
				}else{
					resourceId = R.drawable.no_check;
					wordTxtEnglish.setVisibility(View.INVISIBLE);
				}
				wordImgEnglishCheck.setImageResource(resourceId);
			}
		});
		
		
		
		
		//show_lang
		String showLangDispString = "";
		TextView englishTextView = (TextView) getView().findViewById(R.id.englishTextView);
		
		
		String show_lang = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE).
				getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
		if(mWordBean.getRegisterFrom() == 0){
			// The label rules are the same as in onActivityCreated: the English display name when
			// Japanese is selected, otherwise the stored display name, or the "143" message for
			// registerFrom other than 0.
			if(TextUtils.equals(show_lang, "ja")){
				showLangDispString = LangConfCache.getEnglishLang().getDisplayName();
			}else{
				SharedPreferences sp = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE);
				showLangDispString = sp.getString("select_lang_disp", null);
			}
		}else{
			showLangDispString = LocalizationManager.getInstance(getActivity()).
					getLocalizedMessageResource("143", show_lang);
		}
		englishTextView.setText(showLangDispString);
		
	
		//show_langが日本語だったらShow_langを英語にする。
		String bokokugoString;
		if(mWordBean.getRegisterFrom() == 0){
			// Japanese is not used as a bokokugo column here: ja is swapped for en before
			// getBokokugo is called.
			if(LangConfCache.getJapaneseLang().getLanguage().equals(show_lang)){
				show_lang = LangConfCache.getEnglishLang().getLanguage();
			}
			DBAdapterMemorization dbAdapterM = new DBAdapterMemorization(getActivity());
			dbAdapterM.openM();
			bokokugoString = dbAdapterM.getBokokugo(mWordBean.getId(),show_lang);
			dbAdapterM.closeM();
		}else{
			bokokugoString = mWordBean.getEnglish();
		}
		wordTxtEnglish.setText(bokokugoString);
		// The whole bokokugo area is clickable, not just the text.
		view.findViewById(R.id.bokokugo).setOnClickListener(new BokokugoOnClickListener());
		
	}
	
	/**
	 * Shows BokokugoFragment with a freshly looked-up text and the current label, but only when
	 * the row is visible and non-empty and its displayed text differs from that lookup; otherwise
	 * the click does nothing.
	 */
	private class BokokugoOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			
			TextView englishTextView = (TextView) getView().findViewById(R.id.englishTextView);
			TextView wordTxtEnglish = (TextView) getView().findViewById(R.id.wordTxtEnglish);
			//母国語が非表示または空なら何もしない
			if(wordTxtEnglish.getVisibility() != View.VISIBLE 
					|| TextUtils.isEmpty(wordTxtEnglish.getText().toString())){
				return;
			}
			
			String show_lang = getActivity().getSharedPreferences("wordbook", Context.MODE_PRIVATE).
					getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
			String bokokugoString;
			if(mWordBean.getRegisterFrom() == 0){
				if(TextUtils.equals(show_lang, LangConfCache.getJapaneseLang().getLanguage())){
					show_lang = LangConfCache.getEnglishLang().getLanguage();
				}
				DBAdapterMemorization dbAdapterM = new DBAdapterMemorization(getActivity());
				dbAdapterM.openM();
				bokokugoString = dbAdapterM.getBokokugo(mWordBean.getId(),show_lang);
				dbAdapterM.closeM();
			}else{
				bokokugoString = mWordBean.getEnglish();
			}
			if(!wordTxtEnglish.getText().toString().equals(bokokugoString)){
				BokokugoFragment bokokugoFragment = new BokokugoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("BOKOKUGO", bokokugoString);
				bundle.putString("LABEL", englishTextView.getText().toString());
				bokokugoFragment.setArguments(bundle);
				bokokugoFragment.show(getFragmentManager(), TAG_BOKOKUGO);
				return;
			}
			
		}
	}
		
	/**
	 * Fills the reading, kanji and bokokugo rows. It needs getView(), so it can only be called
	 * from onActivityCreated onward.
	 */
	private void setContents(){
		View view = getView();
		setHiragana(view);
		setKanji(view);
		setBokokugo(view);
	}

	
	
	/**
	 * Shows the level image or the my-word mark, then loads the stored memorization level into the
	 * radio group and wires up saving.
	 */
	private void setFavorites(){
		View view = getView();
		RadioGroup selectRadioGroup = (RadioGroup)view.findViewById(R.id.selectRadioGroup);
		
		ImageView wordImgUpdate = (ImageView)view.findViewById(R.id.wordImgUpdate);
		wordImgUpdate.setVisibility(View.VISIBLE);
		
		boolean is_nexus7 = getResources().getBoolean( R.bool.is_nexus7 );
		if(mWordBean.getRegisterFrom() == 0){
			// Builds the image path from the level id; for example, level 5 reads images/5.png
			// under the app's files directory.
			String bitmapPath = new File(getActivity().getFilesDir(),"images/" + mWordBean.getLevelId() + ".png").getAbsolutePath();
			Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		
			Bitmap scaled;
			// The is_nexus7 boolean resource selects the scaling helper. A null scaled bitmap
			// hides the image view instead of showing it empty.
			if( is_nexus7 ) {
				getActivity();
				scaled = Utils.scaleBitmapDouble(bitmap);
			} else {
				scaled = Utils.scaleForDisplay(getActivity(), bitmap);
			}
			if(scaled == null){
				wordImgUpdate.setVisibility(View.INVISIBLE);
			}else{
				wordImgUpdate.setImageBitmap(scaled);
			}
		//英字マイ単語はマークを表示する
		}else{
			wordImgUpdate.setImageResource(R.drawable.mark_myword_detail);
		}
		
		
	
		DBAdapterMemorization dbAdapterM = new DBAdapterMemorization(getActivity());
		dbAdapterM.openM();
		mMemory= dbAdapterM.getMemorization(String.valueOf(mWordBean.getId()),String.valueOf(mWordBean.getRegisterFrom()));
		dbAdapterM.closeM();
		// Any level other than 0, 1 or 2 leaves the group with nothing checked.
		switch(mMemory){
		case 0:
			selectRadioGroup.check(R.id.doNotRememberRadioButton);
			break;
		case 1:
			selectRadioGroup.check(R.id.rememberRadioButton);
			break;
		case 2:
			selectRadioGroup.check(R.id.rememberHalfRadioButton);
			break;
		}
		
		// The listeners are attached only after check() above, so loading the stored level does
		// not write it back. Each listener saves only when its own button becomes checked, not
		// when it is unchecked.
		RadioButton rememberRadioButton = (RadioButton)view.findViewById(R.id.rememberRadioButton);
		rememberRadioButton.setBackgroundResource(R.drawable.button_word_color_center_left);
		rememberRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						saveMemory(dbAdapterM, 1);
					}
			}
		});
		RadioButton rememberHalfRadioButton = (RadioButton)view.findViewById(R.id.rememberHalfRadioButton);
		rememberHalfRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						saveMemory(dbAdapterM, 2);
					}
			}
		});
		RadioButton doNotRememberRadioButton = (RadioButton)view.findViewById(R.id.doNotRememberRadioButton);
		doNotRememberRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						saveMemory(dbAdapterM, 0);
					}
			}
		});
	}


	/**
	 * Builds the reading row: the audio image, the displayed reading with long/short fallback, the
	 * nazori button, and the show/hide check icon.
	 */
	private void setHiragana(View view){
		
		ImageView wordImgHiraganaCheck = (ImageView)view.findViewById(R.id.wordImgHiraganaCheck);
		ImageView wordImgHiragana = (ImageView)view.findViewById(R.id.wordImgHiragana);
		final TextView wordTxtHiragana = (TextView)view.findViewById(R.id.wordTxtHiragana);
		final Button nazoriButtonTango = (Button)view.findViewById(R.id.nazoriButtonTango);
		
		//音声
		wordImgHiragana.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Audio plays only for registerFrom 0; for other words the click is ignored.
				if(mWordBean.getRegisterFrom() == 0){
					//音声の再生
					((WordBookActivity)getActivity()).play();
				}
			}
			
		});
		
	
		// A drawable id of 0 means there is no image for the base filename, and a translucent line
		// is shown instead.
		int resourceId = (int) ResourceUtils.getResourceOfDrawable(getActivity(), mWordBean.getBaseFilename());
		if(resourceId == 0){
			resourceId = R.drawable.translucent_line;
		}else{
			String baseFileName;
			switch(mWordBean.getCardId()){
			case 2://動詞
			case 3://形容詞
				// For card ids 2 and 3 the base filename is switched between its _l and _s forms
				// and stored back on the bean. replaceAll changes every match, so foo_l becomes
				// foo_s in short form. Inside this case the card check is true, so passing true
				// matches the other isLong calls.
				if(!WordDetailUtils.isLong(mPosition, true)){
					baseFileName = mWordBean.getBaseFilename().replaceAll("_l", "_s");
				}else{
					baseFileName = mWordBean.getBaseFilename().replaceAll("_s", "_l");
				}
				mWordBean.setBaseFilename(baseFileName);
				resourceId = (int) ResourceUtils.getResourceOfDrawable(getActivity(), mWordBean.getBaseFilename());
				break;
			}
		}
		wordImgHiragana.setImageResource(resourceId);
		
			
		String longKatakana = mWordBean.getLongKatakana();
		String longHiragana = mWordBean.getLongHiragana();
		String shortKatakana = mWordBean.getShortKatakana();
		String shortHiragana = mWordBean.getShortHiragana();

		boolean isLong = WordDetailUtils.isLong(mPosition, mWordBean.getCardId()== 2
															|| 
															mWordBean.getCardId() == 3 );
		// Long form falls back in order: long katakana, long hiragana, short katakana, then short
		// hiragana, which is used even if it is empty.
		if(isLong){
			if(!TextUtils.isEmpty(longKatakana)){
				wordTxtHiragana.setText(longKatakana);
			}else if(!TextUtils.isEmpty(longHiragana)){
				wordTxtHiragana.setText(longHiragana);
			}else if(TextUtils.isEmpty(shortKatakana)){
				wordTxtHiragana.setText(shortHiragana);
			}else{
				wordTxtHiragana.setText(shortKatakana);
			}
		}else{
			// Short form tries short katakana, short hiragana, long katakana, then long hiragana.
			// If all four are empty, the text is left unchanged.
			if(TextUtils.isEmpty(shortKatakana)){
				if(!TextUtils.isEmpty(shortHiragana)){
					wordTxtHiragana.setText(shortHiragana);
				}else if(!TextUtils.isEmpty(longKatakana)){
					wordTxtHiragana.setText(longKatakana);
				}else if(!TextUtils.isEmpty(longHiragana)){
					wordTxtHiragana.setText(longHiragana);
				}
			}else{
				wordTxtHiragana.setText(shortKatakana);
			}
		}
	
		// Looked up from the text just set; -1 means no nazori data, and the button stays gone
		// even when the row is visible.
		final long nazoriBaseId = NazoriModels.getNazoriId(wordTxtHiragana.getText().toString(),mWordBean.getId());
		if(WordDetailUtils.isHiragana((BaseActivity)getActivity(), mPosition)){
			resourceId = R.drawable.check;
			wordTxtHiragana.setVisibility(View.VISIBLE);
			wordImgHiragana.setVisibility(View.VISIBLE);
			nazoriButtonTango.setVisibility(nazoriBaseId != -1 ? View.VISIBLE : View.GONE);
		}else{
			resourceId = R.drawable.no_check;
			wordTxtHiragana.setVisibility(View.INVISIBLE);
			wordImgHiragana.setVisibility(View.INVISIBLE);
			nazoriButtonTango.setVisibility(View.GONE);
		}
		// Passes the stored long/short flag for card ids 2 and 3, and always true for the other
		// cards.
		nazoriButtonTango.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				((WordBookActivity)getActivity()).nazoriTango(
						mWordBean.id,
						mWordBean.getCardId()== 2
						||
						mWordBean.getCardId() == 3
						?
							(WordDetailUtils.isLong(mPosition,
									mWordBean.getCardId()== 2
									||
									mWordBean.getCardId() == 3
									))
						: true);
			}
		});
		wordImgHiraganaCheck.setImageResource(resourceId);
		wordImgHiraganaCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips this position's flag and reads it back, so the check icon, the text, the
				// audio image and the nazori button follow the stored value.
				boolean isHiragana = !WordDetailUtils.isHiragana((BaseActivity)getActivity(), mPosition);
				WordDetailUtils.isHiraganaArray.append(mPosition, isHiragana);
				int resourceId;
				if(WordDetailUtils.isHiragana((BaseActivity)getActivity(), mPosition)){
					resourceId = R.drawable.check;
					wordTxtHiragana.setVisibility(View.VISIBLE);
					wordImgHiragana.setVisibility(View.VISIBLE);
					nazoriButtonTango.setVisibility(nazoriBaseId != -1 ? View.VISIBLE : View.GONE);
				}else{
					resourceId = R.drawable.no_check;
					wordTxtHiragana.setVisibility(View.INVISIBLE);
					wordImgHiragana.setVisibility(View.INVISIBLE);
					nazoriButtonTango.setVisibility(View.GONE);
				}
				wordImgHiraganaCheck.setImageResource(resourceId);
			}
			
		});

	}
	
	/**
	 * Builds the kanji row the same way as the reading row, using a dash when neither kanji form
	 * has text.
	 */
	private void setKanji(View view){
		int resourceId;
		ImageView wordImgKanjiCheck = (ImageView)view.findViewById(R.id.wordImgKanjiCheck);
		final TextView wordTxtKanji = (TextView)view.findViewById(R.id.wordTxtKanji);
		final Button nazoriButtonKanji = (Button)view.findViewById(R.id.nazoriButtonKanji);
		String longKanji,shortKanji;
		
		boolean isLong = WordDetailUtils.isLong(mPosition, mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3);
		// Long form prefers the long kanji and otherwise the short kanji; short form prefers the
		// short kanji and otherwise the long kanji.
		if(isLong){
			longKanji = mWordBean.getLongKanji();
			shortKanji = mWordBean.getShortKanji();
			if(!TextUtils.isEmpty(longKanji)){
				wordTxtKanji.setText(longKanji);
			}else if(TextUtils.isEmpty(shortKanji)){
				wordTxtKanji.setText("―");
			}else{
				wordTxtKanji.setText(shortKanji);
			}
		}else{
			longKanji = mWordBean.getLongKanji();
			shortKanji = mWordBean.getShortKanji();
			if(TextUtils.isEmpty(shortKanji)){
				if(!TextUtils.isEmpty(longKanji)){
					wordTxtKanji.setText(longKanji);
				}else{
					wordTxtKanji.setText("―");
				}
			}else{
				wordTxtKanji.setText(shortKanji); 
			}
		}

		// Recomputed from the kanji actually displayed, so the dash normally gives no nazori id.
		final long nazoriBaseId = NazoriModels.getNazoriId(wordTxtKanji.getText().toString(),mWordBean.getId());
		if(WordDetailUtils.isKanji((BaseActivity)getActivity(), mPosition)){
			resourceId = R.drawable.check;
			wordTxtKanji.setVisibility(View.VISIBLE);
			nazoriButtonKanji.setVisibility(nazoriBaseId != -1 ? View.VISIBLE : View.GONE);
		}else{
			resourceId = R.drawable.no_check;
			wordTxtKanji.setVisibility(View.INVISIBLE);
			nazoriButtonKanji.setVisibility(View.GONE);
		}
		
		// Sends the same long/short argument as the reading row's button, but calls nazoriKanji.
		nazoriButtonKanji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				((WordBookActivity)getActivity()).nazoriKanji(
						mWordBean.id,
						mWordBean.getCardId()== 2
						||
						mWordBean.getCardId() == 3
						?
							(WordDetailUtils.isLong(mPosition,
									mWordBean.getCardId()== 2
									||
									mWordBean.getCardId() == 3
									))
						: true);
			}
		});
	

		wordImgKanjiCheck.setImageResource(resourceId);
		wordImgKanjiCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle for this position, with the same read-back pattern as the reading row.
				boolean isKanji = !WordDetailUtils.isKanji((BaseActivity)getActivity(), mPosition);
				WordDetailUtils.isKanjiArray.append(mPosition, isKanji);
				int resourceId;
				if(WordDetailUtils.isKanji((BaseActivity)getActivity(), mPosition)){
					resourceId = R.drawable.check;
					wordTxtKanji.setVisibility(View.VISIBLE);
					nazoriButtonKanji.setVisibility(nazoriBaseId != -1 ? View.VISIBLE : View.GONE);
				}else{
					resourceId = R.drawable.no_check;
					wordTxtKanji.setVisibility(View.INVISIBLE);
					nazoriButtonKanji.setVisibility(View.GONE);
				}
				wordImgKanjiCheck.setImageResource(resourceId);
			}
		});
	}


	//メニューアイコンの使用設定を行う
	private void setMenuIcons(){
		
		// Runs again on every long/short change, so it first resets all seven icons to grey and
		// disabled and re-attaches their listeners. Icons are then enabled by card id, and only
		// for registerFrom 0; for any other word every icon stays disabled.
		View view = getView();
		inflect = (ImageView)view.findViewById(R.id.wordmenuImgMenu1);
		longShort = (ImageView)view.findViewById(R.id.wordmenuImgMenu2);
		type = (ImageView)view.findViewById(R.id.wordmenuImgMenu3);
		possible = (ImageView)view.findViewById(R.id.wordmenuImgMenu4);
		make = (ImageView)view.findViewById(R.id.wordmenuImgMenu5);
		example = (ImageView)view.findViewById(R.id.wordmenuImgMenu6);
		utiyoso = (ImageView)view.findViewById(R.id.wordmenuImgMenu7);
		
		inflect.setEnabled(false);
		longShort.setEnabled(false);
		type.setEnabled(false);
		possible.setEnabled(false);
		make.setEnabled(false);
		example.setEnabled(false);
		utiyoso.setEnabled(false);

		inflect.setImageResource(R.drawable.bt_g_katsu);
		longShort.setImageResource(R.drawable.bt_g_ls);
		type.setImageResource(R.drawable.bt_g_type);
		possible.setImageResource(R.drawable.bt_g_cante);
		make.setImageResource(R.drawable.bt_g_saseru);
		example.setImageResource(R.drawable.bt_g_mei);
		utiyoso.setImageResource(R.drawable.bt_g_uchi);
		
		inflect.setOnClickListener(new InflectOnClickListener());
		longShort.setOnClickListener(new LongShortOnClickListener());
		type.setOnClickListener(new TypeOnClickListener());
		possible.setOnClickListener(new PossibleOnClickListener());
		make.setOnClickListener(new MakeOnClickListener());
		example.setOnClickListener(new ExampleOnClickListener());
		utiyoso.setOnClickListener(new UtiyosoOnClickListener());
		
		if(mWordBean.getRegisterFrom() == 0){
				
			switch(mWordBean.getCardId()){
			case 2://動詞
				inflect.setImageResource(R.drawable.button_word_do_katsu);
				longShort.setImageResource(R.drawable.button_word_do_ls);
				type.setImageResource(R.drawable.button_word_do_type);
				// Rule for isCan: 0 enables the icon in both forms, 2 only in long form and 1 only
				// in short form; for example, isCan 1 with the page in short form enables it.
				// isMake and isUtiyoso follow the same rule.
				if(mWordBean.getIsCan() == 0
						||
						(WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 2 ==  mWordBean.getIsCan())
							||
						(!WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 1 ==  mWordBean.getIsCan())
						){
					
					possible.setImageResource(R.drawable.button_word_do_can);
					possible.setEnabled(true);
				}
				if(mWordBean.getIsMake() == 0
						||
						(WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 2 ==  mWordBean.getIsMake())
							||
						(!WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 1 ==  mWordBean.getIsMake())
						){
					
					make.setImageResource(R.drawable.button_word_do_saseru);
					make.setEnabled(true);
				}
				// The example icon depends only on ExampleShowFlg being 1, not on the current
				// form.
				if(mWordBean.getExampleShowFlg() == 1){
					example.setImageResource(R.drawable.button_word_do_mei);
					example.setEnabled(true);
				}
				// The utiyoso icon also requires UtiyosoShowFlg to be 1 before the form rule
				// applies.
				if(mWordBean.getUtiyosoShowFlg() == 1 && (mWordBean.getIsUtiyoso() == 0
						||
						(WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 2 ==  mWordBean.getIsUtiyoso())
							||
						(!WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 1 ==  mWordBean.getIsUtiyoso())
						)){
					
					utiyoso.setImageResource(R.drawable.button_word_do_uchi);
					utiyoso.setEnabled(true);
				}
				// Inflect, long/short and type are always enabled for card id 2; only the icons
				// above depend on flags.
				inflect.setEnabled(true);
				longShort.setEnabled(true);
				type.setEnabled(true);
				break;
				
			case 3://形容詞
				inflect.setImageResource(R.drawable.button_word_keiyo_katsu);
				longShort.setImageResource(R.drawable.button_word_keiyo_ls);
				// Card id 3 uses the same utiyoso rule with its own drawable, and leaves type,
				// possible, make and example disabled.
				if(mWordBean.getUtiyosoShowFlg() == 1 && (mWordBean.getIsUtiyoso() == 0
						||
						(WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 2 ==  mWordBean.getIsUtiyoso())
							||
						(!WordDetailUtils.isLong(mPosition,
								(mWordBean.getCardId()== 2
								||
								mWordBean.getCardId() == 3)) && 1 ==  mWordBean.getIsUtiyoso())
						)){
					
					utiyoso.setImageResource(R.drawable.button_word_keiyo_uchi);
					utiyoso.setEnabled(true);
				}
				inflect.setEnabled(true);
				longShort.setEnabled(true);
				break;
				
			// Card ids 1, 4, 5 and 6 keep inflect and long/short disabled, and enable only the
			// icons their show flags allow.
			case 1://名詞
				
				if(mWordBean.getExampleShowFlg() == 1){
					example.setImageResource(R.drawable.button_word_mei_mei);
					example.setEnabled(true);
				}
				
				if(mWordBean.getUtiyosoShowFlg() == 1){
					utiyoso.setImageResource(R.drawable.button_word_mei_uchi);
					utiyoso.setEnabled(true);
				}
				break;
				
			case 4://する
				
				if(mWordBean.getUtiyosoShowFlg() == 1){
					utiyoso.setImageResource(R.drawable.button_word_suru_uchi);
					utiyoso.setEnabled(true);
				}
				
				if(mWordBean.getExampleShowFlg() == 1){
					// Card id 4 reuses the card 2 example drawable.
					example.setImageResource(R.drawable.button_word_do_mei);
					example.setEnabled(true);
				}
				
				break;
				
			case 5://どうやって
				
				if(mWordBean.getUtiyosoShowFlg() == 1){
					utiyoso.setImageResource(R.drawable.button_word_nanide_uchi);
					utiyoso.setEnabled(true);
				}
				break;
				
			case 6://数
				
				if(mWordBean.getUtiyosoShowFlg() == 1){
					utiyoso.setImageResource(R.drawable.button_word_jisu_uchi);
					utiyoso.setEnabled(true);
				}
				
				break;			
			}
		}
	}
	private class InflectOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			show(new InflectFragment(), TAG_INFLECT);
		}
	}
	
	/**
	 * Toggles the stored form for this position, rebuilds the icons and both text rows, then
	 * broadcasts refresh_fragment with the new value.
	 */
	private class LongShortOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			//クリックしたことによる変更
			boolean isLong = !WordDetailUtils.isLong(mPosition, mWordBean.getCardId()== 2
					||
					mWordBean.getCardId() == 3);
			
			//長い短い状態を保持するためにArrayにPositionと保存する
			WordDetailUtils.isLongArray.append(mPosition, isLong);
			
			setMenuIcons();
			
			View view = getView();
			setHiragana(view);
			setKanji(view);
			
			//refresh_fragmentのIntentを飛ばす
			Intent intent = new Intent("refresh_fragment");
			intent.putExtra("isLong", isLong);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}
	
	private class TypeOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			show(new TypeFragment(), TAG_TYPE);
		}
	}
	
	private class PossibleOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Chooses Possible2Fragment when the model returns at least one bean for this word and
			// form, and PossibleFragment otherwise; a null list and an empty list are treated
			// alike.
			final Possible2Model possible2Model = new Possible2Model(getActivity());
			
			
			ArrayList<Possible2Bean> possible2List = possible2Model.getPossible2BeanList(String.valueOf(
																			mWordBean.getId()),
																			WordDetailUtils.isLong(mPosition, mWordBean.getCardId()== 2
																					||
																					mWordBean.getCardId() == 3));

			//必要データがある場合
			if(possible2List!=null && possible2List.size() != 0 ){
				show(new Possible2Fragment(), TAG_POSSIBLE2);
			//必要データがない場合
			}else{
				show(new PossibleFragment(), TAG_POSSIBLE);
			}
			
		}
	}
	
	private class MakeOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			show(new MakeFragment(), TAG_MAKE);
		}
	}
	
	private class ExampleOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			show(new ExampleFragment(), TAG_EXAMPLE);
		}
	}
	
	private class UtiyosoOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			show(new UtiiYosoFragment(), TAG_UTIYOSO);
		}
	}
	
	/**
	 * Pops the top back stack entry first, which removes a popup added earlier through the back
	 * stack. The new popup is then added to this page's first container as its own back stack
	 * entry. Any exception is only printed, leaving the state as far as it got.
	 */
	private void show(PopupBaseFramgment fragment,String tag){
		Log.v("test", "show");
		mSelectTag = tag;
		try{
			FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
			mFragmentManager.popBackStack();
			
			FragmentTransaction mFragmentTransaction = 
					mFragmentManager.beginTransaction();
			mFragmentTransaction.addToBackStack(null);
			
			//データの受け渡し
			Bundle bundle = new Bundle();
			// Every popup receives these five keys, and show2 fills the same set.
			bundle.putString("WORD_ID", "" + mWordBean.getId());
			bundle.putString("VGROUP", ((WordBookActivity)getActivity()).getVGroupStr( mWordBean.getVgroup() ) ) ;
			bundle.putBoolean("ISLONG", WordDetailUtils.isLong( mPosition , mWordBean.getCardId() == 2 || mWordBean.getCardId() == 3) );
			bundle.putString("BASE_FILENAME", mWordBean.getBaseFilename() );
			bundle.putInt("CARD_ID", mWordBean.getCardId() );
			fragment.setArguments(bundle);
			
			// mPosition + 1 is the id given to the first container in onActivityCreated, so the
			// popup lands on this page.
			mFragmentTransaction.add( mPosition + 1 , fragment, tag );
			// TRANSIT_FRAGMENT_OPEN
			mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			
			mFragmentTransaction.commit();
			
			//	footerを覆う
			WordBookActivity.footerGray.setVisibility(View.VISIBLE);

			// Assigned before selectedButton, so the icon for the new popup is the one that gets
			// highlighted.
			mPopupBaseFramgment = fragment;
			//ボタンの選択処理
			selectedButton();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Uses the same bundle as show, but does not pop the back stack and adds to the second
	 * container, so the popup layers over the first one. mPopupBaseFramgment is not updated here.
	 */
	private void show2(PopupBaseFramgment fragment,String tag){
		Log.v("test", "show2");
		mSelectTag = tag;
		try{
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack(null);
			
			//データの受け渡し
			Bundle bundle = new Bundle();
			bundle.putString("WORD_ID", "" + mWordBean.getId());
			bundle.putString("VGROUP", ((WordBookActivity)getActivity()).getVGroupStr( mWordBean.getVgroup() ) ) ;
			bundle.putBoolean("ISLONG", WordDetailUtils.isLong( mPosition , mWordBean.getCardId() == 2 || mWordBean.getCardId() == 3) );
			bundle.putString("BASE_FILENAME", mWordBean.getBaseFilename() );
			bundle.putInt("CARD_ID", mWordBean.getCardId() );
			fragment.setArguments(bundle);
			
			// mPosition + 1000000 matches the id given to the second container.
			ft.add( mPosition + 1000000 , fragment, tag );
			
			ft.commit();
			
			//	footerを覆う
			WordBookActivity.footerGray.setVisibility(View.VISIBLE);

			//ボタンの選択処理
			selectedButton();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}


	/**
	 * ナゾリデータ作成後の通知を受け取る
	 */
	@Subscribe
	public void createNazoriData( CreateNazoriData data ) {
		// Otto delivers CreateNazoriData here because onCreateView registered this fragment on
		// BusHolder.mBus. Each nazori button is shown only when the event flag is set and the text
		// currently displayed in its row has a nazori id other than -1.
		Log.v("test","createNazoriData");
		// 平仮名の隣に表示するナゾリボタン
		final long nazoriBaseId = NazoriModels.getNazoriId( ((TextView) getView().findViewById( R.id.wordTxtHiragana ) ).getText().toString(), mWordBean.getId() );
		final Button nazoriButtonTango = (Button)getView().findViewById(R.id.nazoriButtonTango);
		nazoriButtonTango.setVisibility( ( data.isCreateNazoriData && nazoriBaseId != -1 ) ? View.VISIBLE : View.GONE);
		// 漢字の隣に表示するナゾリボタン
		final long nazoriBaseId2 = NazoriModels.getNazoriId( ((TextView) getView().findViewById( R.id.wordTxtKanji ) ).getText().toString(), mWordBean.getId() );
		final Button nazoriButtonKanji = (Button)getView().findViewById(R.id.nazoriButtonKanji);
		nazoriButtonKanji.setVisibility( (data.isCreateNazoriData && nazoriBaseId2 != -1) ? View.VISIBLE : View.GONE);
	}
	

}

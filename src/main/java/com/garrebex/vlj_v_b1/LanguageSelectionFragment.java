/*
 * Shows a full-screen dialog that lists the languages from LangConfCache, sorted by their order
 * value, and applies the one the user taps. onCreateDialog builds the rows from the initial
 * language and marks the matching one. A row tap highlights that row; half a second later the
 * handler saves the choice to the "wordbook" preferences, switches LocalizationManager, dismisses
 * the dialog and notifies the listener. The KEY_CLOSE argument decides whether the dialog can be
 * left without choosing: when it is false, cancelling and the back and search keys are blocked and
 * the OK button is hidden.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.DialogFragment;
import app.lang.loader.LangConfCache;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_common.bean.LangConfBean;
import com.garrebex.vlj_v_b1.bean.LanguageBean;
import com.garrebex.vlj_v_b1.util.LocalizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LanguageSelectionFragment extends DialogFragment {
	public static final String KEY_LANG = "SELECTION";
	public static final String KEY_CLOSE = "CLOSE";
	public LanguageBean mSelectedObj;
	public LocalizationManager mManager;
	public SharedPreferences mPrefs;
	/**
	 * Mirrors the KEY_CLOSE argument; true lets the user leave through OK or back without saving.
	 */
	public boolean mIsClose;
	/**
	 * Set by the first row tap and reset only in onCreateDialog, so later taps are ignored while
	 * the delayed save is pending.
	 */
	public boolean mIsSelection;
    public OnLanguageSelectionListener mListener;

	public static final float DISPLAY_RATIO = 1.0f ;
	public static final  String ID_TITLE_TEXT = "176" ;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. handleMessage therefore runs the save, dismiss and listener call on
     * that thread, not on the worker thread that schedules the message.
     */
    public final Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// The save runs before dismiss and the listener call, so a listener that reads the
    		// preferences or LocalizationManager already sees the new language.
    		LanguageBean obj = saveLanguageToPrefs() ;
    		dismiss() ;
    		if( mListener != null ){
    			mListener.onLanguageSelected(obj) ;
    		}
    	};
    };
    
	private List<LanguageBean> createList(String selected){
		List<LanguageBean> list = new ArrayList<LanguageBean>() ;
		// Copies the cache values into an array sized to the key count so they can be sorted; one
		// value is read per key, which fills every slot.
		final Map<String, LangConfBean> map = LangConfCache.cache ;
		final Iterator<String> it = map.keySet().iterator() ;
		final LangConfBean[] beans = new LangConfBean[map.keySet().size()] ;
		int count = 0 ;
		while( it.hasNext()){
			final String key = it.next() ;
			beans[count++] = map.get(key) ;
		}
		//表示順でソート
		Arrays.sort(beans, new Comparator<LangConfBean>(){
			@Override
			public int compare(LangConfBean arg0, LangConfBean arg1) {
				// Orders are compared as Integers in ascending order; for example, orders 3, 1, 2
				// produce rows in the order 1, 2, 3.
				final Integer num0 = Integer.valueOf(arg0.getOrder()) ;
				final Integer num1 = Integer.valueOf(arg1.getOrder()) ;
				return num0.compareTo(num1) ;
			}});

		for( final LangConfBean bean : beans){
			// Hidden entries and entries with version 0 are dropped after sorting, so the
			// remaining rows keep their sorted order.
			if( bean.isHidden() || bean.version == 0 ){
				continue ;
			}
			final LanguageBean lang=new LanguageBean(); 
			lang.displayName = bean.getDisplayName() ;
			lang.languageName = bean.getLanguage() ;
			// TextUtils.equals is null-safe: a null selected marks only rows whose language is
			// also null.
			lang.isSelected=TextUtils.equals(selected, bean.getLanguage()); 
			list.add(lang) ;
		}
			
		return list;
	}

	/**
	 * Returns the first row marked selected, or null when none matched. A null result makes
	 * saveLanguageToPrefs fall back to the Japanese entry.
	 */
	private LanguageBean findInitialSelected(List<LanguageBean> list){
		for( LanguageBean b : list) {
			if(b.isSelected){
				return b ;
			}
		}
		return null ;
	}

    public static LanguageSelectionFragment newInstance() {
    	LanguageSelectionFragment f = new LanguageSelectionFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        // The value is put after setArguments, but into the same bundle the fragment holds, so
        // KEY_CLOSE still defaults to true.
        args.putBoolean(KEY_CLOSE, true) ;
        return f;
    }
    
    public static LanguageSelectionFragment newInstance(String language, boolean isNeedClose) {
    	LanguageSelectionFragment f = newInstance();
        // Reuses the bundle from newInstance() and overwrites its KEY_CLOSE default with
        // isNeedClose.
        Bundle args = f.getArguments() ;
        args.putString(KEY_LANG, language) ;
    	args.putBoolean(KEY_CLOSE, isNeedClose) ;
        f.setArguments(args);
        return f;
    }

    private static class ViewHolder {
    	
		public TextView language ;
		public ImageView checked ;
		public LinearLayout back ;
		public int selectedBackColor;
		
		public ViewHolder(View v){
			back = (LinearLayout )v.findViewById(R.id.language_select_row_container) ;
			language = (TextView)v.findViewById(R.id.language_select_row_lang) ;
			checked = (ImageView)v.findViewById(R.id.language_select_row_checked) ;
			selectedBackColor = back.getResources().getColor(R.color.selected_lang) ;
		}
		
		public void attach(LanguageBean b){
			language.setText(b.displayName) ;
			// Both the background and the check mark are set from the bean on each call, so a
			// recycled row never keeps another row's highlight.
			back.setBackgroundColor(b.isSelected ? selectedBackColor : Color.WHITE) ;
			checked.setVisibility(b.isSelected ? View.VISIBLE : View.INVISIBLE ) ;
		}
	}

	
	private class LanguageAdapter extends BaseAdapter {
    	public LayoutInflater mInflater;
    	public List<LanguageBean> mList ;

		public LanguageAdapter(Context context, List<LanguageBean> list){
			mInflater = LayoutInflater.from(context);
			mList = list ;
		}

		/**
		 * Marks only rowId as selected, clears every other row and then redraws, so at most one
		 * row shows as chosen.
		 */
		public void changeSelectedRow(int rowId){
			for(int i = 0 ; i < getCount() ; i++){
				final LanguageBean b = getItem(i) ;
				b.isSelected = (i == rowId) ;
			}
			notifyDataSetChanged() ;
		}
		
		@Override
		public int getCount() {
			return mList.size() ;
		}

		@Override
		public LanguageBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if (convertView == null) { // if it's not recycled, initialize some attributes
	        	convertView = mInflater.inflate(R.layout.fragment_dialog_select_lang_row, null);
	            holder = new ViewHolder(convertView) ;
	            convertView.setTag( holder );
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
			final LanguageBean b = getItem(position) ;
            holder.attach(b) ;
	        
			return convertView;
		}
	}
    
    /**
     * Falls back to the Japanese entry from LangConfCache when nothing was selected. It writes the
     * language and its display name with a synchronous commit, then switches LocalizationManager
     * to that language. The returned bean is what the listener receives.
     */
    private LanguageBean saveLanguageToPrefs(){
    	LanguageBean obj = mSelectedObj ;
		if( obj == null ){
			obj = new LanguageBean() ;
			obj.languageName = LangConfCache.getJapaneseLang().getLanguage() ;
			obj.displayName = LangConfCache.getJapaneseLang().getDisplayName() ;
		}
		final SharedPreferences.Editor editor = mPrefs.edit() ;
		editor.putString("select_lang", obj.languageName) ;
		editor.putString("select_lang_disp", obj.displayName) ;
		editor.commit() ;
		mManager.changeLang(obj.languageName) ;
		
		return obj ;
    }
    
    @Override  
    public void onActivityCreated(Bundle arg0) {  
        super.onActivityCreated(arg0);  
        final Dialog dialog = getDialog(); 
        // Done here because the dialog window exists only after onCreateDialog; the window is
        // stretched to fill the screen in both directions.
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
        params.width = WindowManager.LayoutParams.MATCH_PARENT;  
        params.height = WindowManager.LayoutParams.MATCH_PARENT;  
        dialog.getWindow().setAttributes(params);          
    }  
   
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	mIsSelection = false ;

    	final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        final Window window = dialog.getWindow();
		// requestFeature has to come before setContentView, which otherwise throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
	    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_dialog_select_lang);
	    dialog.setCanceledOnTouchOutside(false);

	    final Bundle args = getArguments() ;
	    mPrefs = getActivity().getSharedPreferences(
            	"wordbook",
		        Context.MODE_PRIVATE) ;
	    
	    mIsClose = args.getBoolean(KEY_CLOSE) ;
	    if( !mIsClose ){
	    	dialog.setCancelable(false);
	    	// Returning true for back and search consumes those keys, so the dialog stays up until
	    	// a language is picked.
	    	dialog.setOnKeyListener(new Dialog.OnKeyListener() { 
	    		 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
	    			 return (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_SEARCH); // Disable the Keys 
	    		 } 
	    	}); 
	    }
	    
	    String selectLang = args.getString(KEY_LANG) ;
	    // Only a closable dialog with no language argument reads the stored choice, and that read
	    // defaults to the Japanese entry's language. A non-closable dialog with no language passes
	    // null on to createList.
	    if( mIsClose && TextUtils.isEmpty(selectLang)){
	    	selectLang = mPrefs.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage()) ;
	    }
	    
	    // 言語一覧生成
		final List<LanguageBean> langList = createList(selectLang);
		
		//初期選択言語取得
		mSelectedObj = findInitialSelected(langList); 
		
	    mManager = LocalizationManager.getInstance(getActivity()) ;
	    
	    final TextView title=(TextView) dialog.findViewById(R.id.language_selection_title) ;
	    title.setText( mManager.getLocalizedMessageResource(ID_TITLE_TEXT, selectLang)) ;
		final ImageButton ok = (ImageButton)dialog.findViewById(R.id.language_selection_ok) ;
		ok.setVisibility(mIsClose ? View.VISIBLE : View.GONE) ;
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses without saving, and the listener is not called on this path.
				dismiss() ;
			}
		});
		
		final ListView listView = (ListView)dialog.findViewById(R.id.language_selection) ;
		final LanguageAdapter adapter = new LanguageAdapter(getActivity(), langList ) ;
		
		listView.setAdapter(adapter) ;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if( mIsSelection ){
					return ;
				}
				// Guards against a second tap while the first tap's save is still pending.
				mIsSelection = true ;
				adapter.changeSelectedRow(pos) ;
				mSelectedObj = langList.get(pos) ;
				// The worker thread only schedules the message 500 ms ahead. The save itself runs
				// on the handler's thread, so the highlighted row stays visible for that half
				// second.
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						final Message msg = handler.obtainMessage() ;
						final long time = SystemClock.uptimeMillis() ;
						handler.sendMessageAtTime(msg, time + 500) ;
					}
				}) ;
				t.start() ;
			}
		});

        return dialog;
    }
    
	public interface OnLanguageSelectionListener {
	   public void onLanguageSelected(LanguageBean lang);
	}
	
    /**
     * The listener is called from the handler after the choice is saved; with no listener set, the
     * choice is still saved and applied.
     */
    public void setOnLanguageSelectionListener(OnLanguageSelectionListener l){
    	mListener = l ;
    }

}

/*
 * Shows a full-screen dialog where the user picks one or more levels from the memorization
 * database and saves the choice to shared preferences. createList turns database rows into
 * deduplicated SelectLevel rows, onCreateDialog marks the ones saved earlier, sorts them and binds
 * them to ClassAdapter, and a row tap updates both the row flag and mSelectLevels. OK with a
 * non-empty selection sends a delayed message to handler, which saves the selection, dismisses the
 * dialog and only then calls the listener, so the listener sees the new preferences.
 */
package com.garrebex.vlj_v_b1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Log;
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

import app.core.util.PrefsHelper;

import com.garrebex.vlj_common.bean.Level;
import com.garrebex.vlj_v_b1.bean.LanguageBean;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.util.LocalizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LevelSelectionFragment extends DialogFragment {
	
	public static final float DISPLAY_RATIO = 1.0f;

	public static final String KEY_LANG = "SELECTION";
	public LocalizationManager mManager;

	public String lang;
	public OnClassSelectionListener mListener;
	public ArrayList<SelectLevel> mSelectLevels;

	public interface OnClassSelectionListener{
		public void onClassSelected();
	}

	public static final String ID_TITLE_TEXT = "C46";
	
	@SuppressLint("HandlerLeak")
	public final Handler handler=new Handler(){
	    @Override
	    public void handleMessage(Message msg)  {
    		saveLanguageToPrefs();
    		LevelSelectionFragment.this.dismiss();
    		if(mListener != null){
    			mListener.onClassSelected();
    		}
	    }
	};

	/**
	 * Builds one row per level-id prefix, keeping the first row for each prefix, so ids "x-1" and
	 * "x-2" yield one row with id "x".
	 */
	private ArrayList<SelectLevel> createList(){
		DBAdapterMemorization db=new DBAdapterMemorization(getActivity());
		db.openM();
		ArrayList<Level> list= db.getAllClasses();
		db.closeM();
		ArrayList<SelectLevel> result=new ArrayList<SelectLevel>();
		Set<String> names = new HashSet<>();
		for(Level l:list){
			// Skips ids that start with "voc_" and also contain "common".
			if(l.getLevel_id().startsWith("voc_") && l.getLevel_id().contains("common")) continue;
			String levelIdNew = l.getLevel_id().split("-")[0];
			if(!names.contains(levelIdNew)) {
				String levelNameNew = l.getLevel_name().split("-")[0];
				SelectLevel level = new SelectLevel();
				level.id=l.id;
				level.setContent_version(l.getContent_version());
				level.setLevel_id(levelIdNew);
				level.setLevel_name(levelNameNew);
				String[] dive = l.getLevel_name().split(",");
				// Sort key is the number after the first comma in the full name, so "Basic-1,3"
				// gets sort 3 while a name with no comma gets 0; a non-numeric part makes
				// Integer.valueOf throw.
				level.sort = dive.length == 1 ? 0 : Integer.valueOf(dive[1]);
				result.add(level);
				names.add(levelIdNew);
			}
		}
		return result;
	}
	
	/**
	 * Same string as KEY_CLASS_ID, so onCreateDialog reads back what saveLanguageToPrefs writes.
	 */
	private static final String KEY = "SELECT_CLASS_CLASS_ID";
	/**
	 * Returns the first bean flagged as selected, or null when none is or the list is empty.
	 */
	private LanguageBean findInitialSelected(List<LanguageBean> list) {
		LanguageBean last = null;
		for (LanguageBean bean : list) {
			if (bean.isSelected) {
				last = bean;
				break;
			}
		}
		return last;
	}
	
	public static LevelSelectionFragment newInstance() {
		LevelSelectionFragment dialog = new LevelSelectionFragment();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Stores lang under KEY_LANG in the arguments bundle, where onCreateDialog reads it for the
	 * title and alert text.
	 */
	public static LevelSelectionFragment newInstance(String lang) {
		LevelSelectionFragment dialog = newInstance();
		Bundle args = dialog.getArguments();
		args.putString(KEY_LANG, lang);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Caches one row's views so a recycled row is rebound without new findViewById lookups.
	 */
	private static class ViewHolder {
		public int selectedBackColor;
		public LinearLayout back;
		public TextView language;
		public ImageView checked;
		
		public ViewHolder(View v){
			this.back = (LinearLayout)v.findViewById(R.id.class_select_row_container);
			this.language = (TextView)v.findViewById(R.id.class_select_row_lang);
			this.checked = (ImageView)v.findViewById(R.id.class_select_row_checked);
			this.selectedBackColor = back.getResources().getColor(R.color.selected_lang);
		}
		
		public void attach(SelectLevel bean){
			this.language.setText(bean.getLevel_name());
			this.back.setBackgroundColor(bean.isSelected ? selectedBackColor : Color.WHITE);
			this.checked.setVisibility(bean.isSelected ? ImageView.VISIBLE : ImageView.INVISIBLE);
		}
	}
	
	private class ClassAdapter extends BaseAdapter {
		
		public LayoutInflater mInflater;
		public List<SelectLevel> mList;
		
		public ClassAdapter(Context context, List<SelectLevel> list){
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
		}
		
		/**
		 * Flips only the row at position and leaves the others as they are, so several rows can be
		 * selected at once.
		 */
		public void changeSelectedRow(int position){
			for(int i=0; i<getCount(); i++){
				SelectLevel bean = getItem(i);
				if(i == position){
					bean.isSelected = !bean.isSelected;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public SelectLevel getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row and its tagged holder when one is given; otherwise inflates a
			// row and tags a new holder onto it.
			View cv = convertView;
			if(cv == null){
				cv = mInflater.inflate(R.layout.fragment_dialog_select_class_row, null);
				holder = new ViewHolder(cv);
				cv.setTag(holder);
			}else{
				holder = (ViewHolder)cv.getTag();
			}
			holder.attach(getItem(position));
			return cv;
		}
	}

	/**
	 * Row model that orders by sort ascending, which fixes the display order of the list.
	 */
	class SelectLevel extends Level implements Comparable {
		public boolean isSelected;
		public int sort;

		public SelectLevel() {
			this.isSelected = false;
		}

		@Override
		public int compareTo(Object another) {
			int m = sort;
			int s = ((SelectLevel)another).sort;
			if (m > s) {
				return 1;
			} else if (m < s) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Copy of a selected row whose order is reversed, sort descending, used only when saving.
	 */
	class SelectLevel2 extends Level implements Comparable {
		public boolean isSelected;
		public int sort;

		public SelectLevel2() {
			this.isSelected = false;
		}

		@Override
		public int compareTo(Object another) {
			int m = sort;
			int s = ((SelectLevel2)another).sort;
			if (m > s) {
				return -1;
			} else if (m < s) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// レイアウトの調整
		Dialog dialog = getDialog();
		// Widens the window to fill the screen once the dialog exists, because the window
		// attributes are set here rather than in onCreateDialog.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.fragment_dialog_select_class);
		dialog.setCanceledOnTouchOutside(false);

		// Saved ids are comma-separated; an empty preference splits into a single empty string, so
		// no row starts out selected unless its id is empty.
		List<String> classSelection = Arrays
				.asList(PrefsHelper.getString(KEY, "").split(","));
		mSelectLevels = new ArrayList<>();
		// リスト作成
		ArrayList<SelectLevel> levels = createList();
		ArrayList<SelectLevel> langList = new ArrayList<>();
		for(SelectLevel l : levels) {
			if(classSelection.contains(l.getLevel_id())){
				l.isSelected = true;
				// mSelectLevels starts in database order, before langList is sorted.
				mSelectLevels.add(l);
			}else{
				l.isSelected = false;
			}
			langList.add(l);
		}
		Collections.sort(langList);

		lang = getArguments().getString(KEY_LANG);
		mManager = LocalizationManager.getInstance(getActivity());
		
		TextView title = (TextView) dialog.findViewById(R.id.class_selection_title);
		title.setText(mManager.getLocalizedMessageResource(ID_TITLE_TEXT, lang));


		/* OKボタン */
		ImageButton okBtn= (ImageButton) dialog.findViewById(R.id.class_selection_ok);		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mSelectLevels.size()==0){
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					adb.setMessage(mManager.getLocalizedMessageResource("207", lang));
					adb.setPositiveButton(R.string.ok, null);
					adb.show();
				}else{
					// Disables the button so repeated taps cannot schedule more saves; the thread
					// schedules the message for 500 ms of uptime later instead of running the save
					// at once.
					view.setEnabled(false);
					new Thread(new Runnable() {
					       public void run() {
					    	   Message msg = handler.obtainMessage();
					           long deltaTime = 500;
					           long sysTime = SystemClock.uptimeMillis();
					           handler.sendMessageAtTime(msg, sysTime + deltaTime);
					       }
					}).start();
				}
			}
		});
		
		/* リスト描画 */
		ListView listview = (ListView)dialog.findViewById(R.id.class_selection);
		final ClassAdapter adapter = new ClassAdapter(getActivity(), langList);
		
		listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the row's flag first, then updates mSelectLevels to match.
				adapter.changeSelectedRow(position);

				SelectLevel item = langList.get(position);
				if (mSelectLevels.contains(item)) {
					mSelectLevels.remove(item);
				} else if (mSelectLevels.size() == 0){
					mSelectLevels.add(item);
				} else {
					// After an addition to a non-empty selection, the list is rebuilt in langList
					// order, so the selection always follows the displayed order.
					mSelectLevels.add(item);
					ArrayList<SelectLevel> selectNew = new ArrayList<>();
					for (SelectLevel itemTemp: langList) {
						if (mSelectLevels.contains(itemTemp)) {
							selectNew.add(itemTemp);
							Log.v("LevelSelectionFragment#OnItemClick", itemTemp.getLevel_name());
						}
					}
					mSelectLevels = selectNew;
				}
			}
		});
		return dialog;
	}

	private static final String KEY_CLASS_NAME = "SELECT_CLASS_NAME";
	private static final String KEY_CLASS_ID = "SELECT_CLASS_CLASS_ID";
	
	/**
	 * Copies the selection into SelectLevel2 objects so it can be sorted by sort descending
	 * without reordering mSelectLevels; for example, ids "x" with sort 1 and "y" with sort 3 are
	 * stored as "y,x".
	 */
	private List<SelectLevel2> saveLanguageToPrefs(){
		StringBuilder namesBuilder = new StringBuilder();
		StringBuilder idsBuilder = new StringBuilder();
		List<SelectLevel2> selectLangBeans = new ArrayList<>();

		for (SelectLevel bean : mSelectLevels) {
			SelectLevel2 temp = new SelectLevel2();
			temp.id=bean.id;
			temp.isSelected = bean.isSelected;
			temp.sort = bean.sort;
			temp.setContent_version(bean.getContent_version());
			temp.setLevel_id(bean.getLevel_id());
			temp.setLevel_name(bean.getLevel_name());
			selectLangBeans.add(temp);
		}

		Collections.sort(selectLangBeans);

		for(SelectLevel2 bean : selectLangBeans){
			// Writes a separator before every entry but the first: commas between ids, slashes
			// between names.
			if(namesBuilder.length() != 0){
				namesBuilder.append(",");
				idsBuilder.append("/");
			}
			// namesBuilder collects level ids and idsBuilder collects level names, and each is
			// stored under the matching key below.
			namesBuilder.append(bean.getLevel_id());
			idsBuilder.append(bean.getLevel_name());
		}

		// 言語ID・名称を保存
		PrefsHelper.putString2(KEY_CLASS_NAME, idsBuilder.toString());
		PrefsHelper.putString2(KEY_CLASS_ID, namesBuilder.toString());

		return selectLangBeans;
	}
	
	public void setOnClassSelectionListener(OnClassSelectionListener listener){
		this.mListener = listener;
	}
}

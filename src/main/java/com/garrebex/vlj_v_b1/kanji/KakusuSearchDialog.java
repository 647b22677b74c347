/*
 * Shows a full-screen, non-cancellable list of the stroke counts returned by
 * KanjiHelper.getKakusu. Tapping a row passes that count to the host activity's listener, and the
 * cancel button dismisses and reports cancel. newInstance stores the title, cancel label and
 * initial count in the arguments, and onAttach binds the listener before onCreateDialog builds the
 * list that the adapter and click handler share.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.support.v4.app.DialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.R;

import java.util.ArrayList;

public class KakusuSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener{

	public static final String KAKUSU = "kakusu";
	public static final String TITLE = "title";
	public static final String CANCEL = "cancel";

	/**
	 * Read from the arguments in onCreateDialog.
	 */
	public int mKakusu;
	/**
	 * Holds each count as a string, one per list row at the same index, so onItemClick and the
	 * adapter read the same entries.
	 */
	public ArrayList<String> mSearchResult;
	public ListView mSearchResultList;
	public SearchResultAdapter mAdapter;
	
	public static final int TYPE_NONE = 0;
	/**
	 * Give the values 0, 1 and 2.
	 */
	public static final int TYPE_WARNING = TYPE_NONE + 1;
	public static final int TYPE_ERROR = TYPE_WARNING + 1;
	
	public interface KakusuSearchDialogButtonListener {
		void onKakusuSearchDialogButtonOK(int position);
		void onKakusuSearchDialogButtonCancel();
	}

	/**
	 * Bound in onAttach only if the activity implements the interface; the ClassCastException is
	 * swallowed and the field stays as it was.
	 */
	public KakusuSearchDialogButtonListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			mListener = (KakusuSearchDialogButtonListener)activity;
		}catch(Exception e){
		}
	}

	/**
	 * Sets the target fragment with request code 0 only when one is given; the callbacks still go
	 * to mListener.
	 */
	public static KakusuSearchDialog newInstance(Fragment target, int kakusu, String msg, String cancelBtn) {
		KakusuSearchDialog frag = new KakusuSearchDialog();
		Bundle args = new Bundle();
		args.putInt(KAKUSU, kakusu);
		args.putString(TITLE, msg);
		args.putString(CANCEL, cancelBtn);
		frag.setArguments(args);
		if(target!=null) {
			frag.setTargetFragment(target, 0);
		}
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		Window window = dialog.getWindow(); 
		// requestFeature has to run before setContentView below, or Android throws.
		window.requestFeature(Window.FEATURE_NO_TITLE); 
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                        
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		dialog.setContentView(R.layout.dialog_select_kakusu);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		// For example, a 1080-pixel-wide display gives a dialog 972 pixels wide.
		double dwidth = getResources().getDisplayMetrics().widthPixels;

		dwidth = dwidth * 0.90;

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = (int) dwidth;
		dialog.getWindow().setAttributes(layoutParams);
		
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            // Consumes back and search. With setCancelable(false), the only ways out are
		            // the cancel button and a row tap.
		            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
		                    return true;
		            }
		            return false;
		    }
		};  
		dialog.setOnKeyListener(onKeyListener);
		
		TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView); 
		titleTextView.setText(getArguments().getString(TITLE));
		
		final TextViewPlus cancelBtn = (TextViewPlus) dialog.findViewById(R.id.button2);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(getArguments().getString(CANCEL));
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mListener.onKakusuSearchDialogButtonCancel();
			}
		});
		
		// Each count is turned into text, for example 12 becomes "12", and onItemClick parses it
		// back.
		ArrayList<Integer> kakusu = KanjiHelper.getKakusu(getActivity());
		mSearchResult = new ArrayList<String>();
		for(Integer k: kakusu) {
			mSearchResult.add(String.valueOf(k));
		}
		mKakusu = getArguments().getInt(KAKUSU);	
		mSearchResultList = (ListView) dialog.findViewById(R.id.searchResultList); 
		mSearchResultList.setOnItemClickListener(this); 
		mAdapter = new SearchResultAdapter();
		mSearchResultList.setAdapter(mAdapter);
		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The callback gets the stroke count, not the row index. For example, a row showing "5"
		// passes 5.
		mListener.onKakusuSearchDialogButtonOK(Integer.valueOf(mSearchResult.get(position)));
		getDialog().dismiss();
	}
	
	private class SearchResultAdapter extends BaseAdapter {

		/**
		 * Built when the adapter is created in onCreateDialog, while getActivity() is attached.
		 */
		public LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return mSearchResult.size();
		}
		@Override
		public String getItem(int position) {
			return mSearchResult.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports -1, because clicks are resolved through the position.
			return -1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only for
			// newly inflated rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kakusu_search_row, null);
				holder = new ViewHolder();
				holder.kakusuTextView = (TextView) convertView.findViewById(R.id.kakusuTextView);
				holder.rowLayout = (LinearLayout)convertView.findViewById(R.id.rowLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Formats the label, for example "7 かく" for item "7".
			holder.kakusuTextView.setText(String.format("%s かく",item));
			return convertView;
		}
	}

	private static class ViewHolder {
		public TextView kakusuTextView;
		public LinearLayout rowLayout;
	}
}

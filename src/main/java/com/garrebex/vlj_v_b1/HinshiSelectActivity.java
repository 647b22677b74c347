/*
 * Shows the Hinshi entries returned by HinshiUtils as a titleless list of icon-and-name rows and
 * hands the user's choice back to the calling activity. Tapping a row puts that Hinshi into the
 * result, serialized under the "hinshi" key, with RESULT_OK and then finishes. The no-select
 * button returns a placeholder Hinshi under the same key, so the caller reads one extra for either
 * choice.
 */
package com.garrebex.vlj_v_b1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.bean.Hinshi;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.util.HinshiUtils;

import java.util.ArrayList;
import java.util.List;

public class HinshiSelectActivity extends BaseActivity {

	/** 品詞リスト */
	public ArrayList<Hinshi> mHinshiList;
	
	public ListView mListView;

	
	/**
	 * View holder について
	 */
	private static class ViewHolder {
		public TextView text;
		public ImageView icon;
	}
	
	/**
	 * アダプター
	 */
	private class HinshiSelectAdapter extends ArrayAdapter<Hinshi> {
		public LayoutInflater inflater;

		public HinshiSelectAdapter(Context context, List<Hinshi> objects) {
			// The layout resource passed up is 0; getView below inflates spinner_dropdown itself
			// instead.
			super(context, 0, objects);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Hinshi item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_dropdown, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.text = (TextView)convertView.findViewById(R.id.text);

				convertView.setTag(holder); // view lookup cache stored in tag
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Icon, text and gravity are set on every call because a recycled row still shows the
			// values of the Hinshi it last displayed.
			holder.icon.setImageResource(item.resourceId);
			holder.text.setText(item.name);
			holder.text.setGravity(Gravity.LEFT);
			
			return convertView;
		}
	}
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hinshi_select);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//ヘッダー初期化
		setHeader(R.drawable.toolbar, false, true, false, false, false, 0);
		//タイトル表示
		TextView tv = (TextView)findViewById(R.id.headerTxtTitle);
		tv.setText(getLocalizedResourceString("157"));
		
		// Kept in a field because the click listener below indexes this list by position. Those
		// positions match the adapter's rows because the adapter wraps this same list.
		mHinshiList = HinshiUtils.getHinshiList(this);
		
		mListView = (ListView)findViewById(R.id.wyWordListView);
		HinshiSelectAdapter adapter = new HinshiSelectAdapter(getApplicationContext(), mHinshiList);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("hinshi", mHinshiList.get(pos));
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		((Button)findViewById(R.id.noSelectButton)).setText(getLocalizedResourceString("184"));
	}
	
	/**
	 * Builds a placeholder Hinshi with id 0, resource 0, an empty description and the same
	 * localized label as the button, so the caller gets a result shaped like a real selection.
	 */
	public void noSelectButton(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		Hinshi hinshi = new Hinshi();
		hinshi.id = 0;
		hinshi.name = getLocalizedResourceString("184");
		hinshi.resourceId = 0;
		hinshi.description = "";
		bundle.putSerializable("hinshi", hinshi);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}	
}

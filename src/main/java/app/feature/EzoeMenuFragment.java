/*
 * Inflates a menu of four buttons around a centre circle and restyles it from its arguments. When
 * "isSelectedJapanese" is false or missing, every button and the centre get alternative
 * backgrounds and show a label taken from the argument of the same name. When it is true, only the
 * centre background can change, and only if "isGrammer" is true. In every other case the layout
 * stays as inflated.
 */
package app.feature;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_v_b1.R;

public class EzoeMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ezoeshikim_menu, null);
		// The arguments bundle must exist here; a missing "isSelectedJapanese" reads as false and
		// takes this branch.
		if(!getArguments().getBoolean("isSelectedJapanese")) {
			// 日本語以外が選択された場合
			// 機能ボタン
			final FrameButtonPlus ezoeshikiFeatures = (FrameButtonPlus) rootView.findViewById(R.id.ezoeshikiFeatures);
			ezoeshikiFeatures.setBackgroundResource(R.drawable.btn_ezoeshiki_top_normal_e);
			TextView ezoeshikiFeatures_tv = (TextView)rootView.findViewById(R.id.ezoeshikiFeaturesTextView);
			// The label views are made visible only in this branch; the other branch leaves their
			// visibility as inflated.
			ezoeshikiFeatures_tv.setVisibility(View.VISIBLE);
			ezoeshikiFeatures_tv.setText(getArguments().getString("ezoeshikiFeatures"));
			// 品詞種類ボタン
			final FrameButtonPlus kindOfPartOfSpeech = (FrameButtonPlus) rootView.findViewById(R.id.kindOfPartOfSpeech);
			kindOfPartOfSpeech.setBackgroundResource(R.drawable.btn_ezoeshiki_left_normal_e);
			TextView kindOfPartOfSpeech_tv = (TextView)rootView.findViewById(R.id.kindOfPartOfSpeechTextView);
			kindOfPartOfSpeech_tv.setVisibility(View.VISIBLE);
			kindOfPartOfSpeech_tv.setText(getArguments().getString("kindOfPartOfSpeech"));
			// 助詞種類ボタン
			final FrameButtonPlus typeOfParticle = (FrameButtonPlus) rootView.findViewById(R.id.typeOfParticle);
			typeOfParticle.setBackgroundResource(R.drawable.btn_ezoeshiki_right_normal_e);
			TextView typeOfParticle_tv = (TextView)rootView.findViewById(R.id.typeOfParticleTextView);
			typeOfParticle_tv.setVisibility(View.VISIBLE);
			typeOfParticle_tv.setText(getArguments().getString("typeOfParticle"));
			// 語の階層構造ボタン
			final FrameButtonPlus hierarchicalStructure = (FrameButtonPlus) rootView.findViewById(R.id.hierarchicalStructure);
			hierarchicalStructure.setBackgroundResource(R.drawable.btn_ezoeshiki_bottom_normal_e);
			TextView hierarchicalStructure_tv = (TextView)rootView.findViewById(R.id.hierarchicalStructureTextView);
			hierarchicalStructure_tv.setVisibility(View.VISIBLE);
			hierarchicalStructure_tv.setText(getArguments().getString("hierarchicalStructure"));
			// 中心円
			final FrameLayout ezoeshikiCenter = (FrameLayout) rootView.findViewById(R.id.ezoeshikiCenterFrameLayout);
			ezoeshikiCenter.setBackgroundResource(R.drawable.img_ezoeshiki_center_e);

			TextView ezoeshikiCenter_tv = (TextView)rootView.findViewById(R.id.ezoeshikiCenterTextView);
			ezoeshikiCenter_tv.setVisibility(View.VISIBLE);
			ezoeshikiCenter_tv.setText(getArguments().getString("ezoeshikiCenter"));
		} else {
			// 中心円
			if(getArguments().getBoolean("isGrammer",false)) {
				final FrameLayout ezoeshikiCenter = (FrameLayout) rootView.findViewById(R.id.ezoeshikiCenterFrameLayout);
				ezoeshikiCenter.setBackgroundResource(R.drawable.img_ezoeshiki_center_j_g);
			}
		}
		
		return rootView;
	}
}

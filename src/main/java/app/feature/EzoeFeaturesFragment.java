/*
 * Shows seven feature pages in a ViewPager with previous and next arrows. onCreateView formats
 * each page string from a string resource with the "lang" argument and the package name.
 * FeaturePagerAdapter then wraps each string in a WebPageFragment. FeaturePageChangeListener and
 * the two arrow listeners all work on the same pager, and the page listener also reads the page
 * list back through getPages.
 */
package app.feature;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrebex.vlj_v_b1.R;

import java.util.ArrayList;

public class EzoeFeaturesFragment extends Fragment {

	/**
	 * Null until onCreateView fills it. The adapter reads it for its count and items, so it is
	 * filled before the adapter is set.
	 */
	public ArrayList<String> pages = null;
	
	public static ArrayList getPages(EzoeFeaturesFragment fragment) {
		return fragment.pages;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View rootView = inflater.inflate(R.layout.fragment_ezoeshiki_features, null);
		
		// The arguments bundle must exist here, or this call throws.
		final String lang = getArguments().getString("lang");
		
		this.pages = new ArrayList<String>();
		this.pages.add(getActivity().getString(R.string.ezoe_feature1, lang,getActivity().getPackageName()));
		this.pages.add(getActivity().getString(R.string.ezoe_feature2, lang,getActivity().getPackageName()));
		this.pages.add(getActivity().getString(R.string.ezoe_feature3, lang,getActivity().getPackageName()));
		this.pages.add(getActivity().getString(R.string.ezoe_feature4, lang,getActivity().getPackageName()));
		this.pages.add(getActivity().getString(R.string.ezoe_feature5, lang,getActivity().getPackageName()));
		this.pages.add(getActivity().getString(R.string.ezoe_feature6, lang,getActivity().getPackageName()));
		this.pages.add(getActivity().getString(R.string.ezoe_feature7, lang,getActivity().getPackageName()));
		
		final ViewPager pager = (ViewPager) rootView.findViewById(R.id.featureViewPager);

		
		// The adapter is given the activity's fragment manager, not this fragment's child manager.
		pager.setAdapter(new FeaturePagerAdapter(getActivity().getSupportFragmentManager()));
		pager.setOnPageChangeListener(new FeaturePageChangeListener(EzoeFeaturesFragment.this, pager, rootView));
		
		((ImageView) rootView.findViewById(R.id.featureImgNext)).setOnClickListener(new NextPageClickListener(EzoeFeaturesFragment.this, pager));
		((ImageView) rootView.findViewById(R.id.featureImgPrev)).setOnClickListener(new PrevPageClickListener(EzoeFeaturesFragment.this, pager));
		
		return rootView;
	}
	
	public class FeaturePagerAdapter extends FragmentStatePagerAdapter {

		public FeaturePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// 「position」 0起算のページ位置
			// その位置に表示するフラグメントのインスタンスを返します
			return new WebPageFragment(((String)pages.get(position)));
		}
		
		@Override
		public int getCount() {
			// ページの総数
			return getPages(EzoeFeaturesFragment.this).size();
		}
		
	}
	
}

/*
 * Abstract Fragment base with only an empty public constructor, adding no behavior.
 */
package app.feature;

import android.support.v4.app.Fragment;

public abstract class BaseFeatureFragment extends Fragment {

	/**
	 * コンストラクタ.
	 */
	public BaseFeatureFragment() {

	}
	
}

/*
 * Base pager adapter for the nazori screens. It holds the shared status info and registers itself
 * with the event bus when constructed, so @Subscribe methods in subclasses receive events until
 * onDestroy unregisters it.
 */
package com.garrebex.vlj_v_b1.nazori.view.adapter;

import android.support.v4.app.FragmentStatePagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;

/**
 * ナゾリ問題のAdapterの親クラス
 */
public class NazoriAdapter extends FragmentStatePagerAdapter {

    public final NazoriStatusInfo info;

    public NazoriAdapter(FragmentManager fm, NazoriStatusInfo info) {
        super(fm);
        this.info = info;
        BusHolder.mBus.register(this);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Fragment getItem(int i) {
        return null;
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page on each
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }

    public void onDestroy() {
        BusHolder.mBus.unregister(this);
    }

    /**
     * instantiateItem returns the fragment the pager already holds for this position, or builds
     * one through getItem.
     */
    public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
        return (Fragment) instantiateItem(viewPager, position);
    }

}

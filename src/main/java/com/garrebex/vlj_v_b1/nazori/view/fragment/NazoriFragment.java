/*
 * Base fragment that registers itself on the shared Otto bus in onCreate and unregisters in
 * onDestroyView, so subclass @Subscribe methods receive events in between.
 */
package com.garrebex.vlj_v_b1.nazori.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;

public class NazoriFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BusHolder.mBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        BusHolder.mBus.unregister(this);
    }
}

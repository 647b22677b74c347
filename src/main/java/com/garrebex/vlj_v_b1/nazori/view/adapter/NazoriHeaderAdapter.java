/*
 * Feeds the header pager, with one page per word id in the given list. Each page is built from the
 * id, its position, the list size, the status info and an optional cached WordSearchBean. The bean
 * cache is filled from NazoriHeaderData bus events. A new list replaces the pages only after the
 * caller notifies the pager.
 */
package com.garrebex.vlj_v_b1.nazori.view.adapter;

import android.support.v4.util.SimpleArrayMap;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrebex.vlj_v_b1.nazori.model.NazoriHeaderParam;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.model.WordSearchBean;
import com.garrebex.vlj_v_b1.nazori.otto.BusHolder;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriHeaderData;
import com.garrebex.vlj_v_b1.nazori.view.fragment.NazoriHeaderFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NazoriHeaderAdapter extends NazoriAdapter {

    public final Context context;
    /** 多言語データ */
    public final HashMap<String, String> tagengo;

    /**
     * Keyed by word id. A page whose id has no entry gets a null bean.
     */
    public final SimpleArrayMap<String, WordSearchBean> nazoriHeaderDataMap;

    public List<String> wordSearchBeanList;


    public NazoriHeaderAdapter(Context context, FragmentManager fm, ArrayList<String> wordSearchBeanList, NazoriStatusInfo info, HashMap<String, String> tagengo) {
        super(fm, info);
        this.context = context;
        this.nazoriHeaderDataMap = new SimpleArrayMap<>();
        this.wordSearchBeanList = wordSearchBeanList;
        this.tagengo = tagengo;
    }

    @Override
    public int getCount() {
        // The list must be set before the pager asks for a count; there is no null check.
        return wordSearchBeanList.size();
    }

    @Override
    public Fragment getItem(int i) {
        String nazoriWordId = wordSearchBeanList.get(i);
        WordSearchBean wordSearchBean = nazoriHeaderDataMap.get(nazoriWordId);

        // The two flags tell whether a page follows and whether one comes before. Example: with
        // three ids, page 0 gives true and false, and page 2 gives false and true.
        NazoriHeaderParam param = new NazoriHeaderParam(
                wordSearchBeanList.get(i),
                i,
                wordSearchBeanList.size(),
                info,
                (i < wordSearchBeanList.size() - 1),
                (i != 0),
                wordSearchBean);

        return NazoriHeaderFragment.newInstance(context, param, tagengo);
    }

    /**
     * Only replaces the reference: the pager shows the new ids after notifyDataSetChanged.
     */
    public void setNazoriWordIdList(ArrayList<String> wordSearchBeanList) {
        this.wordSearchBeanList = wordSearchBeanList;
    }

    @Subscribe
    public void nazoriHeaderData(NazoriHeaderData headerData) {
        // The bean is stored only while the map is empty. Otherwise the event is dropped.
        if (nazoriHeaderDataMap.size() == 0) {
            nazoriHeaderDataMap.put(headerData.nazoriWordId, headerData.bean);
        }
    }

    /**
     * The constructor keeps the caller's list object, so clear() here also empties that list for
     * whoever passed it in.
     */
    @Override
    public void onDestroy() {
        if (wordSearchBeanList != null) {
            wordSearchBeanList.clear();
        }
        BusHolder.mBus.unregister(this);
    }
}

/*
 * Shows a flat list of word ids, each row bound through a SearchViewHolder that is kept in the
 * row's tag for reuse. The count and the rows come from the list given to setList, not from the
 * ArrayAdapter's own storage.
 */
package com.garrebex.vlj_v_b1.nazori.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garrebex.vlj_v_b1.nazori.view.viewHolder.SearchViewHolder;

import java.util.ArrayList;

/**
 * ナゾリ用Listを継承しているAdapter
 */
public class NazoriSearchListAdapter extends ArrayAdapter<String> {

    public final Activity activity;
    public ArrayList<String> wordSearchBeanList;
    public final int searchType;
    public final int searchCategory;

    public NazoriSearchListAdapter(Activity activity,int category,  int type) {
        // Resource 0 is never inflated, because getView builds the rows through the holder.
        super(activity, 0);
        this.activity = activity;
        this.searchCategory = category;
        this.searchType = type;
    }

    @Override
    public int getCount() {
        // Stays 0 until setList is called.
        return wordSearchBeanList == null ? 0 : wordSearchBeanList.size();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        SearchViewHolder holder;
        View row = v;
        if (row == null) {
            holder = new SearchViewHolder(activity);
        } else {
            // A recycled row already carries its holder from an earlier bind, so it is reused
            // without inflating.
            holder = (SearchViewHolder) v.getTag();
        }
        holder.setNazoriSearchCategory(searchCategory);
        String wordId = wordSearchBeanList.get(position);
        // -1L is passed for the lesson, as these rows belong to no lesson.
        holder.setData(wordId, position, null, searchType, -1L);

        row = holder.getView();
        row.setTag(holder);
        return row;
    }

    public ArrayList<String> getList() {
        return wordSearchBeanList;
    }

    public void setList(ArrayList<String> wordSearchBeanList) {
        this.wordSearchBeanList = wordSearchBeanList;
        // Stores the caller's list itself, not a copy, and refreshes the rows right away.
        this.notifyDataSetChanged();
    }
}

/*
 * Shows lessons as groups and each lesson's word ids as children in an expandable list. Child
 * lists are stored per lesson id, which is parsed from each parent map. Callers fill them through
 * putData or putAllData. Binding a group starts a background status query that shows or hides the
 * row's status icon. Each child row is bound through a SearchViewHolder, which also carries the
 * subscription of that row's own lookup.
 */
package com.garrebex.vlj_v_b1.nazori.view.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.presenter.NazoriSearchControlPresenter;
import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriLessonHeaderStatusSubscribe;
import com.garrebex.vlj_v_b1.nazori.view.viewHolder.SearchViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * ナゾリ問題一覧自作のExpandableListViewのAdapter
 */
public class NazoriLessonAdapter extends SimpleExpandableListAdapter {

    public final Activity activity;

    /** レッスンリスト */
    public List<Map<String, String>> parentList;
    /**
     * Keyed by the numeric lesson id, not by group position. A lesson with no entry reports zero
     * children.
     */
    public SparseArray<List<Map<String, String>>> childDataSparseArray;
    public final NazoriSearchControlPresenter presenter;

    public final int searchType;
    public final int searchCategory;

    public NazoriLessonAdapter(Activity activity, List<Map<String, String>> parentList, int category, int type, NazoriSearchControlPresenter presenter) {
        // The base class gets empty from/to arrays and an empty child list, so it binds no data
        // itself. Every count and every view comes from the overrides below.
        super(activity, parentList,
                R.layout.nazori_lesson_expandable_row_parent, new String[]{},
                new int[]{}, new ArrayList<List<Map<String, String>>>(),
                R.layout.search_row, new String[]{}, new int[]{});


        this.activity = activity;
        this.parentList = parentList;
        this.searchCategory = category;
        this.searchType = type;
        this.presenter = presenter;
        this.childDataSparseArray = new SparseArray<>();
    }

    /**
     * Empties the map in place, or creates it if putAllData left it null.
     */
    public void clearData() {
        if (childDataSparseArray != null) {
            childDataSparseArray.clear();
        } else {
            childDataSparseArray = new SparseArray<>();
        }
    }

    /**
     * Replaces the whole map with the caller's object instead of copying its entries.
     */
    public void putAllData(SparseArray<List<Map<String, String>>> data) {
        this.childDataSparseArray = data;
    }

    /**
     * Replaces any list already stored for that lesson id.
     */
    public void putData(int lessonId, List<Map<String, String>> data) {
        this.childDataSparseArray.put(lessonId, data);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        SearchViewHolder vh = null;
        if (view == null) {
            vh = new SearchViewHolder(activity);
        } else {
            // A recycled row is wrapped rather than re-inflated; the lookup of its last bind stops,
            // so its result cannot land on this row.
            Object last = view.getTag(R.id.rowTxt);
            if (last instanceof SearchViewHolder && ((SearchViewHolder) last).subscribe != null) {
                ((SearchViewHolder) last).subscribe.unsubscribe();
            }
            // A recycled row gets a new holder wrapped around the existing view, so no layout is
            // inflated again.
            vh = new SearchViewHolder(activity, view);
        }
        // The holder is tagged on its own row, so the next bind that recycles this view can stop
        // its lookup.
        vh.getView().setTag(R.id.rowTxt, vh);
        vh.setNazoriSearchCategory(searchCategory);
        // Example: a parent map whose lesson id value is "12" reads the child list stored under
        // key 12.
        int lessonId = Integer.valueOf(parentList.get(groupPosition).get(activity.getString(R.string.param_lesson_id)));
        List<Map<String, String>> data = childDataSparseArray.get(lessonId);
        // An empty list leaves the row unbound. Each bound row passes position 0 and its lesson id
        // to setData.
        if (data.size() != 0) {
            String wordId = data.get(childPosition).get(activity.getString(R.string.param_nazori_word_id));
            vh.setData(wordId, 0, null, searchType, lessonId);
        }
        return vh.getView();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when no list has been stored for the lesson, so an unloaded group expands to
        // nothing.
        int lessonId = Integer.valueOf(parentList.get(groupPosition).get(activity.getString(R.string.param_lesson_id)));
        if (childDataSparseArray.get(lessonId, null) == null) {
            return 0;
        } else {
            return childDataSparseArray.get(lessonId).size();
        }
    }

    /**
     * Returns null when the lesson has no stored list.
     */
    public List<Map<String, String>> getData(int groupPosition) {
        int lessonId = Integer.valueOf(parentList.get(groupPosition).get(activity.getString(R.string.param_lesson_id)));
        return childDataSparseArray.get(lessonId);
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {
        // A new layout is inflated only when no view is offered for reuse.
        if (view == null) {
            view = View.inflate(activity, R.layout.nazori_lesson_expandable_row_parent, null);
        }

        ImageView indicatorImageView = (ImageView) view.findViewById(R.id.indicatorImageView);
        // b is the expanded state: btn_added when open, btn_add when closed.
        indicatorImageView.setImageResource(b ? R.drawable.btn_added : R.drawable.btn_add);

        Map<String, String> lessonMap = parentList.get(i);
        String lessonId = lessonMap.get(activity.getString(R.string.param_lesson_id));
        String lessonName = lessonMap.get(activity.getString(R.string.param_lesson_name));

        TextView textView = (TextView) view.findViewById(R.id.parent_title);
        textView.setText(lessonName);

        final View finalView = view;
        // A new token for each bind marks the view's current owner. A reused view gets a new
        // token, so older queries fail the check in onNext.
        final Object bindToken = new Object();
        finalView.setTag(R.id.statusImageView, bindToken);
        // Every bind of a group view starts a background query. Its result toggles the status icon
        // on the view captured here, if that view has not been bound again since.
        NazoriLessonHeaderStatusSubscribe.request(activity, lessonId, searchCategory, searchType)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Drops the result when the view was bound again before the query
                        // finished, so the icon never shows another lesson's status.
                        if (finalView.getTag(R.id.statusImageView) != bindToken) {
                            return;
                        }
                        finalView.findViewById(R.id.statusImageView).setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    }
                });

        // The view passed here is never null, so the base class reuses it. With empty from/to
        // arrays it binds nothing, and the row keeps the values set above.
        return super.getGroupView(i, b, view, viewGroup);
    }
}

/*
 * Declares what a search screen's view must offer the code driving it: its status info, queries
 * about which list is shown, practice setup, and delivery of word results, lesson data grouped by
 * int key in a SparseArray, and a single lesson selection.
 */
package com.garrebex.vlj_v_b1.nazori.view.mvp;

import android.util.SparseArray;

import com.garrebex.vlj_v_b1.mvp.MvpView;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface NazoriSearchActivityMvpView extends MvpView {
    NazoriStatusInfo getNazoriStatusInfo();

    void clearLesson();

    boolean isSearchRecyclerView();

    boolean isLessonExpandableListView();

    void initJiPractice();

    void initSoundPractice();

    void result(ArrayList<String> wordItem);

    void resultLessonData(SparseArray<List<Map<String, String>>> lessonItems);

    void resultLesson(List<Map<String, String>> group, int groupId, int childId, boolean mResult);

    void setLessonButtonLabel(String lesson);

    void showYomi();

    void showLesson();
}

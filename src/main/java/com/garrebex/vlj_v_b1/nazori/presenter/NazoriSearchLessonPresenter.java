/*
 * Drives the lesson search screen in two stages: the base search fetches a lesson's header list
 * and word list, then getLessonBody loads the body rows on a new thread and hands them to the view
 * on the main thread. The static processId tags each body load, and NazoriLessonBodyLoadSubscribe
 * checks it through isProcess, so a load replaced by a newer one emits nothing. setSearchInfo and
 * attachView must run before init or searchLesson, since both cast and use searchBean.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import android.support.v4.util.SimpleArrayMap;

import android.util.Log;
import android.util.SparseArray;

import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriLessonBodyLoadSubscribe;
import com.garrebex.vlj_v_b1.nazori.view.mvp.NazoriSearchActivityMvpView;
import com.garrebex.vlj_v_b1.presenter.Presenter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NazoriSearchLessonPresenter extends NazoriSearchPresenter implements Presenter<NazoriSearchActivityMvpView> {

    public static final String LESSON_HEADER = "lesson_header";
    public static final String LESSON_BODY = "lesson_body";
    /**
     * Static, so every instance shares it; each getLessonBody call overwrites it with the current
     * time in milliseconds.
     */
    public static long processId; // 最新のIDを保持
    public Subscription subscription;

    public List<Map<String, String>> headerList;
    public List<List<Map<String, String>>> bodyList;

    /*
     * 直前に検索したレッスンID
     */
    public long prevLessonId;

    @Override
    public void init() {
        // Remembers the lesson before resetting it to -1, so the next result compares against it;
        // no search starts here.
        prevLessonId = ((WordSearchProcess.SearchLesson)searchBean).lesson;
        ((WordSearchProcess.SearchLesson)searchBean).lesson = -1;
        ((WordSearchProcess.SearchLesson)searchBean).searchStatus = 10;
    }

    public void setSearchInfo(int searchType, int searchCategory) {
        searchBean = new WordSearchProcess.SearchLesson(searchType, searchCategory);
    }

    public void searchLesson(long lesson) {
        // レッスン番号を変更
        prevLessonId = ((WordSearchProcess.SearchLesson)searchBean).lesson;
        ((WordSearchProcess.SearchLesson)searchBean).lesson = lesson;
        search();
    }

    /**
     * 検索した結果が渡される
     *
     * @param result レッスンデータ
     */
    @Override
    public void searchResult(Object result) {
        if (result != null) {
            SimpleArrayMap data = (SimpleArrayMap)result;
            headerList = (List<Map<String, String>>)data.get("header");
            List<String> lessonParentList = (List<String>)data.get("list");

            Log.v("speedTest", "body load start.");
            // bodyデータを取得する
            getLessonBody(lessonParentList);
            // The flag is true only when the lesson did not change: after searchLesson(5) from
            // lesson 3 it is false and prevLessonId becomes 5, and a later changeStatus that
            // replays the stored result then passes true.
            mvpView.resultLesson(headerList, searchBean.searchCategory, searchBean.searchType, prevLessonId == ((WordSearchProcess.SearchLesson)searchBean).lesson);
            prevLessonId = ((WordSearchProcess.SearchLesson)searchBean).lesson;
        } else {
            // Reached when the lesson query gave no data, or when changeStatus replays before any
            // result was stored.
            mvpView.clearLesson();
        }
    }


    private void getLessonBody(List<String> lessonParentList) {
        // Cancelling the older body load keeps its rows from reaching the view after the new
        // header.
        if (subscription != null && !subscription.isUnsubscribed()) {
            // 途中で呼ばれてたら処理停止
            subscription.unsubscribe();
        }
        processId = Calendar.getInstance().getTimeInMillis();

        Observable<SparseArray<List<Map<String, String>>>> bodyObservable = NazoriLessonBodyLoadSubscribe.request(mvpView.getViewContext(), searchBean, lessonParentList, processId);
                subscription = bodyObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<SparseArray<List<Map<String, String>>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the view gets no call.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SparseArray<List<Map<String, String>>> webLesson) {
                        mvpView.resultLessonData(webLesson);
                        Log.v("speedTest", "body load end.");
                    }
                });

    }

    public static long getProcessId() {
        return processId;
    }

    public static boolean isProcess(long pID) {
        return pID == processId;
    }

}

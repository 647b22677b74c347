/*
 * Runs one search at a time off the main thread: wordSearch cancels any running subscription, tags
 * the new request with the current time as processId, runs NazoriSearchSubscribe on a new thread
 * and hands the "data" entry of its result to the listener on the main thread. processId is static
 * and is set to -1 once a result arrives. The nested SearchBase types carry the query parameters
 * that presenters fill in and the subscribe classes read.
 */
package com.garrebex.vlj_v_b1.nazori.presenter;

import android.support.v4.util.SimpleArrayMap;

import android.content.Context;
import android.util.Log;

import com.garrebex.vlj_v_b1.nazori.subscribe.NazoriSearchSubscribe;

import java.util.Calendar;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WordSearchProcess {
    public static final long DEBOUNCE_WAIT = 500;
    /**
     * Static and shared by every instance; a separate field from
     * NazoriSearchLessonPresenter.processId.
     */
    public static long processId; // 最新のIDを保持
    public final Context context;
    public Subscription subscription;



    /**
     * 検索を実行し、結果をlistenerに渡す
     */
    public void wordSearch(SearchBase searchBean, WordSearchResultListener listener){
        if (subscription != null && !subscription.isUnsubscribed()) {
            // 途中で呼ばれてたら処理停止
            subscription.unsubscribe();
        }

        processId = Calendar.getInstance().getTimeInMillis();

        Observable<Object> wordSearchObservable = NazoriSearchSubscribe.request(context, searchBean, processId);
        // The query runs on a new thread and onNext runs on the main thread, so listener callbacks
        // happen there.
        subscription = wordSearchObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the listener is not called.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object searchResult) {
                        SimpleArrayMap data = (SimpleArrayMap)searchResult;
                        // NazoriSearchSubscribe stores pId under "id" as a Long, so this cast
                        // holds.
                        Log.v("subscription", " onNext : " + ((Long)data.get("id")).longValue());
                        listener.result(data.get("data"));
                        // After delivery isProcess is false for every issued id, since a time in
                        // milliseconds is never -1.
                        processId = -1;
                    }
                });

    }

    public WordSearchProcess(Context context) {
        this.context = context;
    }

    public static long getProcessId() {
        return processId;
    }

    public static boolean isProcess(long pID) {
        return pID == processId;
    }

    /*
     * 検索処理結果
     */
    public interface WordSearchResultListener {
        public void result(Object result);
    }

    public static class SearchBase {
        public int searchType;
        /**
         * The constructor always overwrites this default.
         */
        public int searchCategory = 1;
        public int searchStatus = 10;

        public SearchBase(int searchType, int searchCategory) {
            this.searchType = searchType;
            this.searchCategory = searchCategory;
        }
    }

    public static class SearchYomi extends SearchBase {
        public String searchWord = "%!!!%";
        public boolean isEscape = false;    // 特殊文字エスケープ用

        public SearchYomi(int searchType, int searchCategory) {
            super(searchType, searchCategory);
        }
    }

    public static class SearchLesson extends SearchBase {
        public long lesson;

        public SearchLesson(int searchType, int searchCategory) {
            super(searchType, searchCategory);
        }
    }

    /**
     * After close, wordSearch still works because it checks for a null subscription.
     */
    public void close() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            // 途中で呼ばれてたら処理停止
            subscription.unsubscribe();
        }
        subscription = null;
    }

}

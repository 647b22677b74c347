/*
 * Runs the model query for whichever search a SearchBase describes and wraps the result with its
 * pId in a SimpleArrayMap under "id" and "data", the shape WordSearchProcess unpacks. A SearchYomi
 * emits only a non-null result, while a SearchLesson always emits, even with null data, which
 * makes the lesson presenter clear its view. Any other SearchBase only completes.
 */
package com.garrebex.vlj_v_b1.nazori.subscribe;

import android.support.v4.util.SimpleArrayMap;

import android.content.Context;

import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.presenter.WordSearchProcess;

import rx.Observable;
import rx.Subscriber;

public class NazoriSearchSubscribe {

    public static Observable<Object> request(final Context context, final WordSearchProcess.SearchBase searchBean, final long pId) {
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (searchBean instanceof WordSearchProcess.SearchYomi) {
                    Object o = NazoriModels.getNazoriWordId(context, ((WordSearchProcess.SearchYomi)searchBean).searchWord, searchBean, pId);

                    // Without an item the listener is not called and WordSearchProcess keeps its
                    // processId.
                    if (o != null) {
                        SimpleArrayMap data = new SimpleArrayMap();

                        data.put("id", pId);
                        data.put("data", o);
                        subscriber.onNext(data);
                    }
                } else if (searchBean instanceof WordSearchProcess.SearchLesson) {
                    Object o = NazoriModels.getLesson(context, ((WordSearchProcess.SearchLesson)searchBean).lesson, searchBean, pId);

                    SimpleArrayMap data = new SimpleArrayMap();
                    data.put("id", pId);
                    data.put("data", o);
                    subscriber.onNext(data);
                }
                subscriber.onCompleted();
            }
        });
        return observable;
    }
}

/*
 * Fetches one word's data by nazoriId when subscribed and tags it with the caller's list position,
 * so a subscriber can match the reply to its row. The five-argument form passes a lessonId of -1.
 */
package com.garrebex.vlj_v_b1.nazori.subscribe;

import android.content.Context;

import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.WordSearchBean;

import rx.Observable;
import rx.Subscriber;

public class NazoriWordDataSubscribe {

    public static Observable<WordSearchBean> request(final Context context, final String nazoriId, final int position, final int searchType, final int searchCategory) {
        return request(context, nazoriId, position, searchType, searchCategory, -1);
    }

    /**
     * nazoriIdから単語データを取得する
     */
    public static Observable<WordSearchBean> request(final Context context, final String nazoriId, final int position, final int searchType, final int searchCategory, final long lessonId) {
        final Observable<WordSearchBean> observable = Observable.create(new Observable.OnSubscribe<WordSearchBean>() {
            @Override
            public void call(Subscriber<? super WordSearchBean> subscriber) {

                WordSearchBean data = NazoriModels.getNazoriData(context, nazoriId, searchType, searchCategory, lessonId);
                // The position is copied onto the result before emitting; one item is emitted,
                // then completion.
                data.position = position;
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        });

        return observable;
    }

}

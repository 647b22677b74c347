/*
 * Reads the genre ids for the lesson headers with one raw SQL query on the ActiveAndroid database
 * and emits them as strings in cursor order, followed by completion; no rows give an empty list.
 */
package com.garrebex.vlj_v_b1.nazori.subscribe;

import android.content.Context;
import android.database.Cursor;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

public class NazoriGroupLessonHeaderStatusSubscribe {

    public static Observable<ArrayList<String>> request(final Context context, final boolean nazoriSearch, final int searchType) {
        Observable<ArrayList<String>> observable = Observable.create(new Observable.OnSubscribe<ArrayList<String>>() {
            @Override
            public void call(Subscriber<? super ArrayList<String>> subscriber) {
                // The query text is a format resource: nazoriSearch picks arguments 4 and 1
                // instead of 2 and 2, and searchType 1001 picks the hirakata word fragment instead
                // of the kanji one.
                String sql = context.getString(R.string.lesson_nazori,
                        nazoriSearch ? 4 : 2,
                        30,
                        nazoriSearch ? 1 : 2,
                        context.getString((searchType == 1001) ? R.string.lesson_nazori_word_hirakata : R.string.lesson_nazori_word_kanji));

                ArrayList<String> idList = new ArrayList<>();

                Cursor cursor = Cache.openDatabase().rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int genreId = cursor.getInt(cursor.getColumnIndex("genre_id"));
                    idList.add("" + genreId);
                }
                cursor.close();

                subscriber.onNext(idList);
                subscriber.onCompleted();
            }
        });
        return observable;
    }
}

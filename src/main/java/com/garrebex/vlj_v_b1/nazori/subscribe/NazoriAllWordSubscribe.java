/*
 * Turns a list of word ids into a NazoriWordData of matching id and word lists, looking the words
 * up through NazoriModels.getWord when the observable is subscribed. Only fromActivity values 11,
 * 12, 21, 31 and 32 trigger a lookup; any other value emits two empty lists. Exactly one item is
 * emitted, then completion.
 */
package com.garrebex.vlj_v_b1.nazori.subscribe;

import android.support.v4.util.SimpleArrayMap;

import android.content.Context;
import android.text.TextUtils;

import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.NazoriWordData;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.Subscriber;

public class NazoriAllWordSubscribe {
    /**
     * 単語IDリストから文字を取得
     */
    public static Observable<NazoriWordData> request(final Context context, final ArrayList<String> wordIdList, final int lessonWordType, final int fromActivity, final boolean isLong) {

        return Observable.create(new Observable.OnSubscribe<NazoriWordData>() {
            @Override
            public void call(Subscriber<? super NazoriWordData> subscriber) {
                ArrayList<String> wordList = new ArrayList<>();
                ArrayList<String> wordIdArrayList = new ArrayList<>();

                if (fromActivity == 11 ||
                        fromActivity == 12 ||
                        fromActivity == 21 ||
                        fromActivity == 31 ||
                        fromActivity == 32) {
                    SimpleArrayMap<String, String> nazoriWordList = NazoriModels.getWord(context, fromActivity, wordIdList, isLong);

                    // Walks the input ids in order and keeps an id only when its word is
                    // non-empty, so both lists stay parallel; e.g. ids a, b, c with b mapped to an
                    // empty string give ids a, c and their two words.
                    Iterator it = wordIdList.iterator();
                    while (it.hasNext()) {
                        String wordId = (String) it.next();
                        String word = nazoriWordList.get(wordId);
                        if (!TextUtils.isEmpty(word)) {
                            wordList.add(word);
                            wordIdArrayList.add(wordId);
                        }
                    }
                }

                subscriber.onNext(new NazoriWordData(wordIdArrayList, wordList));
                subscriber.onCompleted();
            }
        });
    }
}

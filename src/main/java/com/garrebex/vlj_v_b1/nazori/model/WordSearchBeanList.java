/*
 * Wraps a list of WordSearchBean so the whole list can be passed as one Parcelable. The list is
 * written with writeTypedList and rebuilt element by element through WordSearchBean.CREATOR.
 */
package com.garrebex.vlj_v_b1.nazori.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WordSearchBeanList implements Parcelable {

    public ArrayList<WordSearchBean> wordSearchBeanList;

    public WordSearchBeanList(Parcel in) {
        // createTypedArrayList builds a new ArrayList, or returns null if a null list was written.
        wordSearchBeanList = in.createTypedArrayList(WordSearchBean.CREATOR);
    }

    public WordSearchBeanList(ArrayList<WordSearchBean> dataList) {
        this.wordSearchBeanList = dataList;
    }

    /**
     * Empties the list in place before dropping the reference, so any other holder of the same
     * ArrayList, such as the caller that passed it to the list constructor, also sees it emptied;
     * a later writeToParcel writes a null list.
     */
    public void clear() {
        if (wordSearchBeanList != null) {
            wordSearchBeanList.clear();
        }
        wordSearchBeanList = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(wordSearchBeanList);
    }

    public static final Creator<WordSearchBeanList> CREATOR = new Creator<WordSearchBeanList>() {
        @Override
        public WordSearchBeanList createFromParcel(Parcel in) {
            return new WordSearchBeanList(in);
        }

        @Override
        public WordSearchBeanList[] newArray(int size) {
            return new WordSearchBeanList[size];
        }
    };
}

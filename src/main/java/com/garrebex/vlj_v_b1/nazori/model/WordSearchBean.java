/*
 * A mutable record of one word entry (ids, text, rank, cleared and playing flags, sound name,
 * class, lesson and list position) that can be passed between Android components as a Parcel or
 * through Java serialization. writeToParcel writes the twelve fields in a fixed order. The private
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.garrebex.vlj_v_b1.nazori.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WordSearchBean implements Parcelable, Serializable {

    public long id;
    public long groupId;
    public long wordId;
    public String word;
    public String wordIds;
    public int rank;
    public boolean isCleared;
    public String soundName = "";
    public boolean isPlaying;
    public String classId;
    public int lessonId;
    public int position;

    public WordSearchBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read onto the wrong data.
     */
    private WordSearchBean(Parcel in) {
        id = in.readLong();
        groupId = in.readLong();
        wordId = in.readLong();
        word = in.readString();
        wordIds = in.readString();
        rank = in.readInt();
        // Booleans travel as ints, so 1 reads back as true and any other value, such as 0, reads
        // back as false.
        isCleared = in.readInt() == 1;
        soundName = in.readString();
        isPlaying = in.readInt() == 1;
        classId = in.readString();
        lessonId = in.readInt();
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(groupId);
        dest.writeLong(wordId);
        dest.writeString(word);
        dest.writeString(wordIds);
        dest.writeInt(rank);
        dest.writeInt(isCleared ? 1 : 0);
        dest.writeString(soundName);
        dest.writeInt(isPlaying ? 1 : 0);
        dest.writeString(classId);
        dest.writeInt(lessonId);
        dest.writeInt(position);
    }

    public static final Creator<WordSearchBean> CREATOR = new Creator<WordSearchBean>() {
        @Override
        public WordSearchBean createFromParcel(Parcel in) {
            return new WordSearchBean(in);
        }

        @Override
        public WordSearchBean[] newArray(int size) {
            return new WordSearchBean[size];
        }
    };
}

/*
 * Holds the server's reply to a login request: status fields, a session id with its valid and
 * grace periods, the level, word, my-word and training lists, information entries and two DiffUrl
 * lists. Every field is public and also has a getter and setter, so a parser or caller can fill it
 * either directly or through the accessors.
 */
package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * サーバーのログイン結果格納
 */
public class AuthResultBean implements Serializable {
    /**
     * st starts at -1 and cd at 0, so a reply that never sets them keeps these values.
     */
    public int st = -1;
    public int cd = 0;
    public String msg = "";
    public String session_id = "";
    /**
     * Both periods are longs that default to 0 when the reply leaves them unset.
     */
    public long valid_period = 0;
    public long grace_period = 0;
    /**
     * level_list, info_list, diffurl_list and downloadList start as null, while word_list,
     * my_word_list and training_list start as empty lists; readers of the first group must check
     * for null.
     */
    public ArrayList<LevelResponse> level_list;
    public ArrayList<WordList> word_list = new ArrayList<>();
    public ArrayList<MyWordList> my_word_list = new ArrayList<>();
    public ArrayList<TrainingList> training_list = new ArrayList<>();
    public ArrayList<Information> info_list;
    public ArrayList<DiffUrl> diffurl_list;
    public ArrayList<DiffUrl> downloadList;
    /**
     * statusCode is a String kept apart from the int fields st and cd, and defaults to an empty
     * string rather than null.
     */
    public String statusCode = "";

    public int getCd() {
        return cd;
    }

    public ArrayList<DiffUrl> getDiffurl_list() {
        return diffurl_list;
    }

    public ArrayList<DiffUrl> getDownloadList() {
        return downloadList;
    }

    public long getGrace_period() {
        return grace_period;
    }

    public ArrayList<Information> getInfo_list() {
        return info_list;
    }

    public ArrayList<LevelResponse> getLevel_list() {
        return level_list;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<MyWordList> getMy_word_list() {
        return my_word_list;
    }

    public String getSession_id() {
        return session_id;
    }

    public int getSt() {
        return st;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public ArrayList<TrainingList> getTraining_list() {
        return training_list;
    }

    public long getValid_period() {
        return valid_period;
    }

    public ArrayList<WordList> getWord_list() {
        return word_list;
    }

    public void setCd(int cd) {
        this.cd = cd;
    }

    /**
     * Setters store the passed list reference rather than a copy, so later changes to that list
     * show through this object.
     */
    public void setDiffurl_list(ArrayList<DiffUrl> diffurl_list) {
        this.diffurl_list = diffurl_list;
    }

    public void setDownloadList(ArrayList<DiffUrl> downloadList) {
        this.downloadList = downloadList;
    }

    public void setGrace_period(long grace_period) {
        this.grace_period = grace_period;
    }

    public void setInfo_list(ArrayList<Information> info_list) {
        this.info_list = info_list;
    }

    public void setLevel_list(ArrayList<LevelResponse> level_list) {
        this.level_list = level_list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMy_word_list(ArrayList<MyWordList> my_word_list) {
        this.my_word_list = my_word_list;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setTraining_list(ArrayList<TrainingList> training_list) {
        this.training_list = training_list;
    }

    public void setValid_period(long valid_period) {
        this.valid_period = valid_period;
    }

    public void setWord_list(ArrayList<WordList> word_list) {
        this.word_list = word_list;
    }

}

/*
 * Builds the body of a login request to the server: device instance id, a version string, a type
 * code, uid, pwd and session id, plus the level, word, my-word and training lists to send. The
 * constructor starts all four lists empty, so callers can add to them without a null check unless
 * a setter has replaced one with null. OS type, OS version and model are static constants read
 * from Build when the class loads and are exposed through getOs, getOs_version and getModel.
 */
package com.garrebex.vlj_common.connection.bean;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * ModelName：ServerLoginBean
 * Description：サーバーリクエストのログインボディ格納
 */
public class ServerLoginBean {
    /**端末ID*/
    public String instance_id;
    /**アプリバージョン*/
    public String version;
    /**OSタイプ*/
    public final static int OS_TYPE = 0;
    /**
     * Being static, these values are shared by all instances rather than stored per object; the
     * instance getters return them unchanged.
     */
    public final static String OS_VERSION = "Android " + Build.VERSION.RELEASE;
    public final static String MODEL_NAME = Build.MODEL;
    /**
     * type defaults to 0, and uid, pwd and session_id default to empty strings rather than null.
     */
    public int type = 0;
    /**UID*/
    public String uid = "";
    /**PWD*/
    public String pwd = "";
    /**セッションID*/
    public String session_id = "";
    /**
     * level_list uses LevelRequest, which omits the level name that LevelResponse carries in the
     * reply.
     */
    public List<LevelRequest> level_list;
    public List<WordList> word_list;
    public List<MyWordList> my_word_list;
    public List<TrainingList> training_list;

    public ServerLoginBean(){
        level_list = new ArrayList<>();
        word_list = new ArrayList<WordList>();
        my_word_list = new ArrayList<MyWordList>();
        training_list = new ArrayList<TrainingList>();
    }

    public String getInstance_id() {
        return instance_id;
    }

    public List<LevelRequest> getLevel_list() {
        return level_list;
    }

    public String getModel() {
        return MODEL_NAME;
    }

    public List<MyWordList> getMy_word_list() {
        return my_word_list;
    }

    public int getOs() {
        return OS_TYPE;
    }

    public String getOs_version() {
        return OS_VERSION;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSession_id() {
        return session_id;
    }

    public List<TrainingList> getTraining_list() {
        return training_list;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public List<WordList> getWord_list() {
        return word_list;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public void setLevel_list(List<LevelRequest> level_list) {
        this.level_list = level_list;
    }

    public void setMy_word_list(List<MyWordList> my_word_list) {
        this.my_word_list = my_word_list;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setTraining_list(List<TrainingList> training_list) {
        this.training_list = training_list;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWord_list(List<WordList> word_list) {
        this.word_list = word_list;
    }

}

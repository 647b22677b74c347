/*
 * Carries one level id with its content version inside a server request; ServerLoginBean holds a
 * list of these in level_list, and both fields have a getter and setter.
 */
package com.garrebex.vlj_common.connection.bean;

/**
 * サーバーリクエストのレベルの格納
 */
public class LevelRequest {
    /**レベルID*/
    public String level_id;
    /**コンテンツバージョン*/
    public int content_version;

    public String getLevel_id() {
        return level_id;
    }

    public int getContent_version() {
        return content_version;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public void setContent_version(int content_version) {
        this.content_version = content_version;
    }
}

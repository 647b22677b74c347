/*
 * Holds one level from a server response: level id, name and content version. It differs from
 * LevelRequest only by the added level_name, and AuthResultBean holds a list of these in
 * level_list.
 */
package com.garrebex.vlj_common.connection.bean;

/**
 * サーバーレスポンスのレベルの格納
 */
public class LevelResponse {
    /**レベルID*/
    public String level_id;
    /**レベル名*/
    public String level_name;
    /**コンテンツバージョン*/
    public int content_version;

    public int getContent_version() {
        return content_version;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setContent_version(int content_version) {
        this.content_version = content_version;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

}

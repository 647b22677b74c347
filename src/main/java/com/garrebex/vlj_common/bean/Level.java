/*
 * Holds one level as a plain record: numeric id, level id, level name and content version, with
 * public fields and accessors for every field except id, which is reachable only as a public
 * field.
 */
package com.garrebex.vlj_common.bean;

/**
 * ModelName：Level
 * Description：レベルModel
 */
public class Level {
    /**id*/
    public long id;
    /**レベルID*/
    public String level_id;
    /**レベル名称*/
    public String level_name;
    /**コンテンツバージョン*/
    public int content_version;

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public void setContent_version(int content_version) {
        this.content_version = content_version;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getLevel_name() {
        return level_name;
    }

    public int getContent_version() {
        return content_version;
    }
}

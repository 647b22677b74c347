/*
 * Holds a level record: a numeric id plus the level id, level name and content version, with
 * getters and setters for all but id. It is marked deprecated and has the same fields and
 * accessors as Level.
 */
package com.garrebex.vlj_common.bean;

/**
 * ModelName：Classes
 * Description：レベルModel
 */
@Deprecated
public class Classes {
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

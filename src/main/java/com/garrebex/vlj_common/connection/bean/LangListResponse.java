/*
 * Holds one language entry from a language response: id, display order, name and version, as
 * public fields with getters and setters.
 */
package com.garrebex.vlj_common.connection.bean;

public class LangListResponse {
    /**言語ID*/
    public String lang_id;
    /**表示順*/
    public int sort;
    /**言語名*/
    public String lang_name;
    /**バージョン*/
    public int version;

    public String getLang_id() {
        return lang_id;
    }

    public String getLang_name() {
        return lang_name;
    }

    /**
     * sort only stores the display order value; nothing in this class orders entries by it.
     */
    public int getSort() {
        return sort;
    }

    public int getVersion() {
        return version;
    }

    public void setLang_id(String lang_id) {
        this.lang_id = lang_id;
    }

    public void setLang_name(String lang_name) {
        this.lang_name = lang_name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

package com.garrebex.vlj_common.bean;

/**
 * One row of the lang table, as LangConfCache.loadLangs fills it.
 */
public class LangConfBean {
    /**言語ID*/
    public String langName;
    /**言語名*/
    public String dispName;
    /**バージョン*/
    public int version;
    /**表示順*/
    public int sortOrder;
    public String resourceIdentifier;
    /**Nothing sets it; every language is shown.*/
    public boolean hidden;

    public String getLanguage() {
        return langName;
    }

    public String getDisplayName() {
        return dispName;
    }

    public int getOrder() {
        return sortOrder;
    }

    public boolean isHidden() {
        return hidden;
    }
}

/*
 * Holds one language entry for a language request: its language id and version number, exposed as
 * public fields and accessors.
 */
package com.garrebex.vlj_common.connection.bean;

public class LangListRequest {
    /**言語ID*/
    public String lang_id;
    /**バージョン*/
    public int version;

    public String getLang_id() {
        return lang_id;
    }

    public int getVersion() {
        return version;
    }

    public void setLang_id(String lang_id) {
        this.lang_id = lang_id;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

/*
 * Holds a language response: a list of language entries and a list of LangUrlList entries, both
 * null until set.
 */
package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;
import java.util.List;

public class LangResponse implements Serializable{
    public List<LangListResponse> lang_list;
    public List<LangUrlList> lang_url_list;

    public List<LangListResponse> getLang_list() {
        return lang_list;
    }

    public List<LangUrlList> getLang_url_list() {
        return lang_url_list;
    }

    public void setLang_list(List<LangListResponse> lang_list) {
        this.lang_list = lang_list;
    }

    /**
     * Setters keep the passed list reference rather than copying it.
     */
    public void setLang_url_list(List<LangUrlList> lang_url_list) {
        this.lang_url_list = lang_url_list;
    }
}

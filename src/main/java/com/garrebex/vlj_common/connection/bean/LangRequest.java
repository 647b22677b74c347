/*
 * Holds the parameters for a language request: the list of language entries, the os and type
 * codes, and the device's OS version and model. The last two are read from Build when the object
 * is created.
 */
package com.garrebex.vlj_common.connection.bean;

import android.os.Build;

import java.io.Serializable;
import java.util.List;

/**
 * 言語取込のリクエストパラメータ格納
 */
public class LangRequest implements Serializable {

    public List<LangListRequest> lang_list;
    /**
     * These final instance fields are fixed at construction and have no setters; being non-static,
     * they are also part of the serialized form.
     */
    public final String OS_VERSION = "Android " + Build.VERSION.RELEASE;
    public final String MODEL_NAME = Build.MODEL;
    public int os;
    public int type;

    public List<LangListRequest> getLang_list() {
        return lang_list;
    }

    public String getModel() {
        return MODEL_NAME;
    }

    public int getOs() {
        return os;
    }

    public String getOs_version() {
        return OS_VERSION;
    }

    public int getType() {
        return type;
    }

    public void setLang_list(List<LangListRequest> lang_list) {
        this.lang_list = lang_list;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setType(int type) {
        this.type = type;
    }
}

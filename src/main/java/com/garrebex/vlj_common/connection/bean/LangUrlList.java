/*
 * Carries one language pack entry: where to fetch it (url, filename), the hash and pass that go
 * with it, and the lang_id and version it installs. Each field has a plain getter and setter and
 * nothing checks or converts values, so a field that is never set stays null, or 0 for version.
 */
package com.garrebex.vlj_common.connection.bean;

/**
 * One entry of LangResponse.lang_url_list: a language pack (url, filename, hash, pass) and the
 * lang_id and version it brings.
 */
public class LangUrlList {
    public String url;
    public String filename;
    public String hash;
    public String pass;
    /**言語ID*/
    public String lang_id;
    /**バージョン*/
    public int version;

    public String getFilename() {
        return filename;
    }

    public String getHash() {
        return hash;
    }

    public String getLang_id() {
        return lang_id;
    }

    public String getPass() {
        return pass;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLang_id(String lang_id) {
        this.lang_id = lang_id;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * No range check: any int is kept as the version.
     */
    public void setVersion(int version) {
        this.version = version;
    }
}

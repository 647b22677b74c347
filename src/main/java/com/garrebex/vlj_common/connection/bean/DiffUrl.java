/*
 * Describes one downloadable file: its file name, url, pass, size and hash, plus a level id and
 * content version. Each value is a public field with a matching getter and setter.
 */
package com.garrebex.vlj_common.connection.bean;

public class DiffUrl {
    public String filename;
    public String url;
    public String pass;
    /**
     * filesize is a long, so sizes beyond the int range fit.
     */
    public long filesize;
    /**
     * hash is kept as text; nothing in this class computes or checks it.
     */
    public String hash;
    public String level_id;
    public int content_version;

    public int getContent_version() {
        return content_version;
    }

    public String getFilename() {
        return filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getHash() {
        return hash;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getPass() {
        return pass;
    }

    public String getUrl() {
        return url;
    }

    public void setContent_version(int content_version) {
        this.content_version = content_version;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

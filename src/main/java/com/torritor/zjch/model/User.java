package com.torritor.zjch.model;

/**
 * Holds one draw participant: a name, a time string and an avatar URL, as shown by
 * JiangRecordAdapter.
 */
public class User {
    private String name, time, url;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}

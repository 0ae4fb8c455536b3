package com.torritor.newproject.model;

/**
 * One banner picture: its url, and the ids/types of what a tap opens.
 */
public class Image {
    private int id;
    private String ids, types, thumbUrl, url;

    public void setId(int id) { this.id = id; }
    public String getIds() { return ids; }
    public void setIds(String ids) { this.ids = ids; }
    public String getTypes() { return types; }
    public void setTypes(String types) { this.types = types; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}

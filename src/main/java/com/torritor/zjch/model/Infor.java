/*
 * Holds one information article. Every field is a string, and InforAdapter uses all of them except
 * body.
 */
package com.torritor.zjch.model;

import java.io.Serializable;

public class Infor implements Serializable {
    /**
     * creationTime may be epoch milliseconds in digits, which are then formatted, or other text
     * shown as it is. source may be "" or "null", in which case author is shown instead.
     */
    private String title, digest, body, author, source, creationTime, images;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDigest() { return digest; }
    public void setDigest(String digest) { this.digest = digest; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getCreationTime() { return creationTime; }
    public void setCreationTime(String creationTime) { this.creationTime = creationTime; }
    public String getImages() { return images; }
    public void setImages(String images) { this.images = images; }
}

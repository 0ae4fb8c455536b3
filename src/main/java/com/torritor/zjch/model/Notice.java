/*
 * Holds one message or ticket-record entry: a name, a date, a URL and detail text.
 */
package com.torritor.zjch.model;

import java.io.Serializable;

public class Notice implements Serializable {
    private long id;
    /**
     * The date goes through NoticeAdapter.formatTime. detail is shown only by TicketRecordAdapter.
     */
    private String name, date, url, detail;

    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
}

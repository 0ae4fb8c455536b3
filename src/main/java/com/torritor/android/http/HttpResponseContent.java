/*
 * A plain holder whose four fields start as 0 or null. Each field has a getter and three have
 * setters; resultCode has no setter, so it keeps its default of 0 unless code in this class
 * assigns it.
 */
package com.torritor.android.http;

/**
 * 一次 HTTP 请求的结果：状态码、结果码、内容和异常信息。
 */
public class HttpResponseContent {
    private int statusCode;
    private int resultCode;
    private String content;
    /**
     * Kept apart from content, so a failed request can carry a message while content stays null.
     */
    private String exceptionMsg;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}

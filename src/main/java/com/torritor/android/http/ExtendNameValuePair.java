/*
 * Holds one name and one value, both set at construction; UrlUtils.encodeParameters reads them to
 * build a query string.
 */
package com.torritor.android.http;

public class ExtendNameValuePair {
    private String name;
    private String value;

    public ExtendNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Turns an array of name/value pairs into an application/x-www-form-urlencoded string, encoding
 * both names and values as UTF-8.
 */
package com.torritor.android.util;

import com.torritor.android.http.ExtendNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /** name=value&... ，UTF-8 URL 编码 */
    public static String encodeParameters(ExtendNameValuePair[] pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (ExtendNameValuePair pair : pairs) {
                // Puts '&' before every pair except the first, so an empty array gives an empty
                // string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder writes a space as '+' and '&' as %26, so name "a b" with value "x&y"
                // becomes a+b=x%26y.
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch is not expected to run; it only rethrows
            // the checked exception as an unchecked one.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}

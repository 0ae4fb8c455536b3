/*
 * Builds an Apache HttpClient for network tasks and routes it through the JVM's http.proxyHost
 * system property when that property is set.
 */
package com.torritor.newproject.network;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpsManager {

    /**
     * 每次新建一个客户端（请求任务用完就关闭连接管理器），默认支持 http 和 https；
     * 设置了 http.proxyHost 时经该代理发送。
     */
    public static DefaultHttpClient getHttpsClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            // The port defaults to 80 when only the host is set; a port that is not a number
            // throws NumberFormatException.
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            // DEFAULT_PROXY applies to every request this client sends.
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
        }
        return client;
    }
}

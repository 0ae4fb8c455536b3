// Stands for the Alipay helper (billing, not rebuilt): answers payCancel unless a test set it to answer paid.
package com.torritor.cube.alipay;

import android.app.Activity;

import com.torritor.newproject.network.HttpsManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AlipayUtils {

    public interface AlipayListener {
        void paySuccess();

        void payAudit();

        void payNetError();

        void payFail();

        void payCancel();
    }

    private static boolean answerPaid;
    private AlipayListener listener;

    /** Only tests call this: true makes pay() notify the shop's server and answer paySuccess. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public void setAlipayListener(AlipayListener listener) {
        this.listener = listener;
    }

    public String getOrderInfo(String orderCode, String title, String description, String price,
            String partner, String seller, String notifyUrl) {
        return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderCode
                + "\"&subject=\"" + title + "\"&body=\"" + description + "\"&total_fee=\"" + price
                + "\"&notify_url=\"" + notifyUrl + "\"";
    }

    public void pay(final Activity activity, final String orderInfo, String key) {
        if (!answerPaid) {
            activity.runOnUiThread(() -> listener.payCancel());
            return;
        }
        new Thread(() -> {
            HttpClient client = HttpsManager.getHttpsClient();
            try {
                List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("out_trade_no", field(orderInfo, "out_trade_no")));
                form.add(new BasicNameValuePair("trade_status", "TRADE_SUCCESS"));
                form.add(new BasicNameValuePair("total_fee", field(orderInfo, "total_fee")));
                HttpPost post = new HttpPost(field(orderInfo, "notify_url"));
                post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                client.execute(post);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            activity.runOnUiThread(() -> listener.paySuccess());
        }).start();
    }

    private static String field(String orderInfo, String name) {
        int start = orderInfo.indexOf(name + "=\"") + name.length() + 2;
        return orderInfo.substring(start, orderInfo.indexOf('"', start));
    }
}

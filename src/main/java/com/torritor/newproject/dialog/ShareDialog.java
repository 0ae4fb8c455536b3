/*
 * Shows a layout with a share button and a cancel button. The share button builds a plain-text
 * ACTION_SEND intent and opens the system chooser with the title as its heading. The picture
 * travels only as its URL inside the text, because the type is text/plain.
 */
package com.torritor.newproject.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torritor.zjch.R;

/**
 * Hands title, text and link to Android's share chooser (no share SDK is rebuilt).
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private final String picUrl, text, title, targetUrl;

    public ShareDialog(Context context, String picUrl, String text, String title, String targetUrl) {
        super(context, R.style.CustomDialog);
        this.picUrl = picUrl;
        this.text = text;
        this.title = title;
        this.targetUrl = targetUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            // Text "Sale" with link L gives "Sale L"; a null text or link appears as "null".
            String body = text + " " + targetUrl;
            // A null or empty picUrl adds nothing; any other value is appended after a space.
            if (picUrl != null && !picUrl.equals("")) body += " " + picUrl;
            send.putExtra(Intent.EXTRA_TEXT, body);
            // createChooser makes the system show its app picker each time instead of reusing a
            // remembered default app.
            getContext().startActivity(Intent.createChooser(send, title));
        }
        // Runs after either button, so cancel only closes the dialog.
        dismiss();
    }
}

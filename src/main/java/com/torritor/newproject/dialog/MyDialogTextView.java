/*
 * Shows a custom-styled dialog with a prompt text and up to two buttons whose labels and click
 * handlers are supplied through setters. The setters only store values; onCreate inflates the
 * layout and init() copies them into the views, so they must be called before the dialog is first
 * shown.
 */
package com.torritor.newproject.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.newproject.widget.DbtnLinster;
import com.torritor.zjch.R;

@SuppressLint("DefaultLocale")
public class MyDialogTextView extends Dialog {
	Context context;
	String titleText;
	String promptText;
	TextView title;
	TextView prompt;
	TextView bt_ok;
	TextView bt_cancle;
	DbtnLinster ok_linster, cancle_linster;
	String bt_ok_text, bt_cancle_text;

	public MyDialogTextView(Context context) {
		super(context,R.style.CustomDialog);
		this.context = context;
	}

	public void setText(String titleText, String promptText){
		this.titleText = titleText;
		this.promptText = promptText;
	}
	public void setBt_ok_text(String bt_ok_text) {
		this.bt_ok_text = bt_ok_text;
	}
	public void setBt_cancle_text(String bt_cancle_text) {
		this.bt_cancle_text = bt_cancle_text;
	}
	
	public void setOk_linster(DbtnLinster ok_linster) {
		this.ok_linster = ok_linster;
	}
	public void setCancle_linster(DbtnLinster cancle_linster) {
		this.cancle_linster = cancle_linster;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog_textview);
		init();
	}

	@SuppressLint("DefaultLocale")
	public void init() {
		prompt = (TextView) findViewById(R.id.dialog_textview_edt_dialog_TextView);
		bt_ok = (TextView) findViewById(R.id.dialog_textview_ok);
		bt_cancle = (TextView) findViewById(R.id.dialog_textview_cancle);

		// A null or empty prompt leaves the text view with its layout's own text and visibility.
		if (promptText != null && !promptText.equals("")) {
			prompt.setText(promptText);
			prompt.setVisibility(View.VISIBLE);
		}

		// A button is hidden when its label is null, empty or the word null in any case, such as
		// "NULL"; toLowerCase uses the default locale.
		if (bt_ok_text != null && !bt_ok_text.equals("") && !bt_ok_text.toLowerCase().equals("null")) {
			bt_ok.setText(bt_ok_text);
			bt_ok.setVisibility(View.VISIBLE);
		} else {
			bt_ok.setVisibility(View.GONE);
		}
		if (bt_cancle_text != null && !bt_cancle_text.equals("") && !bt_cancle_text.toLowerCase().equals("null")) {
			bt_cancle.setText(bt_cancle_text);
			bt_cancle.setVisibility(View.VISIBLE);
		} else {
			bt_cancle.setVisibility(View.GONE);
		}

		// Clicks are passed straight to the stored listener with no null check, so each visible
		// button needs its listener set.
		bt_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok_linster.onClick(v);
			}
		});
		bt_cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancle_linster.onClick(v);
			}
		});
	}

}

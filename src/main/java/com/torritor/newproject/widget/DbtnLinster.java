/*
 * Callback for a click, given the View that was clicked.
 */
package com.torritor.newproject.widget;

import android.view.View;

public interface DbtnLinster {
	void onClick(View v);
}

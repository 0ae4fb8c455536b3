/*
 * Callback for a CompoundButton's checked-state change, given the button and its new state.
 */
package com.torritor.newproject.widget;

import android.widget.CompoundButton;

public interface TbnLinster {
	void onCheckedChanged(CompoundButton buttonView ,
            boolean isChecked);
}

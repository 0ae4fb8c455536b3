/*
 * RelativeLayout whose measured height is always three quarters of the width it is offered, giving
 * a 4:3 box.
 */
package com.torritor.newproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FourThreeView extends RelativeLayout  {
		

	public FourThreeView(Context context) {
		super(context);
	}

	public FourThreeView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	public FourThreeView(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
	}

	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored, and integer division truncates, e.g. width 401 gives 1203/4
		// = 300.
		int width = MeasureSpec.getSize(widthMeasureSpec) ;
		setMeasuredDimension(width, width*3/4);
	}


}

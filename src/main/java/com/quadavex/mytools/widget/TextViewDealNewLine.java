/*
 * A TextView subclass whose constructors all call an empty init, so it draws and behaves exactly
 * like a plain TextView.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDealNewLine extends TextView{
	
	
	public TextViewDealNewLine(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextViewDealNewLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewDealNewLine(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		
	}
}

package com.prilatec.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The view that the SDK's ad formats place their network views in.
 */
public class BaseAdLayout extends RelativeLayout {
	/**
	 * These match View's constructors, so the layout can be built in code or inflated from XML.
	 */
	public BaseAdLayout(Context context) {
		super(context);
	}

	public BaseAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseAdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

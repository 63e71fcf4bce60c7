/*
 * TextView whose every constructor applies the typeface from AppUtils.getLightTypeface, so views
 * made in code or inflated from XML get the same font.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.valsavik.mobile.commons.AppUtils;

/**
 * TextView using the Typeface Roboto Light
 */
public class RobotoLightTextView extends TextView {

	public RobotoLightTextView(Context context) {
		super(context);
		// Applied after super, so it replaces any typeface the base constructor set from XML
		// attributes.
		setTypeface(AppUtils.getLightTypeface(context));
	}

	public RobotoLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(AppUtils.getLightTypeface(context));
	}

	public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(AppUtils.getLightTypeface(context));
	}

}

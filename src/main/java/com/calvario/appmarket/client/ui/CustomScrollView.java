package com.calvario.appmarket.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view inside a StickyNavLayout page (id id_stickynavlayout_innerscrollview). It takes
 * the scroll once the StickyNavLayout's top view has scrolled away.
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no reachable registry
 * serves: the menu panel laid over the left of the content, with its shadow at the right edge.
 * Written from this app's calls only.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	public static final int TOUCHMODE_NONE = 2;

	private final View shadow;

	public SlidingMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		shadow = new View(context);
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	/** Puts the menu view in the panel, before the shadow. */
	public void setMenu(View menu) {
		addView(menu, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The menu leaves this much of the screen's width uncovered. */
	public void setBehindOffsetRes(int resId) {
		int width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(resId);
		getChildAt(0).getLayoutParams().width = Math.max(width, 0);
		requestLayout();
	}

	/** The menu opens only through toggle(): neither fading nor swiping is drawn here. */
	public void setFadeDegree(float fadeDegree) {
	}

	/**
	 * Ignored here; in SlidingMenu the mode sets where a touch on the content can drag the menu
	 * open.
	 */
	public void setTouchModeAbove(int touchModeAbove) {
	}

	/**
	 * Shows or hides the menu at once, where SlidingMenu slides it in and out.
	 */
	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	/** Closes the menu. */
	public void showContent() {
		setVisibility(GONE);
	}

}

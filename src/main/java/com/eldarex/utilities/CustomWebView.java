package com.eldarex.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling, so the detail screen can show or hide its share bar.
 */
public class CustomWebView extends WebView {

	private OnScrollChangedCallback onScrollChangedCallback;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallback != null)
			onScrollChangedCallback.onScroll(l, t);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		onScrollChangedCallback = callback;
	}

	public static interface OnScrollChangedCallback {
		public void onScroll(int l, int t);
	}
}

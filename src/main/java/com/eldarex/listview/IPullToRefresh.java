/*
 * Declares what a pull-to-refresh wrapper around a refreshable view of type T exposes: reading and
 * changing its mode and state, turning refreshing and over-scroll behavior on or off, registering
 * listeners, and setting labels and the loading drawable. Several setters have an overload that
 * also takes a PullToRefreshBase.Mode.
 */
package com.eldarex.listview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

public interface IPullToRefresh<T extends View> {

	public boolean demo();

	/**
	 * Both getCurrentMode and getMode return a PullToRefreshBase.Mode; setMode is the matching
	 * setter.
	 */
	public PullToRefreshBase.Mode getCurrentMode();

	public boolean getFilterTouchEvents();

	public PullToRefreshBase.Mode getMode();

	public T getRefreshableView();

	public boolean getShowViewWhileRefreshing();

	public PullToRefreshBase.State getState();

	public boolean isPullToRefreshEnabled();

	public boolean isPullToRefreshOverScrollEnabled();

	public boolean isRefreshing();

	public boolean isDisableScrollingWhileRefreshing();

	public void onRefreshComplete();

	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);

	public void setFilterTouchEvents(boolean filterEvents);

	/**
	 * Label and drawable setters without a Mode argument sit beside overloads that take one.
	 */
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setLoadingDrawable(Drawable drawable, PullToRefreshBase.Mode mode);

	public void setMode(PullToRefreshBase.Mode mode);

	/**
	 * Two overloads register a refresh listener, one taking OnRefreshListener and one taking
	 * OnRefreshListener2, both typed on T.
	 */
	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<T> listener);

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> listener);

	/**
	 * The no-argument form sits beside an overload that takes a doScroll flag.
	 */
	public void setRefreshing();

	public void setRefreshing(boolean doScroll);

	public void setPullLabel(CharSequence pullLabel);

	public void setPullLabel(CharSequence pullLabel, PullToRefreshBase.Mode mode);

	public void setPullToRefreshOverScrollEnabled(boolean enabled);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel, PullToRefreshBase.Mode mode);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setReleaseLabel(CharSequence releaseLabel, PullToRefreshBase.Mode mode);

	public void setScrollAnimationInterpolator(Interpolator interpolator);

	public void setShowViewWhileRefreshing(boolean showView);

	public void setOnPullEventListener(PullToRefreshBase.OnPullEventListener<T> listener);
}

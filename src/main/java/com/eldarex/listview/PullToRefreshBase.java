package com.eldarex.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarex.photonews.R;

/**
 * Wraps a refreshable view T. Pulled down while T is at its top, the header shows the pull label,
 * past the label's height the release label; released there it shows the refreshing label and
 * calls the OnRefreshListener, and stays open until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	// The header opens by half the finger's travel.
	private static final float FRICTION = 2f;

	public static enum Mode {
		PULL_FROM_START
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	// Named by IPullToRefresh; this app registers only OnRefreshListener.
	public static interface OnRefreshListener2<V extends View> {
	}

	public static interface OnPullEventListener<V extends View> {
	}

	protected final T refreshableView;
	protected final View header;
	private final TextView label;
	private final int headerHeight;
	private final int touchSlop;
	private State state = State.RESET;
	private OnRefreshListener<T> onRefreshListener;
	private float startY;
	private boolean pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, null);
		label = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerHeight = label.getLayoutParams().height;
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** Makes the wrapped view and places the header in it, at height 0. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its very top, where a pull may start. */
	protected abstract boolean isReadyForPull();

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		setState(State.RESET, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == State.REFRESHING)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !pulling) {
			pulling = event.getY() - startY > touchSlop && isReadyForPull();
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == State.REFRESHING)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			int pull = Math.max(0, Math.round((event.getY() - startY) / FRICTION));
			setState(pull >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (state == State.RELEASE_TO_REFRESH) {
				setState(State.REFRESHING, headerHeight);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh(this);
			} else {
				setState(State.RESET, 0);
			}
			return true;
		}
		return false;
	}

	private void setState(State newState, int height) {
		state = newState;
		if (state == State.PULL_TO_REFRESH)
			label.setText(R.string.pull_to_refresh_pull_label);
		else if (state == State.RELEASE_TO_REFRESH)
			label.setText(R.string.pull_to_refresh_release_label);
		else if (state == State.REFRESHING)
			label.setText(R.string.pull_to_refresh_refreshing_label);
		// A list row of height 0 is measured to its content, so the label goes too.
		label.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}
}

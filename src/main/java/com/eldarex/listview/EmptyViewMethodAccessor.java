package com.eldarex.listview;

import android.view.View;

/**
 * Interface that gives access to the empty view setters of a list view,
 * including an internal variant.
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}

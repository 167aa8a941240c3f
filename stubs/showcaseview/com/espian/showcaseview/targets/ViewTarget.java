/*
 * Stand-in for ShowcaseView's ViewTarget, written for this project: the view (by id) that a
 * showcase points at.
 */
package com.espian.showcaseview.targets;

import android.app.Activity;
import android.view.View;

public class ViewTarget {
	final int viewId;
	final Activity activity;

	public ViewTarget(int viewId, Activity activity) {
		this.viewId = viewId;
		this.activity = activity;
	}

	/** The target view, or null while it is not in the activity's layout. */
	public View getView() {
		return activity.findViewById(viewId);
	}
}

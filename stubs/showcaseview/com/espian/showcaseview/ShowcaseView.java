/*
 * Stand-in for the espian ShowcaseView library, written for this project (it is not served by the
 * registries here). A plain overlay over the activity's window: a title, a text, an OK button, and
 * a marker put at the showcased point. OK hides it unless overrideButtonClick replaced that action.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.targets.ViewTarget;

public class ShowcaseView extends FrameLayout {

	public static class ConfigOptions {
	}

	final TextView title;
	final TextView text;
	final Button button;
	final View marker;

	ShowcaseView(Activity activity) {
		super(activity);
		setBackgroundColor(0xCC000000);
		setClickable(true);
		marker = new View(activity);
		marker.setBackgroundColor(0xFFFFC107);
		addView(marker, new LayoutParams(48, 48));
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(32, 32, 32, 32);
		title = new TextView(activity);
		title.setTextColor(Color.WHITE);
		title.setTextSize(22);
		text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		button = new Button(activity);
		button.setText("OK");
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		box.addView(title);
		box.addView(text);
		box.addView(button);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	static ShowcaseView insert(Activity activity, String title, String text) {
		ShowcaseView view = new ShowcaseView(activity);
		view.setText(title, text);
		((ViewGroup) activity.getWindow().getDecorView()).addView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public static ShowcaseView insertShowcaseView(float x, float y, Activity activity, String title, String text, ConfigOptions options) {
		ShowcaseView view = insert(activity, title, text);
		view.moveMarker(x, y);
		return view;
	}

	public static ShowcaseView insertShowcaseView(ViewTarget target, Activity activity, String title, String text, ConfigOptions options) {
		ShowcaseView view = insert(activity, title, text);
		view.setShowcase(target, false);
		return view;
	}

	void moveMarker(float x, float y) {
		marker.setTranslationX(x);
		marker.setTranslationY(y);
	}

	/** Moves the marker from the first point to the second, as a hand showing a swipe. */
	public void animateGesture(float startX, float startY, float endX, float endY, boolean absolute) {
		moveMarker(startX, startY);
		marker.animate().translationX(endX).translationY(endY).setDuration(1000);
	}

	public void overrideButtonClick(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setShowcase(ViewTarget target, boolean animate) {
		View view = target.getView();
		if (view != null) {
			int[] place = new int[2];
			view.getLocationInWindow(place);
			moveMarker(place[0], place[1]);
		}
	}

	public void setText(String titleText, String bodyText) {
		title.setText(titleText);
		text.setText(bodyText);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}

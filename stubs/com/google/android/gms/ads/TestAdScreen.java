// Stand-in helper for the ad stand-ins (no such class in Google Mobile Ads): the plain full-screen
// placeholder shown instead of an ad. "Close" (or back) dismisses it; "Watch to end", offered when
// watched is given, runs watched and then dismisses it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TestAdScreen {
	public static void show(Activity activity, String text, final Runnable watched, DialogInterface.OnDismissListener onDismiss) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView label = new TextView(activity);
		label.setId(android.R.id.message);
		label.setText(text);
		layout.addView(label);
		if (watched != null) {
			Button watch = new Button(activity);
			watch.setId(android.R.id.button1);
			watch.setText("Watch to end");
			watch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					watched.run();
					dialog.dismiss();
				}
			});
			layout.addView(watch);
		}
		Button close = new Button(activity);
		close.setId(android.R.id.button2);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(onDismiss);
		dialog.show();
	}
}

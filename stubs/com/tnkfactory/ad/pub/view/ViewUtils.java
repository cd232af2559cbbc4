// Stand-in for the ad SDK's ViewUtils: screen size, visibility and the value parsing of ad layouts
// ("50%" or a bare number is a share of the parent, "dp"/"px" are units; numbers and colours as Long.decode reads them).
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
	public static class Point {
		public final int width, height;

		public Point(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		// 1 when taller than wide, otherwise 0
		public int getOrientation() {
			return width < height ? 1 : 0;
		}
	}

	public static class DisplaySize extends Point {
		public DisplaySize(int width, int height) {
			super(width, height);
		}
	}

	public static DisplaySize getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new DisplaySize(metrics.widthPixels, metrics.heightPixels);
	}

	public static boolean isVisibleOnScreen(View view, boolean partly) {
		Rect rect = new Rect();
		return view.isShown() && view.getGlobalVisibleRect(rect)
				&& (partly || rect.width() * rect.height() >= view.getWidth() * view.getHeight());
	}

	public static <T> List<T> findViewsOfType(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) found.addAll(findViewsOfType(group.getChildAt(i), type));
		}
		return found;
	}

	public static float parseDimension(Context context, int parentSize, String value) {
		String s = value.trim();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		try {
			if (s.endsWith("dp") || s.endsWith("dip")) {
				return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(s.replace("dip", "").replace("dp", "")), metrics);
			}
			if (s.endsWith("px")) return Float.parseFloat(s.substring(0, s.length() - 2));
			return parentSize * Float.parseFloat(s.replace("%", "")) / 100f;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int[] parseFourValues(Context context, int parentWidth, int parentHeight, String value) {
		String[] parts = value.split(",");
		int[] sizes = new int[4];
		for (int i = 0; i < 4; i++) {
			String part = parts.length < 4 ? parts[0] : parts[i];
			sizes[i] = (int) parseDimension(context, i % 2 == 0 ? parentWidth : parentHeight, part);
		}
		return sizes;
	}

	public static long parseLong(String value) {
		try {
			return Long.decode(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static ColorStateList createPressedColorList(String normal, String pressed) {
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { (int) parseLong(pressed), (int) parseLong(normal) });
	}
}

/*
 * Measures the default display when the static init method runs and stores the results in one
 * shared instance: pixel size, density, dp size and system bar sizes. The static getters read that
 * instance. init must run first: it fills the pixel and density fields before SystemBars.measure
 * reads them. Until init succeeds, getInstance logs a notice and the getters return the field
 * defaults of 0.
 */
package com.bugtags.library.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo {

	private int screenWidthPx;
	private int screenHeightPx;
	private float density;
	private int screenWidthDp;
	private int screenHeightDp;

	private SystemBars systemBars;

	/**
	 * Set only at the very end of init, so an early return on a null context leaves it false.
	 */
	private static boolean calculated = false;

	/**
	 * Synchronized on the class, so two concurrent inits cannot interleave their writes to the
	 * shared instance.
	 */
	@SuppressLint("NewApi")
	public synchronized static void init(Context context) {

		if (context == null) {
			Logger.d("Context should not be null!");
			return;
		}

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidthPx, screenHeightPx;

		// API 13 and up fill a Point; older versions fall back to the deprecated width and height
		// getters.
		if (android.os.Build.VERSION.SDK_INT >= 13) { // Android 3.2 - Honeycomb

			Point size = new Point();

			// Android 4.2 - JellyBean MR1
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				// getRealSize gives the full panel size without subtracting system decorations.
				display.getRealSize(size);
			} else {
				// Get the raw screen size using reflection
				// on old SDK versions that support this
				try {
					// On API 13–16 the hidden raw getters are tried by reflection; if either
					// fails, getSize gives the usable size instead, which may be smaller.
					size.x = (Integer) Display.class.getMethod("getRawWidth")
							.invoke(display);
					size.y = (Integer) Display.class
							.getMethod("getRawHeight").invoke(display);
				} catch (Exception e) {
					// Ignore this exception and bow out gracefully
					// by attempting to get the 'usable' screen size
					display.getSize(size);
				}
			}

			screenWidthPx = size.x;
			screenHeightPx = size.y;

		} else {
			screenWidthPx = display.getWidth();
			screenHeightPx = display.getHeight();
		}

		DisplayInfo instance = InstanceHolder.INSTANCE;
		instance.screenWidthPx = screenWidthPx;
		instance.screenHeightPx = screenHeightPx;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		instance.density = displayMetrics.density;
		// The int cast truncates toward zero, e.g. 1080 px at density 2.625 gives 411.43, stored
		// as 411 dp.
		instance.screenWidthDp = (int) (instance.screenWidthPx / instance.density);
		instance.screenHeightDp = (int) (instance.screenHeightPx / instance.density);

		Logger.log("display", String.format("screen pixels %s %s",
				instance.screenWidthPx, instance.screenHeightPx));
		Logger.log("display", String.format("screen dp %s %s",
				instance.screenWidthDp, instance.screenHeightDp));
		Logger.log("display", String.format("density %s", instance.density));

		// Created once and reused by later init calls; measure resets its fields each time.
		if (instance.systemBars == null) {
			instance.systemBars = new SystemBars();
		}

		// Must come after the pixel and density fields are set, because measure reads them.
		instance.systemBars.measure(context, instance);

		calculated = true;
	}

	static final class InstanceHolder {
		private static final DisplayInfo INSTANCE = new DisplayInfo();
	}

	/**
	 * Always returns the holder's instance, even before init has run.
	 */
	private static DisplayInfo getInstance() {
		if (!calculated) {
			Logger.d("has not been calculated yet!");
		}
		return InstanceHolder.INSTANCE;
	}

	public static int getScreenHeightPx() {
		return getInstance().screenHeightPx;
	}

	public static int getScreenWidthPx() {
		return getInstance().screenWidthPx;
	}

	static class SystemBars {

		private int statusBarHeight;
		private boolean hasNavigationBar;
		private int navigationBarHeight;
		private boolean navigationBarAtBottom;

		private SystemBars() {
		}

		private void measure(Context context, DisplayInfo instance) {

			if (context == null) {
				Logger.d("Context should not be null!");
				return;
			}

			// Reset first so a repeated measure never keeps stale values from an earlier call.
			statusBarHeight = 0;
			hasNavigationBar = false;
			navigationBarHeight = 0;
			navigationBarAtBottom = false;

			float density = instance.density;

			Resources resources = context.getResources();

			// Status bar height
			int resourceId = resources.getIdentifier("status_bar_height",
					"dimen", "android");
			// getIdentifier returns 0 when no such resource exists. The fallback is 25 dp in
			// pixels, e.g. 50 px at density 2.0.
			if (resourceId > 0) {
				statusBarHeight = resources.getDimensionPixelSize(resourceId);
			} else {
				// Just best guess
				statusBarHeight = (int) (25.0f * density);
			}

			// Use config_showNavigationBar to determine whether the device
			// shows a soft navigation bar
			resourceId = resources.getIdentifier("config_showNavigationBar",
					"bool", "android");
			// The && short-circuits, so getBoolean is only called when the resource id was found.
			boolean hasSystemNavigationBar = resourceId > 0
					&& resources.getBoolean(resourceId);

			// True when the soft-bar resource is present and true.
			hasNavigationBar = hasSystemNavigationBar;

			// Navigation bar height, only measured when a soft navigation bar
			// is shown
			if (hasSystemNavigationBar) {
				int orientation = resources.getConfiguration().orientation;

				// Any orientation other than portrait, including undefined, uses the landscape
				// height resource.
				String navigationBarHeightResourceName = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height"
						: "navigation_bar_height_landscape";

				resourceId = resources.getIdentifier(
						navigationBarHeightResourceName, "dimen", "android");

				if (resourceId > 0) {
					navigationBarHeight = resources
							.getDimensionPixelSize(resourceId);
				} else {
					// Just best guess
					navigationBarHeight = (int) (25.0f * density);
				}

				// Determine navigation bar position
				Configuration config = context.getResources()
						.getConfiguration();

				if (android.os.Build.VERSION.SDK_INT >= 13) { // Android 3.2 -
																// Honeycomb
					boolean smallestScreenWidthDpIsMoreThan600 = config.smallestScreenWidthDp >= 600;
					// The bar counts as at the bottom for square screens, for a smallest width of
					// 600 dp or more, or when width < height. For example, a 2340×1080 landscape
					// phone with a smallest width of 360 dp gives false. Below API 13 it stays
					// false.
					boolean isSquareOrLargeScreen = (instance.screenWidthPx == instance.screenHeightPx)
							|| smallestScreenWidthDpIsMoreThan600;
					navigationBarAtBottom = isSquareOrLargeScreen
							|| (instance.screenWidthPx < instance.screenHeightPx);
				}
			}

			Logger.log("statusBarHeight: ", statusBarHeight);
			Logger.log("hasSoftNavigationBar: ", hasNavigationBar);
			Logger.log("navigationBarHeight: ", navigationBarHeight);
			Logger.log("navigationBarAtBottom: ", navigationBarAtBottom);
		}
	}
}

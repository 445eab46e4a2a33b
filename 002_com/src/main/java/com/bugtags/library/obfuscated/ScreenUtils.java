/*
 * Measures the default display and stores the results in a single holder-created instance that the
 * static getters read. calculate must run first. It fills the pixel size, density and dp size,
 * then loads status and navigation bar data, which depends on those values. Getters called before
 * calculate log an error and return the field defaults, zero or false. Bar data comes from
 * platform dimen and bool resources looked up by name, with fallbacks based on density.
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

import java.lang.reflect.Method;

public class ScreenUtils {
    private int screenWidth;
    private int screenHeight;
    private int screenWidthDp;
    private int screenHeightDp;
    private float density;
    /**
     * Created on the first calculate and reloaded on every later call.
     */
    private BarInfo barInfo;

    /**
     * Only used to log an error on early reads; it is never reset.
     */
    private static boolean calculated;

    static class BarInfo {
        private BarInfo() {
        }

        private int statusBarHeight;

        // true when the system navigation bar is not shown
        private boolean hasPermanentMenuKey;
        private int navigationBarHeight;
        private boolean navigationBarAtBottom;

        /**
         * Reads si.density and the screen size, so calculate sets those before calling this. The
         * fields are reset first so that a reload drops the old values.
         */
        private void load(Context context, ScreenUtils si) {
            if (context == null) {
                Logger.error("Context should not be null!");
                return;
            }
            statusBarHeight = 0;
            hasPermanentMenuKey = false;
            navigationBarHeight = 0;
            navigationBarAtBottom = false;
            
            final float density  = si.density;

            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(
                    "status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource does not exist. The fallback then assumes
            // 25 dp, for example 50 px at density 2.0.
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            } else {
                //fallback
                statusBarHeight = (int) (density * 25);
            }

            resourceId = resources.getIdentifier("config_showNavigationBar",
                    "bool", "android");
            // A missing resource counts the same as the flag being false, meaning no navigation
            // bar is shown.
            hasPermanentMenuKey = resourceId <= 0 || !resources.getBoolean(resourceId);

            if (!hasPermanentMenuKey) {
                int orientation = resources.getConfiguration().orientation;
                // Portrait and landscape use separate platform dimens.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resourceId = resources.getIdentifier(
                            "navigation_bar_height", "dimen", "android");
                } else {
                    resourceId = resources.getIdentifier(
                            "navigation_bar_height_landscape", "dimen",
                            "android");
                }
                if (resourceId > 0) {
                    navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                } else {
                    //fallback
                    navigationBarHeight = (int) (density * 25);
                }
                Configuration configuration = context.getResources().getConfiguration();
                // Below API 13 navigationBarAtBottom stays false. A square screen or a smallest
                // width of at least 600 dp counts as a tablet. Otherwise the bar is at the bottom
                // only when width is less than height. Example: 1920 x 1080 with a smallest width
                // of 360 dp gives false.
                if (Build.VERSION.SDK_INT >= 13) {
                    boolean isTablet = (si.screenWidth == si.screenHeight)
                            || configuration.smallestScreenWidthDp >= 600;
                    navigationBarAtBottom = isTablet
                            || si.screenWidth < si.screenHeight;
                }
            }
            Logger.debug("statusBarHeight: ", statusBarHeight);
            Logger.debug("hasPermanentMenuKey: ", hasPermanentMenuKey);
            Logger.debug("navigationBarHeight: ", navigationBarHeight);
            Logger.debug("navigationBarAtBottom: ", navigationBarAtBottom);
        }
    }

    /**
     * Synchronized on the class, so concurrent calls fill the shared instance one at a time.
     */
    @SuppressLint("NewApi")
    public static synchronized void calculate(Context context) {
        if (context == null) {
            Logger.error("Context should not be null!");
            return;
        }
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = 0;
        int screenHeight = 0;
        // API 17 and up uses getRealSize. API 13 to 16 looks up getRawWidth and getRawHeight by
        // reflection and falls back to getSize if the lookup or the call throws. Older APIs use
        // the deprecated getters.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(size);
            } else {
                boolean canUseReflection = true;
                try {
                    Method mGetRawW = Display.class
                            .getMethod("getRawWidth");
                    Method mGetRawH = Display.class
                            .getMethod("getRawHeight");
                    size.x = (Integer) mGetRawW.invoke(display);
                    size.y = (Integer) mGetRawH.invoke(display);
                } catch (Exception e) {
                    canUseReflection = false;
                }
                if (!canUseReflection) {
                    display.getSize(size);
                }
            }
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            //noinspection deprecation
            screenWidth = display.getWidth();
            //noinspection deprecation
            screenHeight = display.getHeight();
        }
        final ScreenUtils screenInfo = Holder.instance;
        screenInfo.screenWidth = screenWidth;
        screenInfo.screenHeight = screenHeight;

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenInfo.density = dm.density;
        // The int cast truncates. For example, 1080 px at density 3.0 gives 360 dp, and so does
        // 1081 px.
        screenInfo.screenWidthDp = (int) (screenInfo.screenWidth / screenInfo.density);
        screenInfo.screenHeightDp = (int) (screenInfo.screenHeight / screenInfo.density);

        Logger.debug("display", String.format("screen pixels %s %s",
                screenInfo.screenWidth, screenInfo.screenHeight));

        Logger.debug("display", String.format("screen dp %s %s",
                screenInfo.screenWidthDp, screenInfo.screenHeightDp));
        Logger.debug("display", String.format("density %s", screenInfo.density));

        if (screenInfo.barInfo == null) {
            screenInfo.barInfo = new BarInfo();
        }

        screenInfo.barInfo.load(context, screenInfo);

        calculated = true;
    }

    /**
     * The JVM creates instance when this class is first initialised, which happens the first time
     * calculate or getInstance touches it.
     */
    static final class Holder {
        private final static ScreenUtils instance = new ScreenUtils();
    }

    /**
     * Logs but still returns the instance, so early callers get zeros or false rather than an
     * exception.
     */
    private static ScreenUtils getInstance() {
        if (!calculated) {
            Logger.error("has not been calculated yet!");
        }
        return Holder.instance;
    }

    public static int getScreenHeight() {
        return getInstance().screenHeight;
    }

    public static int getScreenWidth() {
        return getInstance().screenWidth;
    }

    /**
     * Returns the hasPermanentMenuKey field as it is, true when the platform flag is missing or
     * false.
     */
    public static boolean hasPermanentMenuKey() {
        return getInstance().barInfo != null && getInstance().barInfo.hasPermanentMenuKey;
    }

    /**
     * Returns 0 when bar data has not been loaded or the device reports no navigation bar.
     */
    public static int getNavigationBarHeight() {
        return getInstance().barInfo != null ? getInstance().barInfo.navigationBarHeight : 0;
    }

    public static int getStatusBarHeight() {
        return getInstance().barInfo != null ? getInstance().barInfo.statusBarHeight : 0;
    }

    public static boolean isNavigationBarAtBottom() {
        return getInstance().barInfo != null && getInstance().barInfo.navigationBarAtBottom;
    }
}

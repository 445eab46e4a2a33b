/*
 * Manages a draggable floating button drawn as three system overlay windows from a Service: a
 * full-screen background, a menu and the button itself, all tagged with the same tag string. show
 * adds any window not yet present and reset rebuilds all three; both then place the menu beside
 * the button. Drags move the button within bounds set by computeBounds, and a release snaps it to
 * the nearer side edge with a damped animation. The final position is saved to preferences and
 * read back when the button is next built. Window-manager calls go through runSafely, which may
 * open the overlay-permission screen and set permissionDenied.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.fab.SimpleFloatingActionMenu;

import com.bugtags.library.fab.FloatingActionMenu;

import com.bugtags.library.utils.PreferenceUtils;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.bugtags.ui.R;

public class FabOverlayController {
    private WindowManager windowManager;

    private Service service;
    private RelativeLayout buttonView;
    private View backgroundView;
    private FloatingActionMenu menuView;
    private ProgressBar progressBar;
    /**
     * Screen size in pixels, refreshed by updateWindowSize and read by computeBounds, the snap
     * decision and the menu placement.
     */
    private Point windowSize = new Point();
    /**
     * minY..maxY and minX..maxX bound the button window's top-left x and y; computeBounds sets
     * them and clampPoint applies them.
     */
    private int minY;
    private int maxY;
    /**
     * These three are static but set by every constructor call from resources. leftOffset is
     * -fabOffset, so the button can hang off the left edge by fabOffset pixels.
     */
    private static int fabSize;
    private static int fabOffset;
    private static int leftOffset;

    /**
     * Status-bar and navigation-bar heights taken off the button's movement range; each is zero
     * while its bar is hidden.
     */
    private int topInset;
    private int bottomInset;
    /**
     * Raw screen position and time of ACTION_DOWN, plus the button's layout x and y at that
     * moment; later events move the button by the raw distance from these.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * True while a snap animation runs; handleTap ignores taps until it ends.
     */
    private boolean animating;
    private int startLayoutX;
    private int startLayoutY;
    private int minX;

    private int maxX;
    // 0 = docked to the left edge, 1 = docked to the right edge
    private int expandDir;
    private long touchDownTime;
    private ImageView fabButton;
    /**
     * Set when an overlay call failed and the overlay-permission screen was opened; only reset
     * clears it.
     */
    private boolean permissionDenied = false;

    /**
     * Receives close, toggle and refreshMenu calls and reports whether the menu is expanded, which
     * stops the button from being dragged.
     */
    FloatingMenuController host;
    
    /**
     * Only caches the window manager and the button dimensions; no window is added until show or
     * reset.
     */
    public FabOverlayController(Service service, FloatingMenuController host) {
        this.service = service;
        this.host = host;
        windowManager = (WindowManager) this.service.getSystemService(Service.WINDOW_SERVICE);
        fabSize = this.service.getResources().getDimensionPixelSize(R.dimen.btg_fab_action_size);
        fabOffset = this.service.getResources().getDimensionPixelOffset(R.dimen.btg_fab_action_offset);
        leftOffset = -fabOffset;
    }

    /**
     * Builds the full-screen background window when there is none or when force is true, and adds
     * it hidden. Its closeTrigger view calls host.onClose.
     */
    private void addBackgroundView(boolean force) {
        if (force || backgroundView == null) {
            backgroundView = ((LayoutInflater) service.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.btg_view_fab_bg, null);
            backgroundView.setTag("X-COM-BUGTAGS-FAB-VIEW-TAG");
            View closeTrigger = backgroundView.findViewById(R.id.closeTrigger);
            closeTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.onClose();
                }
            });
            
            int overlayType = getOverlayType();
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            backgroundView.setVisibility(View.GONE);
            runSafely(new Runnable() {
                @Override
                public void run() {
                    windowManager.addView(backgroundView, params);
                    // From KitKat on, a change in system UI visibility, such as entering full
                    // screen, recomputes the insets, which also re-clamps the button and moves the
                    // menu.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                        backgroundView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int i) {
                                Logger.d("from changed");
                                updateInsetsFromVisibility(i);
                            }
                        });
                    }
                }
            });
        }
    }
    
    /**
     * Builds the button window at its last saved position. With nothing saved, x defaults to maxX,
     * the right edge, and y to 0. The saved point is clamped to the current bounds, so a point
     * saved on a wider screen is pulled back inside.
     */
    private void addButtonView(boolean force) {
        if (force || buttonView == null) {

            buttonView = (RelativeLayout) ((LayoutInflater) service.getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.btg_view_fab_action, null);
            buttonView.setTag("X-COM-BUGTAGS-FAB-VIEW-TAG");
            
            fabButton = (ImageView) buttonView.findViewById(R.id.fabButton);
            progressBar = (ProgressBar) buttonView.findViewById(R.id.progressBar);
            int overlayType = getOverlayType();
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            
            buttonView.setContentDescription("bugtags_fab_des_normal");
            buttonView.setVisibility(View.GONE);
            buttonView.setOnTouchListener(createTouchListener());

            int cachedX = PreferenceUtils.getUserInfoPrefs(service).getInt("x-com.bugtags.library-button_pos_x", maxX);
            int cachedY = PreferenceUtils.getUserInfoPrefs(service).getInt("x-com.bugtags.library-button_pos_y", 0);
            // Example: with width 720, fabSize 56 and fabOffset 8, maxX = 720 - 56 + 8 = 672, so a
            // saved x of 900 becomes 672.
            Point pointLocation = clampPoint(cachedX, cachedY);
            final int xLocation = pointLocation.x;
            final int yLocation = pointLocation.y;

            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = xLocation;
            params.y = yLocation;

            // The button opens toward the side it sits on: beyond half the screen width counts as
            // right (1), otherwise left (0).
            expandDir = xLocation > windowSize.x / 2 ? 1 : 0;

            runSafely(new Runnable() {
                @Override
                public void run() {
                    windowManager.addView(buttonView, params);
                    // updateInsets reads the attached button's UI visibility and ends in
                    // moveButton, which repositions the menu, so the menu window must already
                    // exist.
                    updateInsets();
                }
            });
        }
    }

    /**
     * Builds the menu window; the simple menu is used at Honeycomb and below. It is not
     * touch-modal, so touches outside it reach the windows behind, and unlike the other two
     * windows it does not get FLAG_LAYOUT_NO_LIMITS. Its x and y are set later by
     * updateMenuPosition.
     */
    private void addMenuView(boolean force) {
        if (force || menuView == null) {
            int overlayType = getOverlayType();

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                menuView = new SimpleFloatingActionMenu(service);
            } else {
                menuView = new FloatingActionMenu(service);
            }

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            
            menuView.setTag("X-COM-BUGTAGS-FAB-VIEW-TAG");
            menuView.setVisibility(View.GONE);

            runSafely(new Runnable() {
                @Override
                public void run() {
                    windowManager.addView(menuView, params);
                }
            });

            // host.refreshMenu runs even when the add failed inside runSafely.
            host.refreshMenu();
        }
    }

    /**
     * TYPE_APPLICATION_OVERLAY is required from Android O; older releases use TYPE_PHONE.
     */
    private int getOverlayType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Catches any exception from a window-manager call. If PermissionUtil reports
     * SYSTEM_ALERT_WINDOW, the device runs M or later and this app cannot draw overlays, it opens
     * the overlay-permission settings for this package and marks permissionDenied; in all other
     * cases the failure is only logged.
     */
    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Logger.d("ex:", e);
            if (PermissionUtil.hasPermission(service, Manifest.permission.SYSTEM_ALERT_WINDOW) 
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(service)) {
                
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + service.getPackageName()));
                // NEW_TASK is needed because the activity is started from a Service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
                
                permissionDenied = true;
            }
        }
    }

    /**
     * Order matters: the screen size and bounds come first, and the menu is added before the
     * button because adding the button re-clamps it and moves the menu.
     */
    public void show() {
        updateWindowSize();
        addBackgroundView(false);
        addMenuView(false);
        addButtonView(false);
        updateMenuPosition();
    }
    
    /**
     * Rebuilds all three windows even if they exist and clears permissionDenied, but does not
     * re-read the screen size; it uses the bounds from the last computation.
     */
    public void reset() {
        permissionDenied = false;
        addBackgroundView(true);
        addMenuView(true);
        addButtonView(true);
        updateMenuPosition();
    }

    /**
     * The button counts as attached while its view has a parent, which is only after a successful
     * addView.
     */
    public boolean isAttached() {
        return buttonView != null && buttonView.getParent() != null;
    }

    /**
     * Removes the button, menu and background windows.
     */
    public void detach() {
        // Not wrapped in runSafely, so a removeView failure, for example for a view that was never
        // added, reaches the caller.
        windowManager.removeView(buttonView);
        windowManager.removeView(menuView);
        windowManager.removeView(backgroundView);
    }

    public boolean isPermissionDenied() {
        return permissionDenied;
    }

    /**
     * Re-fits the button after a screen change: insets and screen size are read again, the old x
     * and y are clamped to the new bounds, then the button animates back to its docked side, which
     * also saves the position.
     */
    public void resetPosition() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttonView.getLayoutParams();
        int x = params.x;
        int y = params.y;
        updateInsets();
        updateWindowSize();
        moveButton(x, y, params);
        if (expandDir == 0) {
            animateToLeft(params.x);
        } else {
            animateToRight(params.x);
        }
    }
    
    public FloatingActionMenu getMenuView() {
        return menuView;
    }

    public ImageView getFabButton() {
        return fabButton;
    }

    public RelativeLayout getButtonView() {
        return buttonView;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public int getExpandDir() {
        return expandDir;
    }

    /**
     * Bounds are recomputed at once from the new size and the current insets.
     */
    private void updateWindowSize() {
        windowSize.set(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        Logger.log("size: w:"+windowSize.x +" h:"+windowSize.y);
        computeBounds();
    }

    private void updateInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int visibility = buttonView.getSystemUiVisibility();
            updateInsetsFromVisibility(visibility);
        } else {
            updateInsetsDefault();
        }
    }

    /**
     * A bar hidden by the visibility flags gives no inset, and a device with a permanent menu key
     * gets no bottom inset. relayout then clamps the button to the changed bounds.
     */
    private void updateInsetsFromVisibility(int visibility) {
        Logger.log("visibility:", visibility);
        topInset = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN ? 0 : ScreenUtils.getStatusBarHeight();
        bottomInset =(visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ? 0 : ScreenUtils.getNavigationBarHeight();
        if (ScreenUtils.hasPermanentMenuKey()) {
            bottomInset = 0;
        }
        relayout();
    }

    /**
     * Used below KitKat, where visibility flags are not read, so both bars always count.
     */
    private void updateInsetsDefault() {
        topInset = ScreenUtils.getStatusBarHeight();
        bottomInset = ScreenUtils.getNavigationBarHeight();
        if (ScreenUtils.hasPermanentMenuKey()) {
            bottomInset = 0;
        }
        relayout();
    }

    /**
     * Re-clamps the button's current position to freshly computed bounds and moves the menu with
     * it.
     */
    private void relayout() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttonView.getLayoutParams();
        int x = params.x;
        int y = params.y;
        computeBounds();
        moveButton(x, y, params);
    }

    /**
     * x runs from -fabOffset to width - fabSize + fabOffset, so the button can overhang either
     * side by fabOffset. The lowest y takes off the button height and both insets. When the
     * navigation bar is not at the bottom, its height is taken off the right bound instead.
     */
    private void computeBounds() {
        if(ScreenUtils.hasPermanentMenuKey()) {
            minX = leftOffset;
            maxX = windowSize.x - fabSize + fabOffset;
            minY = 0;
            maxY = windowSize.y - fabSize - bottomInset - topInset;
        } else {
            minX = leftOffset;
            minY = 0;
            if(ScreenUtils.isNavigationBarAtBottom()){
                maxX = windowSize.x - fabSize + fabOffset;
                maxY = windowSize.y - fabSize - bottomInset - topInset;
            }else {
                // Example: width 1080, fabSize 150, fabOffset 30 and a side bar of 126 give maxX =
                // 1080 - 150 + 30 - 126 = 834.
                maxX = windowSize.x - fabSize + fabOffset - bottomInset;
                maxY = windowSize.y - fabSize - topInset;
            }
        }
        Logger.log("FAB_SIZE:", fabSize, "windowSize.y:", windowSize.y, " bottomMostOffset:", bottomInset, " topMostOffset:", topInset);
        Logger.log("xLeft:", minX, " xRight:", maxX, " yTop:", minY, " yBottom:", maxY);
    }

    /**
     * Saves the button's current x and y to the user-info preferences that addButtonView reads;
     * called at the end of each snap animation.
     */
    private void savePosition() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttonView.getLayoutParams();
        int x = params.x;
        int y = params.y;
        PreferenceUtils.getUserInfoEditor(service).putInt("x-com.bugtags.library-button_pos_x", x).commit();
        PreferenceUtils.getUserInfoEditor(service).putInt("x-com.bugtags.library-button_pos_y", y).commit();
        Logger.log("update cache pos" + x +":"+ y);
    }

    /**
     * Places the menu on the button's docked side and centres it vertically on the button. Until
     * the menu has been measured, its expected width and height are used instead.
     */
    private void updateMenuPosition() {
        WindowManager.LayoutParams bParams = (WindowManager.LayoutParams) buttonView.getLayoutParams();
        WindowManager.LayoutParams fParams = (WindowManager.LayoutParams) menuView.getLayoutParams();
        int ix = bParams.x;
        int iy = bParams.y;
        int sw = windowSize.x;
        int fw;
        int fh;
        if (menuView.getMeasuredWidth() != 0) {
            fw = menuView.getMeasuredWidth();
        } else {
            fw = menuView.getExpectedWidth();
        }

        if (menuView.getMeasuredHeight() != 0) {
            fh = menuView.getMeasuredHeight();
        } else {
            fh = menuView.getExpectedHeight();
        }
        // Left: x = leftOffset, the same overhang as the button. Right: x = width - menu width +
        // fabOffset, so the menu overhangs the right edge the same way.
        int x = expandDir == 0 ? leftOffset : (sw - fw + fabOffset);
        // Example: button y 400, fabSize 150, menu height 600 give y = 400 + 75 - 300 = 175.
        int y = (iy + fabSize / 2) - fh / 2;

        Logger.log("ix : ", ix, " iy:", iy);
        Logger.log("x : ", x, " y:", y);
        Logger.log("fw : ", fw, " fh:", fh);

        fParams.x = x;
        fParams.y = y;

        menuView.setExpandDir(expandDir);
        
        final WindowManager.LayoutParams params = fParams;

        runSafely(new Runnable() {
            @Override
            public void run() {
                windowManager.updateViewLayout(menuView, params);
            }
        });

    }

    /**
     * Uses raw screen coordinates, so moving the window does not shift the reference point. Every
     * event is consumed.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttonView.getLayoutParams();
                final int rawX = (int) event.getRawX();
                final int rawY = (int) event.getRawY();
                
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        touchDownX = rawX;
                        touchDownY = rawY;
                        startLayoutX = params.x;
                        startLayoutY = params.y;
                        break;

                    case MotionEvent.ACTION_UP:
                        int xDiff = rawX - touchDownX;
                        int yDiff = rawY - touchDownY;
                        // a short touch with little movement counts as a tap
                        if (Math.abs(xDiff) < 5 && Math.abs(yDiff) < 5 
                                && (System.currentTimeMillis() - touchDownTime < 300L)) {
                            // A tap still falls through to the snap below unless the menu is
                            // expanded, so a tap also re-docks the button.
                            handleTap();
                        }

                        // While the menu is expanded, releases and drags leave the button where it
                        // is.
                        if (host.isExpanded()) {
                            return true;
                        }
                        
                        int x = startLayoutX + xDiff;
                        int y = startLayoutY + yDiff;
                        // The unclamped release point picks the side: with width 1080, x 600 is
                        // not below 540, so the button goes right.
                        snapToNearestEdge(x, y, params);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        xDiff = rawX - touchDownX;
                        yDiff = rawY - touchDownY;
                        x = startLayoutX + xDiff;
                        y = startLayoutY + yDiff;
                        if (host.isExpanded()) {
                            return true;
                        }
                        
                        // Each move clamps the button and re-positions the menu with it.
                        moveButton(x, y, params);
                        break;
                }

                return true;
            }
        };
    }

    /**
     * Clamps the point, writes it into params, updates the button window, then realigns the menu.
     */
    private void moveButton(int x, int y, final WindowManager.LayoutParams params) {
        Point p = clampPoint(x, y);
        params.x = p.x;
        params.y = p.y;

        runSafely(new Runnable() {
            @Override
            public void run() {
                windowManager.updateViewLayout(buttonView, params);
            }
        });
        
        updateMenuPosition();
    }
    
    /**
     * x and y are clamped independently, and a new Point is returned.
     */
    private Point clampPoint(int x, int y) {
        Logger.log("prev: x:", x, " y:", y);
        if (x < minX) x = minX;
        else if (x > maxX) x = maxX;

        if (y < minY) y = minY;
        else if (y > maxY) y = maxY;
        Logger.log("after: x:", x, " y:", y);
        return new Point(x, y);
    }

    /**
     * Only x decides the side; y and params are not used, and the animation keeps the current y.
     */
    private void snapToNearestEdge(int x, int y, WindowManager.LayoutParams params) {
        if (x < windowSize.x / 2) {
            animateToLeft(x);
        } else {
            animateToRight(x);
        }
    }

    /**
     * Moves x from previous to minX over 500 ms with a tick every 5 ms. onFinish sets minX
     * exactly, records left docking, and only then moves the menu and saves the position.
     */
    private void animateToLeft(final int previous) {
        animating = true;
        final int offset = previous - minX;
        final int duration = 500;
        final int period = 5;

        new CountDownTimer(duration, period) {
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttonView.getLayoutParams();

            @Override
            public void onTick(long millisUntilFinished) {
                // Counts 5 ms steps, about 0 to 100 over the animation.
                long elapsed = (duration - millisUntilFinished) / period;
                // Tick values are not clamped, so x can overshoot minX. Example: offset 400 at 100
                // ms gives step 20, 400 × e^-1.1 × cos(1.6) ≈ -3.9, so x = minX - 3.
                params.x = minX + (int) dampedOffset(elapsed, offset);
                updateButtonLayout(params);
            }

            @Override
            public void onFinish() {
                params.x = minX;
                updateButtonLayout(params);
                expandDir = 0;
                animating = false;
                updateMenuPosition();
                savePosition();
            }
        }.start();
    }

    private void animateToRight(final int previous) {
        animating = true;
        // The offset is measured from the right bound, and subtracting the damped offset brings x
        // in toward maxX.
        final int offset = maxX - previous;
        final int duration = 500;
        final int period = 5;

        new CountDownTimer(duration, period) {
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttonView.getLayoutParams();

            @Override
            public void onTick(long millisUntilFinished) {
                long elapsed = (duration - millisUntilFinished) / period;
                params.x = maxX - (int) dampedOffset(elapsed, offset);
                updateButtonLayout(params);
            }

            @Override
            public void onFinish() {
                params.x = maxX;
                updateButtonLayout(params);
                expandDir = 1;
                animating = false;
                updateMenuPosition();
                savePosition();
            }
        }.start();
    }

    /**
     * Moves only the button window; the menu stays put until the animation ends.
     */
    private void updateButtonLayout(final WindowManager.LayoutParams params) {
        runSafely(new Runnable() {
            @Override
            public void run() {
                windowManager.updateViewLayout(buttonView, params);
            }
        });
    }

    /**
     * d·e^(-0.055t)·cos(0.08t) starts at d and swings through zero with shrinking size, so the
     * button overshoots the edge and settles. At t = 100, e^-5.5 ≈ 0.004, which leaves under 1% of
     * d.
     */
    private double dampedOffset(long t, long d) {
        double v = (double) t;
        double dd = (double) d;
        return dd * Math.exp(-0.055d * v) * Math.cos(0.08d * v);
    }

    /**
     * Taps during a snap animation are ignored. Otherwise the host toggles the menu and the tap is
     * recorded through CoreService's agent.
     */
    private void handleTap() {
        if (!animating) {
            host.toggle();
            CoreService.getAgent().recordViewTap(buttonView);
        }
    }
}

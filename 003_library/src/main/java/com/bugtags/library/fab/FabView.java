/*
 * Runs a floating action button built from three system windows: a full-screen overlay, a menu,
 * and the draggable button, all created once by the constructor. onActionClick toggles the menu
 * with a rotation animation. dragTo moves the button within bounds, and snapToEdge animates it to
 * the nearer side edge; that edge sets expandDirection, which decides where the menu is placed.
 * The menu holds either report and avatar items (menuState 0) or confirm and cancel items
 * (menuState 1), and each choice is broadcast as an action named by SdkConfig.
 */
package com.bugtags.library.fab;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.biz.ImageUrls;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.issue.log.UserStepTracker;
import com.bugtags.library.network.CachedHttp;
import io.bugtags.ui.view.rounded.CircleImageView;
import com.nineoldandroids.animation.ObjectAnimator;

public class FabView {

  private BugtagsService service;
  WindowManager windowManager;
  RelativeLayout actionView;
  FloatingActionMenu menuView;
  private View overlayView;
  private ImageView fabButton;
  private Point screenSize;
  private Handler handler;
  private String avatarUrl;
  private static int actionSize;
  private static int menuItemSize;
  private static int negativeOffset;
  private static int actionOffset;
  /**
   * Vertical limits set by computeBounds; dragTo clamps y to the range 0 to maxY.
   */
  private int minY;
  private int maxY;
  int marginLeft;
  int marginTop;
  int marginRight;
  int marginBottom;
  /**
   * Horizontal limits that let the button overhang each side edge by actionOffset; the snap timers
   * always end on one of them.
   */
  int minX;
  int maxX;
  long lastTouchTime;
  /**
   * 0 while the report and avatar menu is built; 1 after buildPublishMenu or after a report click.
   */
  private int menuState;
  private int position;
  /**
   * 0 when the button sits on the left edge and 1 on the right; it starts at 1 because the button
   * is first placed at maxX.
   */
  int expandDirection;
  private boolean visible;
  /**
   * Set only by hide and cleared only by show; while it is true, revealButtons, hideButtons and
   * refresh do nothing.
   */
  private boolean hidden;
  /**
   * Flips as soon as an expand or collapse starts, before its animation ends.
   */
  boolean menuOpen;
  /**
   * True while a snap timer runs; onActionClick ignores taps during that time.
   */
  boolean animating;

  public FabView(BugtagsService service, int position) {
    this.screenSize = new Point();
    this.position = position;
    this.service = service;
    // Bound to the looper of the thread that builds the view; it runs the delayed menu hide and
    // the delayed report step.
    this.handler = new Handler();
    this.actionSize = this.service.getResources().getDimensionPixelSize(R.dimen.btg_fab_action_size);
    this.menuItemSize = this.service.getResources().getDimensionPixelSize(R.dimen.btg_fab_menu_item_size);
    this.actionOffset = this.service.getResources().getDimensionPixelOffset(R.dimen.btg_fab_action_offset);
    this.negativeOffset = -this.actionOffset;
    initWindows();
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    // Making the button visible also opens the menu at once; expandMenu does nothing if the menu
    // is already open.
    revealButtons();
    expandMenu();
  }

  public boolean getVisible() {
    return this.visible;
  }

  public void hide() {
    this.actionView.setVisibility(View.GONE);
    this.overlayView.setVisibility(View.GONE);
    this.menuView.setVisibility(View.GONE);
    this.hidden = true;
  }

  public void show() {
    this.actionView.setVisibility(View.VISIBLE);
    // The overlay and menu come back only if the menu was open, so a closed menu stays closed.
    if (menuOpen) {
      this.overlayView.setVisibility(View.VISIBLE);
      this.menuView.setVisibility(View.VISIBLE);
    }
    this.hidden = false;
  }

  public void revealButtons() {
    if (hidden) {
      return;
    }
    this.actionView.setVisibility(View.VISIBLE);
    if (menuOpen) {
      this.overlayView.setVisibility(View.VISIBLE);
      this.menuView.setVisibility(View.VISIBLE);
    }
  }

  public void hideButtons() {
    if (hidden) {
      return;
    }
    this.actionView.setVisibility(View.GONE);
    this.overlayView.setVisibility(View.GONE);
    this.menuView.setVisibility(View.GONE);
  }

  public void refresh() {
    if (hidden) {
      return;
    }
    buildUserMenu();
    collapseMenu();
    hideActionBar();
  }

  private void hideActionBar() {
    if (this.visible) {
      // INVISIBLE, not GONE, and the flag is cleared, so the action is taken only once until
      // setVisible runs again.
      this.actionView.setVisibility(View.INVISIBLE);
      this.visible = false;
    }
  }

  private void toggleMenu() {
    if (!this.menuOpen) {
      expandMenu();
    } else {
      collapseMenu();
    }
  }

  private void expandMenu() {
    if (menuOpen) {
      return;
    }
    overlayView.setVisibility(View.VISIBLE);
    // Drops a pending HideMenuRunnable from an earlier collapse, which would otherwise hide the
    // menu that was just reopened.
    handler.removeCallbacksAndMessages(null);
    menuView.setVisibility(View.VISIBLE);
    menuView.expand();
    // The rotation depends on the side: 45 degrees on the left edge and -135 on the right.
    float to = expandDirection == 0 ? 45f : -135f;
    ObjectAnimator animator = ObjectAnimator.ofFloat(fabButton, "rotation", to);
    animator.setDuration(300);
    animator.start();
    menuOpen = true;
  }

  private void collapseMenu() {
    if (!menuOpen) {
      return;
    }
    overlayView.setVisibility(View.GONE);
    handler.removeCallbacksAndMessages(null);
    // The menu window stays visible for 300 ms while collapse runs and is then hidden; the overlay
    // is hidden at once.
    handler.postDelayed(new HideMenuRunnable(this), 300);
    menuView.collapse();
    ObjectAnimator animator = ObjectAnimator.ofFloat(fabButton, "rotation", 0);
    animator.setDuration(100);
    animator.start();
    menuOpen = false;
  }

  final void onActionClick() {
    if (animating) {
      return;
    }
    toggleMenu();
    UserStepTracker.getInstance().onViewClicked(actionView);
  }

  private void buildUserMenu() {
    if (fabButton != null) {
      fabButton.setImageResource(R.drawable.btg_btn_fab);
    }
    // Items are added as report first and avatar second, so index 1 is the avatar item that
    // setAvatarUrl looks up.
    menuView.removeAllMenuItems();

    ImageView reportView = new ImageView(service);
    reportView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    reportView.setImageResource(R.drawable.btg_btn_report);
    reportView.setOnClickListener(new ReportClickListener(this));
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(menuItemSize, menuItemSize);
    menuView.addMenuItem(reportView, params);

    CircleImageView portalView = new CircleImageView(service);
    portalView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    // With no avatar URL, the default user icon is shown without padding. Otherwise the avatar is
    // loaded as a circle with radius menuItemSize / 2 (for example 60 for a 120 px item) and 10 px
    // padding.
    if (TextUtils.isEmpty(avatarUrl)) {
      portalView.setPadding(0, 0, 0, 0);
      portalView.setImageResource(R.drawable.btg_btn_user);
    } else {
      portalView.setPadding(10, 10, 10, 10);
      CachedHttp.loadCircleImage(portalView, ImageUrls.formatSquareAvatarUrl(avatarUrl, menuItemSize), menuItemSize / 2);
    }

    portalView.setOnClickListener(new AvatarClickListener(this));
    ViewGroup.LayoutParams portalParams = new ViewGroup.LayoutParams(menuItemSize, menuItemSize);
    menuView.addMenuItem(portalView, portalParams);

    menuState = 0;
  }

  final void buildPublishMenu() {
    if (fabButton != null) {
      fabButton.setImageResource(R.drawable.btg_btn_publish);
    }
    menuView.removeAllMenuItems();

    ImageView confirmView = new ImageView(service);
    confirmView.setImageResource(R.drawable.btg_btn_tick);
    confirmView.setOnClickListener(new FabFirstClickListener(this));
    ViewGroup.LayoutParams confirmParams = new ViewGroup.LayoutParams(menuItemSize, menuItemSize);
    menuView.addMenuItem(confirmView, confirmParams);

    ImageView cancelView = new ImageView(service);
    cancelView.setImageResource(R.drawable.btg_btn_cross);
    cancelView.setOnClickListener(new FabSecondClickListener(this));
    ViewGroup.LayoutParams cancelParams = new ViewGroup.LayoutParams(menuItemSize, menuItemSize);
    menuView.addMenuItem(cancelView, cancelParams);

    menuState = 1;
  }

  final void onConfirmClick() {
    collapseMenu();
    service.sendBroadcast(new Intent(SdkConfig.getConfirmAction()));
  }

  final void onCancelClick() {
    collapseMenu();
    service.sendBroadcast(new Intent(SdkConfig.getCancelAction()));
  }

  final void onPortalClick() {
    collapseMenu();
    service.sendBroadcast(new Intent(SdkConfig.getPortalAction()));
    if (menuState == 0) {
      hideActionBar();
    }
  }

  final void onReportClick() {
    // Ignored in publish state, so a repeat click does not send the report action again.
    if (menuState == 1) {
      return;
    }

    collapseMenu();
    // collapseMenu above has already cleared older callbacks, so this delayed step runs after the
    // 300 ms menu hide.
    handler.postDelayed(new FabDelayedRunnable(this), 300);
    service.sendBroadcast(new Intent(SdkConfig.getReportAction()));
    menuState = 1;
  }

  final void dismissMenu() {
    collapseMenu();
    if (menuState == 0) {
      hideActionBar();
    }
  }

  private void initWindows() {
    // Screen size and bounds come first because the button window is placed at maxX. layoutMenu
    // runs last because it reads the layout params of both the button and the menu.
    measureScreen();
    addOverlayView();
    addMenuView();
    addActionView();
    layoutMenu();
  }

  @SuppressWarnings("deprecation")
  private void measureScreen() {
    Display display;
    this.windowManager = (WindowManager) service.getSystemService(service.WINDOW_SERVICE);
    // API 13 and later read the size into screenSize; older versions use the deprecated width and
    // height getters.
    if (Build.VERSION.SDK_INT >= 13) {
      display = windowManager.getDefaultDisplay();
      display.getSize(screenSize);
    } else {
      int width = windowManager.getDefaultDisplay().getWidth();
      int height = windowManager.getDefaultDisplay().getHeight();
      screenSize.set(width, height);
    }
    computeBounds();
  }

  public void updateLayout() {
    measureScreen();
    computeBounds();
    // After re-measuring, the button snaps back to the edge it was on so it lands inside the new
    // bounds; a hidden button is shown again.
    if (expandDirection == 0) {
      animateToLeft(actionView.getLeft());
    } else {
      animateToRight(actionView.getRight());
    }
    if (hidden) {
      show();
    }
  }

  final void computeBounds() {
    // With a 1080 px wide screen, actionSize 150 and actionOffset 20, x runs from -20 to 950, so
    // the button overhangs each edge by 20 px.
    this.minX = this.negativeOffset;
    this.maxX = this.screenSize.x - this.actionSize + this.actionOffset;
    // Keeps a 25 dp margin at the top and bottom; for example, a 1920 px height with actionSize
    // 150 and density 3 gives minY 75 and maxY 1695.
    this.minY = getOffsetPx();
    this.maxY = this.screenSize.y - this.actionSize - getOffsetPx();
  }

  private void addOverlayView() {
    if (overlayView == null) {
      overlayView = ((LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.btg_view_fab_bg, null);
      View closeTrigger = overlayView.findViewById(R.id.closeTrigger);
      closeTrigger.setOnClickListener(new FabThirdClickListener(this));
      WindowManager.LayoutParams overlayWindowParams =
          new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.TYPE_PHONE,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                  | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
              PixelFormat.TRANSLUCENT);
      overlayView.setVisibility(View.GONE);
      windowManager.addView(overlayView, overlayWindowParams);
    }
  }

  private void addActionView() {
    if (actionView == null) {
      actionView = (RelativeLayout) ((LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.btg_view_fab_action, null);
      fabButton = (ImageView) actionView.findViewById(R.id.fabButton);
      WindowManager.LayoutParams actionWindowParams =
          new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.TYPE_PHONE,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                  | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
              PixelFormat.TRANSLUCENT);
      actionView.setVisibility(View.GONE);
      actionView.setOnTouchListener(createTouchListener());
      actionWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
      // First placed at the top right (x maxX, y 0), which is why expandDirection starts at 1.
      actionWindowParams.x = maxX;
      actionWindowParams.y = 0;
      expandDirection = 1;
      windowManager.addView(actionView, actionWindowParams);
    }
  }

  private void addMenuView() {
    if (menuView == null) {
      if (Build.VERSION.SDK_INT <= 11) {
        menuView = new SimpleFloatingActionMenu(service);
      } else {
        menuView = new FloatingActionMenu(service);
      }
      WindowManager.LayoutParams menuWindowParams =
          new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.TYPE_PHONE,
              0x28,
              PixelFormat.TRANSLUCENT);
      menuWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
      menuView.setVisibility(View.GONE);
      windowManager.addView(menuView, menuWindowParams);
      // Fills in the user menu now so the menu already has items when layoutMenu reads its size.
      buildUserMenu();
    }
  }

  final void layoutMenu() {
    WindowManager.LayoutParams mainParams = (WindowManager.LayoutParams) actionView.getLayoutParams();
    WindowManager.LayoutParams menuParams = (WindowManager.LayoutParams) menuView.getLayoutParams();

    int mainX = mainParams.x;
    int mainY = mainParams.y;
    int mainSize = actionSize;
    // Before the first layout pass the measured size is 0, so the menu's expected size is used
    // instead.
    int menuWidth = menuView.getMeasuredWidth() != 0 ? menuView.getMeasuredWidth() : menuView.getExpectedWidth();
    int menuHeight = menuView.getMeasuredHeight() != 0 ? menuView.getMeasuredHeight() : menuView.getExpectedHeight();

    // On the left edge the menu starts at -actionOffset. On the right its far side overhangs by
    // actionOffset; for example, screen 1080, menu width 300 and offset 20 give x 800.
    int menuX = expandDirection == 0 ? negativeOffset : screenSize.x - menuWidth + actionOffset;
    // Centres the menu vertically on the button: button y 400, size 150 and menu height 300 give
    // 325.
    int menuY = mainY + mainSize / 2 - menuHeight / 2;

    menuParams.x = menuX;
    menuParams.y = menuY;
    menuView.setExpandDir(expandDirection);
    windowManager.updateViewLayout(menuView, menuParams);
  }

  private View.OnTouchListener createTouchListener() {
    return new FabDragTouchListener(this);
  }

  final void dragTo(int x, int y, WindowManager.LayoutParams params) {
    int checkedX = x;
    int checkedY = y;
    // x is clamped to the range minX to maxX and y to 0 to maxY, and the menu is then laid out
    // again to follow the button.
    if (checkedX < minX) {
      checkedX = minX;
    } else if (checkedX > maxX) {
      checkedX = maxX;
    }
    if (checkedY < 0) {
      checkedY = 0;
    } else if (checkedY > maxY) {
      checkedY = maxY;
    }
    params.x = checkedX;
    params.y = checkedY;
    windowManager.updateViewLayout(actionView, params);
    layoutMenu();
  }

  final void snapToEdge(int x, int y, WindowManager.LayoutParams params) {
    // On a 1080 px screen, x 539 snaps left and x 540 snaps right.
    if (x < screenSize.x / 2) {
      animateToLeft(x);
    } else {
      animateToRight(x);
    }
  }

  private void animateToLeft(int currentX) {
    animating = true;
    final long duration = 500;
    final long ticks = 5;
    // delta is the distance to the edge. The timer starts at minX plus delta, which is the current
    // x, and settles toward minX.
    final int delta = currentX - minX;
    new SnapLeftTimer(this, duration, ticks, delta).start();
  }

  private void animateToRight(int currentX) {
    animating = true;
    final long duration = 500;
    final long ticks = 5;
    final int delta = maxX - currentX;
    new SnapRightTimer(this, duration, ticks, delta).start();
  }

  // Damped oscillation used for the snap-to-edge bounce
  final double dampedCosine(long t, long a) {
    // Returns a at t 0 and about 0.40a at t 10. The cosine first crosses zero near t 19.6, so the
    // button briefly moves past the edge, and by t 100 less than 0.1 percent of a remains.
    return a * Math.exp(-0.055 * t) * Math.cos(0.08 * t);
  }

  private int getOffsetPx() {
    Resources r = service.getApplicationContext().getResources();
    // 25 dp in pixels, rounded up: density 2.625 gives 65.625, so 66.
    return (int) Math.ceil(25 * r.getDisplayMetrics().density);
  }

  public void setAvatarUrl(String avatarUrl) {
    // The URL is kept for the next buildUserMenu. The avatar item on screen is updated only while
    // the user menu is built (menuState 0).
    this.avatarUrl = avatarUrl;
    if (TextUtils.isEmpty(avatarUrl)) {
      if (menuState == 0 && menuView != null) {
        ImageView portalView = (ImageView) menuView.getMenuItem(1);
        if (portalView != null) {
          portalView.setPadding(0, 0, 0, 0);
          portalView.setImageResource(R.drawable.btg_btn_user);
        }
      }
    } else if (menuState == 0 && menuView != null) {
      CircleImageView portalView = (CircleImageView) menuView.getMenuItem(1);
      if (portalView != null) {
        portalView.setPadding(10, 10, 10, 10);
        CachedHttp.loadCircleImage(portalView, ImageUrls.formatSquareAvatarUrl(avatarUrl, menuItemSize), menuItemSize / 2);
      }
    }
  }

}

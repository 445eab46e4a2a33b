/*
 * Drives a floating button and its pop-out menu, drawn by FabOverlayController, as a small state
 * machine. mode selects the default report-and-avatar menu (0) or the submit-and-cancel menu (1).
 * expanded tracks whether the menu is open, and locked freezes visibility. pendingHide and
 * pendingReset mark a button shown only for one action, so reset hides it again. The menu items
 * broadcast the report, confirm, cancel, restart-log and portal actions. Delayed work runs on a
 * single Handler whose queue expand and collapse clear, so the most recent call wins. The Handler
 * binds to the constructing thread, which must have a Looper.
 */
package com.bugtags.library.obfuscated;

import com.nineoldandroids.animation.ObjectAnimator;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.bugtags.ui.R;
import io.bugtags.ui.view.rounded.CircleImageView;

public class FloatingMenuController {
    private FabOverlayController menuLayout;
    /**
     * 0 for the default menu, 1 for the submit menu. startReport sets 1 at once, even though the
     * submit menu only appears later.
     */
    private int mode;
    private boolean expanded;
    private boolean visible;
    private boolean locked;
    private Handler handler;
    private boolean pendingHide;
    private boolean pendingReset;
    private Service service;
    /**
     * Static, so each new instance overwrites the size shared by all of them.
     */
    private static int buttonSize;
    private String avatarUrl;
    private boolean initialized;


    public FloatingMenuController(Service service) {
        this.service = service;
        buttonSize = this.service.getResources().getDimensionPixelSize(R.dimen.btg_fab_menu_item_size);
        handler = new Handler();
        menuLayout = new FabOverlayController(this.service, this);
    }

    /**
     * Attaches the overlay at most once per instance.
     */
    public void initialize() {
        if (!isInitialized()) {
            menuLayout.show();
            initialized = true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * pendingHide is set first so shouldShow already reports true while the menu opens.
     */
    public void showWithExpand(boolean hide) {
        pendingHide = hide;
        show();
        expand();
    }

    /**
     * The flag is set even when startReport returns early, in mode 1 or when sign-in is required.
     */
    public void setReportMode(boolean hide) {
        pendingReset = hide;
        startReport(null);
    }

    public void startReportWithFile(String filePath) {
        startReport(filePath);
    }

    /**
     * The button is hidden before locked is set, because hide() does nothing while locked.
     * visible keeps the state asked for before the lock, for unlock to bring back.
     */
    public void lock() {
        if (locked) {
            return;
        }
        boolean wasVisible = visible;
        hide();
        // hide() cleared visible. Restoring it keeps the state that unlock will bring back.
        visible = wasVisible;
        locked = true;
    }

    public void unlock() {
        if (!locked) {
            return;
        }
        // The lock is cleared before show or hide runs, since both are no-ops while locked.
        locked = false;
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        if (locked) {
            return;
        }
        menuLayout.getButtonView().setVisibility(View.VISIBLE);
        // The background and menu come back only when expanded, so a collapsed menu stays hidden.
        if (expanded) {
            menuLayout.getBackgroundView().setVisibility(View.VISIBLE);
            menuLayout.getMenuView().setVisibility(View.VISIBLE);
        }
        visible = true;
    }

    public void hide() {
        if (locked) {
            return;
        }
        menuLayout.getButtonView().setVisibility(View.GONE);
        menuLayout.getBackgroundView().setVisibility(View.GONE);
        menuLayout.getMenuView().setVisibility(View.GONE);
        visible = false;
    }

    /**
     * Returns to the default menu, collapsed, and clears the one-shot flags. While locked, it
     * changes nothing.
     */
    public void reset() {
        if (locked) {
            return;
        }
        showDefaultMenu();
        collapse();
        resetPendingState();
    }

    /**
     * True while the button shows for a shake or a report it will hide again after.
     */
    public boolean shouldShow() {
        return pendingHide || pendingReset;
    }

    public void setProgressVisible(boolean visible) {
        if (menuLayout.getProgressBar() != null) {
            menuLayout.getProgressBar().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void resetPendingState() {
        if (pendingHide || pendingReset) {
            // Uses INVISIBLE rather than hide()'s GONE, and leaves visible unchanged.
            menuLayout.getButtonView().setVisibility(View.INVISIBLE);
            pendingHide = false;
            pendingReset = false;
        }
    }


    void toggle() {
        if (!expanded) {
            expand();
        } else {
            collapse();
        }
    }

    boolean isExpanded() {
        return expanded;
    }

    private void expand() {
        if (expanded) {
            return;
        }
        menuLayout.getBackgroundView().setVisibility(View.VISIBLE);
        // Removes any pending delayed collapse hide, so it cannot hide the menu that is just being
        // expanded. A submit menu still pending from startReport is shown now instead.
        handler.removeCallbacksAndMessages(null);
        if (mode == 1) {
            showSubmitMenu();
        }
        menuLayout.getMenuView().setVisibility(View.VISIBLE);
        menuLayout.getMenuView().expand();
        // Expand direction 0 turns the button to 45°, any other direction to -135°. collapse turns
        // it back to 0 over 100 ms.
        float to = menuLayout.getExpandDir() == 0 ? 45 : -135;
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout.getFabButton(), "rotation", to);
        animator.setDuration(300);
        animator.start();
        expanded = true;
    }

    private void collapse() {
        if (!expanded) {
            return;
        }
        menuLayout.getBackgroundView().setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        // The menu view stays visible for 200 ms while it collapses, then goes. A later expand
        // removes this pending hide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menuLayout.getMenuView().setVisibility(View.GONE);
            }
        }, 200);
        menuLayout.getMenuView().collapse();
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout.getFabButton(), "rotation", 0);
        animator.setDuration(100);
        animator.start();
        expanded = false;
    }

    private void showDefaultMenu() {
        if (menuLayout.getFabButton() != null) {
            menuLayout.getFabButton().setImageResource(R.drawable.btg_btn_fab);
        }
        // The items are rebuilt from scratch: index 0 is report and index 1 is the avatar, which
        // setAvatarUrl relies on.
        menuLayout.getMenuView().removeAllMenuItems();
        ImageView report = new ImageView(service);
        report.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        report.setImageResource(R.drawable.btg_btn_report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startReport(null);
            }
        });
        // A long press asks for a log restart instead of a report and consumes the event.
        report.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                requestLogRestart();
                return true;
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(buttonSize, buttonSize);
        menuLayout.getMenuView().addMenuItem(report, params);
        CircleImageView avatar = new CircleImageView(service);
        avatar.setBorderColor(Color.TRANSPARENT);
        if (TextUtils.isEmpty(avatarUrl)) {
            avatar.setBorderWidth(0);
            avatar.setImageResource(R.drawable.btg_btn_user);
        } else {
            avatar.setBorderWidth(10);
            ImageLoader.loadImage(avatar, ImageUrlBuilder.getImageUrl(avatarUrl, buttonSize));
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUserProfile();
            }
        });
        // The avatar is added even when sign-in is off, just invisible, so it stays at index 1.
        avatar.setVisibility(CoreService.getAgent().isEnableUserSignIn() ? View.VISIBLE : View.INVISIBLE);
        ViewGroup.LayoutParams paramsAvatar = new ViewGroup.LayoutParams(buttonSize, buttonSize);
        menuLayout.getMenuView().addMenuItem(avatar, paramsAvatar);
        mode = 0;
    }

    private void showSubmitMenu() {
        if (menuLayout.getFabButton() != null) {
            menuLayout.getFabButton().setImageResource(R.drawable.btg_btn_publish);
        }
        menuLayout.getMenuView().removeAllMenuItems();
        ImageView submit = new ImageView(service);
        submit.setImageResource(R.drawable.btg_btn_tick);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport();
            }
        });
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(buttonSize, buttonSize);
        menuLayout.getMenuView().addMenuItem(submit, params1);
        ImageView cancel = new ImageView(service);
        cancel.setImageResource(R.drawable.btg_btn_cross);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(buttonSize, buttonSize);
        menuLayout.getMenuView().addMenuItem(cancel, params2);
        // mode returns to 0 only through showDefaultMenu, so after submit or cancel the menu stays
        // in mode 1 until reset or refreshMenu.
        mode = 1;
    }

    private void submitReport() {
        collapse();
        service.sendBroadcast(new Intent(GlobalConfig.getConfirmAction()));
    }

    private void onCancel() {
        collapse();
        service.sendBroadcast(new Intent(GlobalConfig.getCancelAction()));
    }

    private void requestLogRestart() {
        collapse();
        service.sendBroadcast(new Intent(GlobalConfig.getRestartLogAction()));
        // The one-shot flags are cleared only from the default menu, not during a report.
        if (mode == 0) {
            resetPendingState();
        }
    }

    private void startUserProfile() {
        collapse();
        service.sendBroadcast(new Intent(GlobalConfig.getPortalAction()));
        if (mode == 0) {
            resetPendingState();
        }
    }

    /**
     * Ignored while in mode 1. When sign-in is required it opens the portal instead. Otherwise it
     * collapses and sets mode 1 at once, so a repeat call is ignored and an early expand shows the
     * submit menu. The submit menu itself appears 300 ms later. The broadcast carries the path
     * only when one is given, and a missing path asks for a fresh screenshot.
     */
    private void startReport(String filePath) {
        if (mode == 1) {
            return;
        }
        if (CoreService.getAgent().isSignInRequired()) {
            startUserProfile();
            return;
        }
        collapse();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSubmitMenu();
            }
        }, 300);
        Intent intent = new Intent(GlobalConfig.getReportAction());
        if (filePath != null) {
            intent.putExtra("file_path", filePath);
        }
        service.sendBroadcast(intent);
        mode = 1;
    }

    void refreshMenu() {
        showDefaultMenu();
    }

    void onClose() {
        collapse();
        if (mode == 0) {
            resetPendingState();
        }
    }

    /**
     * Stores the URL for the next showDefaultMenu. In mode 0 it also updates the avatar already at
     * index 1. An empty or null URL restores the default icon with no border.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        if (!TextUtils.isEmpty(this.avatarUrl)) {
            if (this.mode == 0 && menuLayout.getMenuView() != null) {
                CircleImageView avatarView = (CircleImageView) menuLayout.getMenuView().getMenuItem(1);
                if (avatarView != null) {
                    avatarView.setBorderWidth(10);
                    ImageLoader.loadImage(avatarView, ImageUrlBuilder.getImageUrl(this.avatarUrl, buttonSize));
                }
            }
        } else {
            if (this.mode == 0 && menuLayout.getMenuView() != null) {
                CircleImageView avatarView = (CircleImageView) menuLayout.getMenuView().getMenuItem(1);
                if (avatarView != null) {
                    avatarView.setBorderWidth(0);
                    avatarView.setImageResource(R.drawable.btg_btn_user);
                }
            }
        }
    }

    /**
     * Repositions the button and lifts any lock, bringing back the visibility saved in lock.
     */
    public void onResumeUi() {
        menuLayout.resetPosition();
        if (locked) {
            unlock();
        }
    }

    public void onStopUi() {
        if (menuLayout.isAttached()) {
            menuLayout.detach();
        }
    }

    public boolean isSubmitMode() {
        return mode == 1;
    }


}

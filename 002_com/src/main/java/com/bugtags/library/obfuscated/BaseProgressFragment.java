/*
 * Builds a progress dialog from the global progress layout and starts PlatformServiceLauncher with
 * lock, unlock, resume or pause start types for the host activity. showProgress keeps the dialog
 * it creates so hideProgress can dismiss it later.
 */
package com.bugtags.library.obfuscated;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bugtags.library.BugtagsService;

import io.bugtags.ui.R;

public abstract class BaseProgressFragment extends BaseFragment implements TouchDetector.TouchEventListener {


    /**
     * Holds the dialog from the latest showProgress call, and hideProgress dismisses only this
     * one; it stays null until showProgress runs, so hideProgress before then does nothing.
     */
    private Dialog progressDialog;
    public Dialog showProgress(int msgId) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.btg_view_global_progress, null);
        TextView tvProgressName = (TextView) dialogView.findViewById(R.id.progress_name);
        // A msgId of zero or below means no message: the label is hidden instead of being given a
        // string resource.
        if (msgId > 0) {
            tvProgressName.setText(msgId);
        } else {
            tvProgressName.setVisibility(View.GONE);
        }
        
        progressDialog = new Dialog(getActivity(), R.style.btg_progress_dialog);
        progressDialog.setContentView(dialogView);
        // A touch outside the dialog dismisses it, so the dialog may already be gone when
        // hideProgress runs.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        return progressDialog;
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showStatus4() {
        PlatformServiceLauncher.startServiceWithType(getActivity(), BugtagsService.START_TYPE_LOCK);
    }

    public void showStatus5() {
        PlatformServiceLauncher.startServiceWithType(getActivity(), BugtagsService.START_TYPE_UNLOCK);
    }

    public void showStatus1() {
        PlatformServiceLauncher.startServiceWithType(getActivity(), BugtagsService.START_TYPE_RESUME);
    }

    public void showStatus2() {
        PlatformServiceLauncher.startServiceWithType(getActivity(), BugtagsService.START_TYPE_PAUSE);
    }
}

/*
 * Shows a captured screenshot, whose path and orientation come from args, full screen, and lets
 * the user pin up to three tags on it before sending the issue. Tapping a blank spot places a pin
 * and opens TagEditFragment with request code 100. A long press on a tag offers edit (request code
 * 200), delete or cancel, and onTransitionIn applies TagEditFragment's result code 200 to add or
 * update a tag. Confirm and cancel arrive as broadcasts: confirm runs submitTags, and cancel or
 * back opens the discard dialog, which deletes the screenshot file and finishes the activity. When
 * the issue record arrives before any tags, the screenshot upload starts early, and onJobDone
 * stores the uploaded URL in the draft.
 */
package com.bugtags.library.obfuscated;

import com.nineoldandroids.animation.ObjectAnimator;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.issue.IssueData;

import com.bugtags.library.utils.PreferenceUtils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.bugtags.ui.R;
import io.bugtags.ui.view.tag.TagCloudView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tagging screen for a captured screenshot. The issue record returned through onRequest and the
 * user's tags can arrive in either order; whichever comes second triggers send().
 */
public class ReportFragment extends BaseProgressFragment implements Job.JobListener, RequestHook,
        TagCloudView.TagListener {

    private TagCloudView tagCloudView;
    /**
     * 1 requests sensor portrait and 2 sensor landscape; it defaults to 1 when args lack "ori",
     * and stays 0 when there are no args at all.
     */
    private int orientation;
    private String filePath;
    /**
     * Carries the image path, then the tags and the uploaded URL; onRequest attaches it to report.
     */
    private IssueData draft;
    /**
     * Last blank-tap point, read when TagEditFragment returns for request code 100.
     */
    private Point pinPosition = new Point();
    /**
     * Null until submitTags succeeds; onRequest uses a non-null value to send at once.
     */
    private ArrayList<Annotation> tags;
    private Issue report;
    private ImageUploadJob uploadTask;

    private ImageView pinImage;
    /**
     * Tag from the last long press; request code 200 results are applied to it.
     */
    private TagView selectedTag;

    /**
     * Loaded on first use when a tag is added, and recycled in onDestroy.
     */
    private TypedArray priorityIcons;

    private BroadcastReceiver actionReceiver;

    private int savedUiFlags;    // 隐藏系统UI前的flags配置

    /**
     * Non-null while the discard dialog is showing, which stops a second one from opening.
     */
    private AlertDialog discardDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_report;
    }

    @Override
    protected void initViews(ViewGroup contentView, Bundle savedInstanceState) {
        // 获取文件路径
        if (args != null) {
            // Without args, filePath stays null and the null-path branch below pops this fragment.
            filePath = args.getString("file_path");
            orientation = args.getInt("ori", 1);
        }

        Logger.debug("file path :", filePath);
        Logger.debug("ori :", orientation);

        switch (orientation) {
            case 1:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                break;
        }

        // 监听确定和取消Action
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();

                    if (GlobalConfig.getConfirmAction().equals(action)) {
                        submitTags();
                    } else if (GlobalConfig.getCancelAction().equals(action)) {
                        onDiscardAction();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConfig.getConfirmAction());
        filter.addAction(GlobalConfig.getCancelAction());
        getActivity().registerReceiver(actionReceiver, filter);

        // 显示图片
        ImageView capturedImage = (ImageView) contentView.findViewById(R.id.capturedImage);
        tagCloudView = (TagCloudView) contentView.findViewById(R.id.tagCloudView);
        pinImage = (ImageView) contentView.findViewById(R.id.pinImage);

        if (filePath != null) {
            capturedImage.setImageURI(Uri.fromFile(new File(filePath)));

            ObjectAnimator animator = ObjectAnimator.ofFloat(capturedImage, "alpha", 0.0f, 1.0f);
            // Fades the screenshot in over 500 ms; the overshoot interpolator lets alpha briefly
            // pass 1 before settling.
            animator.setDuration(500).setInterpolator(new OvershootInterpolator());
            animator.start();

            draft = new IssueData();
            draft.setImagePath(filePath);
        } else {
            Logger.error("file path null!");
            navigator.showToast(R.string.btg_global_error);
            navigator.popTopFragment();
            return;
        }

        // 初始化后台
        CoreService.getAgent().fetchMembers();
        // This fragment is the RequestHook, so the created Issue comes back through onRequest.
        CoreService.getAgent().createReportIssue(this);

        tagCloudView.setTagManipulator(this);

        // Read before going full screen, so onDestroy can restore the flags as they were.
        savedUiFlags = DisplayHelper.getSystemUiFlags(getActivity());
        DisplayHelper.setFullscreen(getActivity());

        if (savedInstanceState == null) {
            // 首次进入显示新手引导
            if (!PreferenceUtils.getUserInfoPrefs(getActivity()).getBoolean("x-com.bugtags.library-guide_shown", false)) {
                PreferenceUtils.getUserInfoEditor(getActivity())
                        .putBoolean("x-com.bugtags.library-guide_shown", true)
                        .commit();
                navigator.pushFragmentToPushStack(GuideFragment.class, null, false, 0);
            }
        }
    }

    private void onDiscardAction() {
        showDiscardDialog();
    }

    private void submitTags() {
        // 保存标签数据
        List<TagView> tagViews = tagCloudView.getTagViews();
        // At least one tag is needed; with none, a toast is shown and nothing is stored.
        if (tagViews.size() < 1) {
            navigator.showToast(R.string.btg_tag_num_min);
            return;
        }

        ArrayList<Annotation> tagList = new ArrayList<>();
        Point pos;
        Annotation tag;

        for (TagView v : tagViews) {
            pos = v.getAnchorPos();
            tag = v.getData();
            // Each tag's position comes from its view's anchor, for example an anchor at (120,
            // 340) sets pixel x 120 and pixel y 340.
            tag.setPixelX(pos.x).setPixelY(pos.y);
            Logger.debug(" tag: " + tag);
            tagList.add(tag);
        }

        tags = tagList;

        if (draft != null) {
            draft.setTags(tags);
        }

        // If the issue record has not come back yet, a progress indicator is shown, onRequest sends
        // once it arrives, because tags is now set.
        if (report != null) { // 已经返回了issue节点, 说明上传完成
            send();
        } else {
            showProgress(0);
        }
    }

    @Override
    public void onTransitionOut(PageEvent event) {
        super.onTransitionOut(event);
        showStatus2();
    }

    @Override
    public void onRequest(Object src, Object... data) {
        // Only the reporter's events count; data[0] must be the Issue.
        if (src instanceof CrashReporter) { // 上报成功的回调
            hideProgress();
            report = (Issue) data[0];
            // The draft goes onto the issue here, before any upload finishes, so a URL set later
            // in onJobDone is set on that same draft.
            report.setImage(draft);

            // 标签已经填了，上传
            if (tags != null) {
                if (draft != null) {
                    draft.setTags(tags);
                }
                send();
            } else {
                // With no tags yet, the image upload starts early; with no network, nothing is
                // uploaded here.
                if (CoreService.getAgent().isNetworkAvailable()) {
                    uploadTask = new ImageUploadJob(report, draft);
                    uploadTask.execute(this);
                }
            }
        }
    }

    /**
     * Needs report to be set and the activity attached; it starts BugtagsService with the reset
     * type, submits the issue and closes the activity.
     */
    private void send() {
        PlatformServiceLauncher.startServiceWithType(getActivity(), BugtagsService.START_TYPE_RESET);
        CoreService.getAgent().submitIssue(report);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (priorityIcons != null) {
            priorityIcons.recycle();
        }

        if (uploadTask != null) { // 取消上传操作，不管是否执行
            // Marks the upload as cancelled whether or not it has started, so its results can be
            // ignored.
            uploadTask.setCancelled(true);
        }

        // The restore and unregister run only while still attached to an activity.
        if (getActivity() != null) {
            // 恢复系统UI
            DisplayHelper.setSystemUiFlags(getActivity(), savedUiFlags);
            // 注销管道
            getActivity().unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public void onTransitionIn(PageEvent event) {
        super.onTransitionIn(event);
        DisplayHelper.setFullscreen(getActivity());
        showStatus1();

        // 隐藏Pin标记
        pinImage.setVisibility(View.GONE);

        if (event == null) {
            return;
        }

        // Only result code 200 from TagEditFragment is applied; request code 100 becomes con 1,
        // adding a tag, and 200 becomes con 2, editing selectedTag.
        if (event.fromFragment instanceof TagEditFragment && event.resultCode == 200) {
            Bundle data = event.args;

            int con = 0;

            if (event.requestCode == 100) {
                con = 1;
            } else if (event.requestCode == 200) {
                con = 2;
            }

            switch (con) {
                case 1:
                    int x = pinPosition.x;
                    int y = pinPosition.y;

                    if (priorityIcons == null) {
                        priorityIcons = getResources().obtainTypedArray(R.array.btg_tag_priority_res);
                    }

                    String desc = data.getString("des");
                    int type = data.getInt("type", 1);
                    int priority = data.getInt("priority", 1);
                    String assignee = data.getString("assignee");
                    // A type of 1 uses the bug icon; any other type uses the improve icon.
                    int typeRes = type == 1 ?
                            R.drawable.btg_icon_issue_type_bug : R.drawable.btg_icon_issue_type_improve;
                    // The priority indexes the btg_tag_priority_res array, for example priority 2
                    // takes its third entry; a missing entry gives -1.
                    int priorityRes = priorityIcons.getResourceId(priority, -1);

                    // addTag returns the new TagView, whose Annotation then gets the fields the
                    // user entered.
                    Annotation tag = tagCloudView.addTag(x, y, desc, typeRes, priorityRes).getData();
                    tag.setPriority(priority);
                    tag.setDescription(desc);
                    tag.setType(type);
                    tag.setAssignee(assignee);
                    break;
                case 2:
                    String desc2 = data.getString("des");
                    int type2 = data.getInt("type", 1);
                    int priority2 = data.getInt("priority", 1);
                    String assignee2 = data.getString("assignee");
                    // No edit is applied when selectedTag is null, for example after the tag was
                    // deleted.
                    if (selectedTag != null) {
                        int selectedTypeRes = type2 == 1 ?
                                R.drawable.btg_icon_issue_type_bug : R.drawable.btg_icon_issue_type_improve;
                        int selectedPriorityRes = priorityIcons.getResourceId(priority2, -1);

                        selectedTag.setRippleDrawables(selectedTypeRes, selectedPriorityRes);
                        selectedTag.setText(desc2);

                        selectedTag.getData().setDescription(desc2).setType(type2)
                                .setPriority(priority2).setAssignee(assignee2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTagLongPress(TagView tag) {
        // Remembered so the edit and delete buttons, and the later edit result, act on this tag.
        selectedTag = tag;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.BtgAlertDialog));
        builder.setTitle(R.string.btg_tag_menu_info);
        builder.setMessage(selectedTag.getData().getDescription())
                .setPositiveButton(R.string.btg_tag_menu_edit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 修改
                        dialog.cancel();
                        Bundle data = new Bundle();
                        // The tag's Annotation is passed to TagEditFragment under "tag".
                        data.putParcelable("tag", selectedTag.getData());
                        navigator.pushFragmentToPushStack(TagEditFragment.class, data, false,
                                200);
                    }
                }).setNeutralButton(R.string.btg_tag_menu_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                tagCloudView.removeTag(selectedTag);
                selectedTag = null;
            }
        }).setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showStatus5();
            }
        }).show().setCanceledOnTouchOutside(true);

        showStatus4();
    }

    @Override
    public void onBlankTap(int x, int y) {
        // A fourth tag is refused; the pin is not moved and the editor is not opened.
        if (tagCloudView.getTagViews().size() >= 3) {
            navigator.showToast(R.string.btg_tag_num_max);
            return;
        }

        pinPosition.x = x;
        pinPosition.y = y;
        // 1.移动pin标记
        int width = pinImage.getWidth();
        int height = pinImage.getHeight();
        // Centres the pin on the tap: a 40x60 pin at (200, 300) gets left margin 180 and top
        // margin 270.
        int left = x - width / 2;
        int top = y - height / 2;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pinImage.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;

        pinImage.setLayoutParams(lp);

        // 2.显示标记
        pinImage.setVisibility(View.VISIBLE);

        // 3.弹出新建界面
        navigator.pushFragmentToPushStack(TagEditFragment.class, null, false,
                100);
    }

    @Override
    public boolean canPop() {
        // Back never pops this fragment directly; the user has to confirm in the discard dialog.
        showDiscardDialog();
        return false;
    }

    private void showDiscardDialog() {
        if (discardDialog != null) { // 避免多次弹出
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.BtgAlertDialog));
        builder.setMessage(R.string.btg_report_discard_alert)
                .setPositiveButton(R.string.btg_global_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 删除放弃的截图
                        File file = new File(filePath);
                        // The screenshot file is deleted only when the user confirms discarding;
                        // start type 3 is then sent to the service before the activity closes.
                        file.delete();
                        Logger.info("exit: delete file: ", filePath);
                        dialog.cancel();
                        showStatus5();

                        PlatformServiceLauncher.startServiceWithType(getActivity(),
                                3);

                        getActivity().finish();
                    }
                }).setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Calling dialog.cancel() from either button fires the cancel listener below,
                // which clears discardDialog so the dialog can open again.
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                discardDialog = null;
                showStatus5();
                showStatus1();
            }
        });
        discardDialog = builder.show();
        discardDialog.setCanceledOnTouchOutside(true);
        showStatus4();
    }

    @Override
    public void onJobDone(Job job) {
        if (job instanceof ImageUploadJob) {
            ImageUploadJob uploadJob = (ImageUploadJob) job;
            // The uploaded URL goes into the draft, which report already holds through setImage.
            draft.setUrl(uploadJob.getUrl());
            Logger.info("send succeed:", uploadJob.getUrl());
        }
    }

    @Override
    public void onJobFailed(Job job) {
        // TODO: 图片上传失败的处理
    }
}

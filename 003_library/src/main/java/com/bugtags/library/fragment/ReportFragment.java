/*
 * Shows a captured screenshot and lets the user pin up to three tags on it before submitting an
 * issue report. Tapping the cloud places a pin and pushes TagEditFragment with code 100;
 * long-pressing a tag opens a menu whose edit choice pushes it with 200, and onPopped reads the
 * edited values back, adding or updating a TagItemView. Submit and close arrive as broadcasts
 * through ReportReceiver. Each dialog shown here locks the floating button and its cancel path
 * unlocks it. onDestroy recycles the priority array, starts BugtagsService with start_type 3 and
 * unregisters the receiver.
 */
package com.bugtags.library.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.base.FragmentRecord;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.issue.Tag;
import com.bugtags.library.issue.relay.IssueReporter;
import com.bugtags.library.ui.tag.TagCloudView;
import com.bugtags.library.ui.tag.TagItemView;
import com.bugtags.library.ui.tag.TagManipulator;
import com.bugtags.library.obfuscated.Logger;
import com.bugtags.library.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends ServiceFragment implements TagManipulator
{
	
	TagCloudView				tagCloudView;
	private ImageView			pinImageView;
	/**
	 * Tap position kept for the pending new tag; onPopped reads it to place the tag at the tapped
	 * point rather than at the pin's top-left corner.
	 */
	private Point				pinPoint			= new Point();
	
	private int					orientation;
	
	private ImageView			capturedImageView;
	
	/**
	 * Screenshot path from the arguments; package-visible for ReportDiscardListener, which deletes
	 * the file.
	 */
	String						filePath;
	
	/**
	 * Loaded on the first new tag and recycled in onDestroy; it maps a priority index to a
	 * drawable resource.
	 */
	private TypedArray			priorityArray;
	
	private BroadcastReceiver	receiver;
	
	/**
	 * Tag last long-pressed; TagEditListener and TagDeleteListener act on it, and onPopped updates
	 * it after an edit.
	 */
	TagItemView					selectedTag;
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.btg_fragment_report;
	}
	
	@Override
	protected void initView(ViewGroup fragmentView, Bundle savedInstanceState)
	{
		if (args != null)
		{
			filePath = args.getString("file_path");
			// Defaults to portrait when the key is missing; if args is null, orientation stays 0,
			// which matches neither case below, so no orientation is requested.
			orientation = args.getInt("ori", Configuration.ORIENTATION_PORTRAIT);
		}
		
		Logger.debug(this, "file path :" + filePath);
		Logger.debug(this, "ori :" + orientation);
		
		// Locks the screen to the orientation the screenshot was taken in, still allowing the
		// sensor to flip within it.
		switch (orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				// portrait
				getHost().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			// landscape
			case Configuration.ORIENTATION_LANDSCAPE:
				getHost().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
		}
		
		receiver = new ReportReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SdkConfig.getConfirmAction());
		filter.addAction(SdkConfig.getCancelAction());
		// Registered here and unregistered in onDestroy; the confirm and cancel actions come from
		// SdkConfig.
		getHost().registerReceiver(receiver, filter);
		
		capturedImageView = (ImageView) fragmentView.findViewById(R.id.capturedImage);
		tagCloudView = (TagCloudView) fragmentView.findViewById(R.id.tagCloudView);
		pinImageView = (ImageView) fragmentView.findViewById(R.id.pinImage);
		
		if (filePath != null)
		{
			capturedImageView.setImageURI(Uri.fromFile(new File(filePath)));
		}
		else
		{
			Logger.error(this, "file path null!");
		}
		
		tagCloudView.setTagManipulator(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			enableImmersiveMode();
		}
		
		// Only on a fresh start, and only until the preference flag is set, the guide is pushed
		// over the report.
		if (savedInstanceState == null)
		{
			SharedPreferences preference = PreferenceUtils.getUserInfoPrefs(getHost());
			if (!preference.getBoolean("x-com.bugtags.library-guide_shown", false))
			{
				// The flag is written before pushing, so the guide is not shown again even if this
				// screen is recreated.
				PreferenceUtils.getUserInfoEditor(getHost()).putBoolean("x-com.bugtags.library-guide_shown", true).commit();
				navigator.pushFragment(GuideFragment.class, null, false, 0);
			}
			
		}
	}
	
	final void onCloseRequested()
	{
		showDiscardDialog();
	}
	
	final void submitReport()
	{
		List<TagItemView> tagItems = tagCloudView.getTagViews();
		
		// A report needs at least one tag; with zero, the toast shows and nothing is sent.
		if (tagItems.size() < 1)
		{
			navigator.showToastRes(R.string.btg_tag_num_min);
			return;
		}
		
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		for (TagItemView item : tagItems)
		{
			Point pos = item.getAnchorPos();
			Tag tag = item.getData();
			// Anchor positions are copied into each Tag at submit time, so the latest positions
			// are sent.
			tag.setPixelX(pos.x);
			tag.setPixelY(pos.y);
			
			Logger.debug(this, " tag: " + tag);
			tagList.add(tag);
		}
		
		IssueReporter.getInstance().submitFeedback(filePath, tagList);
		
		getHost().finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (priorityArray != null)
		{
			priorityArray.recycle();
		}
		
		Intent resume = new Intent(getHost(), BugtagsService.class);
		resume.putExtra("start_type", 3);
		getHost().startService(resume);
		
		// Pairs with the registration in initView.
		getHost().unregisterReceiver(receiver);
	}
	
	private void enableImmersiveMode()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getHost().getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	@Override
	public void onPopped(FragmentRecord poppedRecord)
	{
		super.onPopped(poppedRecord);
		
		// Re-applied after every popped fragment, and the pin is hidden whether or not a tag was
		// saved.
		enableImmersiveMode();
		
		
		pinImageView.setVisibility(ImageView.GONE);
		
		if (poppedRecord != null && poppedRecord.fragment instanceof TagEditFragment)
		{
			// Only a record with flags 200 changes the tags; any other value means the pop only
			// hides the pin.
			if (poppedRecord.flags == 200)
			{
				Bundle bundle = poppedRecord.args;
				// 100: a new tag was added, 200: an existing tag was edited
				if (poppedRecord.containerId == 100)
				{
					int x = pinPoint.x;
					int y = pinPoint.y;
					
					TagItemView tagView;
					// Loaded once, on the first new tag, and reused afterwards.
					if (priorityArray == null)
					{
						priorityArray = getResources().obtainTypedArray(R.array.btg_tag_priority_res);
					}
					
					String description = bundle.getString("des");
					// A missing type or priority defaults to 1; type 1 picks the bug icon, and any
					// other value picks the improvement icon.
					int type = bundle.getInt("type", 1);
					int priority = bundle.getInt("priority", 1);
					String assignee = bundle.getString("assignee");
					
					
					// Example: priority 2 uses the resource at index 2 of the array, or -1 if that
					// entry holds none.
					tagView = tagCloudView.addTag(x, y, description, (type == 1 ?
							R.drawable.btg_icon_issue_type_bug : R.drawable.btg_icon_issue_type_improve),
							priorityArray.getResourceId(priority, -1));
					
					Tag tag = tagView.getData();
					tag.setPriority(priority);
					tag.setDescription(description);
					tag.setType(type);
					tag.setAssignee(assignee);
				}
				else if (poppedRecord.containerId == 200)
				{
					String description = bundle.getString("des");
					int type = bundle.getInt("type", 1);
					int priority = bundle.getInt("priority", 1);
					String assignee = bundle.getString("assignee");
					
					// selectedTag may have been cleared by a delete, so it is checked before the
					// update.
					if (selectedTag != null)
					{
						selectedTag.setRippleDrawables(
								(type == 1 ?
										R.drawable.btg_icon_issue_type_bug : R.drawable.btg_icon_issue_type_improve),
								priorityArray.getResourceId(priority, -1));
						
						selectedTag.setText(description);
						selectedTag.getData().setDescription(description).setType(type).setPriority(priority).setAssignee(assignee);
					}
				}
			}
		}
	}
	
	@Override
	public void onTagLongPressed(TagItemView target)
	{
		// Stored for the menu listeners, which act on the tag without receiving it.
		selectedTag = target;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getHost(), R.style.BtgAlertDialog));
		builder.setTitle(R.string.btg_tag_menu_info);
		Tag tag = target.getData();
		builder.setMessage(tag.getDescription()).setPositiveButton(R.string.btg_tag_menu_edit, new TagEditListener(this))
				.setNeutralButton(R.string.btg_tag_menu_delete, new TagDeleteListener(this))
				.setNegativeButton(R.string.btg_global_cancel, new ReportNegativeListener(this))
				.setOnCancelListener(new ReportDismissListener(this)).show().setCanceledOnTouchOutside(true);
		
		// Each dialog opened here locks the floating button; a cancel of the dialog unlocks it
		// again.
		lockFloatingButton();
	}
	
	@Override
	public void onCloudTapped(int x, int y)
	{
		// Caps the tags at three: with three already placed, a tap only shows a toast.
		if (tagCloudView.getTagViews().size() >= 3)
		{
			navigator.showToastRes(R.string.btg_tag_num_max);
			return;
		}
		
		pinPoint.x = x;
		pinPoint.y = y;
		
		int pinWidth = pinImageView.getWidth();
		int pinHeight = pinImageView.getHeight();
		
		// Centres the pin on the tap; for example, a 40x60 pin tapped at (200,300) gets margins
		// (180,270).
		x -= pinWidth / 2;
		y -= pinHeight / 2;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pinImageView.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		
		pinImageView.setLayoutParams(lp);
		pinImageView.setVisibility(ImageView.VISIBLE);
		
		// Code 100 comes back in onPopped as containerId and marks a new tag at pinPoint.
		navigator.pushFragment(TagEditFragment.class, null, false, 100);
	}
	
	@Override
	public boolean onBackPressed()
	{
		showDiscardDialog();
		// Back always shows the discard dialog rather than leaving directly.
		return false;
	}
	
	private void showDiscardDialog()
	{
		new AlertDialog.Builder(new ContextThemeWrapper(getHost(), R.style.BtgAlertDialog))
				.setMessage(R.string.btg_report_discard_alert)
				.setPositiveButton(R.string.btg_global_confirm, new ReportDiscardListener(this))
				.setNegativeButton(R.string.btg_global_cancel, new ReportKeepListener(this))
				.setOnCancelListener(new ReportCancelListener(this)).show().setCanceledOnTouchOutside(true);
		
		// Locks the floating button while the dialog is open; both buttons and a touch outside end
		// in cancel, which unlocks it.
		lockFloatingButton();
	}
	
}

/*
 * Broadcast receiver registered by ReportFragment that maps the SDK's confirm action to
 * submitReport and its cancel action to the discard dialog; other actions and null intents are
 * ignored.
 */
package com.bugtags.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugtags.library.biz.SdkConfig;

class ReportReceiver extends BroadcastReceiver
{
	
	final ReportFragment	reportFragment;
	
	ReportReceiver(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (SdkConfig.getConfirmAction().equals(action))
			{
				reportFragment.submitReport();
			}
			else if (SdkConfig.getCancelAction().equals(action))
			{
				reportFragment.onCloseRequested();
			}
		}
	}
	
}

package com.bugtags.library.fragment;

import android.content.Intent;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.base.BaseFragment;

/**
 * Base for fragments that switch the capture service on and off; both calls go through
 * startService with a different "start_type" extra.
 */
public abstract class ServiceFragment extends BaseFragment
{
	
	public void startCaptureService()
	{
		// Start type 4 asks the service to start capturing; stopping uses start type 5 through the
		// same startService call.
		Intent service = new Intent(getHost(), BugtagsService.class);
		service.putExtra("start_type", 4);
		getHost().startService(service);
	}
	
	public void stopCaptureService()
	{
		Intent service = new Intent(getHost(), BugtagsService.class);
		service.putExtra("start_type", 5);
		getHost().startService(service);
	}
	
}

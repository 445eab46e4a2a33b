package com.bugtags.library.fragment;

import android.content.Intent;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.base.BaseFragment;

/**
 * Base for fragments that lock and unlock the floating button; both calls go through
 * startService with a different "start_type" extra.
 */
public abstract class ServiceFragment extends BaseFragment
{
	
	public void lockFloatingButton()
	{
		Intent service = new Intent(getHost(), BugtagsService.class);
		service.putExtra(BugtagsService.START_TYPE_KEY, BugtagsService.START_TYPE_LOCK);
		getHost().startService(service);
	}
	
	public void unlockFloatingButton()
	{
		Intent service = new Intent(getHost(), BugtagsService.class);
		service.putExtra(BugtagsService.START_TYPE_KEY, BugtagsService.START_TYPE_UNLOCK);
		getHost().startService(service);
	}
	
}

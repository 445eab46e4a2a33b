/*
 * Cancel button handler that closes the tag editor without saving by popping it.
 */
package com.bugtags.library.fragment;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final TagEditFragment fragment;

	CancelClickListener(TagEditFragment rw) {
		this.fragment = rw;
	}

	@Override
	public void onClick(View v) {
		fragment.onCancel();
	}
}

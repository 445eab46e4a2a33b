/*
 * Finish button handler that asks the tag editor to submit; the editor ignores an empty
 * description.
 */
package com.bugtags.library.fragment;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final TagEditFragment fragment;

	FinishClickListener(TagEditFragment rw) {
		this.fragment = rw;
	}

	@Override
	public void onClick(View v) {
		fragment.submitReport();
	}
}

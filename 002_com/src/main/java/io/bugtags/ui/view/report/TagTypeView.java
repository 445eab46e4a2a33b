/*
 * Tag state view that switches between type 1 (bug) and type 2 (improve). Each click toggles the
 * type first and then runs the base click handling.
 */
package io.bugtags.ui.view.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bugtags.library.ui.report.TagStateView;

import io.bugtags.ui.R;

public class TagTypeView extends TagStateView {

	public TagTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts at 0 so that setType(1) in setupViews is not skipped by the equality check and draws
	 * the bug state.
	 */
	private int type;

	public void setType(int type) {
		if (type == this.type) {
			return;
		}
		this.type = type;
		updateView();
	}

	public int getType() {
		return this.type;
	}

	public void toggle() {
		// Any value other than 1, including the initial 0, toggles to 1.
		setType(this.type == 1 ? 2 : 1);
	}

	private void updateView() {
		if (this.type == 1) {
			setLeftImageResource(R.drawable.btg_icon_issue_type_bug);
			setMiddleTextResource(R.string.btg_report_tag_bug);
			// Only the bug branch sets the right image, so the improve state keeps the image set
			// here.
			setRightImageResource(R.drawable.btg_btn_exchange);
		} else if (this.type == 2) {
			setLeftImageResource(R.drawable.btg_icon_issue_type_improve);
			setMiddleTextResource(R.string.btg_report_tag_improve);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setType(1);
	}

	@Override
	public void onClick(View v) {
		// Toggling first means the type has already changed when the base click handling runs.
		toggle();
		super.onClick(v);
	}
}

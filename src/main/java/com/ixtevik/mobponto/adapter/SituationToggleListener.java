/*
 * Click listener for a point-adjustment row that shows or hides its actual and proposal situation
 * panels together.
 */
package com.ixtevik.mobponto.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixtevik.mobponto.R;

final class SituationToggleListener implements View.OnClickListener
{
	/**
	 * Row view whose panels are looked up on each click.
	 */
	final View itemView;

	SituationToggleListener(View view) {
		itemView = view;
	}

	@Override
	public final void onClick(View it) {
		RelativeLayout layoutActual = (RelativeLayout)itemView.findViewById(R.id.actualSituationLayout);
		// A visible panel is hidden and a hidden one is shown.
		int visibility = layoutActual.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		layoutActual.setVisibility(visibility);
		RelativeLayout layoutProposal = (RelativeLayout)itemView.findViewById(R.id.proposalSituationLayout);
		// The proposal panel takes the actual panel's new visibility, so both stay in step.
		layoutProposal.setVisibility(visibility);
	}
}

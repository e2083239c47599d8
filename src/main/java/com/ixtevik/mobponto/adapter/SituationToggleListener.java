package com.ixtevik.mobponto.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixtevik.mobponto.R;

/**
 * Shows or hides the current and proposed situation panels of a point-adjustment row together.
 */
final class SituationToggleListener implements View.OnClickListener
{
	final View itemView;

	SituationToggleListener(View view) {
		itemView = view;
	}

	@Override
	public final void onClick(View it) {
		RelativeLayout layoutActual = (RelativeLayout)itemView.findViewById(R.id.actualSituationLayout);
		// 0 is View.VISIBLE and 8 is View.GONE, so a visible panel is hidden and a hidden one is
		// shown.
		int visible = layoutActual.getVisibility() == 0? 8 : 0;
		RelativeLayout layoutActual1 = (RelativeLayout)itemView.findViewById(R.id.actualSituationLayout);
		layoutActual1.setVisibility(visible);
		// The proposal panel takes the value computed from the actual panel, which keeps the two
		// in step.
		RelativeLayout layoutProposal = (RelativeLayout)itemView.findViewById(R.id.proposalSituationLayout);
		layoutProposal.setVisibility(visible);
	}
}

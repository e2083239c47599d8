/*
 * Shows allowance notices and point-adjustment records together in one RecyclerView, each row as a
 * card that expands on tap. The constructor merges both input lists through RequestList into one
 * Object list. getItemViewType picks type 0 for an AllowanceNotice and 1 for anything else, and
 * onCreateViewHolder inflates the matching layout for that type. onBindViewHolder calls a holder's
 * bind method only when the holder and item types agree. Each bind fills the date, the reason and
 * a coloured status button, then attaches a click listener that shows or hides detail panels.
 */
package com.ixtevik.mobponto.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kotlin.Unit;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.dto.RequestList;
import com.ixtevik.mobponto.helpers.DateHelper;
import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.ManualPunch;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.models.PointAdjustment;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class RequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Rows are read by position from this list, in the order RequestList.getRequests returns them;
	 * getItemCount, getItemViewType and onBindViewHolder all index the same list.
	 */
	private List<Object> requests;
	private final RequestList requestsHelper;

	public RequestsAdapter(List<AllowanceNotice> requestsAllowance, List<PointAdjustmentRecord> requestsPointAdjustment)
	{
		requestsHelper = new RequestList(requestsAllowance, requestsPointAdjustment);
		requests = requestsHelper.getRequests();
	}

	@Override
	public int getItemCount()
	{
		return requests.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		Object item = requests.get(position);

		// Both instanceof checks guard the casts; if the holder and item types disagree, nothing
		// is bound for that row.
		if (holder instanceof PointAdjustmentViewHolder && item instanceof PointAdjustmentRecord)
			((PointAdjustmentViewHolder)holder).bindPointAdjustment((PointAdjustmentRecord) item, requests.size(), position);

		if (holder instanceof AllowanceViewHolder && item instanceof AllowanceNotice)
			((AllowanceViewHolder)holder).bindAllowance((AllowanceNotice) item, requests.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// View types match getItemViewType: 0 is an allowance, 1 is a point adjustment, and any
		// other value falls back to the allowance layout.
		switch (viewType)
		{
			case 0:
				View viewAll = inflater.inflate(R.layout.item_request_allowance, parent, false);
				viewHolder = new AllowanceViewHolder(viewAll);
				break;
			case 1:
				View view = inflater.inflate(R.layout.item_request_point_adjustment, parent, false);
				viewHolder = new PointAdjustmentViewHolder(view);
				break;
			default:
				View viewDefault = inflater.inflate(R.layout.item_request_allowance, parent, false);
				viewHolder = new AllowanceViewHolder(viewDefault);
				break;

		}
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position)
	{
		Object item = requests.get(position);

		// Any item that is not an AllowanceNotice gets type 1, so an object of some other type
		// receives a point-adjustment holder and is then left unbound by onBindViewHolder.
		if (!(item instanceof PointAdjustmentRecord) && item instanceof AllowanceNotice)
			return 0;
		else
			return 1;
	}

	public static final class PointAdjustmentViewHolder extends RecyclerView.ViewHolder
	{
		public PointAdjustmentViewHolder(View itemView)
		{
			super(itemView);
		}


		/**
		 * Returns Unit.INSTANCE when the content layout exists and its click listener was
		 * attached, and null otherwise.
		 */
		public Unit bindPointAdjustment(PointAdjustmentRecord requestPointAdjustment, int size, int pos)
		{
			// A null date leaves calendar null, which makes day, month and year null and the date
			// text empty.
			Calendar calendar = requestPointAdjustment.getDate() != null
							? DateHelper.toCalendar(requestPointAdjustment.getDate())
							: null;

			Integer day = calendar != null ? calendar.get(Calendar.DAY_OF_MONTH) : null;
			Integer monthNumber = calendar != null ? calendar.get(Calendar.MONTH) : null;
			Context context = itemView.getContext();
			Resources resources;
			String[] months;
			// Calendar.MONTH is zero-based, so it indexes month_short directly; for example, a
			// March date gives index 2. The resources and months assignments happen inside the
			// condition so that every step is null-checked before the lookup.
			String month = calendar != null && context != null && (resources = context.getResources()) != null
							&& (months = resources.getStringArray(R.array.month_short)) != null
							? months[monthNumber]
							: null;
			Integer year = calendar != null ? calendar.get(Calendar.YEAR) : null;

			// The separator is shown on every row except the last; with size 3, positions 0 and 1
			// show it and position 2 does not.
			if (size > 1 && pos < size - 1)
				itemView.findViewById(R.id.separatorPointAdjustment).setVisibility(View.VISIBLE);

			((TextView)itemView.findViewById(R.id.datePointAdjustment)).setText(calendar != null ? day + " de " + month  + " de " + year : "");
			((TextView)itemView.findViewById(R.id.reasonPointAdjustment)).setText("Motivo: " + requestPointAdjustment.getReason());

			// Status 0 is pending (yellow), 1 is approved (green) and 2 is disapproved (red); a
			// null status or any other value leaves the button as it is.
			if (requestPointAdjustment.getStatus() != null && requestPointAdjustment.getStatus() == 0)
			{
				((Button)itemView.findViewById(R.id.statusButtonPointAdjustment))
					.setBackgroundResource(R.drawable.default_button_requests_yellow);
				((Button)itemView.findViewById(R.id.statusButtonPointAdjustment))
					.setText(itemView.getContext().getString(R.string.request_point_adjustment_pending));
			}
			else if (requestPointAdjustment.getStatus() != null && requestPointAdjustment.getStatus() == 1)
			{
				((Button)itemView.findViewById(R.id.statusButtonPointAdjustment))
						.setBackgroundResource(R.drawable.default_button_requests_green);
				((Button)itemView.findViewById(R.id.statusButtonPointAdjustment))
						.setText(itemView.getContext().getString(R.string.request_point_adjustment_approved));
			}
			else if (requestPointAdjustment.getStatus() != null && requestPointAdjustment.getStatus() == 2)
			{
				((Button)itemView.findViewById(R.id.statusButtonPointAdjustment))
						.setBackgroundResource(R.drawable.default_button_requests_red);
				((Button)itemView.findViewById(R.id.statusButtonPointAdjustment))
						.setText(itemView.getContext().getString(R.string.request_point_adjustment_disapproved));
			}

			// Points alternate: even positions are entries, odd positions are exits
			StringBuilder actualSituation = new StringBuilder();
			int countPrevious = 0;
			if (requestPointAdjustment.getPreviousPoints() != null)
			{
				for (Point point : requestPointAdjustment.getPreviousPoints())
				{
					// An odd count marks an exit; for example, four points read Entrada, Saída,
					// Entrada, Saída.
					if (countPrevious % 2 != 0)
						actualSituation.append("Saída - " + TimeUtils.Companion.formatTime(point.getCalendar()));
					else
						actualSituation.append("Entrada - " + TimeUtils.Companion.formatTime(point.getCalendar()));
					actualSituation.append("\n");

					countPrevious++;
				}
			}

			StringBuilder proposalSituation = new StringBuilder();
			int countPointAdjustment = 0;
			if (requestPointAdjustment.getNewsPoints() != null)
			{
				for (PointAdjustment point : requestPointAdjustment.getNewsPoints())
				{
					// Points of type 1 are left out of the text but still counted below, so the
					// entry/exit label follows each point's position in the full list. For
					// example, types [0, 1, 0] give "Entrada" for the first point, skip the
					// second, and give "Entrada" again for the third at index 2.
					if (point.getPointAdjustmentType() == null || point.getPointAdjustmentType() != 1)
					{
						if (countPointAdjustment % 2 != 0)
							proposalSituation.append("Saída - " + TimeUtils.Companion.formatTime(point.getPoint().getCalendar()));
						else
							proposalSituation.append("Entrada - " + TimeUtils.Companion.formatTime (point.getPoint().getCalendar()));
						proposalSituation.append("\n");
					}

					countPointAdjustment++;
				}
			}

			((TextView)itemView.findViewById(R.id.actualSituation)).setText(actualSituation);
			((TextView)itemView.findViewById(R.id.proposalSituation)).setText(proposalSituation);

			// Tapping the content layout toggles the actual and proposal panels through
			// SituationToggleListener.
			RelativeLayout rlContent = (RelativeLayout)itemView.findViewById(R.id.contentLayoutPointAdjustment);
			if (rlContent != null)
			{
				rlContent.setOnClickListener(new SituationToggleListener(itemView));
				return Unit.INSTANCE;
			}
			return null;
		}
	}

	public static final class AllowanceViewHolder extends RecyclerView.ViewHolder
	{
		public AllowanceViewHolder(View itemView)
		{
			super(itemView);
		}

		/**
		 * Fills an allowance row the same way as a point-adjustment row, adding start date, end
		 * date and a quantity of hours that the click listener shows or hides.
		 */
		public Unit bindAllowance(final AllowanceNotice requestAllowance, int size)
		{
			// The start and end dates below are formatted with the pattern held in the mask_date
			// string resource and the device's default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat(itemView.getContext() != null
							? itemView.getContext().getString(R.string.mask_date)
							: null, Locale.getDefault());

			Calendar calendar = requestAllowance.getDate() != null
							? DateHelper.toCalendar(requestAllowance.getDate())
							: null;
			Integer day = calendar != null ? calendar.get(Calendar.DAY_OF_MONTH) : null;
			Integer monthNumber = calendar != null ? calendar.get(Calendar.MONTH) : null;
			Context context = itemView.getContext();
			Resources resources;
			String[] months;
			String month = calendar != null && context != null && (resources = context.getResources()) != null
							&& (months = resources.getStringArray(R.array.month_short)) != null
							? months[monthNumber]
							: null;
			Integer year = calendar != null ? calendar.get(Calendar.YEAR) : null;

			// Unlike the point-adjustment row, this shows the separator on every row, the last one
			// included, whenever the list has more than one item.
			if (size > 1)
				itemView.findViewById(R.id.separator).setVisibility(View.VISIBLE);

			((TextView)itemView.findViewById(R.id.dateAllowance)).setText(calendar != null ? day + " de " + month  + " de " + year : "");
			((TextView)itemView.findViewById(R.id.reason)).setText("Motivo: " + (requestAllowance.getAllowance() != null
							? requestAllowance.getAllowance().getDescription()
							: null));

			if (requestAllowance.getStatus() != null && requestAllowance.getStatus() == 0)
			{
				((Button)itemView.findViewById(R.id.statusButton))
					.setBackgroundResource(R.drawable.default_button_requests_yellow);
				((Button)itemView.findViewById(R.id.statusButton))
					.setText(itemView.getContext().getString(R.string.request_point_adjustment_pending));
			}
			else if (requestAllowance.getStatus() != null && requestAllowance.getStatus() == 1)
			{
				((Button)itemView.findViewById(R.id.statusButton))
						.setBackgroundResource(R.drawable.default_button_requests_green);
				((Button)itemView.findViewById(R.id.statusButton))
						.setText(itemView.getContext().getString(R.string.request_point_adjustment_approved));
			}
			else if (requestAllowance.getStatus() != null && requestAllowance.getStatus() == 2)
			{
				((Button)itemView.findViewById(R.id.statusButton))
						.setBackgroundResource(R.drawable.default_button_requests_red);
				((Button)itemView.findViewById(R.id.statusButton))
						.setText(itemView.getContext().getString(R.string.request_point_adjustment_disapproved));
			}

			((TextView)itemView.findViewById(R.id.startDate)).setText(requestAllowance.getAllowance() != null && requestAllowance.getAllowance().getStartDate() != null
							? dateFormat.format(requestAllowance.getAllowance().getStartDate())
							: "");
			((TextView)itemView.findViewById(R.id.endDate)).setText(requestAllowance.getAllowance() != null && requestAllowance.getAllowance().getEndDate() != null
							? dateFormat.format(requestAllowance.getAllowance().getEndDate())
							: "");


			// Boolean.TRUE.equals treats a null allDay as false, so the hours are then summed from
			// the items.
			boolean allDay = requestAllowance.getAllowance() != null && Boolean.TRUE.equals(requestAllowance.getAllowance().getAllDay());

			if (allDay)
				((TextView)itemView.findViewById(R.id.quantityHours))
					.setText("Quantidade de horas: " + itemView.getContext().getString(R.string.all_day));
			else
			{
				// Sums each item's time converted by TimeUtils.toMillis; with no allowance or a
				// null or empty item list, the total stays 0.
				long totalTimeMillis = 0;
				if (requestAllowance.getAllowance() != null
								&& requestAllowance.getAllowance().getItems() != null )
				{
					for (ManualPunch item : requestAllowance.getAllowance().getItems())
						totalTimeMillis += TimeUtils.Companion.toMillis(item.getTime());
				}

				((TextView)itemView.findViewById(R.id.quantityHours))
					.setText("Quantidade de horas: " + TimeUtils.Companion.formatMinutes(totalTimeMillis));
			}

			RelativeLayout rlContent = (RelativeLayout)itemView.findViewById(R.id.contentLayout);
			if (rlContent != null)
			{
				rlContent.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A single visibility value taken from startDateLayout is applied to all
						// three layouts, so they always switch together.
						int visibility = itemView.findViewById(R.id.startDateLayout).getVisibility() == View.GONE
										? View.VISIBLE
										: View.GONE;

						itemView.findViewById(R.id.startDateLayout).setVisibility(visibility);
						itemView.findViewById(R.id.endDateLayout).setVisibility(visibility);
						itemView.findViewById(R.id.quantityHoursLayout).setVisibility(visibility);
					}
				});
				return Unit.INSTANCE;
			}
			return null;
		}
	}
}

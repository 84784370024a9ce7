/*
 * Adapts a month of attendance (sign-in) records to a calendar grid. Invisible placeholder cells
 * come first, so the first day lands in its weekday column. Each visible cell's look and
 * clickability depend on whether its day is today, earlier or later, and whether it is signed.
 * Clicks on today's unsigned cell, or on an earlier unsigned cell, go to the activity's listener
 * with the record's index and date. The constructor builds the placeholders and parses today's day
 * number before the grid asks for any views.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.been.AttendanceCalendar;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: CalendarAdpter.java
 * @Package com.evrotia.bookv4.adapter
 */
public class CalendarAdpter extends BaseAdapter{

	private Context context;
	private List<AttendanceCalendar> list;
	/**
	 * Number of placeholder cells, taken from the first record's weekday; for example, 3 puts the
	 * first day at grid position 3.
	 */
	private int weekDayStart;
	/**
	 * Today's day of the month, parsed from the month string starting at index 8. Each record's
	 * date is parsed the same way and compared with it.
	 */
	private int today;
	private UserAttendanceActivity.CalendarOnClickListener listener;

	public CalendarAdpter(Context context, AttendanceInfo attendanceInfo, UserAttendanceActivity.CalendarOnClickListener listener)
	{
		this.context = context;
		this.listener = listener;
		list = new ArrayList<AttendanceCalendar>();
		// Needs at least one record, and both the weekday and the tail of the month string must be
		// numeric, or the constructor throws.
		weekDayStart = Integer.parseInt(attendanceInfo.attendanceCalendars.get(0).weekday);
		today = Integer.parseInt(attendanceInfo.month.substring(8));
		// pad the first week with invisible cells up to the month's start weekday
		for(int i =0 ; i < weekDayStart; i++)
		{
			AttendanceCalendar attendanceCalendar = new AttendanceCalendar();
			attendanceCalendar.visiable = false;
			list.add(attendanceCalendar);
		}
		// The records follow the placeholders in their given order, so a grid position minus
		// weekDayStart is the record's index.
		list.addAll(attendanceInfo.attendanceCalendars);

	}
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup arg2)
	{
		ViewHold vh;
		if(conversView == null)
		{
			vh = new ViewHold();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
			vh.dateTv = (TextView) conversView.findViewById(R.id.tv_attendance_date);
			vh.statusBt = (TextView) conversView.findViewById(R.id.bt_attendance_status);
			vh.content = (RelativeLayout) conversView.findViewById(R.id.content);
			vh.giftTip = (ImageView) conversView.findViewById(R.id.registation_gif_tip);
			conversView.setTag(vh);
		} else
		{
			vh = (ViewHold) conversView.getTag();
		}
		// Placeholder cells have visiable set to false and carry no date, so they must not reach
		// the date parsing below.
		if(list.get(position).visiable)
		{
			int currentDay = Integer.parseInt(list.get(position).date.substring(8));
			vh.dateTv.setText(currentDay + "");
			if(currentDay == today)
			{
				vh.dateTv.setTextColor(context.getResources().getColor(R.color._ed5664));
				vh.statusBt.setTextColor(context.getResources().getColor(R.color._ed5664));
				if(list.get(position).is_sign.equals("0"))
				{
					vh.dateTv.setBackgroundResource(R.color.full_transparent);
					vh.statusBt.setText(R.string.attendance);
					vh.statusBt.setBackgroundResource(R.color.full_transparent);
					// Cells are recycled, so every branch sets the enabled state explicitly. A
					// disabled cell does not fire a listener left on it by an earlier row.
					vh.content.setEnabled(true);
					vh.content.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v) {
							// Subtracting weekDayStart turns the grid position back into an index
							// into attendanceCalendars; position 5 with 3 placeholders reports
							// index 2.
							listener.onCalendarClick(position - weekDayStart,list.get(position).date);
						}
					});
				} else
				{
					vh.dateTv.setBackgroundResource(R.drawable.registation_alread_bg);
					vh.statusBt.setText(context.getResources().getString(R.string.al_attendance));
					vh.statusBt.setBackgroundResource(R.color.full_transparent);
					vh.content.setEnabled(false);
				}
			} else
			{
				int day = Integer.parseInt(list.get(position).date.substring(8));
				if(list.get(position).is_sign.equals("0"))
				{
					vh.dateTv.setBackgroundResource(R.color.full_transparent);
					// An unsigned earlier day offers a retroactive sign-in and stays clickable. An
					// unsigned later day is shown disabled with no status text.
					if(day < today)
					{
						vh.dateTv.setTextColor(context.getResources()
								.getColor(R.color._a3afb8));
						vh.statusBt.setText(R.string.retroactive);
						vh.statusBt.setTextColor(context.getResources().getColor(R.color._a3afb8));
						vh.statusBt.setBackgroundResource(R.color.full_transparent);
						vh.content.setEnabled(true);
						vh.content.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v) {
								listener.onCalendarClick(position - weekDayStart,list.get(position).date);
							}
						});
					} else
					{
						vh.dateTv.setTextColor(context.getResources().getColor(
								R.color._a3afb8));
						vh.content.setEnabled(false);
						vh.statusBt.setBackgroundResource(R.color.full_transparent);
						vh.statusBt.setText("");
						vh.content.setBackgroundResource(R.color.full_transparent);
					}
				} else
				{
					vh.dateTv.setBackgroundResource(R.drawable.registation_alread_bg);
					vh.dateTv.setTextColor(context.getResources().getColor(R.color._ed5664));
					vh.content.setEnabled(false);
					vh.statusBt.setBackgroundResource(R.color.full_transparent);
					vh.statusBt.setText(context.getResources().getString(R.string.al_attendance));
					vh.statusBt.setTextColor(context.getResources().getColor(R.color._ed5664));
					vh.content.setBackgroundResource(R.color.full_transparent);
				}
			}
			// The gift marker appears only when is_gift is "1", whatever the signing state.
			if(list.get(position).is_gift.equals("1"))
			{
				vh.giftTip.setVisibility(View.VISIBLE);
			} else
			{
				vh.giftTip.setVisibility(View.GONE);
			}
		} else
		{
			// Resets every view a recycled cell may have shown, so a placeholder appears empty and
			// cannot be clicked.
			vh.giftTip.setVisibility(View.GONE);
			vh.dateTv.setBackgroundResource(R.color.full_transparent);
			vh.dateTv.setText("");
			vh.dateTv.setBackgroundResource(R.color.full_transparent);
			vh.statusBt.setText("");
			vh.statusBt.setBackgroundResource(R.color.full_transparent);
			vh.content.setBackgroundResource(R.color.full_transparent);
			vh.content.setEnabled(false);
		}
		return conversView;
	}

	private class ViewHold
	{
		TextView dateTv;
		TextView statusBt;
		RelativeLayout content;
		ImageView giftTip;
	}
}

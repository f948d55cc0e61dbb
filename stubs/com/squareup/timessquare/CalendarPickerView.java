/*
 * Stand-in for the app's modified copy of Square's times-square calendar, which no registry
 * serves; written from IntroFragment's calls. A list with one row per month: its title and its
 * days in weeks of seven, each day painted from the day-to-point map.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        MULTIPLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        MonthCellDescriptor callback(MonthCellDescriptor cell, View v);
    }

    private final List<Calendar> months = new ArrayList<Calendar>();
    private final Set<Date> selectedDates = new HashSet<Date>();
    private Map<Date, String> calendarMap = new HashMap<Date, String>();
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One row per month, from minDate's month to maxDate's month, both included. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        months.clear();
        selectedDates.clear();
        Calendar month = firstOfMonth(minDate);
        Calendar last = firstOfMonth(maxDate);
        while (!month.after(last)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        setAdapter(new MonthAdapter());
        return new FluentInitializer();
    }

    public void setCalendarMap(Map<Date, String> calendarMap) {
        this.calendarMap = calendarMap;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private static Calendar firstOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public class FluentInitializer {

        /** MULTIPLE is the only mode: each tapped day joins the selection. */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        public FluentInitializer withSelectedDates(Map<Date, String> dates) {
            selectedDates.addAll(dates.keySet());
            return this;
        }
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            Calendar day = (Calendar) months.get(position).clone();
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setText(new SimpleDateFormat("MMMM yyyy").format(day.getTime()));
            monthView.addView(title);

            int month = day.get(Calendar.MONTH);
            int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            LinearLayout week = null;
            for (int i = 0; day.get(Calendar.MONTH) == month || i % 7 != 0; i++) {
                if (i % 7 == 0) {
                    week = new LinearLayout(context);
                    monthView.addView(week);
                }
                View cellView;
                if (i < blanks || day.get(Calendar.MONTH) != month) {
                    cellView = new View(context);
                } else {
                    cellView = dayCell(context, day);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                week.addView(cellView, new LinearLayout.LayoutParams(0, (int) (40 * getResources().getDisplayMetrics().density), 1));
            }
            return monthView;
        }

        private CalendarCellView dayCell(Context context, Calendar day) {
            final Date date = day.getTime();
            final MonthCellDescriptor descriptor = new MonthCellDescriptor(date, calendarMap.get(date));
            final CalendarCellView cell = new CalendarCellView(context);
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            cell.setGravity(Gravity.CENTER);
            cell.setSelected(selectedDates.contains(date));
            int point = descriptor.getPoint() == null ? 0 : Integer.parseInt(descriptor.getPoint());
            cell.setBackgroundColor(point > 0 ? Color.rgb(46, 125, 50) : point < 0 ? Color.rgb(198, 40, 40) : Color.TRANSPARENT);
            cell.setTextColor(point != 0 ? Color.WHITE : Color.DKGRAY);
            // Every day in this stub takes taps, while times-square treats maxDate as exclusive
            // and does not select days outside minDate to maxDate.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDates.add(date);
                    v.setSelected(true);
                    // callback comes first: it repaints the day tapped before this one.
                    if (listener != null) {
                        listener.callback(descriptor, v);
                        listener.onDateSelected(date);
                    }
                }
            });
            return cell;
        }
    }
}

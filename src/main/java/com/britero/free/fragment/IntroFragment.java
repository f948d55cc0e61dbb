/*
 * Shows an expandable list of eight sections. Section 0 is a month calendar where each picked day
 * holds an integer count, changed with plus and minus buttons and shown as a green (positive), red
 * (negative) or white (zero) cell; sections 1 to 7 show HTML text. The counts live in the static
 * calendarMap, keyed by Date with the number kept as a string. Expanding section 0 loads the map
 * from DateBL through initDB. Collapsing any section, or pausing with saveDone clear, writes it
 * back through storeToDBByCollaps. The expand listener keeps at most one section open, and the
 * first calendar build schedules a hint popup one second later.
 */
package com.britero.free.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.britero.free.R;
import com.britero.free.bl.DateBL;
import com.britero.free.model.CalendarModel;
import com.britero.free.util.Advertisement;
import com.britero_paleo.free.util.CalendarUtil;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class IntroFragment extends SherlockFragment implements View.OnClickListener {

    public static final int MNU_ABOUT = 3;
    public static final int MNU_MORE_APPS = 4;
    public static final int MNU_RAWFOOD = 0;
    public static final int MNU_RECIPE = 1;
    public static final int MNU_SHOP = 2;
    public static boolean showNag = true;
    /**
     * Static, so one constructor call with a flag sets it for every instance, and the no-argument
     * constructor leaves whatever value was set before.
     */
    public static boolean show_adv = false;
    /**
     * List position handed to the picker's setSelection. onCreateView resets it to 12, and the
     * arrow buttons keep it between 0 and 24. Because the picker's range starts one year before
     * today, position 12 is twelve months after the first month.
     */
    private static int currentCalPosition = 12;
    private static int pickStatus = 0;
    /**
     * Static and set by the first calendar build, so every later text child in any instance is
     * inflated fresh instead of reused.
     */
    private static boolean calendarBuilt = false;
    /**
     * Static, so it is shared by all instances and kept across view rebuilds. initDB adds stored
     * rows to it, and picking a day adds that day with "0". Plus and minus only change days that
     * are already in it.
     */
    private static Map<Date, String> calendarMap = new HashMap<Date, String>();
    /**
     * Count shown in the calendar's counter label. It starts from the "count" preference and is
     * replaced with a day's stored count whenever that day is picked; plus and minus step it by
     * one.
     */
    private static int counter;
    /**
     * This is set after a save on group collapse, so onPause does not write the same map a second
     * time. A group expand clears it.
     */
    private static boolean saveDone = false;
    /**
     * Per instance, so a new fragment shows the hint again even though the calendar state is
     * static.
     */
    private boolean firstClick = true;
    RelativeLayout.LayoutParams calParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    RelativeLayout.LayoutParams nullHeight = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0);
    /**
     * Created with the fragment, so dialogRunnable runs on the thread that built it. onDestroyView
     * removes the pending post.
     */
    private Handler mHandler = new Handler();
    private Runnable dialogRunnable = new Runnable() {
        @Override
        public void run() {
            onShowPopupWindow(exList);
        }
    };
    private ExpandableListView exList;
    /**
     * Selection state shared by the calendar listeners: the highlighted cell view, its cell
     * descriptor and the date last passed to onDateSelected.
     */
    private CalendarCellView currentView;
    private MonthCellDescriptor callBackCell;
    private int currentColor;
    private Date currentDate;
    private DateBL dbDate;

    private Context mContext;
    private Advertisement mAd;

    /**
     * Stores the flag in the static show_adv; the fragment has no other state from its caller.
     */
    public IntroFragment(boolean adv) {

        super();
        show_adv = adv;
    }

    public IntroFragment() {
        super();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view has saved nothing yet, so the next collapse or pause must write the map.
        saveDone = false;
        final View v = inflater.inflate(R.layout.fragm_intro, container, false);
        FilterFragment.setListener(null);
        // The picker is rebuilt on this view, so it opens again on the month at position 12.
        currentCalPosition = 12;

        exList = (ExpandableListView) v.findViewById(R.id.expandableListViewText);

        // Created before the list so that the expand and collapse listeners that initExListView
        // installs can load and save through it.
        dbDate = new DateBL(getActivity());

        initExListView();

        mContext = getActivity();

        // Seeds the static counter from the private "counter" preferences file, with 0 when
        // "count" is absent.
        final SharedPreferences counterPrefs = mContext.getSharedPreferences("counter", Context.MODE_PRIVATE);
        counter = counterPrefs.getInt("count", 0);
        return v;

    }

    @Override
    public void onPause() {
        super.onPause();
        // A collapse that already saved, with no group expanded since, sets saveDone and skips this.
        if (!saveDone && dbDate != null && calendarMap != null) {
            storeToDBByCollaps(calendarMap);
            saveDone = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A hint still waiting would show on a list that is gone, with no activity to inflate it.
        mHandler.removeCallbacks(dialogRunnable);
    }

    /**
     * Builds eight groups with one child each. Group 0's child is only counted: getChildView
     * replaces it with the calendar layout, so its text is never shown. It must still hold one
     * entry, or group 0 would have no child to expand.
     */
    protected void initExListView() {

        ArrayList<ArrayList<Spanned>> groups = new ArrayList<ArrayList<Spanned>>();
        ArrayList<ArrayList<Spanned>> groupCal = new ArrayList<ArrayList<Spanned>>();

        ArrayList<Spanned> children1 = new ArrayList<Spanned>();
        ArrayList<Spanned> children2 = new ArrayList<Spanned>();
        ArrayList<Spanned> children3 = new ArrayList<Spanned>();
        ArrayList<Spanned> children4 = new ArrayList<Spanned>();
        ArrayList<Spanned> children5 = new ArrayList<Spanned>();
        ArrayList<Spanned> children6 = new ArrayList<Spanned>();
        ArrayList<Spanned> children7 = new ArrayList<Spanned>();
        ArrayList<Spanned> children8 = new ArrayList<Spanned>();
        ArrayList<Spanned> childCal = new ArrayList<Spanned>();

        children1.add(Html.fromHtml(getString(R.string.what_is_content)));

        children2.add(Html.fromHtml(getString(R.string.what_is_content)));

        children3.add(Html.fromHtml(getString(R.string.benefits_content)));

        children4.add(Html.fromHtml(getString(R.string.what_to_content)));

        children5.add(Html.fromHtml(getString(R.string.avoid_content)));

        children6.add(Html.fromHtml(getString(R.string.tools_content)));

        children7.add(Html.fromHtml(getString(R.string.concerns_content)));

        children8.add(Html.fromHtml(getString(R.string.potential_content)));

        groupCal.add(childCal);

        groups.add(children1);
        groups.add(children2);
        groups.add(children3);
        groups.add(children4);
        groups.add(children5);
        groups.add(children6);
        groups.add(children7);
        groups.add(children8);
        // Uses the application context, so the adapter's inflaters and system services do not hold
        // the activity.
        ExpListAdapter adapter = new ExpListAdapter(getActivity().getApplicationContext(), groups);

        exList.setAdapter(adapter);
        exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Kept inside the listener object, so it survives across expands but starts at -1 for
            // each new list.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the earlier group runs the collapse listener, so switching sections
                // saves the map before the new one opens.
                if (groupPosition != previousGroup)
                    exList.collapseGroup(previousGroup);
                previousGroup = groupPosition;
                // The map can change while a group is open, so the next pause writes it again.
                saveDone = false;
                // Scrolls the list so that the opened group's header is at the top.
                exList.setSelection(groupPosition);
                if (groupPosition == 0) {
                    // Fills calendarMap from the database before the list lays out the calendar
                    // child that binds the map to the picker.
                    initDB();
                }
            }
        });
        exList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Saves on every collapse, whichever section closes, because the calendar can
                // change the map only while section 0 is open.
                if (dbDate != null && calendarMap != null) {
                    storeToDBByCollaps(calendarMap);
                    saveDone = true;
                }
            }
        });

    }

    /**
     * Builds the hint popup from popup_calendar_count, with a close image that dismisses it.
     * Outside touches and focus are enabled, so tapping elsewhere also closes it.
     */
    public void onShowPopupWindow(View view) {
        final PopupWindow popup = new PopupWindow(getSherlockActivity());
        View layout = getSherlockActivity().getLayoutInflater().inflate(R.layout.popup_calendar_count, null);

        ImageView close = (ImageView) layout.findViewById(R.id.cancel_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                popup.dismiss();
            }
        });

        popup.setContentView(layout);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // A non-null background lets an outside touch dismiss a PopupWindow on older Android
        // versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The x offset is half the anchor's width. The y offset is a fifth of its height on large
        // screens and a third otherwise: for a list 900 pixels tall, y is 180 or 300 below the
        // top.
        if (isTablet())
            popup.showAtLocation(view, Gravity.TOP, view.getWidth() / 2, view.getHeight() / 5);
        else
            popup.showAtLocation(view, Gravity.TOP, view.getWidth() / 2, view.getHeight() / 3);
        // Fades the content in over 500 ms; fill-after keeps it fully opaque once the animation
        // ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        popup.getContentView().startAnimation(alphaAnimation);

    }

    void waiter(int n) {
    }

    /**
     * Formats a Calendar as zero-padded day/month/year. For example, 7 January 2025 gives
     * "07/01/2025". The year is not padded.
     */
    public String parseHelper(Calendar data) {
        String day, month, date;
        if (data.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + String.valueOf(data.get(Calendar.DAY_OF_MONTH));
        } else day = String.valueOf(data.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, so one is added: January is 0 and prints as "01".
        if ((data.get(Calendar.MONTH) + 1) < 10) {
            month = "0" + String.valueOf((data.get(Calendar.MONTH) + 1));
        } else month = String.valueOf(data.get(Calendar.MONTH) + 1);
        date = day + "/" + month + "/" + data.get(Calendar.YEAR);
        return date;
    }

    public boolean isTablet() {
        // Both large and xlarge count as tablets.
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Writes the whole map in one call. The collapse listener and onPause both call it; saveDone
     * keeps them from writing the same state twice.
     */
    public void storeToDBByCollaps(Map<Date, String> collectedDates) {
        dbDate.saveMapCollectionToDB(collectedDates);
    }

    /**
     * Reads every stored row and puts its date and point into the static calendarMap. A day
     * already in the map takes the stored value.
     */
    public void initDB() {
        List<CalendarModel> calendarList = dbDate.getDates();
        Date date = new Date();
        // This pattern matches parseHelper's output, so saved strings read back. Parsing gives
        // local midnight, and Date keys compare by exact instant.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        for (CalendarModel dateCalendar : calendarList) {
            try {
                date = format.parse(dateCalendar.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            CalendarUtil calendarUtil = new CalendarUtil();
            calendarUtil.setDate(date);
            calendarUtil.setPoint(dateCalendar.getPoint());
            calendarMap.put(date, dateCalendar.getPoint());
        }

    }

    @Override
    public void onClick(View v) {
        Log.d("This view", v.toString());
    }

    /**
     * Gives the day as "dd/MM/yyyy", so that only the same calendar day compares equal. For example,
     * 5 March 2024 gives "05/03/2024".
     */
    public String getDayAndMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return parseHelper(cal);
    }

    /**
     * Gives parseHelper's "dd/MM/yyyy", the stored format and the label that the calendar opens
     * with. This is only used for the on-screen date label.
     */
    public String dateFormate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return parseHelper(cal);
    }

    /**
     * Every group shows the same calendar title, and every child is the calendarview layout with
     * no data bound, reusing convertView when the list offers one.
     */
    public class ExpListCalendarAdapter extends BaseExpandableListAdapter {

        private ArrayList<ArrayList<String>> mGroups;
        private Context mContext;

        public ExpListCalendarAdapter(Context context, ArrayList<ArrayList<String>> groups) {
            mContext = context;
            mGroups = groups;
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_view, null);
            }
            TextView textGroup = (TextView) convertView.findViewById(R.id.textGroup);

            textGroup.setText(R.string.calendar);
            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.calendarview, null);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Position 0 is the calendar group. Positions 1..7 show their title and a single HTML child
     * text.
     */
    public class ExpListAdapter extends BaseExpandableListAdapter {

        private ArrayList<ArrayList<Spanned>> mGroups;
        private Context mContext;
        private Runnable validateWaiter = new Runnable() {
            @Override
            public void run() {
            }
        };

        public ExpListAdapter(Context context, ArrayList<ArrayList<Spanned>> groups) {
            mContext = context;
            mGroups = groups;
        }

        @Override
        public int getGroupCount() {

            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Group 0 gets a fixed literal title, and groups 1 to 7 get string resources.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_view, null);
            }
            TextView textGroup = (TextView) convertView.findViewById(R.id.textGroup);
            switch (groupPosition) {
                case 0:
                    textGroup.setText("Calendar");
                    break;
                case 1:
                    textGroup.setText(R.string.what_is);
                    break;
                case 2:
                    textGroup.setText(R.string.benefits);
                    break;
                case 3:
                    textGroup.setText(R.string.what_to);
                    break;
                case 4:
                    textGroup.setText(R.string.avoid);
                    break;
                case 5:
                    textGroup.setText(R.string.tools);
                    break;
                case 6:
                    textGroup.setText(R.string.concerns);
                    break;
                case 7:
                    textGroup.setText(R.string.potential);
                    break;
                default:
                    break;

            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Group 0 always inflates a new view_calendar and ignores convertView, so each call
            // builds a fresh picker with fresh listeners over the shared static state.
            if (groupPosition == 0) {
                // Recorded so that the text branch stops reusing recycled views. All children
                // share one view type, so a recycled view can be this calendar layout.
                calendarBuilt = true;
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_calendar, null);

                Calendar nextYear = Calendar.getInstance();

                final LinearLayout linear_count = (LinearLayout) convertView.findViewById(R.id.calendar_counter);
                final TextView count_calendar_result = (TextView) linear_count.findViewById(R.id.count_calendar_result);

                // The picker spans from one year before now to one year after now. That span is
                // what the 0..24 bounds on currentCalPosition assume.
                nextYear.add(Calendar.YEAR, 1);

                Calendar lastYear = Calendar.getInstance();
                lastYear.add(Calendar.YEAR, -1);

                final CalendarPickerView pickerView = (CalendarPickerView) convertView.findViewById(R.id.calendar_view);
                // The picker is given the map and starts with the map's days selected in
                // multiple-selection mode, so stored days show when the calendar opens.
                pickerView.setCalendarMap(calendarMap);
                pickerView.init(lastYear.getTime(), nextYear.getTime())
                        .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                        .withSelectedDates(calendarMap);
                pickerView.setSelection(currentCalPosition);
                pickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

                    @Override
                    public void onDateSelected(Date date) {
                        TextView today_text = (TextView) linear_count.findViewById(R.id.data_today);
                        today_text.setText(dateFormate(date));

                        if (calendarMap.containsKey(date)) {
                            String point = calendarMap.get(date);
                            count_calendar_result.setText(point);
                            // Integer.parseInt on the stored string; counts are always written as
                            // String.valueOf of an int.
                            counter = Integer.parseInt(point);
                        } else {
                            count_calendar_result.setText("0");
                            counter = 0;
                            calendarMap.put(date, count_calendar_result.getText().toString());
                            pickerView.setCalendarMap(calendarMap);
                        }
                        currentDate = date;

                    }

                    @Override
                    public MonthCellDescriptor callback(MonthCellDescriptor cell, View v) {
                        if (currentView != null) {
                            int lastPoint = Integer.parseInt(calendarMap.get(currentDate));
                            if (lastPoint > 0) {
                                currentView.setBackgroundColor(getResources().getColor(R.color.green_calendar_pick));
                                currentView.setTextColor(getResources().getColor(R.color.white));
                            }
                            if (lastPoint < 0) {
                                currentView.setBackgroundColor(getResources().getColor(R.color.calendar_red));
                                currentView.setTextColor(getResources().getColor(R.color.white));
                            }
                            if (lastPoint == 0) {
                                currentView.setBackgroundColor(getResources().getColor(R.color.white));
                                currentView.setTextColor(getResources().getColor(R.color.calendar_text_active));
                            }
                            // Compares dates as "dd/MM/yyyy" strings so that the time of day is
                            // ignored. A zero count on today's date gets the active color as
                            // background instead of white.
                            if (getDayAndMonth(currentDate).equals(getDayAndMonth(Calendar.getInstance().getTime()))) {
                                if (Integer.parseInt(calendarMap.get(currentDate)) == 0)
                                    currentView.setBackgroundColor(getResources().getColor(R.color.calendar_text_active));
                            }

                        }
                        // The newly tapped cell always gets the selection color and white text,
                        // whatever its count.
                        v.setBackgroundColor(getResources().getColor(R.color.selected_item_new));
                        currentView = (CalendarCellView) v;
                        currentView.setTextColor(getResources().getColor(R.color.white));
                        callBackCell = cell;
                        return callBackCell;
                    }

                });

                pickerView.setClickable(false);

                Button left = (Button) convertView.findViewById(R.id.left_cal_navi);
                Button right = (Button) convertView.findViewById(R.id.right_cal_navi);

                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Decrements only above 0, so the list position never goes below the
                            // first month.
                            if (currentCalPosition != 0)
                                pickerView.setSelection(--currentCalPosition);

                        } catch (Exception e) {
                        }
                    }
                });

                right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Increments only below 24, matching the last position of the two-year
                            // range.
                            if (currentCalPosition != 24)
                                pickerView.setSelection(++currentCalPosition);
                        } catch (Exception e) {
                        }

                    }
                });
                final TextView today_text = (TextView) linear_count.findViewById(R.id.data_today);
                TextView plus = (TextView) linear_count.findViewById(R.id.plus);
                // Opens with the static counter, which can still hold the last picked day's count
                // from an earlier view.
                count_calendar_result.setText(String.valueOf(counter));
                count_calendar_result.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_shape));
                Calendar c = Calendar.getInstance();

                // Same "dd/MM/yyyy" text that parseHelper gives, so today's label matches the
                // labels shown after a pick.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = df.format(c.getTime());

                today_text.setText(formattedDate);

                TextView minus = (TextView) linear_count.findViewById(R.id.minus);
                plus.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Counter and label change even with no cell picked. The map is updated
                        // only when a picked cell's date is already a key in it. Example: a day at
                        // "2" becomes "3" and turns green.
                        count_calendar_result.setText(String.valueOf(++counter));
                        if (callBackCell != null) {
                            String point = calendarMap.get(callBackCell.getDate());
                            // A picked day is always in the map by now, because onDateSelected
                            // adds missing days with "0".
                            if (point != null) {
                                calendarMap.put(callBackCell.getDate(), String.valueOf(counter));
                                callBackCell.setPoint(count_calendar_result.getText().toString());
                                pickerView.setCalendarMap(calendarMap);

                                if (callBackCell != null) {
                                    // Same color rules as in the callback, applied at once to the
                                    // highlighted cell from the new count.
                                    if (counter > 0) {
                                        currentView.setBackgroundColor(getResources().getColor(R.color.green_calendar_pick));

                                        currentView.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    if (counter < 0) {
                                        currentView.setBackgroundColor(getResources().getColor(R.color.calendar_red));
                                        currentView.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    if (counter == 0) {
                                        currentView.setBackgroundColor(getResources().getColor(R.color.white));
                                        currentView.setTextColor(getResources().getColor(R.color.calendar_text_active));
                                    }
                                    if (getDayAndMonth(currentDate).equals(getDayAndMonth(Calendar.getInstance().getTime()))) {
                                        if (Integer.parseInt(calendarMap.get(currentDate)) == 0)
                                            currentView.setBackgroundColor(getResources().getColor(R.color.calendar_text_active));
                                    }
                                }
                            }
                        }
                    }

                });
                minus.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Mirrors plus with a step of -1. Example: a day at "0" becomes "-1" and
                        // turns red; a day at "1" becomes "0" and turns white, or the active color
                        // if it is today.
                        count_calendar_result.setText(String.valueOf(--counter));
                        if (callBackCell != null) {
                            String point = calendarMap.get(callBackCell.getDate());
                            if (point != null) {
                                calendarMap.put(callBackCell.getDate(), String.valueOf(counter));
                                callBackCell.setPoint(count_calendar_result.getText().toString());
                                pickerView.setCalendarMap(calendarMap);
                                if (callBackCell != null) {
                                    if (counter > 0) {
                                        currentView.setBackgroundColor(getResources().getColor(R.color.green_calendar_pick));

                                        currentView.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    if (counter < 0) {
                                        currentView.setBackgroundColor(getResources().getColor(R.color.calendar_red));
                                        currentView.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    if (counter == 0) {
                                        currentView.setBackgroundColor(getResources().getColor(R.color.white));
                                        currentView.setTextColor(getResources().getColor(R.color.calendar_text_active));
                                    }
                                    if (getDayAndMonth(currentDate).equals(getDayAndMonth(Calendar.getInstance().getTime()))) {
                                        if (Integer.parseInt(calendarMap.get(currentDate)) == 0)
                                            currentView.setBackgroundColor(getResources().getColor(R.color.calendar_text_active));
                                    }
                                }
                            }
                        }
                    }
                });
                pickerView.setClickable(false);
                // Show the counter hint popup only the first time the calendar is opened
                if (firstClick) {
                    // Posted so the popup appears after the calendar is on screen. onDestroyView
                    // cancels it if the view goes first.
                    mHandler.postDelayed(dialogRunnable, 1000);
                    firstClick = false;
                }
            } else {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.child_view, null);
                }

                // Once the calendar exists, a recycled view need not hold textChild, so a new
                // child_view is inflated even when convertView was set.
                if (calendarBuilt) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.child_view, null);
                }
                TextView textChild = (TextView) convertView.findViewById(R.id.textChild);
                // Keeps the HTML spans from Html.fromHtml, such as bold and links, in the text
                // view.
                textChild.setText(mGroups.get(groupPosition).get(childPosition), TextView.BufferType.SPANNABLE);
            }
            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;

        }
    }
}

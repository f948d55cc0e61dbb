/*
 * Robolectric tests that run MainActivity and drive its IntroFragment through real clicks on the
 * list, the calendar picker and its buttons. A @Before hook clears the fragment's static
 * day-to-point map by reflection, and every test then calls start, which builds and resumes the
 * activity. openCalendar expands the first group to reach the picker. Each interaction is followed
 * by idle, so that work posted to the main looper runs before the assertions. Persistence is
 * checked through DateBL directly, and the date helpers are called on the fragment found in the
 * content container.
 */
package com.britero.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britero.free.bl.DateBL;
import com.britero.free.fragment.IntroFragment;
import com.britero.free.model.CalendarModel;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IntroFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ExpandableListView list;
    /**
     * Holds the very map object in the fragment's static field, so the tests see and seed the
     * points the fragment paints from.
     */
    private Map<Date, String> calendarMap;

    @Before
    @SuppressWarnings("unchecked")
    public void clearStaticMap() throws Exception {
        // calendarMap is static: it outlives an activity within one test JVM.
        Field field = IntroFragment.class.getDeclaredField("calendarMap");
        field.setAccessible(true);
        // A null instance works because the field is static.
        calendarMap = (Map<Date, String>) field.get(null);
        // Without this, points left by an earlier test in the same JVM would colour cells and fill
        // counters.
        calendarMap.clear();
    }

    private void start() {
        // setup takes the activity through create, start and resume, so the fragment's view exists
        // before the lookups below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = (ExpandableListView) activity.findViewById(R.id.expandableListViewText);
        idle(10);
    }

    private void idle(long millis) {
        // Advances the main looper's clock by that much and runs the tasks that fall due,
        // including delayed posts such as the calendar hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private IntroFragment fragment() {
        // MainActivity adds the fragment to android.R.id.content, so that id finds it.
        return (IntroFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private CalendarPickerView openCalendar() {
        // Group 0 is the calendar, and its child view holds the picker, which is built only once
        // the group is expanded.
        list.expandGroup(0);
        idle(10);
        return (CalendarPickerView) activity.findViewById(R.id.calendar_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            // performClick calls the listeners at once, and the idle afterwards lets anything they
            // post run too.
            activity.findViewById(id).performClick();
        }
        idle(10);
    }

    /** A day of this month that is not today, as the fragment paints today's cell its own way. */
    private static int otherDay(int offset) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Results stay between 10 and 21, so the day exists in every month, and offsets 0 and 1
        // never give the same day: on the 10th, otherDay(0) is 20 while otherDay(1) is 11.
        return today == 10 + offset ? 20 + offset : 10 + offset;
    }

    private static Date thisMonth(int day) {
        Calendar now = Calendar.getInstance();
        // Gives midnight in the default zone, the same instant the picker's day cells use as keys,
        // so map lookups by this Date hit.
        return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), day).getTime();
    }

    /** Taps a day of the month that the picker shows at its top. */
    private CalendarCellView tapDay(CalendarPickerView picker, int day) {
        // getChildAt(0) is the first visible row, not adapter item 0, so the day is looked up in
        // the month the picker is scrolled to.
        CalendarCellView cell = findCell((ViewGroup) picker.getChildAt(0), String.valueOf(day));
        cell.performClick();
        return cell;
    }

    private static CalendarCellView findCell(ViewGroup group, String day) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Day cells are matched by their number. Blank padding cells are plain Views and the
            // month title is a plain TextView, so neither matches. The search is depth-first and
            // returns the first hit.
            if (child instanceof CalendarCellView && ((TextView) child).getText().toString().equals(day)) {
                return (CalendarCellView) child;
            }
            CalendarCellView found = child instanceof ViewGroup ? findCell((ViewGroup) child, day) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int background(View view) {
        // setBackgroundColor leaves a ColorDrawable, which this cast and getColor read back.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void startShowsEightTitledGroups() {
        start();
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        // The first title is a literal and the other seven come from string resources, in list
        // order.
        String[] titles = {"Calendar", activity.getString(R.string.what_is), activity.getString(R.string.benefits),
                activity.getString(R.string.what_to), activity.getString(R.string.avoid),
                activity.getString(R.string.tools), activity.getString(R.string.concerns),
                activity.getString(R.string.potential)};
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter build a fresh view for each group.
            View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            assertEquals(titles[i], ((TextView) group.findViewById(R.id.textGroup)).getText().toString());
        }
    }

    @Test
    public void sectionsShowTheirTextOneAtATime() {
        start();
        int[] contents = {R.string.what_is_content, R.string.benefits_content, R.string.what_to_content,
                R.string.avoid_content, R.string.tools_content, R.string.concerns_content, R.string.potential_content};
        // Groups 1 to 7 map to contents[group - 1], so group 3, for instance, must show
        // what_to_content.
        for (int group = 1; group <= 7; group++) {
            list.expandGroup(group);
            idle(10);
            // Html.fromHtml followed by toString strips the markup, so only plain text is
            // compared, and textChild resolves to the one open section.
            assertEquals(Html.fromHtml(activity.getString(contents[group - 1])).toString(), text(R.id.textChild));
            // Opening a section must close the one before it; for group 1 that is the calendar,
            // which was never open.
            assertFalse(list.isGroupExpanded(group - 1));
        }
    }

    @Test
    public void calendarOpensAtTodayWithStoredCounter() {
        // commit writes synchronously, so the fragment reads a count of 5 when start builds it.
        RuntimeEnvironment.getApplication().getSharedPreferences("counter", Context.MODE_PRIVATE)
                .edit().putInt("count", 5).commit();
        start();
        CalendarPickerView picker = openCalendar();
        // Row 12 holding the current month means the picker's months start twelve months before
        // it.
        assertEquals(12, picker.getFirstVisiblePosition());
        Calendar shown = (Calendar) picker.getItemAtPosition(12);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), shown.get(Calendar.MONTH));
        // With no day tapped, the date field shows today.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(R.id.data_today));
        assertEquals("5", text(R.id.count_calendar_result));

        // With no day picked, + only moves the counter.
        click(R.id.plus, 1);
        assertEquals("6", text(R.id.count_calendar_result));
        // With no day picked, there is no key for the change to land on.
        assertTrue(calendarMap.isEmpty());
    }

    @Test
    public void pickingADayShowsItsDateAndPoint() {
        int day = otherDay(0);
        // Seeded before start, so the picker paints this day from point 4 and the counter shows 4
        // when the day is tapped.
        calendarMap.put(thisMonth(otherDay(1)), "4");
        start();
        CalendarPickerView picker = openCalendar();

        CalendarCellView cell = tapDay(picker, day);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(thisMonth(day)), text(R.id.data_today));
        assertEquals("0", text(R.id.count_calendar_result));
        // Tapping a day that has no point shows 0 and stores "0" for it.
        assertEquals("0", calendarMap.get(thisMonth(day)));
        // selected_item_new paints the day that is currently picked.
        assertEquals(color(R.color.selected_item_new), background(cell));

        tapDay(picker, otherDay(1));
        assertEquals("4", text(R.id.count_calendar_result));
        // The day tapped before is repainted from its point, 0.
        assertEquals(color(R.color.white), background(cell));
    }

    @Test
    public void plusAndMinusCountThePickedDayAndColourIt() {
        start();
        CalendarCellView cell = tapDay(openCalendar(), otherDay(0));
        Date date = thisMonth(otherDay(0));

        // The sign of the point picks the colour: one plus gives 1 and green, two minuses give -1
        // and red, and one more plus gives 0 and white.
        click(R.id.plus, 1);
        assertEquals("1", calendarMap.get(date));
        assertEquals(color(R.color.green_calendar_pick), background(cell));
        click(R.id.minus, 2);
        assertEquals("-1", text(R.id.count_calendar_result));
        assertEquals("-1", calendarMap.get(date));
        assertEquals(color(R.color.calendar_red), background(cell));
        click(R.id.plus, 1);
        assertEquals(color(R.color.white), background(cell));
    }

    @Test
    public void arrowsStepOneMonthAndStopAtBothEnds() {
        start();
        CalendarPickerView picker = openCalendar();
        // Thirteen steps left from row 12 reach row 0 after twelve, and the last step checks that
        // the left arrow stops there.
        click(R.id.left_cal_navi, 13);
        assertEquals(0, picker.getFirstVisiblePosition());
        click(R.id.right_cal_navi, 1);
        assertEquals(1, picker.getFirstVisiblePosition());
        click(R.id.right_cal_navi, 30);
        click(R.id.left_cal_navi, 2);
        // Thirty steps right from row 1 would pass the end, so two steps back landing on 22 means
        // the right arrow stopped at row 24.
        assertEquals(22, picker.getFirstVisiblePosition());
    }

    @Test
    public void hintShowsAfterASecondAndCloses() {
        start();
        openCalendar();
        // Nothing is shown yet, because the hint is posted with a delay rather than shown when the
        // calendar opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        idle(1000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's cancel_dialog button dismisses it.
        popup.getContentView().findViewById(R.id.cancel_dialog).performClick();
        assertFalse(popup.isShowing());

        // A screen closed within that second drops the hint instead of showing it.
        start();
        openCalendar();
        controller.pause().stop().destroy();
        idle(1000);
        // The latest window is still the first popup, so the destroyed screen created no new one.
        assertEquals(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void pointsAreSavedOnCollapseAndPauseAndLoadedAtANewStart() {
        start();
        CalendarPickerView picker = openCalendar();
        tapDay(picker, otherDay(0));
        click(R.id.plus, 2);
        list.collapseGroup(0);
        picker = openCalendar();
        tapDay(picker, otherDay(1));
        click(R.id.minus, 1);
        controller.pause();
        // Two rows, day one at 2 and day two at -1: one row per day, however many saves wrote
        // them.
        assertEquals(2, new DateBL(activity).getDates().size());

        // Emptying the static map leaves the database as the only source the new start can load
        // from.
        calendarMap.clear();
        start();
        picker = openCalendar();
        // The point comes back from the store into the map as a string.
        assertEquals("2", calendarMap.get(thisMonth(otherDay(0))));
        tapDay(picker, otherDay(1));
        // The -1 of day two came back through the store and shows when its day is tapped.
        assertEquals("-1", text(R.id.count_calendar_result));
    }

    @Test
    public void savingADayAgainUpdatesItsRow() {
        DateBL store = new DateBL(RuntimeEnvironment.getApplication());
        Date day = new GregorianCalendar(2026, Calendar.MARCH, 5).getTime();
        store.saveMapCollectionToDB(Collections.singletonMap(day, "1"));
        // Saving the same day twice leaves one row, because INSERT OR REPLACE keeps the later
        // point, -3.
        store.saveMapCollectionToDB(Collections.singletonMap(day, "-3"));
        List<CalendarModel> rows = store.getDates();
        assertEquals(1, rows.size());
        // Day comes before month and both are zero-padded, so 5 March gives 05/03/2026.
        assertEquals("05/03/2026", rows.get(0).getDate());
        assertEquals("-3", rows.get(0).getPoint());
    }

    @Test
    public void dateHelpersPadAndOrderTheirFields() {
        start();
        IntroFragment fragment = fragment();
        Calendar tuesday = new GregorianCalendar(2024, Calendar.MARCH, 5);
        assertEquals("05/03/2024", fragment.parseHelper(tuesday));
        // Calendar.NOVEMBER is 10, so this checks that the helper adds one to the month index and
        // gives 11.
        assertEquals("12/11/2024", fragment.parseHelper(new GregorianCalendar(2024, Calendar.NOVEMBER, 12)));
        assertEquals("05/03/2024", fragment.dateFormate(tuesday.getTime()));
        assertEquals("05/03/2024", fragment.getDayAndMonth(tuesday.getTime()));
        // Robolectric's default screen isn't large, so the fragment reports no tablet;
        // largeScreensAreTablets sets the large qualifier to test the opposite case.
        assertFalse(fragment.isTablet());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensAreTablets() {
        start();
        assertTrue(fragment().isTablet());
    }
}

/*
 * Stand-in for the app's modified copy of Square's times-square calendar, which no registry
 * serves; written from IntroFragment's calls. The view of one day: its number.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.widget.TextView;

public class CalendarCellView extends TextView {

    public CalendarCellView(Context context) {
        super(context);
    }
}

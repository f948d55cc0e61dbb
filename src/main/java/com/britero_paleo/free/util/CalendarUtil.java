/*
 * A mutable holder that pairs a parsed Date with its point string, filled through two setters.
 */
package com.britero_paleo.free.util;

import java.util.Date;

/**
 * A day and its point, as IntroFragment.initDB reads them from the store.
 */
public class CalendarUtil {

    private Date date;
    private String point;

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}

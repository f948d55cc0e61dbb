/*
 * A read-only pair of strings, set once by the constructor, as DateBL.getDates builds one from
 * each row.
 */
package com.britero.free.model;

/**
 * One stored day: date is "dd/MM/yyyy" and point the day's point as a decimal string.
 */
public class CalendarModel {

    private String date;
    private String point;

    public CalendarModel(String date, String point) {
        this.date = date;
        this.point = point;
    }

    public String getDate() {
        return date;
    }

    public String getPoint() {
        return point;
    }
}

/*
 * Stand-in for the app's modified copy of Square's times-square calendar, which no registry
 * serves; written from IntroFragment's calls. One day of the picker and the point kept with it.
 */
package com.squareup.timessquare;

import java.util.Date;

public class MonthCellDescriptor {

    private final Date date;
    private String point;

    /**
     * Times-square's descriptor also keeps selected, selectable and today flags, which this one
     * lacks.
     */
    MonthCellDescriptor(Date date, String point) {
        this.date = date;
        this.point = point;
    }

    public Date getDate() {
        return date;
    }

    String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}

package com.callatia.b2b_demo.model;

import java.io.Serializable;

/**
 * One vehicle a part fits (a "where_use" entry): make, model and year, as the where-used list
 * shows them.
 */
public class Contact implements Serializable {
    /**
     * All three values are text, so instances serialize with no extra work; the year is never
     * parsed or checked.
     */
    String make;
    String model;
    String year;

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}

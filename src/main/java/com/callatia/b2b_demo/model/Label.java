/*
 * Wraps one private label string behind a getter and setter.
 */
package com.callatia.b2b_demo.model;

public class Label {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

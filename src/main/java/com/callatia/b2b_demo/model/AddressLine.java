/*
 * Carries a checkout's delivery choice as four text fields that are read and written through
 * accessors, with null for anything not yet set.
 */
package com.callatia.b2b_demo.model;

/**
 * The delivery choice of a checkout: delivery type ("home_delivery"/"instore_pickup"),
 * date, day and time slot.
 */
public class AddressLine {
    String deliveryType;
    String deliveryDate;
    /**
     * The day has a getter but no setter, so outside this package it stays null unless code here
     * assigns the field directly.
     */
    String deliveryDay;
    String timeSlot;

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDeliveryDay() {
        return deliveryDay;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }
}

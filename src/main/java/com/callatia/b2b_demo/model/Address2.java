/*
 * Holds one address as five strings (name, first line, PIN code, landmark and mobile number), each
 * behind a plain getter and setter. Nothing is checked, trimmed or defaulted, so every field
 * starts as null and keeps exactly what its setter receives.
 */
package com.callatia.b2b_demo.model;

public class Address2 {
    String name;
    String line1;
    String pinCode;
    String landmark;
    String mobile;

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }
}

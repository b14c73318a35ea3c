package com.callatia.b2b_demo.model;

/**
 * A named entry with its server code, such as a city in the location pickers.
 */
public class Reference {
    /**
     * Both fields stay null until set; Coupon writes its own values into them.
     */
    String name;
    String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

package com.callatia.b2b_demo.model;

/**
 * A brand from the brand list: its number (brandno) and name (brandname).
 */
public class Credentials {
    /**
     * The number is text, so leading zeros survive and brands must be compared with equals.
     */
    String brandNo;
    String brandName;

    public String getBrandNo() {
        return brandNo;
    }

    public void setBrandNo(String brandNo) {
        this.brandNo = brandNo;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}

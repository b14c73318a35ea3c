package com.callatia.b2b_demo.model;

/**
 * A name with its server code, as a bank with its IFSC code or a locality with its code: a
 * Reference under the setter names its callers use.
 */
public class Coupon extends Reference {

    /**
     * These setters write the inherited name and code, so getName and getCode read the values
     * back.
     */
    public void setCouponValue(String couponValue) {
        setName(couponValue);
    }

    public void setCouponCode(String couponCode) {
        setCode(couponCode);
    }
}

/*
 * Holds one photo order row from the history list. All of its values, including the date and the
 * total, are strings kept as received. The getters and setters read and write the fields directly,
 * with no parsing or checks.
 */
package com.callatia.b2b_demo.model;

/**
 * One photo (snap) order in the photo-order history, as Bulk_Order_list lists it.
 */
public class ShippingInfo {
    String orderCode;
    String storeName;
    /**
     * Text as received; sort or compare orders by date only after parsing it.
     */
    String orderDate;
    String orderStatus;
    String cityName;
    String orderId;
    /**
     * A string, not a number, so summing totals across orders needs a parse of each one.
     */
    String total;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTotal() {
        return total;
    }
}

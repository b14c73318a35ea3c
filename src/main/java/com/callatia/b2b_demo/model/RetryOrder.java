package com.callatia.b2b_demo.model;

/**
 * The order whose online payment is under way, kept so that a failed payment can be tried again.
 */
public class RetryOrder {
    String orderNo;
    String customerName;
    String storeNo;
    String deliveryCharge;
    String netTotal;
    String deliveryAddress;
    String orderTotal;
    String fsoNo;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public void setDeliveryCharge(String deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public void setNetTotal(String netTotal) {
        this.netTotal = netTotal;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getFsoNo() {
        return fsoNo;
    }

    public void setFsoNo(String fsoNo) {
        this.fsoNo = fsoNo;
    }
}

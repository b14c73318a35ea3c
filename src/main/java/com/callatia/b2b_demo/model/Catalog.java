/*
 * Holds one order row as seventeen text fields plus a list of Label entries for related return
 * orders, each stored and returned as given, with no validation. No field is computed from
 * another, so amounts, discount and charges must be combined by the caller. Anything left unset
 * reads as null.
 */
package com.callatia.b2b_demo.model;

import java.util.ArrayList;

/**
 * One order in the customer's order list (My_Order), with the numbers of its return orders.
 */
public class Catalog {
    /**
     * The fields are package-private, so code in this package may assign them directly and bypass
     * the setters.
     */
    String orderNo;
    String storeName;
    String orderDate;
    /**
     * Order time has only a setter, so it can be written but not read outside this package; the
     * same holds for headerDiscount and fsoNo below.
     */
    String orderTime;
    /**
     * Amounts are kept as text, so no rounding or currency rules apply here; for example, "120.50"
     * is stored and returned exactly as given.
     */
    String orderAmount;
    String netAmount;
    String headerDiscount;
    String orderStatus;
    String deliveryCharges;
    String offerDescription;
    String storeNo;
    String paymentStatus;
    String paymentType;
    String deliveryDate;
    String custType;
    String fsoNo;
    /**
     * The original order number and the list of return order numbers are separate fields, and
     * setting one never fills in the other.
     */
    String originalOrderNo;
    /**
     * The list is held by reference: getReturnOrderNos hands back the same list that
     * setReturnOrderNos received, so edits through either show in both, and it is null until set.
     */
    ArrayList<Label> returnOrderNos;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public void setHeaderDiscount(String headerDiscount) {
        this.headerDiscount = headerDiscount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(String deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public void setFsoNo(String fsoNo) {
        this.fsoNo = fsoNo;
    }

    public String getOriginalOrderNo() {
        return originalOrderNo;
    }

    public void setOriginalOrderNo(String originalOrderNo) {
        this.originalOrderNo = originalOrderNo;
    }

    public ArrayList<Label> getReturnOrderNos() {
        return returnOrderNos;
    }

    public void setReturnOrderNos(ArrayList<Label> returnOrderNos) {
        this.returnOrderNos = returnOrderNos;
    }
}

/*
 * Holds one supplier store's listing as the server sends it: identity, delivery terms, order
 * minimums, status, address, rating, picture, promotion, coordinates and a split-order value. Each
 * value is stored as text exactly as it is set, with no parsing or checks, and a field that is
 * never set reads as null. Callers that compare amounts, show a distance or test a flag have to
 * convert the text themselves.
 */
package com.callatia.b2b_demo.model;

/**
 * A supplier store offered to the customer (Get_Suppliers result row).
 */
public class OrderSummary {
    String storeNo;
    String storeName;
    /**
     * Text, like every amount here; a caller comparing it with a cart total must parse it first,
     * and that parse fails on null or on non-numeric text.
     */
    String deliveryLimit;
    String deliveryCharge;
    String deliveryTime;
    String minOrderAmt;
    /**
     * Held apart from minOrderAmt and not derived from it; each of the two keeps whatever text its
     * setter was given.
     */
    String minOrderAmtWithoutCharge;
    String storeStatus;
    String storeAddress;
    String ratings;
    String imageUrl;
    String promotionalMessage;
    /**
     * The coordinates are strings, not numbers, so any map or distance use has to convert both of
     * them first.
     */
    String latitude;
    String longitude;
    /**
     * Kept as the raw text received; this class gives it no meaning and does not turn it into a
     * boolean.
     */
    String splitOrder;

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getDeliveryLimit() {
        return deliveryLimit;
    }

    public void setDeliveryLimit(String deliveryLimit) {
        this.deliveryLimit = deliveryLimit;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(String deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getMinOrderAmt() {
        return minOrderAmt;
    }

    public void setMinOrderAmt(String minOrderAmt) {
        this.minOrderAmt = minOrderAmt;
    }

    public String getMinOrderAmtWithoutCharge() {
        return minOrderAmtWithoutCharge;
    }

    public void setMinOrderAmtWithoutCharge(String minOrderAmtWithoutCharge) {
        this.minOrderAmtWithoutCharge = minOrderAmtWithoutCharge;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getRatings() {
        return ratings;
    }

    public void setRatings(String ratings) {
        this.ratings = ratings;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPromotionalMessage() {
        return promotionalMessage;
    }

    public void setPromotionalMessage(String promotionalMessage) {
        this.promotionalMessage = promotionalMessage;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSplitOrder() {
        return splitOrder;
    }

    public void setSplitOrder(String splitOrder) {
        this.splitOrder = splitOrder;
    }
}

/*
 * Groups one store's favourite products together with that store's order limits and a subtotal.
 * The items list is held by reference, so edits made through getItems reach the group directly.
 * The subtotal is a stored value, not one computed from the items, so whoever changes the items
 * has to set it again. The store details are plain text copied in by the caller.
 */
package com.callatia.b2b_demo.model;

import java.util.ArrayList;

/**
 * One group of the favourites list: one store's favourite products, with the store's order
 * limits as its lines carry them, and the group's total.
 */
public class Shipment {
    /**
     * The setter keeps the list it is given, so the group and its caller share one list of Cart
     * items.
     */
    ArrayList<Cart> items;
    String storeNo;
    String storeName;
    String minAmount;
    String freeAmount;
    String deliveryCharges;
    /**
     * Not summed from items here; it is null until set, and it goes stale as soon as the items
     * change unless the caller sets it again.
     */
    Double subTotal;
    /** Store details the favourites screen passes on from its lines; the server sends none. */
    String companyLogo, companyAddress, companyPhone, maxOrderAmount, deliveryDays, deliverySlot;

    public ArrayList<Cart> getItems() {
        return items;
    }

    public void setItems(ArrayList<Cart> items) {
        this.items = items;
    }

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

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(String freeAmount) {
        this.freeAmount = freeAmount;
    }

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(String deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public void setMaxOrderAmount(String maxOrderAmount) {
        this.maxOrderAmount = maxOrderAmount;
    }

    public void setDeliveryDays(String deliveryDays) {
        this.deliveryDays = deliveryDays;
    }

    public void setDeliverySlot(String deliverySlot) {
        this.deliverySlot = deliverySlot;
    }
}

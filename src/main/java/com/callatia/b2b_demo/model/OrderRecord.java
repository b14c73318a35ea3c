package com.callatia.b2b_demo.model;

/**
 * One cart or favourite line as the server's cart data lists it: the product (the fields of
 * Cart) stamped with its store and the store's order limits, and the line amount.
 */
public class OrderRecord extends Cart {
    /**
     * The store number, name and order limits are text as received; compare limits with amounts
     * only after parsing them.
     */
    String storeNo;
    String storeName;
    /** The store's minimum order amount ("min"). */
    String minAmount;
    /** The amount from which delivery is free ("min_free"). */
    String freeAmount;
    /** The store's delivery charge ("charge"). */
    String deliveryCharges;
    /** Quantity times the price in force (offer price, or scheme price when a scheme applies). */
    Double amount;
    /**
     * A store-level amount the cart screen carries from line to group and back (read there into
     * fmrAmount); nothing in the app sets or shows it, so its meaning is not known.
     */
    Double fmrAmount;
    /** Store details the favourites screen reads from a line; the server's cart data has none. */
    String companyLogo, companyAddress, companyPhone, maxOrderAmount, deliveryDays, deliverySlot;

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

    /**
     * Boxed Double: null until set, so unboxing an unset amount throws NullPointerException. The
     * same holds for fmrAmount.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getFmrAmount() {
        return fmrAmount;
    }

    public void setFmrAmount(Double fmrAmount) {
        this.fmrAmount = fmrAmount;
    }

    /**
     * The offer price as a number, for the reorder screen, which multiplies it by the quantity.
     * The offer price must be numeric text.
     */
    public Double getPrice() {
        // Parsed again on each call. Non-numeric text throws NumberFormatException; a null offer
        // price throws NullPointerException.
        return Double.valueOf(getOfferPrice());
    }

    /**
     * These store details have getters only; they stay null unless code in this package sets them.
     */
    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getMaxOrderAmount() {
        return maxOrderAmount;
    }

    public String getDeliveryDays() {
        return deliveryDays;
    }

    public String getDeliverySlot() {
        return deliverySlot;
    }
}

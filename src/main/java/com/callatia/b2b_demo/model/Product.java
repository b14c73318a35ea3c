/*
 * Carries one store group from the cart screens: the store's number, name and order limits, the
 * lines that belong to it, and extra per-group strings for tax, case size, discount, images and
 * uses. The group computes nothing itself. The count text and the total are plain stored values,
 * so any code that adds, removes or edits a line must set both again to keep them matching the
 * items. The list setters keep the list object they are given, so the group and its caller share
 * one list.
 */
package com.callatia.b2b_demo.model;

import java.util.ArrayList;

/**
 * One group of the cart screens: a store with its order limits, the store's lines (Invoice), their
 * count and total, and the values the cart screen copies from a line to its group and back.
 */
public class Product {
    String storeNo;
    String storeName;
    String minAmount;
    String freeAmount;
    /**
     * Text as received, like the minimum and free amounts above it; parse these before comparing
     * them with the Double total.
     */
    String deliveryCharges;
    /** The number of lines, as text. */
    String count;
    /** The sum of the lines' amounts. */
    Double total;
    /**
     * The setter stores this exact list, so lines added or removed through getItems change the
     * group at once, while count and total stay as they were until they are set again.
     */
    ArrayList<Invoice> items;
    String outOfStockFlag;
    /**
     * Boxed, so it stays null until it is set, and unboxing it in arithmetic before then throws
     * NullPointerException.
     */
    Double fmrAmount;
    String splitStoreNo;
    String gst;
    String caseSize;
    String discount;
    /**
     * Each Remark holds only an image path; the group holds the list it was given rather than a
     * copy.
     */
    ArrayList<Remark> moreImages;
    ArrayList<Contact> whereUse;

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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public ArrayList<Invoice> getItems() {
        return items;
    }

    public void setItems(ArrayList<Invoice> items) {
        this.items = items;
    }

    public String getOutOfStockFlag() {
        return outOfStockFlag;
    }

    public void setOutOfStockFlag(String outOfStockFlag) {
        this.outOfStockFlag = outOfStockFlag;
    }

    public Double getFmrAmount() {
        return fmrAmount;
    }

    public void setFmrAmount(Double fmrAmount) {
        this.fmrAmount = fmrAmount;
    }

    public String getSplitStoreNo() {
        return splitStoreNo;
    }

    public void setSplitStoreNo(String splitStoreNo) {
        this.splitStoreNo = splitStoreNo;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getCaseSize() {
        return caseSize;
    }

    public void setCaseSize(String caseSize) {
        this.caseSize = caseSize;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public ArrayList<Remark> getMoreImages() {
        return moreImages;
    }

    public void setMoreImages(ArrayList<Remark> moreImages) {
        this.moreImages = moreImages;
    }

    public ArrayList<Contact> getWhereUse() {
        return whereUse;
    }

    public void setWhereUse(ArrayList<Contact> whereUse) {
        this.whereUse = whereUse;
    }
}

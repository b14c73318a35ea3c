/*
 * Holds one payment transaction row. Every value is text exactly as received. Two values are read
 * back under different names from their setters: the created date is returned by getDate and the
 * order number by getOrderId, so a search for the setter name alone will miss where these values
 * are read.
 */
package com.callatia.b2b_demo.model;

/**
 * One payment transaction of the customer's history (a Get_Transaction_History row).
 */
public class Settings2 {
    /**
     * Amounts and dates are strings too; parse amount before adding transactions together or
     * comparing them.
     */
    String amount, createdDate, custNo, orderNo, refTransactionId, remark, source, status, storeNo,
            transactionId, updatedDate, storeName;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** The date the transaction was made. */
    public String getDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    /** The order the transaction pays for; the text "null" when it pays on account. */
    public String getOrderId() {
        // A payment made on account carries the four-letter text "null" here, so a plain null
        // check does not catch it and the string itself has to be compared.
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRefTransactionId(String refTransactionId) {
        this.refTransactionId = refTransactionId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}

/*
 * Holds one order as strings: identifiers, dates, invoice details, contact and address, money
 * amounts, status and bookkeeping notes, plus a list of Product2 line items and a list of Label
 * discounts. Values go in and out unchanged through getters and setters. No amount is computed or
 * checked, so total is whatever setTotal stored and need not equal subtotal plus shipping and tax
 * less discount. Fields and methods are interleaved, which Java allows because a field can be used
 * anywhere in its class.
 */
package com.callatia.b2b_demo.model;

import java.util.ArrayList;

public class Order {
    /**
     * Read and written through getuKey and setuKey, which keep the lower-case u after get and set.
     */
    String uKey;
    String code;
    /**
     * Dates are kept as text in whatever format the caller supplies; nothing here parses or
     * compares them.
     */
    String date;
    String invoiceDate;
    String invoiceNo;
    String email;
    String phone;
    String address;
    String city;
    String state;
    String country;
    String deliveryDate;
    /**
     * Money values are strings, so "10.00" and "10" count as different values here, and no
     * rounding or currency handling happens.
     */
    String shipping;
    String subtotal;
    String discount;
    String tax;
    String status;
    String total;
    /**
     * Both lists start as null, and the setters store the caller's list itself, so later changes
     * to that list show through the getters.
     */
    private ArrayList<Product2> lineItems;
    private ArrayList<Label> discounts;

    /**
     * Declared before its field, currency, further down; this returns null until setCurrency runs.
     */
    public String getCurrency() {
        return currency;
    }

    String currency;
    String paymentMode;
    String dueDate;

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getTotal() {
        return total;
    }

    /**
     * remarks, notes and reason are separate fields, each with its own accessors, so setting one
     * leaves the others unchanged.
     */
    String remarks;
    String notes;
    String reference;
    String createdBy;
    String channel;
    String reason;

    public void setSource(String source) {
        this.source = source;
    }

    String source;
    String salesperson;
    String region;
    String priority;

    /**
     * Returns the stored Label list itself, which is null on a new Order until setDiscounts runs.
     */
    public ArrayList<Label> getDiscounts() {
        return discounts;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getuKey() {
        return uKey;
    }

    public void setuKey(String uKey) {
        this.uKey = uKey;
    }

    /**
     * Stores the given reference rather than a copy; passing null clears the items.
     */
    public void setLineItems(ArrayList<Product2> lineItems) {
        this.lineItems = lineItems;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setDiscounts(ArrayList<Label> discounts) {
        this.discounts = discounts;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getShipping() {
        return shipping;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getTax() {
        return tax;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public String getDiscount() {
        return discount;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getNotes() {
        return notes;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getReason() {
        return reason;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getRegion() {
        return region;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getChannel() {
        return channel;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPriority() {
        return priority;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSource() {
        return source;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStatus() {
        return status;
    }

    public void setSalesperson(String salesperson) {
        this.salesperson = salesperson;
    }

    /**
     * Returns the stored list itself, so adding to it changes this order's line items.
     */
    public ArrayList<Product2> getLineItems() {
        return lineItems;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Order values the order details group reads under these names only; OrderDetailsFragment
     * sets them. zip is the order's discount ("0.00" = none), customerName "1" for a normal order
     * (anything else is a photo order).
     */
    String zip;
    /**
     * invoiceId, netPay and storeState are set and read exactly as given; netPay is a separate
     * string and is not derived from total or from the discount held in zip.
     */
    String invoiceId;
    String netPay;
    String storeState;
    String customerName;

    public String getZip() {
        return zip;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getNetPay() {
        return netPay;
    }

    public String getStoreState() {
        return storeState;
    }

    /**
     * Returns the flag string that marks the order type rather than a person's name; a null here,
     * as on a new Order, is not "1".
     */
    public String getCustomerName() {
        return customerName;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setNetPay(String netPay) {
        this.netPay = netPay;
    }

    public void setStoreState(String storeState) {
        this.storeState = storeState;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}

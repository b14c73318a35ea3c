/*
 * Holds one serializable row of six strings that serves two roles: a cart line (name, code, price,
 * quantity, total and remark) or a price slab read through the second set of accessors. Both sets
 * reach the same six fields, so a value written under one name is read back under its partner; for
 * example, setMinQuantity("10") makes getProductCode() return "10". No value is parsed or checked,
 * so quantities and prices stay text and may be null.
 */
package com.callatia.b2b_demo.model;

import java.io.Serializable;

public class CartItem2  implements Serializable {
    String productName;
    String productCode;
    String unitPrice;
    /**
     * Written by both setQuantity and setSupplierPrice, and read back through getSupplierPrice.
     */
    String quantity;
    String lineTotal;
    String remark;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }




    public String getLineTotal() {
        return lineTotal;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setLineTotal(String lineTotal) {
        this.lineTotal = lineTotal;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /*
     * A product's price slab under the names of the server's fields: Min_Qty, Max_Qty,
     * SK_Offer_Price, Supplier_Price, Offer_From and Offer_To. Each pair uses the field of the
     * first names above (productCode holds Min_Qty, productName Max_Qty, and so on).
     */
    public String getMinQuantity() {
        return productCode;
    }

    public void setMinQuantity(String minQuantity) {
        this.productCode = minQuantity;
    }

    public String getMaxQuantity() {
        return productName;
    }

    public void setMaxQuantity(String maxQuantity) {
        this.productName = maxQuantity;
    }

    /**
     * Shares unitPrice, so setting the offer price replaces any unit price set for a cart line.
     */
    public String getSkOfferPrice() {
        return unitPrice;
    }

    public void setSkOfferPrice(String skOfferPrice) {
        this.unitPrice = skOfferPrice;
    }

    public String getSupplierPrice() {
        return quantity;
    }

    public void setSupplierPrice(String supplierPrice) {
        this.quantity = supplierPrice;
    }

    public String getOfferFrom() {
        return lineTotal;
    }

    public void setOfferFrom(String offerFrom) {
        this.lineTotal = offerFrom;
    }

    public String getOfferTo() {
        return remark;
    }

    public void setOfferTo(String offerTo) {
        this.remark = offerTo;
    }
}

package com.callatia.b2b_demo.model;

import java.io.Serializable;

/**
 * Cart line. Serializable, with quantity kept as a String, unlike the int in Product2, so moving
 * values between them needs conversion.
 */
public class CartItem2  implements Serializable {
    String productName;
    String productCode;
    String unitPrice;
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

    /**
     * There is no getQuantity, so the value can be written here but not read through this class.
     */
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
}

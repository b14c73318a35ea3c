/*
 * Holds one product as strings, with quantity as an int, and serves as the element type of an
 * Order's line items. Every accessor is a direct read or write of its field. Nothing is parsed, so
 * price, mrp, tax and discount rates stay text, and no rate is applied to the price here. Being
 * Serializable, the object carries all its fields under Java serialization, since none is
 * transient.
 */
package com.callatia.b2b_demo.model;

import java.io.Serializable;

public class Product2 implements Serializable {
    /**
     * Other classes in this package can read and write the package-private fields below directly,
     * while quantity and the last three fields are private and reachable only through accessors.
     */
    String itemId;
    String description;
    String sellerName;
    String sellerId;
    /**
     * price and mrp are independent strings; mrp is not checked to be at least price, and neither
     * value is parsed.
     */
    String price;
    String mrp;
    String imageUrl;
    /**
     * Because this is a primitive, a new product has quantity 0 rather than null, and getQuantity
     * can't return null.
     */
    private int quantity;

    String barcode;
    String productName;
    String brand;
    String category;
    String hsnCode;
    String unit;
    /**
     * taxRate and discountRate are text as well, so whether "18" or "18%" is stored is up to the
     * caller.
     */
    String taxRate;
    String discountRate;
    String unitLabel;
    String batch;
    /**
     * expiry is kept as text, and no date format is enforced.
     */
    String expiry;
    String manufacturer;
    String tagline;

    /**
     * color, size and packaging start as null and are set only through their setters.
     */
    private String color;
    private String size;
    private String packaging;


    public String getItemId() {
        return itemId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getPrice() {
        return price;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getMrp() {
        return mrp;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHsnCode() {
        return hsnCode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getBrand() {
        return brand;
    }

    public void setHsnCode(String hsnCode) {
        this.hsnCode = hsnCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCategory() {
        return category;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    public String getColor() {
        return color;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getSize() {
        return size;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getPackaging() {
        return packaging;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }
}

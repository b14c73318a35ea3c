/*
 * Stores twenty text values and a list of CartItem2 as plain fields, each set and read back
 * unchanged. No method derives one value from another, so the object carries only what a caller
 * put in. Unset fields read as null, and that includes the item list.
 */
package com.callatia.b2b_demo.model;

import java.util.ArrayList;

/**
 * One bulk (photo) order as the order details screen reads it: order, store and address
 * values, and the order's images.
 */
public class CartDetails {
    /**
     * The fields are package-private, so code in the same package can assign them without calling
     * the setters.
     */
    String sku;
    String name;
    String brand;
    String unit;
    String category;
    String hsnCode;
    String model;
    String modelCode;
    String warranty;
    String barcode;
    /**
     * The seller has a setter but no getter, so outside the package it can be stored but never
     * read back.
     */
    String seller;
    String stockStatus;
    /**
     * Quantity and price are strings, so any arithmetic on them needs parsing by the caller, which
     * must cope with null or non-numeric text.
     */
    String quantity;
    String description;
    String size;
    /**
     * As with the seller, color and the weight below have setters only, so callers outside the
     * package cannot read them.
     */
    String color;
    String material;
    String origin;
    String weight;
    String price;
    /**
     * The list is kept by reference: getItems returns the same object that setItems received, so
     * changes made through either are seen by both and by this object.
     */
    ArrayList<CartItem2> items;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHsnCode() {
        return hsnCode;
    }

    public void setHsnCode(String hsnCode) {
        this.hsnCode = hsnCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns null when setItems was never called, so callers should check for it before
     * iterating.
     */
    public ArrayList<CartItem2> getItems() {
        return items;
    }

    public void setItems(ArrayList<CartItem2> items) {
        this.items = items;
    }
}

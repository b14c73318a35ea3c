/*
 * Carries one product record, or a cart's totals, as a serializable set of string fields, a
 * quantity counter and three lists, with two families of accessors laid over the same storage. The
 * cart-style names (cart id, totals, user, device and campaign fields) and the product-style names
 * each read and write one shared field, so a product filled with setUnitPrice can be read back
 * with getGrandTotal and the other way round. The lists follow the same rule: items and slabs are
 * one list of CartItem2 rows, coupons and moreImages one list of Remark, and offers and whereUse
 * one list of Contact. Nothing here parses, validates or derives a value; prices, flags and sizes
 * stay text exactly as set.
 */
package com.callatia.b2b_demo.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Cart implements Serializable  {
    /**
     * Also the has-slabs flag: setHasSlabsFlag and setCartId write this one field, so whichever
     * runs later wins.
     */
    String cartId;
    /**
     * Shared with getSingleImage and setSingleImage, so an image reference and a shipping fee
     * can't both be kept.
     */
    String shippingFee;
    /**
     * Shared with the unit accessors, so setUnit("box") makes getTotalAmount() return "box".
     */
    String totalAmount;
    String userName;
    String userEmail;
    /**
     * Shared with the unit price accessors; it holds whichever of the two setters ran last.
     */
    String grandTotal;
    String couponCode;
    String cartNote;
    /**
     * Also the volume, through getVolume and setVolume.
     */
    String currencyCode;
    /**
     * Also the offer price, through getOfferPrice and setOfferPrice.
     */
    String payMode;
    /**
     * Also the quantity; a new Cart starts at 0, and setQuantity and setItemCount write the same
     * counter.
     */
    int itemCount;
    /**
     * The three lists below start as null, and the setters store the caller's list itself, so
     * changes made to it show through both accessor names.
     */
    private ArrayList<Remark> coupons;
    private ArrayList<Contact> offers;
    private ArrayList<CartItem2> items;
    ArrayList<String> tags = new ArrayList<>();
    String token;
    String deviceId;
    /**
     * sessionId and timestamp hold the unit rate and offer rate, kept apart from the unit price
     * and offer price in grandTotal and payMode.
     */
    String sessionId;
    String timestamp;
    /**
     * status holds the case size and message the GST value.
     */
    String status;
    String message;
    /**
     * lang, platform and appVersion hold the make, model and year of the product.
     */
    String lang;
    String platform;
    String appVersion;
    /**
     * source, referrer and campaign hold the OEM number, brand name and split store number.
     */
    String source;
    String referrer;
    String campaign;
    /**
     * segment holds the scheme id, region the scheme name and channel the scheme price.
     */
    String segment;
    String region;
    String channel;
    int version = 0;

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getShippingFee() {
        return shippingFee;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getPayMode() {
        return payMode;
    }

    /**
     * Returns the stored list itself, which is null on a new Cart until setItems or setSlabs runs;
     * getSlabs returns the same object.
     */
    public ArrayList<CartItem2> getItems() {
        return items;
    }
    public void setItems(ArrayList<CartItem2> items) {
        this.items = items;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public ArrayList<Remark> getCoupons() {
        return coupons;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setCoupons(ArrayList<Remark> coupons) {
        this.coupons = coupons;
    }

    public ArrayList<Contact> getOffers() {
        return offers;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOffers(ArrayList<Contact> offers) {
        this.offers = offers;
    }

    public String getCartId() {
        return cartId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSegment() {
        return segment;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChannel() {
        return channel;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegion() {
        return region;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMessage() {
        return message;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStatus() {
        return status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Writes checkoutUrl, which is declared further down; Java lets methods use a field declared
     * after them.
     */
    public void setCheckoutUrl(String checkoutUrl) {
        this.checkoutUrl = checkoutUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getToken() {
        return token;
    }

    public void setCartNote(String cartNote) {
        this.cartNote = cartNote;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getCartNote() {
        return cartNote;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Same counter as getQuantity, returned as a plain int.
     */
    public int getItemCount() {
        return itemCount;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLang() {
        return lang;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getPlatform() {
        return platform;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getSource() {
        return source;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setShippingFee(String shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    /**
     * Also the out-of-stock flag, through getOutOfStockFlag and setOutOfStockFlag.
     */
    String checkoutUrl;

    /*
     * The product's values under the names of the server's fields. Each pair reads and writes the
     * field of the first names above (userName holds article_no, userEmail desc, and so on), so
     * the product is the same whichever set of names a screen uses.
     */
    public String getArticleNo() {
        return userName;
    }

    public void setArticleNo(String articleNo) {
        this.userName = articleNo;
    }

    public String getArticleDesc() {
        return userEmail;
    }

    public void setArticleDesc(String articleDesc) {
        this.userEmail = articleDesc;
    }

    public String getMake() {
        return lang;
    }

    public void setMake(String make) {
        this.lang = make;
    }

    public String getModel() {
        return platform;
    }

    public void setModel(String model) {
        this.platform = model;
    }

    public String getYear() {
        return appVersion;
    }

    public void setYear(String year) {
        this.appVersion = year;
    }

    public String getOemNo() {
        return source;
    }

    public void setOemNo(String oemNo) {
        this.source = oemNo;
    }

    public String getBrandName() {
        return referrer;
    }

    public void setBrandName(String brandName) {
        this.referrer = brandName;
    }

    public String getSplitStoreNo() {
        return campaign;
    }

    public void setSplitStoreNo(String splitStoreNo) {
        this.campaign = splitStoreNo;
    }

    public String getSingleImage() {
        return shippingFee;
    }

    public void setSingleImage(String singleImage) {
        this.shippingFee = singleImage;
    }

    public String getUnit() {
        return totalAmount;
    }

    public void setUnit(String unit) {
        this.totalAmount = unit;
    }

    public String getVolume() {
        return currencyCode;
    }

    public void setVolume(String volume) {
        this.currencyCode = volume;
    }

    public String getUnitPrice() {
        return grandTotal;
    }

    public void setUnitPrice(String unitPrice) {
        this.grandTotal = unitPrice;
    }

    public String getOfferPrice() {
        return payMode;
    }

    public void setOfferPrice(String offerPrice) {
        this.payMode = offerPrice;
    }

    public String getSchemeId() {
        return segment;
    }

    public void setSchemeId(String schemeId) {
        this.segment = schemeId;
    }

    public String getSchemePrice() {
        return channel;
    }

    public void setSchemePrice(String schemePrice) {
        this.channel = schemePrice;
    }

    public String getSchemeName() {
        return region;
    }

    public void setSchemeName(String schemeName) {
        this.region = schemeName;
    }

    /**
     * Boxes the int counter, so the result is never null; with nothing set it is 0, and after
     * setItemCount(4) it is 4.
     */
    public Integer getQuantity() {
        return itemCount;
    }

    public void setQuantity(int quantity) {
        this.itemCount = quantity;
    }

    public String getUnitRate() {
        return sessionId;
    }

    public void setUnitRate(String unitRate) {
        this.sessionId = unitRate;
    }

    public String getOfferRate() {
        return timestamp;
    }

    public void setOfferRate(String offerRate) {
        this.timestamp = offerRate;
    }

    public String getTechSpec() {
        return token;
    }

    public void setTechSpec(String techSpec) {
        this.token = techSpec;
    }

    public String getProductPdf() {
        return deviceId;
    }

    public void setProductPdf(String productPdf) {
        this.deviceId = productPdf;
    }

    public String getCaseSize() {
        return status;
    }

    public void setCaseSize(String caseSize) {
        this.status = caseSize;
    }

    public String getGst() {
        return message;
    }

    public void setGst(String gst) {
        this.message = gst;
    }

    /**
     * Reads cartNote, so a discount and a cart note are one value; after setCartNote("10%") this
     * returns "10%".
     */
    public String getDiscount() {
        return cartNote;
    }

    public void setDiscount(String discount) {
        this.cartNote = discount;
    }

    /**
     * Returns couponCode, so a coupon code and the favourite flag share that field.
     */
    public String getFavoriteFlag() {
        return couponCode;
    }

    public void setFavoriteFlag(String favoriteFlag) {
        this.couponCode = favoriteFlag;
    }

    public String getOutOfStockFlag() {
        return checkoutUrl;
    }

    public void setOutOfStockFlag(String outOfStockFlag) {
        this.checkoutUrl = outOfStockFlag;
    }

    public String getHasSlabsFlag() {
        return cartId;
    }

    public void setHasSlabsFlag(String hasSlabsFlag) {
        this.cartId = hasSlabsFlag;
    }

    /**
     * Same list as getItems: a product's slabs and a cart's items are one list of CartItem2 rows,
     * which that class reads as slabs through its own slab accessors.
     */
    public ArrayList<CartItem2> getSlabs() {
        return items;
    }

    public void setSlabs(ArrayList<CartItem2> slabs) {
        this.items = slabs;
    }

    /**
     * Same list as getCoupons, holding Remark objects.
     */
    public ArrayList<Remark> getMoreImages() {
        return coupons;
    }

    public void setMoreImages(ArrayList<Remark> moreImages) {
        this.coupons = moreImages;
    }

    /**
     * Same list as getOffers, holding Contact objects.
     */
    public ArrayList<Contact> getWhereUse() {
        return offers;
    }

    public void setWhereUse(ArrayList<Contact> whereUse) {
        this.offers = whereUse;
    }
}

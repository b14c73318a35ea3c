/*
 * Keeps app-wide session and store settings (tokens, store id and name, last sync, role, currency
 * and language) as static strings reached through instance getters and setters. Because the fields
 * are static, every AppConfig object shares one copy, so a value set through any instance is what
 * every other instance returns.
 */
package com.callatia.b2b_demo.model;

public class AppConfig {
    /**
     * These fields start as null, apart from version, and live only in memory while the class is
     * loaded; nothing here writes them anywhere else.
     */
    static String deviceToken;
    static String storeId;
    static String storeName;
    static String lastSync;
    static String sessionKey;
    static String loginToken;
    static String userRole;
    static String currencyCode;
    static String appLanguage;
    static String version = "0";

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        // this.appLanguage names the static field, so the write lands in the one shared copy; the
        // same holds for every setter below.
        this.appLanguage = appLanguage;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}

/*
 * Holds one saved address as sixteen text fields, each with a plain getter and setter that store
 * and return the value unchanged, with no checking or conversion. No field is derived from
 * another, so callers fill the object field by field in any order and read it back later. Any
 * field not yet set reads as null.
 */
package com.callatia.b2b_demo.model;

/**
 * A customer's saved address as the address and cart screens keep it (Get_Address_Cust and
 * Get_Time_Slot rows).
 */
public class AccountInfo {
    /**
     * The fields have no access modifier, so any class in this package can read or write them
     * directly without going through the setters.
     */
    String custNo;
    String addressId;
    String name;
    String flatNo;
    /**
     * The pin code is kept as text, so leading zeros and any non-digit input are stored exactly as
     * given.
     */
    String pincode;
    String locality;
    /**
     * City and state each come as a code and a name held in separate fields, and setting one never
     * updates the other.
     */
    String cityCode;
    String cityName;
    String stateCode;
    String stateName;
    /**
     * The default flag is a string, not a boolean, so its meaning rests entirely on the value a
     * caller stores and later compares.
     */
    String defaultFlag;
    String addressLine;
    String email;
    String landmarkName;
    /**
     * Latitude and longitude stay as text, so a caller that needs numbers must parse them itself
     * and handle a null or malformed value.
     */
    String latitude;
    String longitude;

    public String getCustNo() {
        return custNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLandmarkName() {
        return landmarkName;
    }

    public void setLandmarkName(String landmarkName) {
        this.landmarkName = landmarkName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}

package com.callatia.b2b_demo.model;

import java.util.ArrayList;

/**
 * One group of the favourites list: the products of one company and the group's total.
 */
public class Shipment {
    ArrayList<Cart> cartItems;
    String groupKey;
    String groupName;
    String groupId;
    String groupCode;
    String groupType;
    Double groupTotal;

    public ArrayList<Cart> getCartItems() {
        return cartItems;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupType() {
        return groupType;
    }

    public Double getGroupTotal() {
        return groupTotal;
    }
}

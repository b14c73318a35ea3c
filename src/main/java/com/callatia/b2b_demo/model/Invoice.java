package com.callatia.b2b_demo.model;

/**
 * One line of a cart group as the cart screens show it. It is the cart line (OrderRecord) itself:
 * the screens copy a cart line into it, edit its quantity, and copy it back.
 */
public class Invoice extends OrderRecord {
}

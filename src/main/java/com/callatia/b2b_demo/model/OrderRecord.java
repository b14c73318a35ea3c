package com.callatia.b2b_demo.model;

/**
 * One cart or favourite line as the server's cart data lists it.
 */
public class OrderRecord {
}

package com.callatia.b2b_demo.model;

/**
 * A customer's contact details as the address and cart screens keep them.
 */
public class AccountInfo {
}

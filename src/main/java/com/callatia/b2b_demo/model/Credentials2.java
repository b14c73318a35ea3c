/*
 * Holds a login's username and password as two plain strings, set through setters and kept as
 * given.
 */
package com.callatia.b2b_demo.model;

public class Credentials2 {
    String username;
    String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

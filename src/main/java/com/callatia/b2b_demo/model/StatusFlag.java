package com.callatia.b2b_demo.model;

/**
 * One beat route offered for a supplier: its name (set as the name, shown as the message) and
 * whether the FSO picked it (set as selected, read back as success).
 */
public class StatusFlag {
    String name;
    boolean selected;

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The same flag as isSelected, boxed; it never returns null.
     */
    public Boolean getSuccess() {
        return selected;
    }
}

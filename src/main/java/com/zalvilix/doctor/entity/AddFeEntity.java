/*
 * Mutable pair of category and reason strings, set through the constructor or the setters; nothing
 * checks them, so either may be null or empty.
 */
package com.zalvilix.doctor.entity;

public class AddFeEntity {

    private String category;
    private String reason;

    public AddFeEntity(String category, String reason) {
        this.category = category;
        this.reason = reason;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}

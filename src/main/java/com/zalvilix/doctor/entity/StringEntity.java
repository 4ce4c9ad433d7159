/*
 * Mutable holder of one content string, set by the constructor or by setContent; null is accepted.
 */
package com.zalvilix.doctor.entity;

public class StringEntity {

    private String content;

    public StringEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

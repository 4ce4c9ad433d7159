/*
 * Wraps one record holding a single price string, which is null until filled reflectively.
 */
package com.zalvilix.doctor.entity;

public class PayAgreementEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String price;

        public String getPrice() {
            return price;
        }
    }
}

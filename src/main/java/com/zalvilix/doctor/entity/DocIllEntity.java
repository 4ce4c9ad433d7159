/*
 * Wraps a data list of read-only records with id, ill, category and treat strings. Each is null
 * until filled reflectively, since nothing here assigns them.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class DocIllEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String ill;
        private String category;
        private String treat;

        public String getId() {
            return id;
        }

        public String getIll() {
            return ill;
        }

        public String getCategory() {
            return category;
        }

        public String getTreat() {
            return treat;
        }
    }
}

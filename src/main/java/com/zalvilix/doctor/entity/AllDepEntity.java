/*
 * Wraps a data list of id and name pairs. data has no setter, so getData returns null unless the
 * object is filled reflectively.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class AllDepEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;

        public DataBean(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

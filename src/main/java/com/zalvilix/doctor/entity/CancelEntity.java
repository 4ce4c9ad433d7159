/*
 * Wraps a list of read-only records under data. No field has a setter or a constructor, so each
 * getter returns null until the object is filled reflectively.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class CancelEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * All eleven fields are strings, including dnumber and both dates, so callers parse them if
     * they need numbers or dates. delete_table and delete_reason appear only in this record type
     * among the entities here.
     */
    public static class DataBean {

        private String name;
        private String phone;
        private String ill;
        private String yue_date;
        private String yue_noon;
        private String dnumber;
        private String nowdate;
        private String category;
        private String treat;
        private String delete_table;
        private String delete_reason;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getIll() {
            return ill;
        }

        public String getYue_date() {
            return yue_date;
        }

        public String getYue_noon() {
            return yue_noon;
        }

        public String getDnumber() {
            return dnumber;
        }

        public String getNowdate() {
            return nowdate;
        }

        public String getCategory() {
            return category;
        }

        public String getTreat() {
            return treat;
        }

        public String getDelete_table() {
            return delete_table;
        }

        public String getDelete_reason() {
            return delete_reason;
        }
    }
}

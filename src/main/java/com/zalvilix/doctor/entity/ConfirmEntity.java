/*
 * Wraps a data list of records that have no constructor and mostly carry strings, so unfilled
 * fields read as null.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class ConfirmEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String phone;
        private String ill;
        private String yue_date;
        private String yue_noon;
        private String dnumber;
        /**
         * sort is the only int here, so it reads 0 rather than null when unset, and callers cannot
         * tell a missing value from 0.
         */
        private int sort;
        private String nowdate;
        private String category;
        private String treat;
        private String cycle;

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

        /**
         * Only yue_date, yue_noon and sort have setters, so only these can change after the record
         * is filled; the others, such as cycle, stay as received.
         */
        public void setYue_date(String yue_date) {
            this.yue_date = yue_date;
        }

        public String getYue_noon() {
            return yue_noon;
        }

        public void setYue_noon(String yue_noon) {
            this.yue_noon = yue_noon;
        }

        public String getDnumber() {
            return dnumber;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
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

        public String getCycle() {
            return cycle;
        }
    }
}

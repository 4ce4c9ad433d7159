/*
 * Wraps a data list of read-only records with eleven string fields. Each is null until filled
 * reflectively, since nothing here assigns them.
 */
package com.zalvilix.doctor.entity;

import java.io.Serializable;
import java.util.List;

public class PayTotalEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Items are Serializable, so one record can be passed alone through BaseActivity.startActivity
     * as the "data" extra; the outer wrapper is not Serializable and cannot. Every field is a
     * String, so the whole record serialises with no extra handling.
     */
    public static class DataBean implements Serializable {

        private String name;
        private String phone;
        private String ill;
        private String yue_date;
        private String yue_time;
        private String dnumber;
        private String dsort;
        private String price;
        private String nowdate;
        private String category;
        private String treat;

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

        public String getYue_time() {
            return yue_time;
        }

        public String getDnumber() {
            return dnumber;
        }

        public String getDsort() {
            return dsort;
        }

        public String getPrice() {
            return price;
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
    }
}

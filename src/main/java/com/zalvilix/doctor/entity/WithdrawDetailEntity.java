/*
 * Wraps a data list of records with four read-only strings plus a month.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class WithdrawDetailEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String act_time;
        private String act_type;
        private String money;
        private String statue;
        private String month;

        /**
         * The constructor sets only month and leaves act_time, act_type, money and statue null, so
         * a record built here carries nothing but the month text.
         */
        public DataBean(String month) {
            this.month = month;
        }

        public String getAct_time() {
            return act_time;
        }

        public String getAct_type() {
            return act_type;
        }

        public String getMoney() {
            return money;
        }

        public String getStatue() {
            return statue;
        }

        public String getMonth() {
            return month;
        }
    }
}

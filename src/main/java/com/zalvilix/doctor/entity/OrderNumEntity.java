/*
 * Holds three integer counts returned inside one data object.
 */
package com.zalvilix.doctor.entity;

public class OrderNumEntity {

    /**
     * Null until setData is called, so check it before reading the counts.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The sample shows all three counts at 0, which is also the Java default for an int, so a
     * missing value and a real zero look the same.
     */
    public static class DataBean {
        /**
         * guahao_confirm_num : 0
         * guahao_yue_num : 0
         * pay_method_num : 0
         */

        private int guahao_confirm_num;
        private int guahao_yue_num;
        private int pay_method_num;

        public int getGuahao_confirm_num() {
            return guahao_confirm_num;
        }

        public void setGuahao_confirm_num(int guahao_confirm_num) {
            this.guahao_confirm_num = guahao_confirm_num;
        }

        public int getGuahao_yue_num() {
            return guahao_yue_num;
        }

        public void setGuahao_yue_num(int guahao_yue_num) {
            this.guahao_yue_num = guahao_yue_num;
        }

        public int getPay_method_num() {
            return pay_method_num;
        }

        public void setPay_method_num(int pay_method_num) {
            this.pay_method_num = pay_method_num;
        }
    }
}

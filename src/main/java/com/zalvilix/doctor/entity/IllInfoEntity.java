/*
 * Holds the detail of one disease type as a single data object: hospital id, price bounds, cycle,
 * effect and understand text, and list forms of the two texts. It is filled only through setters
 * and has no logic.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class IllInfoEntity {

    /**
     * Null until setData is called.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Unlike IllAgreementEntity.DataBean, it has no disease name, category or treatment. The
     * sample also shows bare numbers with no unit for lowprice (6000) and heightprice (10000).
     */
    public static class DataBean {


        /**
         * hos_id : 229
         * lowprice : 6000
         * heightprice : 10000
         * cycle : 21
         * effect : 1
         * understand : 1
         * is_activity : 1
         * price : 21-35天
         */

        private String hos_id;
        private String lowprice;
        private String heightprice;
        private String cycle;
        private String effect;
        private String understand;
        private int is_activity;
        /**
         * price is text, and the sample holds a day range, 21-35天, while cycle holds 21. Neither
         * field can be assumed numeric or parsed without checking.
         */
        private String price;
        private List<String> effect_list;
        private List<String> understand_list;

        public String getHos_id() {
            return hos_id;
        }

        public void setHos_id(String hos_id) {
            this.hos_id = hos_id;
        }

        public String getLowprice() {
            return lowprice;
        }

        public void setLowprice(String lowprice) {
            this.lowprice = lowprice;
        }

        public String getHeightprice() {
            return heightprice;
        }

        public void setHeightprice(String heightprice) {
            this.heightprice = heightprice;
        }

        public String getCycle() {
            return cycle;
        }

        public void setCycle(String cycle) {
            this.cycle = cycle;
        }

        public String getEffect() {
            return effect;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }

        public String getUnderstand() {
            return understand;
        }

        public void setUnderstand(String understand) {
            this.understand = understand;
        }

        public int getIs_activity() {
            return is_activity;
        }

        public void setIs_activity(int is_activity) {
            this.is_activity = is_activity;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public List<String> getEffect_list() {
            return effect_list;
        }

        public void setEffect_list(List<String> effect_list) {
            this.effect_list = effect_list;
        }

        public List<String> getUnderstand_list() {
            return understand_list;
        }

        public void setUnderstand_list(List<String> understand_list) {
            this.understand_list = understand_list;
        }
    }
}

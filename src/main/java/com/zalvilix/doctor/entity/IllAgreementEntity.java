/*
 * Carries the detail record for a disease agreement as one data object. It holds the disease,
 * category, treatment, cycle, price range and two long text blocks, plus a list form of each
 * block. It is a plain holder filled through setters and read through getters, with no checks or
 * conversion between fields.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class IllAgreementEntity {

    /**
     * Null until setData runs, so readers must check it before reading through getData.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Prices and ids are kept as text even where the sample shows numbers, such as price 1887.0
     * and hos_id 220, so callers must parse them themselves. lowprice and heightprice also carry a
     * unit, as in 1800元.
     */
    public static class DataBean {

        /**
         * ill : 从2004年开始管理病人
         * category : 慢性病管理
         * treat : 老年退行性疾病的中医调理
         * hos_id : 220
         * mb_id : 8590
         * cycle : 21天
         * lowprice : 1800元
         * heightprice : 8960元
         * effect : 1、延缓病症；\r\n<br>2、达到生活品质的改善；\r\n<br>3、获得医生更深入的诊治。
         * understand : 本病为杜氏肌营养不良，J20和Jm20为致病基因，经一年的病例数据分析发现，本病诊疗的疗效观测指标为FVC、6min_walk和AIMS200,其中AIMS200分数在20-60%。经5-6次的规律治疗后，优化上述方案，逐年降低激素用量。
         * is_activity : 1
         * price : 1887.0
         */

        private String price;
        /**
         * dnumber, username and name are not in the sample listing and stay null unless they are
         * set.
         */
        private String dnumber;
        private String username;
        private String ill;
        private String category;
        private String treat;
        private String hos_id;
        private String name;
        private String mb_id;
        private String cycle;
        private String lowprice;
        private String heightprice;
        /**
         * effect holds one text block whose numbered items are joined by \r\n<br> markers, as in
         * the sample, so it mixes line breaks with HTML-style tags.
         */
        private String effect;
        private String understand;
        /**
         * is_activity is the only int field here, so it reads 0 when unset.
         */
        private int is_activity;
        /**
         * The two lists are separate from effect and understand. Nothing here keeps them in step,
         * so setting one does not update the other.
         */
        private List<String> effect_list;
        private List<String> understand_list;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDnumber() {
            return dnumber;
        }

        public void setDnumber(String dnumber) {
            this.dnumber = dnumber;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getIll() {
            return ill;
        }

        public void setIll(String ill) {
            this.ill = ill;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getTreat() {
            return treat;
        }

        public void setTreat(String treat) {
            this.treat = treat;
        }

        public String getHos_id() {
            return hos_id;
        }

        public void setHos_id(String hos_id) {
            this.hos_id = hos_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMb_id() {
            return mb_id;
        }

        public void setMb_id(String mb_id) {
            this.mb_id = mb_id;
        }

        public String getCycle() {
            return cycle;
        }

        public void setCycle(String cycle) {
            this.cycle = cycle;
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

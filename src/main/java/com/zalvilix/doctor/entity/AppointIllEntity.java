/*
 * Holds a reply listing a doctor's opened disease types: a list of named groups, each carrying its
 * own list of disease entries. Data moves only through the setters filling the fields and the
 * getters handing them back, with no logic or validation.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class AppointIllEntity {

    /**
     * Null until setData is called. getData returns the stored list itself, so any change made to
     * that list is seen by this object.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String name;
        /**
         * Each group's name labels the disease entries in mb_list. Either may be null if it was
         * never set.
         */
        private List<MbListBean> mb_list;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<MbListBean> getMb_list() {
            return mb_list;
        }

        public void setMb_list(List<MbListBean> mb_list) {
            this.mb_list = mb_list;
        }

        /**
         * One disease entry. The sample below shows the key names the fields mirror and some
         * typical values: heightprice is display text such as 10万元, while price is a plain number,
         * 0.
         */
        public static class MbListBean {

            /**
             * mb_id : 8012
             * hos_id : 229
             * ill : 慢性鼻窦炎
             * category : 耳鼻喉科
             * treat : 鼻功能内镜手术、典维瑞注车湿等
             * photo :
             * heightprice : 10万元
             * is_activity : 1
             * price : 0
             */

            private String mb_id;
            private String hos_id;
            private String ill;
            private String category;
            private String treat;
            private String photo;
            private String heightprice;
            /**
             * is_activity and price are ints, so they read as 0 when never set, and that cannot be
             * told apart from a real 0 such as the sample price.
             */
            private int is_activity;
            private int price;
            /**
             * wechat_url is not in the sample listing and stays null unless it is set.
             */
            private String wechat_url;

            public String getMb_id() {
                return mb_id;
            }

            public void setMb_id(String mb_id) {
                this.mb_id = mb_id;
            }

            public String getHos_id() {
                return hos_id;
            }

            public void setHos_id(String hos_id) {
                this.hos_id = hos_id;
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

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getHeightprice() {
                return heightprice;
            }

            public void setHeightprice(String heightprice) {
                this.heightprice = heightprice;
            }

            public int getIs_activity() {
                return is_activity;
            }

            public void setIs_activity(int is_activity) {
                this.is_activity = is_activity;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public String getWechat_url() {
                return wechat_url;
            }

            public void setWechat_url(String wechat_url) {
                this.wechat_url = wechat_url;
            }
        }
    }
}

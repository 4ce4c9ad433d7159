/*
 * Wraps a data list of records with id, card and h_card strings. Items can also be built directly
 * through the three-argument constructor, but data itself has no setter.
 */
package com.zalvilix.doctor.entity;

import java.util.List;

public class CardEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String card;
        private String h_card;

        public DataBean(String id, String card, String h_card) {
            this.id = id;
            this.card = card;
            this.h_card = h_card;
        }

        public String getId() {
            return id;
        }

        public String getCard() {
            return card;
        }

        public String getH_card() {
            return h_card;
        }
    }
}

/*
 * Wraps a single record under data rather than a list, so getData returns one object or null.
 * Nothing here writes the fields, so all values come from reflective filling.
 */
package com.zalvilix.doctor.entity;

public class DocEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String photo;
        private String professional;
        private String nuo;
        /**
         * comment_num and guanzhu are ints and read 0 when unset; the other fields are strings and
         * read null.
         */
        private int comment_num;
        private int guanzhu;
        private String chat_token;

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getProfessional() {
            return professional;
        }

        public String getNuo() {
            return nuo;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getGuanzhu() {
            return guanzhu;
        }

        public String getChat_token() {
            return chat_token;
        }
    }
}

/*
 * Wraps one result under data, nested three levels deep: data holds errcode, message and a content
 * object, and content holds account strings.
 */
package com.zalvilix.doctor.entity;

public class TokenEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * errcode is an int and reads 0 when unset, so 0 cannot be told apart from a missing code.
         * content may be null, so getContent() needs a null check before its getters are read.
         */
        private int errcode;
        private String message;
        private ContentBean content;

        public int getErrcode() {
            return errcode;
        }

        public String getMessage() {
            return message;
        }

        public ContentBean getContent() {
            return content;
        }

        public static class ContentBean {

            private String username;
            private String name;
            private String hos_id;
            private String doc_id;
            private String yb;

            public String getUsername() {
                return username;
            }

            public String getName() {
                return name;
            }

            public String getHos_id() {
                return hos_id;
            }

            public String getDoc_id() {
                return doc_id;
            }

            public String getYb() {
                return yb;
            }
        }
    }
}

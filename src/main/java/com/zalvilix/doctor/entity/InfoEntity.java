/*
 * Wraps one record under data with five read-only strings. With no setters or constructor, every
 * getter returns null until the object is filled reflectively.
 */
package com.zalvilix.doctor.entity;

public class InfoEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String sex;
        private String professional;
        private String phone;
        private String email;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getProfessional() {
            return professional;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }
}

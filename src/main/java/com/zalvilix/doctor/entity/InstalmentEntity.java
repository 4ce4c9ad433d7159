/*
 * Holds an amount and a date text, and optionally an isYb flag and a prepaid amount. It is
 * Serializable, so it can be passed in an Intent or a Bundle.
 */
package com.zalvilix.doctor.entity;

import java.io.Serializable;

public class InstalmentEntity implements Serializable {
    private String date;
    private Double money;
    private Boolean isYb;
    private Double prepaid;

    /**
     * This short constructor leaves isYb and prepaid null, so the values from getYb and getPrepaid
     * must be null-checked before unboxing.
     */
    public InstalmentEntity(Double money, String date) {
        this.money = money;
        this.date = date;
    }
    public InstalmentEntity(Double money, String date,Boolean isYb,Double prepaid) {
        this.money = money;
        this.date = date;
        this.isYb = isYb;
        this.prepaid = prepaid;
    }

    @Override
    public String toString() {
        // Prints only money and date, leaving out isYb and prepaid.
        return "InstalmentEntity{" +
                "money='" + money + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Boolean getYb() {
        return isYb;
    }

    public void setYb(Boolean yb) {
        isYb = yb;
    }

    public Double getPrepaid() {
        return prepaid;
    }

    public void setPrepaid(Double prepaid) {
        this.prepaid = prepaid;
    }
}

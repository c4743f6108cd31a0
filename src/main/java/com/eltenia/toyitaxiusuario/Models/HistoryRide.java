package com.eltenia.toyitaxiusuario.Models;

/**
 * One past ride of the user, with its status already turned into a label.
 */
public class HistoryRide {

    private String id, driver, date, status, mobile;

    public HistoryRide(String id, String driver, String date, String status, String mobile) {
        this.id = id;
        this.driver = driver;
        this.date = date;
        this.status = status;
        this.mobile = mobile;
    }

    public String getDriver() {
        return driver;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }
}

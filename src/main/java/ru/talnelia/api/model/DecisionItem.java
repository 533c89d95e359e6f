/*
 * Plain holder of four strings (bplace, date, interval, comment), each null until its setter runs.
 * Getters return exactly what was set, with no parsing or checks.
 */
package ru.talnelia.api.model;

public class DecisionItem {
    private String bplace;
    /**
     * date and interval stay raw strings; no format is enforced here.
     */
    private String date;
    private String interval;
    private String comment;

    public String getBplace() {
        return bplace;
    }

    public void setBplace(String bplace) {
        this.bplace = bplace;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }
}

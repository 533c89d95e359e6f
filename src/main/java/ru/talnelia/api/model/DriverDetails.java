/*
 * Mutable holder for driver details that are filled through setters. Unset fields keep Java
 * defaults, so getErrorCode() returns 0 until setErrorCode runs, isWanted() returns false, and
 * getDecisions() returns null rather than an empty list until setDecisions runs.
 */
package ru.talnelia.api.model;

import java.util.ArrayList;
import java.util.HashMap;

public class DriverDetails {
    private boolean wanted;

    private String category;

    private String until;

    private String bdate;

    /**
     * The list is stored by reference and getDecisions returns that same object, so a caller that
     * changes it also changes what this holder returns.
     */
    private ArrayList<DecisionItem> decisions;

    private int errorCode;


    public String getBdate() {
        return bdate;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;

    }

    public void setBdate(String bdate) {
        this.bdate = bdate;
    }

    public void setDecisions(ArrayList<DecisionItem> decisions) {
        this.decisions = decisions;
    }

    public void setRequestParams(HashMap<String, Object> requestParams) {
    }

    public void setWanted(boolean wanted) {
        this.wanted = wanted;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setUntil(String until) {
        this.until = until;
    }


    public ArrayList<DecisionItem> getDecisions() {
        return decisions;
    }

    public String getUntil() {
        return until;
    }

    public boolean isWanted() {
        return wanted;
    }

    public String getCategory() {
        return category;
    }

}

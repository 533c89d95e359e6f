/*
 * Result of VehicleParser.parseVehicleInfo: either a positive error code or the parsed vehicle
 * list.
 */
package ru.talnelia.api.model;

import java.util.ArrayList;
import java.util.Map;

public class VehicleInfoResponse {

    private int error;
    /**
     * Stays null when the reply carries an error or fails to parse.
     */
    private ArrayList<VehicleItem> items;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setItems(ArrayList<VehicleItem> items) {
        this.items = items;
    }

    public void setRequestParams(Map<String, Object> params) {
    }

    public ArrayList<VehicleItem> getItems() {
        return items;
    }
}

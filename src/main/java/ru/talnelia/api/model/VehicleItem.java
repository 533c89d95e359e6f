/*
 * Holds one vehicle record filled by VehicleParser.parseVehicleInfo, with one setter per JSON key
 * of the same name. Every field is a string except type.
 */
package ru.talnelia.api.model;

public class VehicleItem {

    private String divTitle;
    /**
     * Set from optInt, so a missing or non-numeric value becomes 0; typeText is stored separately,
     * and nothing here keeps the two consistent.
     */
    private int type;
    private String typeText;
    private String tsMark;
    /**
     * Kept as received, so tsYear and tsUchetDate are not parsed as numbers or dates; missing JSON
     * keys arrive as "".
     */
    private String tsYear;
    private String regionRf;
    private String tsUchetDate;
    private String ogrTitle;

    public String getDivTitle() {
        return divTitle;
    }

    public void setDivTitle(String divTitle) {
        this.divTitle = divTitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOgrTitle() {
        return ogrTitle;
    }

    public void setOgrTitle(String ogrTitle) {
        this.ogrTitle = ogrTitle;
    }

    public String getRegionRf() {
        return regionRf;
    }


    public void setRegionRf(String regionRf) {
        this.regionRf = regionRf;
    }

    public String getTsMark() {
        return tsMark;
    }

    public void setTsMark(String tsMark) {
        this.tsMark = tsMark;
    }

    public String getTsUchetDate() {
        return tsUchetDate;
    }

    public void setTsUchetDate(String tsUchetDate) {
        this.tsUchetDate = tsUchetDate;
    }

    public String getTsYear() {
        return tsYear;
    }

    public void setTsYear(String tsYear) {
        this.tsYear = tsYear;
    }

    public int getType() {
        return type;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public String getTypeText() {
        return typeText;
    }


}

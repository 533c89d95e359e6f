/*
 * Carries one fine, filled field by field by FineParser.parseFine from a JSON object and passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel read and
 * write the same sixteen values in the same order, fourteen strings and two ints. Any new field
 * must therefore be added at the same position in both. hashCode uses only five identifying
 * fields, and toString prints a short summary of the bill and its amounts.
 */
package ru.talnelia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FineItem implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an item through the protected Parcel constructor,
     * and newArray to allocate a typed array of the given size with null slots.
     */
    public static final Parcelable.Creator<FineItem> CREATOR = new Parcelable.Creator<FineItem>() {
        @Override
        public FineItem createFromParcel(Parcel in) {
            return new FineItem(in);
        }

        @Override
        public FineItem[] newArray(int size) {
            return new FineItem[size];
        }
    };

    private String koapSt;

    private String koapText;

    private String fineDate;

    private String sum;

    private String billId;

    /**
     * hasPhoto and hasDiscount are ints, not booleans; parseFine stores 0 when the JSON value is
     * missing or not numeric.
     */
    private int hasPhoto;

    private String divId;

    private int hasDiscount;

    private String discountSum;

    private String discountUntil;

    private String koapFullText;

    private String violationPlace;

    private String carModel;

    private String divTitle;

    private String divAddr;

    private String ifns;

    /**
     * Leaves every string null and both ints 0 until setters run.
     */
    public FineItem() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; swapping two readString calls
     * would silently put one string into the other's field.
     */
    protected FineItem(Parcel in) {
        koapSt = in.readString();
        koapText = in.readString();
        fineDate = in.readString();
        sum = in.readString();
        billId = in.readString();
        hasPhoto = in.readInt();
        divId = in.readString();
        hasDiscount = in.readInt();
        discountSum = in.readString();
        discountUntil = in.readString();
        koapFullText = in.readString();
        violationPlace = in.readString();
        carModel = in.readString();
        divTitle = in.readString();
        divAddr = in.readString();
        ifns = in.readString();
    }


    public String getBillId() {
        return billId;
    }

    public void setHasDiscount(int hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }


    public String getCarModel() {
        return carModel;
    }

    public void setHasPhoto(int hasPhoto) {
        this.hasPhoto = hasPhoto;
    }


    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getDiscountSum() {
        return discountSum;
    }

    public void setDiscountSum(String discountSum) {
        this.discountSum = discountSum;
    }


    public String getDiscountUntil() {
        return discountUntil;
    }

    public void setDiscountUntil(String discountUntil) {
        this.discountUntil = discountUntil;
    }


    /**
     * Returns 0 because the parcel holds only strings and ints, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDivAddr() {
        return divAddr;
    }

    public void setDivAddr(String divAddr) {
        this.divAddr = divAddr;
    }


    public String getDivId() {
        return divId;
    }

    public void setDivId(String divId) {
        this.divId = divId;
    }

    public String getDivTitle() {
        return divTitle;
    }

    public void setDivTitle(String divTitle) {
        this.divTitle = divTitle;
    }

    public String getFineDate() {
        return fineDate;
    }

    public void setFineDate(String fineDate) {
        this.fineDate = fineDate;
    }

    /**
     * Combines billId, fineDate, sum, divId and divAddr, with each null counting as 0. With all
     * five null, the result is 31 multiplied by 31 five times, 887503681. Items that differ only
     * in other fields, such as koapText, hash the same.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = 31;
        result = prime * result + ((billId == null) ? 0 : billId.hashCode());
        result = prime * result + ((fineDate == null) ? 0 : fineDate.hashCode());
        result = prime * result + ((sum == null) ? 0 : sum.hashCode());
        result = prime * result + ((divId == null) ? 0 : divId.hashCode());
        result = prime * result + ((divAddr == null) ? 0 : divAddr.hashCode());

        return result;
    }

    public int getHasDiscount() {
        return hasDiscount;
    }


    public void setIfns(String ifns) {
        this.ifns = ifns;
    }

    public int getHasPhoto() {
        return hasPhoto;
    }

    public void setKoapFullText(String koapFullText) {
        this.koapFullText = koapFullText;
    }


    public String getIfns() {
        return ifns;
    }

    public void setKoapSt(String koapSt) {
        this.koapSt = koapSt;
    }

    public String getKoapFullText() {
        return koapFullText;
    }


    public void setKoapText(String koapText) {
        this.koapText = koapText;
    }

    public String getKoapSt() {
        return koapSt;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getKoapText() {
        return koapText;
    }

    public void setViolationPlace(String violationPlace) {
        this.violationPlace = violationPlace;
    }

    public String getSum() {
        return sum;
    }

    public String getViolationPlace() {
        return violationPlace;
    }

    /**
     * Example: billId "B1", fineDate "d", sum "500", discountSum "250" and discountUntil "u" give
     * "B1 d 500 (250 until:u)"; a null field prints as "null".
     */
    @Override
    public String toString() {
        return billId + " " + fineDate + " " + sum + " (" + discountSum + " until:" + discountUntil + ")";
    }

    /**
     * flags is not used; the write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(koapSt);
        dest.writeString(koapText);
        dest.writeString(fineDate);
        dest.writeString(sum);
        dest.writeString(billId);
        dest.writeInt(hasPhoto);
        dest.writeString(divId);
        dest.writeInt(hasDiscount);
        dest.writeString(discountSum);
        dest.writeString(discountUntil);
        dest.writeString(koapFullText);
        dest.writeString(violationPlace);
        dest.writeString(carModel);
        dest.writeString(divTitle);
        dest.writeString(divAddr);
        dest.writeString(ifns);
    }
}

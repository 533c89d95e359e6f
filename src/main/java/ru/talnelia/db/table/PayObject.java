/*
 * Stores one payment record as a row of the pay_item table through ORMLite annotations, and as a
 * Parcelable for passing between Android components. Most setters turn null strings into empty
 * ones so the non-null columns are not given null; the optional info URL setter and the row id
 * setter do not. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so both must change together. Equality and hashing rest only on the row id, the bill id
 * and the id field.
 */
package ru.talnelia.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pay_item")
public class PayObject implements Parcelable {

    /**
     * Assigned by ORMLite on insert; it stays 0 on a new object until then, and it takes part in
     * equals and hashCode.
     */
    @DatabaseField(generatedId = true)
    private int sub_id;

    @DatabaseField(canBeNull = false)
    private String billId;

    @DatabaseField(canBeNull = false)
    private String fineDate;

    @DatabaseField(canBeNull = false)
    private String sum;

    @DatabaseField(canBeNull = false)
    private String first;

    @DatabaseField(canBeNull = false)
    private String last;

    @DatabaseField(canBeNull = false)
    private String middle;

    @DatabaseField(canBeNull = false)
    private String payDate;

    @DatabaseField(canBeNull = false)
    private String id;

    @DatabaseField(canBeNull = false)
    private String receiptsKey;

    @DatabaseField(canBeNull = false)
    private String resultUrl;

    /**
     * This is the only column allowed to be null, and its setter stores null as given instead of
     * mapping it to an empty string.
     */
    @DatabaseField(canBeNull = true)
    private String infoUrl;

    public PayObject() {
    }

    /**
     * Must read in the same order as writeToParcel: the row id first, then the eleven strings
     * ending with infoUrl.
     */
    protected PayObject(Parcel in) {
        sub_id = in.readInt();
        billId = in.readString();
        fineDate = in.readString();
        sum = in.readString();
        first = in.readString();
        last = in.readString();
        middle = in.readString();
        payDate = in.readString();
        id = in.readString();
        receiptsKey = in.readString();
        resultUrl = in.readString();
        infoUrl = in.readString();
    }

    public static final Creator<PayObject> CREATOR = new Creator<PayObject>() {
        @Override
        public PayObject createFromParcel(Parcel in) {
            return new PayObject(in);
        }

        @Override
        public PayObject[] newArray(int size) {
            return new PayObject[size];
        }
    };

    /**
     * Maps null to an empty string, so setBillId(null) stores "" and the canBeNull=false columns
     * are not handed null through the setters.
     */
    private static String strFix(String s) {
        return (s != null) ? s : "";
    }

    public String getBillId() {
        return billId;
    }

    public String getFineDate() {
        return fineDate;
    }

    public String getFirst() {
        return first;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the receiptsKey column; the getter and setter call it key.
     */
    public String getKey() {
        return receiptsKey;
    }

    public String getLast() {
        return last;
    }

    public String getMiddle() {
        return middle;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public int getSub_id() {
        return sub_id;
    }

    public String getSum() {
        return sum;
    }

    @Override
    public int hashCode() {
        // Mixes sub_id with its own sign bit, then folds in id and billId with the usual 31
        // multiplier; a null string adds 0.
        int result = sub_id ^ (sub_id >>> 31);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (billId != null ? billId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PayObject))
            return false;

        PayObject pay = (PayObject) o;

        // Two distinct objects never compare equal when either has a null billId or id, even if
        // both are null; the setters store "" instead, but a freshly constructed object still
        // holds nulls.
        if (sub_id != pay.sub_id || (billId == null || pay.billId == null) || (id == null || pay.id == null)) {
            return false;
        }

        return billId.equals(pay.billId) && id.equals(pay.id);
    }

    public void setBillId(String billId) {
        this.billId = strFix(billId);
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = strFix(resultUrl);
    }

    public void setFineDate(String fineDate) {
        this.fineDate = strFix(fineDate);
    }

    public void setKey(String key) {
        this.receiptsKey = strFix(key);
    }

    public void setFirst(String first) {
        this.first = strFix(first);
    }

    public void setId(String id) {
        this.id = strFix(id);
    }

    public void setLast(String last) {
        this.last = strFix(last);
    }

    public void setMiddle(String middle) {
        this.middle = strFix(middle);
    }

    public void setPayDate(String payDate) {
        this.payDate = strFix(payDate);
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public void setSum(String sum) {
        this.sum = strFix(sum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    @Override
    public String toString() {
        // Leaves out infoUrl, so two objects that differ only there print the same.
        return "Pay{" +
                "sub_id=" + sub_id +
                ", billId='" + billId + '\'' +
                ", fineDate=" + fineDate +
                ", sum=" + sum +
                ", first=" + first +
                ", last=" + last +
                ", middle=" + middle +
                ", payDate=" + payDate +
                ", id=" + id +
                ", receiptsKey=" + receiptsKey +
                ", resultUrl=" + resultUrl +
                '}';
    }

    /**
     * Only fills a null resultUrl with an empty string and returns the same object for chaining;
     * other null fields are left as they are.
     */
    public PayObject validate() {

        if (resultUrl == null) {
            resultUrl = "";
        }

        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, because a parcel carries no field
        // names.
        dest.writeInt(sub_id);
        dest.writeString(billId);
        dest.writeString(fineDate);
        dest.writeString(sum);
        dest.writeString(first);
        dest.writeString(last);
        dest.writeString(middle);
        dest.writeString(payDate);
        dest.writeString(id);
        dest.writeString(receiptsKey);
        dest.writeString(resultUrl);
        dest.writeString(infoUrl);
    }

}

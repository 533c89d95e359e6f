package ru.talnelia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FineItem implements Parcelable {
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

    private String fineId;

    private String postNumber;

    private String vehicleNumber;

    private String fineDate;

    private String articleName;

    private int amount;

    private String decisionNumber;

    private int status;

    private String discountAmount;

    private String discountUntil;

    private String cashDate;

    private String pdfLink;

    private String comment;

    private String issuer;

    private String paymentStatus;

    private String docNumber;

    public FineItem() {
    }

    protected FineItem(Parcel in) {
        fineId = in.readString();
        postNumber = in.readString();
        vehicleNumber = in.readString();
        fineDate = in.readString();
        articleName = in.readString();
        amount = in.readInt();
        decisionNumber = in.readString();
        status = in.readInt();
        discountAmount = in.readString();
        discountUntil = in.readString();
        cashDate = in.readString();
        pdfLink = in.readString();
        comment = in.readString();
        issuer = in.readString();
        paymentStatus = in.readString();
        docNumber = in.readString();
    }


    public String getArticleName() {
        return articleName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }


    public String getComment() {
        return comment;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }


    public String getDiscountUntil() {
        return discountUntil;
    }

    public void setDiscountUntil(String discountUntil) {
        this.discountUntil = discountUntil;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }


    public String getDecisionNumber() {
        return decisionNumber;
    }

    public void setDecisionNumber(String decisionNumber) {
        this.decisionNumber = decisionNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 31;
        result = prime * result + ((articleName == null) ? 0 : articleName.hashCode());
        result = prime * result + ((vehicleNumber == null) ? 0 : vehicleNumber.hashCode());
        result = prime * result + ((fineDate == null) ? 0 : fineDate.hashCode());
        result = prime * result + ((decisionNumber == null) ? 0 : decisionNumber.hashCode());
        result = prime * result + ((paymentStatus == null) ? 0 : paymentStatus.hashCode());

        return result;
    }

    public int getStatus() {
        return status;
    }


    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public int getAmount() {
        return amount;
    }

    public void setCashDate(String cashDate) {
        this.cashDate = cashDate;
    }


    public String getDocNumber() {
        return docNumber;
    }

    public void setFineId(String fineId) {
        this.fineId = fineId;
    }

    public String getCashDate() {
        return cashDate;
    }


    public void setPostNumber(String postNumber) {
        this.postNumber = postNumber;
    }

    public String getFineId() {
        return fineId;
    }

    public void setFineDate(String fineDate) {
        this.fineDate = fineDate;
    }

    public String getPostNumber() {
        return postNumber;
    }

    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    public String getFineDate() {
        return fineDate;
    }

    public String getPdfLink() {
        return pdfLink;
    }

    @Override
    public String toString() {
        return articleName + " " + vehicleNumber + " " + fineDate + " (" + discountAmount + " until:" + discountUntil + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fineId);
        dest.writeString(postNumber);
        dest.writeString(vehicleNumber);
        dest.writeString(fineDate);
        dest.writeString(articleName);
        dest.writeInt(amount);
        dest.writeString(decisionNumber);
        dest.writeInt(status);
        dest.writeString(discountAmount);
        dest.writeString(discountUntil);
        dest.writeString(cashDate);
        dest.writeString(pdfLink);
        dest.writeString(comment);
        dest.writeString(issuer);
        dest.writeString(paymentStatus);
        dest.writeString(docNumber);
    }
}

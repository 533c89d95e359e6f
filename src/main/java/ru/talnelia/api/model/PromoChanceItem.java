/*
 * Carries one promo result between Android components as a Parcelable. The public constructor
 * fills five immutable strings, writeToParcel flattens them, and CREATOR rebuilds them through the
 * Parcel constructor. The getters only read fields, and several return the same field, so
 * getChance() and getChances() always agree.
 */
package ru.talnelia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The promo answer: code, chance, share url, promoActive ("1" = active) and winnerCode. Callers
 * read the same field under more than one name (chance/chances, url/link, active/status,
 * winnerCode/winCode/title).
 */
public class PromoChanceItem implements Parcelable {
    public static final Parcelable.Creator<PromoChanceItem> CREATOR = new Parcelable.Creator<PromoChanceItem>() {
        @Override
        public PromoChanceItem createFromParcel(Parcel in) {
            return new PromoChanceItem(in);
        }

        @Override
        public PromoChanceItem[] newArray(int size) {
            // Only allocates the array; its slots start as null.
            return new PromoChanceItem[size];
        }
    };

    private final String code;

    private final String chance;

    private final String url;

    private final String active;

    private final String winnerCode;

    public PromoChanceItem(String code, String chance, String url, String active, String winnerCode) {
        this.code = code;
        this.chance = chance;
        this.url = url;
        this.active = active;
        this.winnerCode = winnerCode;
    }

    /**
     * Reads in the same order that writeToParcel writes: code, chance, url, active, winnerCode. If
     * one order changed without the other, values would land in the wrong fields; for example,
     * swapping chance and url in the writer would put the url into chance.
     */
    protected PromoChanceItem(Parcel in) {
        code = in.readString();
        chance = in.readString();
        url = in.readString();
        active = in.readString();
        winnerCode = in.readString();
    }

    public String getCode() {
        return code;
    }

    public String getChance() {
        return chance;
    }

    public String getChances() {
        return chance;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return url;
    }

    public String getActive() {
        return active;
    }

    public String getStatus() {
        return active;
    }

    public String getWinnerCode() {
        return winnerCode;
    }

    public String getWinCode() {
        return winnerCode;
    }

    public String getTitle() {
        return winnerCode;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors, which fits five plain strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(chance);
        dest.writeString(url);
        dest.writeString(active);
        dest.writeString(winnerCode);
    }
}

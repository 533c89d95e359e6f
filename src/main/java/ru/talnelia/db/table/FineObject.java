/*
 * ORMLite row of table fine_item with a generated sub_id, a required billId, visibility and
 * notifDate, and optional text fields kept as strings. Equality and hashing use only sub_id and
 * billId.
 */
package ru.talnelia.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fine_item")
public class FineObject {
	/**
	 * Assigned by the database on insert; 0 on a new object until then.
	 */
	@DatabaseField(generatedId = true)
	private int sub_id;
	@DatabaseField(canBeNull = false)
	private String billId;
	@DatabaseField(canBeNull = true)
	private String sum;
	@DatabaseField(canBeNull = false)
	private int visibility;
	@DatabaseField(canBeNull = true)
	private String fineDate;
	@DatabaseField(canBeNull = true)
	private String koapText;
	@DatabaseField(canBeNull = true)
	private String koapSt;
	@DatabaseField(canBeNull = false)
	private int notifDate;

	/**
	 * The same instance is always equal; otherwise sub_id must match and both billIds be non-null
	 * and equal, so a copy with a null billId never equals its original.
	 */
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof FineObject)) return false;

		FineObject obj = (FineObject) o;
        if(this.sub_id != obj.sub_id) {
            return false;
        }

        if (this.billId != null && obj.billId != null) {
            return this.billId.equals(obj.billId);
        }

		return false;
	}

	public String getBillId() {
		return this.billId;
	}

    public String getFineDate() {
        return this.fineDate;
    }

    public String getKoapSt() {
        return this.koapSt;
    }

    public String getKoapText() {
        return this.koapText;
    }

    public int getNotifDate() {
        return this.notifDate;
    }

	public int getSub_id() {
		return this.sub_id;
	}

    public String getSum() {
        return this.sum;
    }

	public int getVisibility() {
		return this.visibility;
	}

	public int hashCode() {
		// Folds the sign bit into sub_id: 5 stays 5, -1 becomes -2; a null billId adds 0.
		int i = this.sub_id ^ this.sub_id >>> 31;
		i = i * 31 + (this.billId != null ? this.billId.hashCode() : 0);

		return i;
	}

	public void setBillId(final String billId) {
		this.billId = billId;
	}

    public void setFineDate(final String fineDate) {
        this.fineDate = fineDate;
    }

    public void setKoapSt(final String koapSt) {
        this.koapSt = koapSt;
    }

    public void setKoapText(final String koapText) {
        this.koapText = koapText;
    }

    public void setNotifDate(final int notifDate) {
        this.notifDate = notifDate;
    }

	public void setSub_id(final int sub_id) {
		this.sub_id = sub_id;
	}

    public void setSum(final String sum) {
        this.sum = sum;
    }

	public void setVisibility(final int visibility) {
		this.visibility = visibility;
	}

    public String toString() {
        // Shows only sub_id and billId.
        return "Fine{sub_id=" + this.sub_id + ", billId=\'" + this.billId + '\'' + '}';
    }
}

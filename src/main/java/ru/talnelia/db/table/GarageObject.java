/*
 * ORMLite row of table garage_item, also Parcelable, holding one garage entry: car or driver
 * identity fields, a photo as path or bytes, the last request's status, and a type string from the
 * constants. The constructor, the parcel reader and most setters turn null strings into empty
 * ones, while imagePath, postNumber and image may stay null. Identity depends on type: DRIVER and
 * INN entries match on driver document, other types on number, region and car document, each
 * compared ignoring case, and hashCode follows the same split.
 */
package ru.talnelia.db.table;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import ru.talnelia.device.BuildFlags;

@DatabaseTable(tableName = "garage_item")
public class GarageObject implements Parcelable {
	
    private final static boolean DEBUGABLE = false;
    private final static String TAG = GarageObject.class.getSimpleName();

    /**
     * Also the column name of type, so queries can filter on it by this name.
     */
    public static final String TYPE_FIELD_NAME = "type";
    /**
     * Values stored in type; DRIVER and INN switch equality to the driver document alone.
     */
    public static final String CAR = "car";
    public static final String TAXI = "taxi";
    public static final String MOTO = "moto";
    public static final String DRIVER = "driver";
    public static final String UIN = "uin";
    public static final String POST = "post";
    public static final String INN = "inn";

    @DatabaseField(generatedId = true)
    private int sub_id;

    @DatabaseField(canBeNull = false)
    private String carName;
    @DatabaseField(canBeNull = false)
    private String carNumber;
    @DatabaseField(canBeNull = false)
    private String carRegion;
    @DatabaseField(canBeNull = false)
    private String carDocument;
    @DatabaseField(canBeNull = false)
    private String driverDocument;

    /**
     * Not annotated, so it is not stored in the table; only the parcel carries it.
     */
    private String postNumber;

    @DatabaseField(canBeNull = false, columnName = TYPE_FIELD_NAME)
    private String type;

    //Image
    @DatabaseField(canBeNull = true)
    private String imagePath;
    @DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
    private byte[] image;

    //Update status
    @DatabaseField(canBeNull = false)
    private String lastRequest;
    @DatabaseField(canBeNull = false)
    private long lastRequestTime;
    @DatabaseField(canBeNull = false)
    private String lastRequestError;


    public GarageObject() {
        carName = "";
        carNumber = "";
        carRegion = "";
        carDocument = "";
        driverDocument = "";

        lastRequest = "";
        lastRequestTime = 0;
        lastRequestError = "";

        // Default type depends on build flag: INN builds start as INN, others as CAR.
        type = BuildFlags.isInnBuild() ? INN : CAR;
    }

    /**
     * Reads fields in exactly writeToParcel's order; a change to either side must be mirrored in
     * the other or later fields shift.
     */
    protected GarageObject(Parcel in) {
        sub_id = in.readInt();

        carName = nonNull(in.readString());
        carNumber = nonNull(in.readString());
        carRegion = nonNull(in.readString());
        carDocument = nonNull(in.readString());
        driverDocument = nonNull(in.readString());
        postNumber = nonNull(in.readString());

        type = nonNull(in.readString());

        // A null imagePath written as "" comes back as "", not null; hasPhoto treats both alike.
        imagePath = nonNull(in.readString());
        // A leading size of 0 means no photo, so image stays null and an empty array does not
        // survive the round trip.
        int size = in.readInt();
        if (size > 0) {
            image = new byte[size];
            // Parcel's byte-array calls write their own length too; readByteArray checks it
            // against this array, sized from the leading int.
            in.readByteArray(image);
        }

        lastRequest = nonNull(in.readString());
        lastRequestTime = in.readLong();
        lastRequestError = nonNull(in.readString());
    }

    private static String nonNull(String str) {
        return str == null ? "" : str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sub_id);

        dest.writeString(nonNull(carName));
        dest.writeString(nonNull(carNumber));
        dest.writeString(nonNull(carRegion));
        dest.writeString(nonNull(carDocument));
        dest.writeString(nonNull(driverDocument));
        dest.writeString(nonNull(postNumber));

        dest.writeString(nonNull(type));

        dest.writeString(nonNull(imagePath));

        // Null and empty arrays both write a size of 0 and no array.
        if (image == null || image.length <= 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(image.length);
            dest.writeByteArray(image);
        }

        dest.writeString(nonNull(lastRequest));
        dest.writeLong(lastRequestTime);
        dest.writeString(nonNull(lastRequestError));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GarageObject)) return false;

        GarageObject that = (GarageObject) o;

        if (sub_id != that.sub_id) return false;

        return this.equals(that, false);
    }

    /**
     * Used by Parcel to rebuild entries through the protected constructor; newArray serves typed
     * arrays.
     */
    public static final Creator<GarageObject> CREATOR = new Creator<GarageObject>() {
        @Override
        public GarageObject createFromParcel(Parcel in) {
            return new GarageObject(in);
        }

        @Override
        public GarageObject[] newArray(int size) {
            return new GarageObject[size];
        }
    };

    /**
     * Compares type and identity fields but never sub_id. E.g. two CAR entries "a123bc"/"77"/"doc"
     * and "A123BC"/"77"/"DOC" are equal; two DRIVER entries are equal on driver document alone,
     * whatever their car fields. A null type or a different type gives false.
     */
    public boolean equals(GarageObject o, boolean ignoreID) {
        if (o == null) return false;
        if (type == null) return false;

        final boolean sameType = type.equals(o.type);
        if (!sameType) return false;

        if (type.equals(DRIVER) || type.equals(INN)) {
            return driverDocument != null && driverDocument.equalsIgnoreCase(o.driverDocument);
        } else {
            boolean sameNumber = false;
            if (carNumber != null && carNumber.equalsIgnoreCase(o.carNumber)
                    && carRegion != null && carRegion.equalsIgnoreCase(o.carRegion)) {
                sameNumber = true;
            }
            boolean sameDocument = carDocument != null && carDocument.equalsIgnoreCase(o.carDocument);

            // Non-driver types need number, region and car document all to match.
            return sameNumber && (sameDocument);
        }
    }

    public String getCarDocument() {
        return this.carDocument;
    }

    public String getCarName() {
        return this.carName;
    }

    public String getCarNumber() {
        return this.carNumber;
    }

    public String getCarRegion() {
        return this.carRegion;
    }

    public String getDriverDocument() {
        return this.driverDocument;
    }

    public byte[] getImage() {
        return this.image;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getLastRequest() {
        return this.lastRequest;
    }

    public String getLastRequestError() {
        return this.lastRequestError;
    }

    public long getLastRequestTime() {
        return this.lastRequestTime;
    }

    public String getPostNumber() {
        return this.postNumber;
    }

    public int getSub_id() {
        return this.sub_id;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Either a non-empty path or non-empty bytes counts.
     */
    public boolean hasPhoto() {
        boolean hasPhotoPath = !TextUtils.isEmpty(this.imagePath);
        boolean hasPhoto = this.image != null && this.image.length > 0;

        return hasPhotoPath || hasPhoto;
    }

    public int hashCode() {
        // As in equals: case-insensitive, and DRIVER and INN entries count their document only.
        final boolean byDocument = DRIVER.equals(this.type) || INN.equals(this.type);
        // Includes sub_id, as equals(Object) does; 5 gives 5 and -1 gives -2 since the shift keeps
        // only the sign bit.
        int i = this.sub_id ^ this.sub_id >>> 31;
        i = i * 31 + (this.type != null ? this.type.hashCode() : 0);
        // Locale.ROOT keeps the hash independent of the device locale.
        i = i * 31 + (this.carNumber != null && !byDocument ? this.carNumber.toUpperCase(Locale.ROOT).hashCode() : 0);
        i = i * 31 + (this.carRegion != null && !byDocument ? this.carRegion.toUpperCase(Locale.ROOT).hashCode() : 0);
        i = i * 31 + (this.carDocument != null && !byDocument ? this.carDocument.toUpperCase(Locale.ROOT).hashCode() : 0);
        i = i * 31 + (this.driverDocument != null && byDocument ? this.driverDocument.toUpperCase(Locale.ROOT).hashCode() : 0);

        return i;
    }

    public void setCarDocument(String carDocument) {
        this.carDocument = nonNull(carDocument);
    }

    public void setCarName(String carName) {
        this.carName = nonNull(carName);
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = nonNull(carNumber);
    }

    public void setCarRegion(String carRegion) {
        this.carRegion = nonNull(carRegion);
    }

    public void setDriverDocument(String driverDocument) {
        this.driverDocument = nonNull(driverDocument);
    }

    public void setImage(byte[] image) {
        // Unlike most setters here, setImage, setImagePath and setPostNumber keep null as given.
        this.image = image;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setLastRequest(String lastRequest) {
        this.lastRequest = nonNull(lastRequest);
    }

    public void setLastRequestError(String lastRequestError) {
        this.lastRequestError = nonNull(lastRequestError);
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public void setPostNumber(String postNumber) {
        this.postNumber = postNumber;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public void setType(String type) {
        // Null becomes "", which matches no type constant, so such an entry only equals another
        // whose type is also "" and whose car fields match.
        this.type = nonNull(type);
    }

    public String toString() {
        // Falls back to Object's form: class name, "@" and the hex of the hashCode above.
        return super.toString();
    }
 

}

/*
 * Converts garage records between GarageObject, maps keyed by short field names such as "type",
 * "num", "reg", "sts", "vu", "post", "inn" and "uin", and JSON, and classifies and formats them
 * through static helpers. As a TransferRecord, toJson exports every DAO record in the toSyncMap
 * shape, and mergeJson reads that shape back through objectFromMap into the GarageRepository.
 * getAttachments lists the image paths those records use, and getVersion comes from the DAO. The
 * older DAO-based add and remove methods notify Observable observers only when exactly one row
 * changed. The DAO is taken from DbManager in the constructor, so DbManager.init must have run
 * first.
 */
package ru.talnelia.data;

import android.text.TextUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.dao.GarageDao;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.garage.GarageRepository;
import ru.talnelia.transfer.DataType;
import ru.talnelia.transfer.TransferRecord;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.file.FileUtils;
import ru.talnelia.text.TextFormat;
import ru.talnelia.validation.FieldValidator;

public class GarageHelper extends Observable implements TransferRecord {
    private static volatile GarageHelper instance;

    @Deprecated
    private GarageDao garageDao;

    DbManager dbManager;
    GarageRepository garageStorage;

    /**
     * Returned by getId; it starts as the GARAGE data type's mask and setTypeId replaces it.
     */
    private int typeId = DataType.GARAGE.getMask();

    public GarageHelper(DbManager dbManager, GarageRepository garageStorage) {
        // instance is set once and never cleared, so any second construction throws, whatever the
        // arguments.
        if (instance != null) {
            throw new RuntimeException("GarageHelper is not allowed being instantiated twice and more. As singleton only.");
        }

        instance = this;

        this.dbManager = dbManager;
        this.garageStorage = garageStorage;

        // Fetched only once, so if DbManager.init had not run, garageDao stays null and every
        // method that uses it without a null check fails.
        this.garageDao = this.dbManager.getGarageDao();
    }

    /** Car number only */
    public static String formatCarNumber(GarageObject garage, boolean cyrillicLowerCase) {
        String carNumber = garage.getCarNumber();

        if (cyrillicLowerCase) {
            // With cyrillicLowerCase true, the number goes through FieldValidator.toCyrillicLowerCase.
            carNumber = FieldValidator.toCyrillicLowerCase(carNumber);
        }

        return carNumber;
    }

    /**
     * Converts the garage records with a filled document,
     * except "post" and "uin" ones, to a json array.
     */
    public static JSONArray toJsonArray(List<GarageObject> myGarage) {
        JSONArray array = new JSONArray();

        /* Convert list to json array */
        for (int index = 0; index < myGarage.size(); index++) {
            GarageObject garage = myGarage.get(index);
            // Each record becomes a full map so typeOf and hasDocument can test it. A car with
            // number and region but no "sts" is left out of the array, like every "post" and "uin"
            // record.
            Map<String, Object> mapped = toFullMap(garage);

            String type = typeOf(mapped);

            if ("post".equals(type) || "uin".equals(type)) {
                // ignore
            } else {
                if (hasDocument(mapped, typeOf(mapped))) {
                    try {
                        // A JSONException drops only this record; the loop goes on with the next
                        // one.
                        array.put(toJson(garage));
                    } catch (JSONException e) {
                    }
                }
            }
        }

        return array;
    }


    // --- Maps handling ---

    /**
     * Creates a garage record of the given type from the map fields.
     */
    public static GarageObject fromMap(Map<String, Object> map, String type) {
        GarageObject obj = new GarageObject();
        obj.setType(type);

        // The type is set before this check, so a null map still yields a record of that type with
        // every other field unset.
        if (map == null) {
            return obj;
        }

        /* Specific object fields */
        switch (type) {
            case "car":
            case "taxi":
            case "moto":
                obj.setCarNumber((String) map.get("num"));
                obj.setCarRegion((String) map.get("reg"));
                obj.setCarDocument((String) map.get("sts"));
                break;
            case "driver":
                obj.setDriverDocument((String) map.get("vu"));
                break;
            case "inn":
                obj.setDriverDocument((String) map.get("inn"));
                break;
            case "uin":
                obj.setPostNumber((String) map.get("uin"));
                break;
            case "post":
                obj.setPostNumber((String) map.get("post"));
                break;
        }

        /* Last request (when and why failed) */
        if (map.containsKey("lrq")) {
            obj.setLastRequest((String) map.get("lrq"));
        }

        if (map.containsKey("lrt")) {
            obj.setLastRequestTime((Long) map.get("lrt"));
        }

        if (map.containsKey("lrqe")) {
            obj.setLastRequestError((String) map.get("lrqe"));
        }

        return obj;
    }

    /**
     * Document number and type to the matching fields
     */
    public static void setDocument(GarageObject garage, String docType, String docNumber) {
        // Only docType "0" makes a car record with the number as vehicle document; any other
        // value, null included, makes a driver record.
        if (String.valueOf(0).equals(docType)) {
            garage.setType("car");
            garage.setCarDocument(docNumber);
        } else {
            garage.setType("driver");
            garage.setDriverDocument(docNumber);
        }
    }

    /** A shortcut to compare garage list widget maps */
    public static boolean isSameGarage(Map<String, Object> garageA,
                                       Map<String, Object> garageB) {
        if (garageA == null || garageB == null) {
            return false;
        }

        String typeA = typeOf(garageA);
        String typeB = typeOf(garageB);

        // Both maps go through fromMap, so only the fields their type reads plus the last-request
        // fields take part in GarageObject's two-argument equals; a map without a type throws in
        // fromMap's switch.
        GarageObject objA = fromMap(garageA, typeA);
        GarageObject objB = fromMap(garageB, typeB);

        return objA.equals(objB, true);
    }

    /**
     * Combines car number and region into a single string chunk.
     */
    public static String formatCarKey(GarageObject garage, boolean cyrillicLowerCase) {
        // Plain concatenation: number "a123bc" and region "77" give "a123bc77", and a null part
        // turns into the text "null".
        String carKey = garage.getCarNumber() + garage.getCarRegion();

        if (cyrillicLowerCase) {
            carKey = FieldValidator.toCyrillicLowerCase(carKey);
        }

        return carKey;
    }

    /**
     * Normalizes a garage map by converting it
     * to a garage record and back.
     */
    public static Map<String, Object> normalizeMap(Map<String, Object> map) {
        String type = typeOf(map);

        // The round trip keeps only the fields fromMap reads and writes every key toFullMap has. A
        // driver map comes back with "inn" equal to "vu", "num" set to null and no last-request
        // keys.
        return toFullMap(fromMap(map, type));
    }

    public static GarageObject createWithType(String type) {
        GarageObject garage = new GarageObject();
        garage.setType(type);
        return garage;
    }

    /** Does this garage map have a filled document */
    public static boolean hasDocument(Map<String, Object> map, String type) {
        if (map != null) {
            String mapsType = typeOf(map);

            // The map's own type must be non-empty and equal to type. A null type argument throws
            // here once the map has a type, and a type outside the cases gives false.
            if (!TextUtils.isEmpty(mapsType) && type.equals(mapsType)) {
                switch (type) {
                    case "car":
                    case "moto":
                    case "taxi":
                        // Vehicle types count as filled only when number, region and vehicle
                        // document are all non-empty.
                        return !TextUtils.isEmpty((String) map.get("num"))
                                & !TextUtils.isEmpty((String) map.get("reg"))
                                & !TextUtils.isEmpty((String) map.get("sts"));

                    case "driver":
                        return !TextUtils.isEmpty((String) map.get("vu"));
                    case "post":
                        return !TextUtils.isEmpty((String) map.get("post"));
                    case "inn":
                        return !TextUtils.isEmpty((String) map.get("inn"));
                    case "uin":
                        return !TextUtils.isEmpty((String) map.get("uin"));
                }
            }
        }

        return false;
    }

    /**
     * Combines car number and region into a single string chunk
     * with a space as an delimiter.
     */
    public static String formatCarFull(GarageObject garage, boolean cyrillicLowerCase) {
        // Number "a123bc" and region "77" give "a123bc 77" before any lower-casing.
        String carFull = garage.getCarNumber() + " " + garage.getCarRegion();

        if (cyrillicLowerCase) {
            carFull = FieldValidator.toCyrillicLowerCase(carFull);
        }

        return carFull;
    }

    /**
     * Used by mergeJson. Unlike fromMap it copies name, type and the vehicle and driver fields
     * whatever the type is, and it ignores "post", "inn", "uin", "image" and the last-request
     * keys.
     */
    private static GarageObject objectFromMap(Map<String, Object> map) {
        GarageObject garage = new GarageObject();

        garage.setCarName((String) map.get("name"));
        garage.setType((String) map.get("type"));

        garage.setCarNumber((String) map.get("num"));
        garage.setCarRegion((String) map.get("reg"));
        garage.setCarDocument((String) map.get("sts"));

        garage.setDriverDocument((String) map.get("vu"));

        return garage;
    }

    /** Whether the type is one of the vehicle types */
    public static boolean isCarType(String type) {
        return "car".equals(type) || "moto".equals(type) || "taxi".equals(type);
    }

    public static String typeOf(Map<String, Object> map) {
        return (String) map.get("type");
    }

    /**
     * Export shape read back by objectFromMap. Null fields become empty strings and only the image
     * file name is kept, so "dir/car.jpg" is written as "car.jpg"; mergeJson's imageRelink turns
     * that name back into a path.
     */
    private static Map<String, Object> toSyncMap(GarageObject garage) {
        Map<String, Object> syncMap = new LinkedHashMap<>();

        syncMap.put("name", TextFormat.nullToEmpty(garage.getCarName()));

        syncMap.put("type", TextFormat.nullToEmpty(garage.getType()));

        syncMap.put("num", TextFormat.nullToEmpty(garage.getCarNumber()));
        syncMap.put("reg", TextFormat.nullToEmpty(garage.getCarRegion()));
        syncMap.put("sts", TextFormat.nullToEmpty(garage.getCarDocument()));

        syncMap.put("vu", TextFormat.nullToEmpty(garage.getDriverDocument()));

        syncMap.put("image", TextUtils.isEmpty(garage.getImagePath()) ? "" : new File(garage.getImagePath()).getName());

        return syncMap;
    }

    public static boolean isDriverType(String type) {
        return "driver".equals(type);
    }

    /**
     * Values stay as they are, nulls included. driverDocument is written under both "vu" and
     * "inn", and postNumber under both "post" and "uin", so hasDocument can check any type against
     * the same map.
     */
    public static Map<String, Object> toFullMap(GarageObject garage) {
        Map<String, Object> syncMap = new LinkedHashMap<>();

        syncMap.put("id", garage.getSub_id());
        syncMap.put("type", garage.getType());

        syncMap.put("num", garage.getCarNumber());
        syncMap.put("reg", garage.getCarRegion());
        syncMap.put("sts", garage.getCarDocument());

        syncMap.put("vu", garage.getDriverDocument());

        syncMap.put("post", garage.getPostNumber());
        syncMap.put("inn", garage.getDriverDocument());
        syncMap.put("uin", garage.getPostNumber());

        return syncMap;
    }

    public static boolean isCarMap(Map<String, Object> map) {
        return isCarType(typeOf(map));
    }

    /**
     * @param garage to be converted to the json object
     * @return converted json object
     */
    private static JSONObject toJson(GarageObject garage) throws JSONException {
        JSONObject jsonGarage = new JSONObject();

        // isCar stays true for vehicle types and for "inn", so docType is 0 for them and 1 for
        // driver, post, uin and any other type.
        boolean isCar = true;

        if (!isCarGarage(garage)) {
            if (!"inn".equals(garage.getType())) {
                isCar = false;
            }
        }

        /* Document type: 0 for vehicle and "inn" records, 1 otherwise */
        jsonGarage.put("docType", isCar ? 0 : 1);

        /* Either driver's or vehicle document number */
        jsonGarage.put("docNumber", TextFormat.nullToEmpty(isCarGarage(garage)
                ? garage.getCarDocument()
                : "inn".equals(garage.getType()) ? garage.getDriverDocument()
                    : garage.getDriverDocument()));

        /* Car number and region fields, unless disabled */
        if (!BuildFlags.isCarNumberHidden()) {
            jsonGarage.put("carNumber", TextFormat.nullToEmpty(garage.getCarNumber()));
            jsonGarage.put("carRegion", TextFormat.nullToEmpty(garage.getCarRegion()));
        }

        // The photo flag is written as 1 or 0, not as a JSON boolean.
        jsonGarage.put("hasPhoto", garage.hasPhoto() ? 1 : 0);

        return jsonGarage;
    }

    public static boolean isDriverMap(Map<String, Object> map) {
        return isDriverType(typeOf(map));
    }

    /** Whether the garage record is of a vehicle type */
    public static boolean isCarGarage(GarageObject garage) {
        return isCarType(garage.getType());
    }


    // ---

    /**
     * Lists driver records for the "driver" type,
     * otherwise all records that are not of the "driver" type.
     */
    @Deprecated
    public List<GarageObject> getByType(String type) {
        // Gives an empty list when no DAO was obtained; any type other than "driver", null
        // included, lists every record whose type is not "driver".
        if (garageDao != null) {
            if ("driver".equals(type)) {
                return garageDao.findByType(type);
            } else {
                return garageDao.findNotOfType("driver");
            }
        }

        return Collections.emptyList();
    }

    @Override
    public Set<String> getAttachments() {
        // A LinkedHashSet keeps first-seen order and drops a path shared by several records;
        // records without an image are skipped.
        Set<String> usedImages = new LinkedHashSet<>();
        Iterable<GarageObject> garages = garageDao.listAllGarages();

        for (GarageObject garageObject : garages) {
            if (!TextUtils.isEmpty(garageObject.getImagePath())) {
                usedImages.add(garageObject.getImagePath());
            }
        }
        return usedImages;
    }

    // --- Database methods ---

    /** Find a garage record by the given id */
    @Deprecated
    public GarageObject findById(int garageId) {
        try {
            // 0L + garageId turns the int into a long, boxed to Long for queryForId; a query
            // failure gives null, the same as a missing row.
            return garageDao.getDao().queryForId(0L + garageId);
        } catch (SQLException ex) {
            return null;
        }
    }

    @Deprecated
    public GarageObject findByMap(Map<String, Object> map) {
        // The result is never null: the stored duplicate when the DAO finds one, otherwise the
        // unsaved record built from the map.
        GarageObject garage = fromMap(map, typeOf(map));

        GarageObject found = garageDao.findDuplicate(garage);

        return found != null ? found : garage;
    }

    @Override
    public boolean isSameVersion(long version) {
        // True exactly when the given version equals the current DAO version.
        return getVersion() == version;
    }

    /** Save myGarage */
    @Override public boolean mergeJson(JSONArray array, boolean append, Function1<? super String, String> imageRelink) {
        try {
            if (!append) {
                // With append false the repository is emptied first, so the array replaces every
                // stored record.
                garageStorage.deleteAll();
            }

            for (int index = 0; index < array.length(); index++) {
                Map<String, Object> obj = new HashMap<>();

                JSONObject jObj = array.getJSONObject(index);

                for (Iterator<String> fields = jObj.keys(); fields.hasNext(); ) {
                    String field = fields.next();

                    // Every value is read with getString, so numbers in the JSON arrive as
                    // strings, which objectFromMap's String casts need.
                    obj.put(field, jObj.getString(field));
                }

                GarageObject garage = objectFromMap(obj);

                String imagePath = (String) obj.get("image");

                // With no imageRelink or an empty image name, the record keeps no image path.
                if (!TextUtils.isEmpty(imagePath) && imageRelink != null) {
                    garage.setImagePath(imageRelink.invoke(imagePath));
                }

                if (!garageStorage.insertIfAbsent(garage)) {
                    // When the insert reports the record as already present, its data is saved
                    // through saveGarage under the duplicate's sub id. If no duplicate is found,
                    // it is saved with its own sub id.
                    GarageObject sameVehicle = garageStorage.findDuplicate(garage);

                    if (sameVehicle != null) {
                        garage.setSub_id(sameVehicle.getSub_id());
                    }

                    garageStorage.saveGarage(garage, false);
                }
            }
        } catch (JSONException je) {
            // A JSONException stops the import partway and returns false. Records handled before
            // it stay written, and the earlier deleteAll is not undone.
            je.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Adds a new record
     */
    @Deprecated
    public boolean addGarage(GarageObject garage) {
        int rowsAffected = 0;
        try {
            rowsAffected = garageDao.insertIfAbsent(garage);
        } catch (Exception e) {
        }

        // Observers hear only of an insert that changed exactly one row; an exception counts as
        // zero rows.
        if (rowsAffected == 1) {
            setChanged();
            notifyObservers();
        }

        return rowsAffected == 1;
    }

    /**
     * Find if it overlaps an id in the database
     */
    @Deprecated
    public int findSubId(GarageObject garage) {
        // 0 means no duplicate is stored.
        GarageObject existing = garageDao.findDuplicate(garage);

        if (existing != null) {
            return existing.getSub_id();
        } else {
            return 0;
        }
    }

    @Override
    public DataType getDataType() {
        return DataType.GARAGE;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public JSONArray toJson() {
        // Reads every record straight from the DAO, not from garageStorage, in the shape mergeJson
        // reads back.
        final List<GarageObject> garages = garageDao.listAllGarages();

        JSONArray jsonArray = new JSONArray();

        for (GarageObject garage : garages) {
            jsonArray.put(new JSONObject(toSyncMap(garage)));
        }

        return jsonArray;
    }

    public void setTypeIdLegacy(int typeId) {
    }

    /**
     * Remove the given garage record
     *
     * @param garage object to be removed, inserted earlier
     */
    @Deprecated
    public boolean removeGarage(GarageObject garage) {
        int rowsAffected = 0;
        try {
            // The image file is deleted whatever the row count. A null image path makes new File
            // throw, which is caught after rowsAffected is already set, so the result still
            // reflects the delete.
            rowsAffected = garageDao.remove(garage);

            File file = new File(garage.getImagePath());
            FileUtils.deleteFile(file);
        } catch (Exception e) {
        }

        if (rowsAffected == 1) {
            setChanged();
            notifyObservers();
        }

        return rowsAffected == 1;
    }

    @Override
    public long getVersion() {
        return garageDao.getVersion();
    }

    /** List all garage records */
    @Deprecated
    public List<GarageObject> getAll() {
        return garageDao.listAllGarages();
    }

    @Override
    public int getId() {
        return typeId;
    }
}

package ru.talnelia.transfer;

import java.util.Set;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

public interface TransferRecord {
    DataType getDataType();

    int getId();

    Set<String> getTags();

    long getTimestamp();

    /**
     * The reference time is passed in rather than read from a clock.
     */
    boolean isExpired(long timestamp);

    boolean mergeJson(JSONArray jsonArray, boolean overwriteExisting, Function1<? super String, String> translator);

    JSONArray toJson();
}

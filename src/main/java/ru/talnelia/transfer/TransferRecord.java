package ru.talnelia.transfer;

import java.util.Set;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

public interface TransferRecord {
    DataType getDataType();

    int getId();

    Set<String> getAttachments();

    long getVersion();

    /**
     * The version to compare with is passed in by the caller.
     */
    boolean isSameVersion(long version);

    boolean mergeJson(JSONArray jsonArray, boolean append, Function1<? super String, String> translator);

    JSONArray toJson();
}

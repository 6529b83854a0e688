package com.alvolor.sharedlibs.utils;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.service.QueryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects query parameters and adds a "hash" parameter signing them (KaServerUtils.generateHash,
 * keyed by the value of one of the parameters).
 */
public class HashedQueryItemsBuilder {

    private final ArrayList<QueryItem> items = new ArrayList<>();
    private final HashMap<String, String> values = new HashMap<>();

    @NonNull
    public HashedQueryItemsBuilder add(@NonNull String name, @NonNull String value) {
        items.add(new QueryItem(name, value));
        values.put(name, value);
        return this;
    }

    /**
     * The parameters in the order added, then "hash"; privateKeyName must be one of the added
     * names.
     */
    @NonNull
    public ArrayList<QueryItem> build(@NonNull String privateKeyName) {
        ArrayList<QueryItem> result = new ArrayList<>(items);
        result.add(new QueryItem("hash", KaServerUtils.generateHash(values, privateKeyName)));
        return result;
    }
}

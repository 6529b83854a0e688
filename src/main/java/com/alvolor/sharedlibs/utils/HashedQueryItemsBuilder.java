package com.alvolor.sharedlibs.utils;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.service.QueryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects the query items of a platform request and signs them: build adds a "hash" item, the
 * platform hash of all the values keyed by the item whose value is the private key
 * (KaServerUtils.generateHash).
 */
public final class HashedQueryItemsBuilder {
    @NonNull
    private final ArrayList<QueryItem> items = new ArrayList<>();

    @NonNull
    private final HashMap<String, String> values = new HashMap<>();

    @NonNull
    public HashedQueryItemsBuilder add(@NonNull String name, @NonNull String value) {
        items.add(new QueryItem(name, value));
        values.put(name, value);
        return this;
    }

    /**
     * @param privateKeyName The name of the item whose value keys the hash
     * @return The items in the order added, followed by the hash
     */
    @NonNull
    public ArrayList<QueryItem> build(@NonNull String privateKeyName) {
        ArrayList<QueryItem> result = new ArrayList<>(items);
        result.add(new QueryItem("hash", KaServerUtils.generateHash(values, privateKeyName)));
        return result;
    }
}

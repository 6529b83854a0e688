package com.alvolor.sharedlibs.service;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The parameters sent with a service request, in the order they are given.
 */
public final class Query {
    @NonNull
    public final ArrayList<QueryItem> items;

    public Query(@NonNull ArrayList<QueryItem> items) {
        this.items = items;
    }
}

package com.alvolor.sharedlibs.utils;

import java.util.ArrayList;

/**
 * An ArrayList whose add(E) drops null: adding null leaves the list unchanged and returns false.
 */
public class NonNullArrayList<E> extends ArrayList<E> {

    @Override
    public boolean add(E element) {
        if (element == null)
            return false;
        return super.add(element);
    }
}

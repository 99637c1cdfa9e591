/*
 * Converts a list of strings to and from one comma-joined string. Elements must contain no commas,
 * because reading splits on every comma.
 */
package com.bralazo.color.greendao.converter;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores Record.svgProgress, path ids such as "12_30_8_8", comma-separated.
 */
public class StringListConverter implements PropertyConverter<ArrayList<String>, String> {

    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // Checked before split because "".split(",") yields one empty string, which would give a
        // one-element list.
        if (TextUtils.isEmpty(databaseValue)) {
            return new ArrayList<>();
        }
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size. split drops trailing
        // empty pieces, so "a,b," reads as [a, b].
        return new ArrayList<>(Arrays.asList(databaseValue.split(",")));
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        return entityProperty == null ? null : TextUtils.join(",", entityProperty);
    }
}

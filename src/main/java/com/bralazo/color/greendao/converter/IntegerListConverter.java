/*
 * Converts a list of integers to and from one comma-joined database string. For example, [3, 17,
 * 42] becomes "3,17,42" and back.
 */
package com.bralazo.color.greendao.converter;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;

/**
 * Stores Record.progress as comma-separated region indexes.
 */
public class IntegerListConverter implements PropertyConverter<ArrayList<Integer>, String> {

    @Override
    public ArrayList<Integer> convertToEntityProperty(String databaseValue) {
        // Null maps to null and the empty string to an empty list, so an empty list survives a
        // round trip.
        if (databaseValue == null) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(databaseValue)) {
            for (String s : databaseValue.split(",")) {
                // A piece that is not a number makes Integer.valueOf throw NumberFormatException.
                list.add(Integer.valueOf(s));
            }
        }
        return list;
    }

    @Override
    public String convertToDatabaseValue(ArrayList<Integer> entityProperty) {
        return entityProperty == null ? null : TextUtils.join(",", entityProperty);
    }
}

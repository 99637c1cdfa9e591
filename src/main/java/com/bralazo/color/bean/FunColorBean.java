/*
 * A color together with a position string and two integer lists, indexes and sizes, each null
 * until set.
 */
package com.bralazo.color.bean;

import java.util.List;

public class FunColorBean {

    private ColorBean color;
    private String position;
    private List<Integer> indexes;
    private List<Integer> sizes;

    public ColorBean getColor() {
        return color;
    }

    public void setColor(ColorBean color) {
        this.color = color;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<Integer> indexes) {
        this.indexes = indexes;
    }

    public List<Integer> getSizes() {
        return sizes;
    }

    public void setSizes(List<Integer> sizes) {
        this.sizes = sizes;
    }

    @Override
    public boolean equals(Object obj) {
        // Delegates to Object identity, so two beans with equal contents still compare unequal and
        // hash differently.
        return super.equals(obj);
    }
}

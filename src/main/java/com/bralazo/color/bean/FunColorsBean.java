/*
 * Wraps a list of FunColorBean entries under the key entities; the list is null until set.
 */
package com.bralazo.color.bean;

import java.util.List;

public class FunColorsBean {
    private List<FunColorBean> entities;

    public List<FunColorBean> getEntities() {
        return entities;
    }

    public void setEntities(List<FunColorBean> entities) {
        this.entities = entities;
    }
}

/*
 * Holds the ids of unlocked pictures, starting as an empty list, and a remaining count.
 */
package com.bralazo.color.bean;

import java.util.ArrayList;
import java.util.List;

public class UnlockPicBean {
    public List<String> uuids = new ArrayList<>();

    public int remain;
}

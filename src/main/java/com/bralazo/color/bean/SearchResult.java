/*
 * Search response holding one page of pictures, with total and count figures, a last-page flag, a
 * status flag and a message.
 */
package com.bralazo.color.bean;

import java.util.List;

public class SearchResult {
    public List<ItemInfo> Pictures;
    public int Total;
    public String ResultMessage;
    public boolean LastPage;
    public int Count;
    public boolean isSuccess;
}

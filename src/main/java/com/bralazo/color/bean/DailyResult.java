/*
 * A plain public-field form of a daily-art response: date, message, success flag and ItemInfo
 * list.
 */
package com.bralazo.color.bean;

import java.util.List;

public class DailyResult {
    public String Date;
    public String ResultMessage;
    public List<ItemInfo> DailyArts;
    public boolean isSuccess;
}

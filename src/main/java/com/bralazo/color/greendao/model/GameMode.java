/*
 * String constants naming three coloring states: blank, in progress and complete.
 */
package com.bralazo.color.greendao.model;

public class GameMode {
    public static final String EMPTY = "empty";         // 空白涂色
    public static final String PROGRESS = "progress";   // 未完成涂色
    public static final String COMPLETE = "complete";   // 完成涂色
}

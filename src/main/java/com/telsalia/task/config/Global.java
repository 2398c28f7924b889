/*
 * Shared static values: a fixed line count and limits, plus mutable card width and offsets.
 */
package com.telsalia.task.config;

public class Global {

    public static final int LINES = 4;

    public static int CARD_WIDTH;

    public static int OFFSET_X;
    public static int OFFSET_Y;

    public static final int BANK_LIMIT_DAY = 30;

    public static final int EXTRACT = 10000;
}

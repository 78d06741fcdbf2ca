/*
 * Millisecond constants for a second, minute, hour and day, used in timer arithmetic.
 */
package com.fenvolia.ramen;

public class TimeStandard {
    public static final long SECOND_UNIT = 1000L;
    public static final long MINUTE_UNIT = SECOND_UNIT * 60;
    public static final long HOUR_UNIT = MINUTE_UNIT * 60;
    public static final long DAY_UNIT = HOUR_UNIT * 24;
}

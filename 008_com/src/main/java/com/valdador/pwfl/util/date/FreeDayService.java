package com.valdador.pwfl.util.date;

public interface FreeDayService {

    /**
     * Get how many working days there are beetween time and time + timeToAdd
     * @param time in ms
     * @param timeToAdd in ms
     */
    long getWorkingDays(long time, long timeToAdd);


    /**
     * Get how many free days there are beetween time and time + timeToAdd
     * @param time in ms
     * @param timeToAdd in ms
     */
    long getFreeDays(long time, long timeToAdd);


    /**
     * Check if time is free day
     * @param time in ms
     */
    boolean isFreeDay(long time);

    /**
     * The flags let the caller choose whether Saturdays and Sundays are treated as free days.
     */
    boolean isFreeDay(long time, boolean ignoreSaturdays, boolean ignoreSundays);

}

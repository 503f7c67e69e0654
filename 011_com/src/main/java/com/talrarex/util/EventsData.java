/*
 * Describes one calendar event for a process activity, holding its process, assignment and
 * activity identifiers and labels, a colour, a start time in epoch milliseconds and a redirect
 * target. Lombok's `@Data` generates the accessors, `equals`, `hashCode` and `toString`. The
 * explicit year, month and day getters derive display parts from `actStartTimes` in the JVM
 * default time zone. `getHistoryKey` hashes `assgIds` with the `ShaKey` bean from the Spring
 * context.
 */
package com.talrarex.util;

import com.valdador.pwfl.util.ShaKey;
import com.valdador.pwfl.util.SpringContext;

import java.util.Date;

import lombok.Data;

import org.apache.log4j.Logger;

@Data
public class EventsData {

    public static Logger log = Logger.getLogger(EventsData.class);

    private String taskType;
    private String procDefName;
    private String actDefName;
    private String procDefId;
    private String procIds;
    private String assgIds;
    private String procNames;
    private String procDescrs;
    private String actNames;
    private String sColor;
    private String calendarUsername;
    private long actStartTimes;
    private String redirect;

    /**
     * Convenience form that delegates to the full constructor with `ShowCalendar.do` as the
     * redirect target.
     */
    public EventsData(String taskType, String procDefId, String actDefName, String procDefName, String procIds,
                      String assgIds, String procNames, String procDescrs, String actNames, long actStartTimes, String sColor) {
        this(taskType, procDefId, actDefName, procDefName, procIds, assgIds,
                procNames, procDescrs, actNames, actStartTimes, sColor,
                "ShowCalendar.do");
    }

    public EventsData(String taskType, String procDefId, String actDefName, String procDefName, String procIds,
                      String assgIds, String procNames, String procDescrs, String actNames, long actStartTimes, String sColor,
                      String redirect) {
        this.taskType = taskType;
        this.procDefId = procDefId;
        this.actDefName = actDefName;
        this.procDefName = procDefName;
        this.procIds = procIds;
        this.assgIds = assgIds;
        this.procNames = procNames;
        this.procDescrs = procDescrs;
        this.actNames = actNames;
        this.actStartTimes = actStartTimes;
        this.sColor = sColor;
        this.redirect = redirect;

    }

    public String getYear() {
        // Boxing into a `Long` and unboxing it again leaves the millisecond value unchanged.
        long iDate = new Long(this.actStartTimes);
        Date date = new Date(iDate);
        // `Date.getYear` returns the year minus 1900, so a raw value of 124 becomes "2024".
        return (1900 + date.getYear()) + "";
    }

    public String getMonth() {
        long iDate = new Long(this.actStartTimes);
        Date date = new Date(iDate);
        // `Date.getMonth` counts from zero, so January's 0 is returned as "1".
        return (1 + date.getMonth()) + "";
    }

    public String getDay() {
        long iDate = new Long(this.actStartTimes);
        Date date = new Date(iDate);
        // Day of the month in the JVM default time zone, so the same timestamp can give a
        // different day on servers in different zones.
        return date.getDate() + "";
    }

    public String getHistoryKey() {
        try {
            // The bean is looked up on every call. Any exception, including a failed lookup or a
            // failed hash, is logged and turned into an empty string instead of propagating.
            ShaKey key = SpringContext.getBean(ShaKey.class);
            return key.get(assgIds);
        } catch (Exception ex) {
            log.error("Failed to compute history key for assignment ids " + assgIds, ex);
            return "";
        }
    }

}

/*
 * Adds to the common event data the view calendar, the process and activity behind the event,
 * calendar variables, per-view titles, process and activity keys, and whether the event can be
 * executed.
 */
package com.valdador.pwfl.web.dto.calendar.event;

import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.calendar.CalendarVariable;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A process of a view calendar.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public final class ViewCalendarEventDto extends EventDto {

    private CalendarDto calendar;
    private String description;
    private String processId;
    private String activityId;
    private List<CalendarVariable> variables;
    /**
     * Titles for the month, week and day views, kept beside the inherited title.
     */
    private String titleMonth;
    private String titleWeek;
    private String titleDay;
    private String processKey;
    private String activityKey;
    private boolean canBeExecuted;
}

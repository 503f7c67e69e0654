/*
 * Event DTO that adds a process id, an activity id, a list of resource ids and calendar variables
 * to the EventDto fields; the generated equals and hashCode compare only these four fields, since
 * Lombok leaves inherited fields out by default.
 */
package com.valdador.pwfl.web.dto.calendar.event;

import com.valdador.pwfl.calendar.CalendarVariable;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@SuperBuilder
public final class ProcessResourceReservationEventDto extends EventDto {

    private String processId;
    private List<Long> resourceIds;
    private String activityId;
    private List<CalendarVariable> variables;

}

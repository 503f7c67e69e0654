package com.valdador.pwfl.web.dto.calendar;

import lombok.Builder;
import lombok.Getter;

/**
 * Whether a calendar resource is occupied in the asked interval.
 */
@Getter
@Builder
public class CalendarResourceOccupiedStatusDto {

    private final Long resourceId;
    private final boolean occupied;
}

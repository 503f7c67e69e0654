package com.valdador.pwfl.web.dto.calendar;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Bound from JSON whose "type" is "DEFAULT": a user's default calendar.
 */
@NoArgsConstructor
@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
public final class DefaultCalendarDto extends CalendarDto {
}

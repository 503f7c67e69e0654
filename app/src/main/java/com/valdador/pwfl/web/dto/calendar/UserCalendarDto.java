/*
 * Adds to the common calendar data a list of resource group ids and an access level. Lombok's
 * generated equality and hashing include the inherited CalendarDto fields.
 */
package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.calendar.user.CalendarPermissionLevel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Bound from JSON whose "type" is "USER".
 */
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
public final class UserCalendarDto extends CalendarDto {

    private List<Long> resourceGroupsIds;

    private CalendarPermissionLevel accessLevel;
}

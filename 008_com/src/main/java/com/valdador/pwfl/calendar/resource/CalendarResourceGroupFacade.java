/*
 * Declares management of calendar resource groups: create one with an optional parent id, delete
 * it, share it with a user or group by name, remove a share by id, and read all groups or one by
 * id as an Optional.
 */
package com.valdador.pwfl.calendar.resource;

import java.util.List;
import java.util.Optional;

public interface CalendarResourceGroupFacade {

    long createCalendarResourceGroup(String name, String description, Long parentResourceGroupId);

    void deleteCalendarResourceGroup(long calendarResourceGroupId);

    long createCalendarResourceGroupShareForUser(long calendarResourceGroupId, String userName);

    long createCalendarResourceShareGroupForGroup(long calendarResourceGroupId, String groupName);

    void deleteCalendarResourceGroupShare(long shareId);

    List<CalendarResourceGroupDto> getAllCalendarResourceGroups();

    Optional<CalendarResourceGroupDto> getCalendarResourceGroup(long calendarResourceGroupId);
}

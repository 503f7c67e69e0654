/*
 * Declares management operations for calendar resources. They create and delete resources, grant
 * shares to a user or a group by name, and remove a share by its long id. They also read resources
 * as a full list, as the list for one user, or one by id wrapped in an Optional.
 */
package com.valdador.pwfl.calendar.resource;

import com.valdador.pwfl.administration.user.User;

import java.util.List;
import java.util.Optional;

public interface CalendarResourceFacade {

    long createCalendarResource(String name, String description, Long resourceGroupId, CalendarResourceOverlappingEventsOptions overlapPolicy);

    void deleteCalendarResource(long calendarResourceId);

    long createCalendarResourceShareForUser(long calendarResourceId, String userName);

    long createCalendarResourceShareForGroup(long calendarResourceId, String groupName);

    void deleteCalendarResourceShare(long shareId);

    List<CalendarResourceDto> getAllResources();

    List<CalendarResourceDto> getResourcesForUser(User user);

    Optional<CalendarResourceDto> getResource(long calendarResourceId);
}

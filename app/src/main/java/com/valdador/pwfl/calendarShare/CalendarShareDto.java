package com.valdador.pwfl.calendarShare;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user's calendar shared with a user or a group (shareResourceId names it, isGroup tells which).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CalendarShareDto {

    private Long id;
    private String ownerId;
    private String shareResourceId;
    private Boolean isGroup;
}

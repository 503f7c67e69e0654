package com.valdador.pwfl.dashboard.internal.gadget.lastActivity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entry of a user's last activity: what the user did and when.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LastActivityDto {

    private String name;

    private Date date;
}

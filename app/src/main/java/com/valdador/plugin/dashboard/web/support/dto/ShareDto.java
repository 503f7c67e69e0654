/*
 * Converts a stored dashboard share into the type string, id and name the browser shows.
 */
package com.valdador.plugin.dashboard.web.support.dto;

import com.valdador.pwfl.dashboard.internal.sharing.DashboardShare;
import com.valdador.pwfl.dashboard.internal.sharing.GroupShare;
import com.valdador.pwfl.dashboard.internal.sharing.UserShare;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A share of a dashboard: its type (USER, GROUP, ALL), and the user's or group's id and name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShareDto {

    private String type;
    private Long resource;
    private String name;

    /**
     * User shares are tested first, then group shares, and any other share, null included, becomes
     * ALL with no id or name.
     */
    public static ShareDto create(DashboardShare share) {
        if (share instanceof UserShare userShare) {
            // For users the shown name is the user name, whereas for groups it is the group's
            // name.
            return new ShareDto("USER", userShare.getUser().getObjectId(), userShare.getUser().getUserName());
        }
        if (share instanceof GroupShare groupShare) {
            return new ShareDto("GROUP", groupShare.getGroup().getObjectId(), groupShare.getGroup().getName());
        }
        return new ShareDto("ALL", null, null);
    }
}

package com.valdador.pwfl.administration.user.deactivation;

import com.valdador.pwfl.web.dto.userdeactivation.ProcessTypeDto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A deactivation as the scheduled deactivation task gets it (a JSON file): the user, the users who
 * take over his delegations, notifications, reports, views, other activities and favourite sets,
 * and the process tree, whose activities name the users or groups their tasks go to.
 */
@Getter
@Setter
public class DeactivationParamDto {

    private String userName;
    private String delegationUser;
    private String notificationUser;
    private String reportUser;
    private String viewUser;
    private String otherAcitivitiesUser;
    private String favouriteSetsUser;
    private Boolean skipSubstitutions;
    private Boolean skipNotifications;
    private Boolean performConcurrently;
    private List<ProcessTypeDto> processes;
}

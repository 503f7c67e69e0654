/*
 * Turns the deactivation window's form into a Deactivation entity. convertToDeactivation walks the
 * tree of processes, their roles and each role's activities, making every activity a
 * DeactivationActivity with its named users or groups looked up by name. It then sets the takeover
 * users and the skip and concurrency flags. convertToDeactivationParamDto copies bean properties
 * into a plain DeactivationParamDto, and the user service comes from the Spring context.
 */
package com.valdador.pwfl.web.dto.userdeactivation;

import com.valdador.pwfl.administration.user.Deactivation;
import com.valdador.pwfl.administration.user.DeactivationActivity;
import com.valdador.pwfl.administration.user.DeactivationParticipant;
import com.valdador.pwfl.administration.user.DeactivationProcess;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.deactivation.DeactivationParamDto;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's deactivation as the deactivation window sends it: who takes over his delegations,
 * notifications, reports, views, other activities and favourite sets, and the tree of processes,
 * roles and activities whose tasks go to the users or groups named there.
 */
@Getter
@Setter
public class DeactivationDto extends DeactivationParamDto {

    /**
     * Starts as false; neither conversion here reads it.
     */
    private Boolean runInScheduledTask = false;

    /**
     * The flags start false and the process list empty, so a form that omits them binds to these
     * values rather than to nulls.
     */
    public DeactivationDto() {
        setSkipSubstitutions(false);
        setSkipNotifications(false);
        setPerformConcurrently(false);
        setProcesses(new ArrayList<>());
    }

    public static Deactivation convertToDeactivation(DeactivationParamDto dto) {
        // Fetched from the Spring context on every call, so this static method needs a running
        // context.
        UserService userService = SpringContext.getBean(UserService.class);
        List<DeactivationProcess> processes = new ArrayList<>();
        // listOf turns a null list at any level into an empty one, so a missing branch adds
        // nothing instead of throwing.
        for (ProcessTypeDto process : listOf(dto.getProcesses())) {
            List<DeactivationParticipant> participants = new ArrayList<>();
            for (ParticipantDto participant : listOf(process.getChildren())) {
                List<DeactivationActivity> activities = new ArrayList<>();
                for (ActivityTypeDto activity : listOf(participant.getChildren())) {
                    // The ActivityType takes the enclosing role's id as its third argument, tying
                    // the activity to that role.
                    DeactivationActivity converted = new DeactivationActivity(
                            new ActivityType(activity.getActivityDefId(), activity.getName(), participant.getId()), activity.isAssigned());
                    // An activity gets either groups or users, never both: the group flag decides
                    // which lookup the assignment names go through.
                    if (activity.isGroup()) {
                        // Names whose lookup returns null are dropped; for example, assignments
                        // "a" and "x" where only "a" resolves give a list of one group.
                        converted.setGroups(listOf(activity.getAssignments()).stream().map(name -> userService.getGroup(name))
                                .filter(Objects::nonNull).collect(Collectors.<UserGroup>toList()));
                    } else {
                        converted.setUsers(listOf(activity.getAssignments()).stream().map(name -> userService.getUser(name))
                                .filter(Objects::nonNull).collect(Collectors.<User>toList()));
                    }
                    activities.add(converted);
                }
                participants.add(new DeactivationParticipant(participant.getId(), participant.getName(), activities));
            }
            processes.add(new DeactivationProcess(process.getName(), process.getProcessDefId(), process.getDescription(),
                    process.getPackageId(), participants));
        }
        // Created from the deactivated user's name and the converted process tree; the takeover
        // users and flags are set afterwards.
        Deactivation deactivation = Deactivation.create(dto.getUserName(), processes);
        // Each takeover user is resolved by name, and a null or blank name gives null without a
        // lookup; the delegation user becomes the substitution user.
        deactivation.setSubstitutionUser(user(userService, dto.getDelegationUser()));
        deactivation.setNotificationUser(user(userService, dto.getNotificationUser()));
        deactivation.setReportUser(user(userService, dto.getReportUser()));
        deactivation.setViewUser(user(userService, dto.getViewUser()));
        deactivation.setOtherAcitivitiesUser(user(userService, dto.getOtherAcitivitiesUser()));
        deactivation.setFavouriteSetsUser(user(userService, dto.getFavouriteSetsUser()));
        // Boolean.TRUE.equals treats a null flag as false.
        deactivation.setSkipSubstitutions(Boolean.TRUE.equals(dto.getSkipSubstitutions()));
        deactivation.setSkipNotifications(Boolean.TRUE.equals(dto.getSkipNotifications()));
        deactivation.setPerformConcurrently(Boolean.TRUE.equals(dto.getPerformConcurrently()));
        return deactivation;
    }

    public static DeactivationParamDto convertToDeactivationParamDto(DeactivationDto dto) {
        DeactivationParamDto param = new DeactivationParamDto();
        // Spring's copyProperties copies the matching properties by reference, so the process list
        // is shared with the source rather than cloned.
        BeanUtils.copyProperties(dto, param);
        return param;
    }

    private static User user(UserService userService, String userName) {
        return userName == null || userName.isBlank() ? null : userService.getUser(userName);
    }

    /**
     * The empty List.of() is immutable, which holds here because callers only iterate it.
     */
    private static <T> List<T> listOf(List<T> list) {
        return list == null ? List.of() : list;
    }
}

/*
 * Builds a Substitution entity from a submitted form, checking each referenced item as it goes and
 * throwing on the first failure. A concrete process definition id is checked first against the
 * processes visible to the substituted user. With a SubstitutionHook registered, the hook decides
 * that list; otherwise Authorization does. The process is then resolved, and an optional role is
 * looked up inside it. Both users must exist, and optional day-only dates are parsed. Last, the
 * pair is checked against the substitutes allowed for the current user, first by the hook and
 * otherwise by a configured DelegationUsers class.
 */
package com.valdador.pwfl.web.controller.api.substitutions;

import com.talrarex.util.Authorization;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.delegation.DelegationUsers;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionFormDto;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class SubstitutionMapper {

    private final RoleService roleService;
    private final ProcessService processService;
    private final UserService userService;
    private final MessageHelperBean messageHelper;
    private final HookRegistry hookRegistry;

    /**
     * Steps run in a fixed order: process access, process and role lookup, both users, dates, then
     * the substitute rule. The first failed check throws NoRightsException or ServiceException and
     * no entity is returned. Date errors surface as ServiceException from convertDateFormat rather
     * than as the declared ParseException.
     */
    public Substitution toEntity(SubstitutionFormDto substitutionFormDto) throws ParseException {
        Substitution substitution = new Substitution();
        // Process Definition Id
        String processDefId = substitutionFormDto.getProcessDefId();
        // Visibility is checked for the substituted user named in the form, not for the logged-in
        // user.
        String username = substitutionFormDto.getSubstitutedUsername();
        // A blank id or "*" skips the access, process and role steps entirely, leaving
        // processDefId and role unset, so only the user, date and substitute checks apply.
        if (StringUtils.isNotBlank(processDefId) && !StringUtils.equals(processDefId, "*")) {
            // Both branches start from the same getAllProcessTypes(false) list; only the filter
            // differs, Authorization per process type here and the hook's filterProcesses below.
            if (!hookRegistry.hasHooks(SubstitutionHook.class)) {
                Stream<ProcessType> processesAvailableToUser = processService.getAllProcessTypes(false).stream()
                        .filter(processTypeDto -> Authorization.isProcessVisibleToUser(username, processTypeDto.getProcessDefId()));
                // The stream is lazy and consumed once here, and noneMatch stops at the first
                // matching id. Example: visible ids A and B with a request for C throws
                // NoRightsException.
                if (processesAvailableToUser
                        .noneMatch(processType -> processType.getProcessDefId().equals(substitutionFormDto.getProcessDefId()))) {
                    throw new NoRightsException(messageHelper.getMessage("Brak_uprawnien_do_tego_typu_procesu"));
                }
            }
            else {
                List<ProcessType> userProcessesTypes = hookRegistry.invoke(SubstitutionHook.class).filterProcesses(
                        username,
                        processService.getAllProcessTypes(false));
                if (userProcessesTypes.stream()
                        .noneMatch(processType -> processType.getProcessDefId().equals(substitutionFormDto.getProcessDefId()))) {
                    throw new NoRightsException(messageHelper.getMessage("Brak_uprawnien_do_tego_typu_procesu"));
                }
            }
            // Process Definition
            ProcessDefinition processDefinition = processService
                    .getProcessDefinition(substitutionFormDto.getProcessDefId());
            // Access is checked before existence, so an id absent from the visible list fails as a
            // rights error before this lookup is reached.
            if (processDefinition == null) {
                throw new ServiceException(messageHelper.getMessage("Proces_o_podanej_definicji_nie_istnieje"));
            }
            substitution.setProcessDefId(processDefId);

            // Role Id
            String roleId = substitutionFormDto.getRoleId();
            // A role is resolved only inside a concrete process, because the lookup needs the
            // process's package id and definition id; blank or "*" leaves the role unset.
            if (StringUtils.isNotBlank(roleId) && !StringUtils.equals(roleId, "*")) {
                // Role
                Role role = roleService.getRole(processDefinition.getPackageId(),
                        processDefinition.getProcessDefinitionId(),
                        roleId);
                if (role == null) {
                    throw new ServiceException(messageHelper.getMessage(
                            "Rola_o_podanym_identyfikatorze_nie_istnieje",
                            roleId
                    ));
                }
                substitution.setRole(role);
            }
        }

        // Substituted User
        User substituted = userService.getUser(substitutionFormDto.getSubstitutedUsername());
        // Both users must exist; the error message receives the missing username as its argument.
        if (substituted == null) {
            throw new ServiceException(messageHelper.getMessage(
                    "Uzytkownik_nie_istnieje",
                    substitutionFormDto.getSubstitutedUsername()
            ));
        }
        substitution.setSubstituted(substituted);

        // Substitute User
        User substitute = userService.getUser(substitutionFormDto.getSubstituteUsername());
        if (substitute == null) {
            throw new ServiceException(messageHelper.getMessage(
                    "Uzytkownik_nie_istnieje",
                    substitutionFormDto.getSubstituteUsername()
            ));
        }
        substitution.setSubstitute(substitute);

        // Start Date
        String startDate = substitutionFormDto.getStartDate();
        // Blank dates stay unset; the boolean passed to convertDateFormat only picks start or
        // finish wording for error messages.
        if (StringUtils.isNotBlank(startDate)) {
            substitution.setStartDate(convertDateFormat(startDate, true));
        }

        // Finish Date
        String finishDate = substitutionFormDto.getFinishDate();
        if (StringUtils.isNotBlank(finishDate)) {
            substitution.setFinishDate(convertDateFormat(finishDate, false));
        }

        // The substitute rule runs last because it needs both resolved users, and it is evaluated
        // for the user held in UserContext.
        validateSubstitutionUsers(substitution, UserContext.current().getUser().getUserName());
        return substitution;
    }

    /**
     * Parses "yyyy-MM-dd" into a LocalDateTime at midnight and turns any failure into a
     * ServiceException. The catch order matters: IllegalFieldValueException is a subclass of
     * IllegalArgumentException, so it must come first for an out-of-range field such as month 13
     * to get the "incorrect" message instead of "incorrectFormat".
     */
    private LocalDateTime convertDateFormat(String date, boolean isStartDate) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        try {
            return LocalDateTime.parse(date, dateTimeFormatter);
        }
        catch (IllegalFieldValueException illegalFieldValueException) {
            throw new ServiceException(messageHelper.getMessage(isStartDate ? "substitution.start.date.incorrect" : "substitution.finish.date.incorrect"), illegalFieldValueException);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            // Input of the wrong shape, such as letters or a missing part, lands here, and the
            // expected pattern is passed to the message.
            throw new ServiceException(messageHelper.getMessage(isStartDate ? "substitution.start.date.incorrectFormat" : "substitution.finish.date.incorrectFormat", "YYYY-MM-DD"), illegalArgumentException);
        }
        catch (Exception e) {
            throw new ServiceException(messageHelper.getMessage(isStartDate ? "substitution.start.date.incorrect" : "substitution.finish.date.incorrect"), e);
        }
    }

    private void validateSubstitutionUsers(Substitution substitution, String userName) {
        if (!checkSubstituteIsProper(substitution.getSubstituted(), substitution.getSubstitute(), userName)) {
            throw new ServiceException(messageHelper.getMessage("Nie_udalo_sie_dodac_zastepstwa"));
        }
    }

    /**
     * Returns true unless a rule rejects the pair. A non-null list from the hook decides alone:
     * the substitute's username must equal one entry, so an empty list rejects every substitute.
     * Example: list u1, u2 with substitute u2 passes, while u3 fails.
     */
    private boolean checkSubstituteIsProper(User substituted, User substitute, String userName) {
        boolean substituteValid = true;

        List<User> users = hookRegistry.invoke(SubstitutionHook.class).getSubstitutes(userName, substituted.getUserName());
        if (users != null) {
            substituteValid = false;

            for (User user : users) {
                if (user.getUserName().equals(substitute.getUserName())) {
                    substituteValid = true;
                    break;
                }
            }
        } else {
            // No hook decision: fall back to the configured delegation class, if any
            String className = SystemProperties.getString(DefinedSystemParameter.DELEGATION_CUSTOMCLASS);
            // With no delegation class configured, the pair is accepted.
            if (StringUtils.isNotBlank(className)) {
                DelegationUsers delegationUsers = null;
                PlusClassLoader plusClassLoader = new PlusClassLoader();
                // A class that cannot be loaded or instantiated rejects the pair; the error is
                // logged with the configured class name.
                try {
                    Class<DelegationUsers> classDU = plusClassLoader.loadClass(className);
                    delegationUsers = classDU.newInstance();
                } catch (Exception e) {
                    log.error("Nie udało się wczytać klasy \"" + className + "\" Shark.conf - Delegation.CustomClass", e);
                    substituteValid = false;
                }
                if (delegationUsers != null) {
                    ArrayList<String> userList = delegationUsers.getUsersList(substituted.getUserName());
                    // A null list from the delegation class accepts the pair; otherwise the
                    // substitute must appear in it.
                    if (userList != null && !userList.contains(substitute.getUserName())) {
                        substituteValid = false;
                        log.warn("Próbowano nadać zastępstwo niepoprawnemu użytkownikowi.");
                    }
                }
            }
        }
        return substituteValid;

    }
}

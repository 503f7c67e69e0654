/*
 * Builds a Substitution (one user standing in for another) from a form, validates it, and asks a
 * SubstitutionHook to confirm it. If confirmed, it saves the substitution, then runs a configured
 * follow-up class and notifies the hook. Checks run in a fixed chain: start date format, finish
 * date format, then users, dates and role. The first failing check writes messageType and message
 * and skips the rest, including the save. Whatever the outcome, the current user's substitutions
 * are then listed, in admin mode when the user holds System.Admin, and the view
 * "showNewDelegations" is shown.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.UserDelegationForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.UserDelegationsView;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.delegation.DelegationUsers;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.substitution.exception.SubstitutionOverlappingException;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.support.AfterAddDelegation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDateTime;

public class AddDelegationAction extends Action {

    Logger log = Logger.getLogger(AddDelegationAction.class);

    /**
     * The registry is looked up once per action instance, when the instance is created; execute
     * and checkSubstituteIsProper both get the SubstitutionHook from it.
     */
    private HookRegistry hr = SpringContext.getBean(HookRegistry.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        log.debug("******************************AddDelegationAction********************");
        HttpSession session = request.getSession(false);
        if (session == null) {
            return mapping.findForward("disconnect");
        }
        String userName = (String) session.getAttribute("username");

        UserDelegationForm substitutionForm = (UserDelegationForm) form;
        Substitution substitution = new Substitution();
        //ustawienie procesu
        String processDefId = substitutionForm.getProcessName();
        // A blank process name or "*" leaves processDefId unset, meaning the substitution is not
        // limited to one process.
        if (StringUtils.isNotBlank(processDefId) && !StringUtils.equals(processDefId, "*")) {
            substitution.setProcessDefId(processDefId);
        }
        //ustalenie roli
        String roleId = substitutionForm.getParticipantName();
        if (StringUtils.isNotBlank(roleId) && !StringUtils.equals(roleId, "*")) {
            RoleService rs = ServiceFactory.getRoleService();
            ProcessService ps = ServiceFactory.getProcessService();
            ProcessDefinition pd = ps.getProcessDefinition(substitutionForm.getProcessName());
            // The role is looked up by the package and definition id of the process definition
            // chosen in the form.
            Role role = rs.getRole(pd.getPackageId(), pd.getProcessDefinitionId(), roleId);
            substitution.setRole(role);
        }
        //ustawienie userow
        UserService us = ServiceFactory.getUserService();
        // A null from getUser is not rejected here; validateSubstitutionUsers reports a missing
        // substituted or substitute user later.
        substitution.setSubstituted(us.getUser(substitutionForm.getUsernameId()));
        substitution.setSubstitute(us.getUser(substitutionForm.getDelegatedUserName()));
        //ustawienie daty startu
        String startDate = substitutionForm.getStartDate();
        // The start and finish strings are checked with the same parser before any LocalDateTime
        // is built from them, so the constructors below do not throw on bad input.
        boolean isValid = validateDateFormat(startDate, true, request);
        if (isValid) {
            if (StringUtils.isNotBlank(startDate)) {
                substitution.setStartDate(new LocalDateTime(startDate));
            }
            //ustawienie daty finsz
            String finishDate = substitutionForm.getFinishDate();
            isValid = validateDateFormat(finishDate, false, request);
            if (isValid) {
                if (StringUtils.isNotBlank(finishDate)) {
                    substitution.setFinishDate(new LocalDateTime(finishDate));
                }
                //walidacja obiektu substytucji
                isValid = validateSubstitution(substitution, request, userName);
                if (isValid) {
                    // The hook can still refuse a substitution that passed validation; a refusal
                    // shows the generic failure message.
                    SubstitutionHook sh = hr.invoke(SubstitutionHook.class);
                    if (sh.confirmCreateSubstitution(userName, substitution)) {
                        try {
                            SubstitutionService ss = ServiceFactory.getSubstitutionService();
                            ss.createSubstitution(substitution);
                            request.setAttribute("messageType", "success");
                            request.setAttribute("message", MessageHelper.getMessage("Dodano_zastepstwo"));
                            request.setAttribute("auditSuccess", true);
                            // The id is read after createSubstitution has run, and the audit
                            // parameter records it.
                            request.setAttribute("auditExtraParam", "userDelegationId=" + substitution.getId());
                            // The configured follow-up class runs first and the hook's
                            // substitutionAdded runs after it, both only after a successful save.
                            executeAdditionalActions(substitution);
                            sh.substitutionAdded(userName, substitution);
                        } catch (SubstitutionOverlappingException e) {
                            request.setAttribute("messageType", "error");
                            request.setAttribute("message", MessageHelper.getMessage("substitution.overlapping"));
                        }
                    } else {
                        request.setAttribute("messageType", "error");
                        request.setAttribute("message", MessageHelper.getMessage("Nie_udalo_sie_dodac_zastepstwa"));
                    }
                }
            }
        }

        // Admin mode is on only when checkRight returns 0 for System.Admin.
        boolean adminMode = Authorization.checkRight("System.Admin", userName, false, false) == 0;

        List<Substitution> substitutions = UserDelegationsAction.findSubstitutions(userName, adminMode, null, 0, 0).getData();
        List<SubstitutionDto> substitutionsDto = SubstitutionDto.build(substitutions);

        request.setAttribute("alDelegations", substitutionsDto);
        request.setAttribute("requestURI", "/UserDelegations.do");
        request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(userName));
        return mapping.findForward("showNewDelegations");
    }

    /**
     * Checks users first, then dates, then role, stopping at the first failure. The date step has
     * a side effect: it fills in a missing start date.
     */
    private boolean validateSubstitution(Substitution substitution, HttpServletRequest request, String userName) {

        boolean isValid = validateSubstitutionUsers(substitution, request, userName);
        if (isValid) {
            isValid = validateSubstitutionDate(substitution, request);
        }

        if (isValid) {
            isValid = validateSubstitutionRole(substitution, request);
        }
        return isValid;
    }

    private boolean validateSubstitutionUsers(Substitution substitution, HttpServletRequest request, String userName) {
        User substituted = substitution.getSubstituted();
        if (substituted == null) {
            request.setAttribute("messageType", "error");
            request.setAttribute("message", MessageHelper.getMessage("substitution.noSubstituted"));
            return false;
        }
        User substitute = substitution.getSubstitute();
        if (substitute == null) {
            request.setAttribute("messageType", "error");
            request.setAttribute("message", MessageHelper.getMessage("substitution.noSubstitute"));
            return false;
        }
        // Users are compared by user name, so the same account cannot substitute for itself.
        if (substituted.getUserName().equals(substitute.getUserName())) {
            request.setAttribute("messageType", "error");
            request.setAttribute("message", MessageHelper.getMessage("substitution.theSame"));
            return false;
        }
        if (!checkSubstituteIsProper(substituted, substitute, userName)) {
            request.setAttribute("messageType", "error");
            request.setAttribute("message", MessageHelper.getMessage("Nie_udalo_sie_dodac_zastepstwa"));
            return false;
        }
        return true;
    }

    /**
     * The hook is asked first. If it returns a list, the substitute must be in it, and an empty
     * list rejects everyone. If it returns null, the class named by DELEGATION_CUSTOMCLASS decides
     * instead. A blank class name accepts any substitute, a class that fails to load rejects, and
     * a null list from that class accepts.
     */
    private boolean checkSubstituteIsProper(User substituted, User substitute, String userName) {
        boolean substituteValid = true;
        //sprawdzenie uprawnini do dodawania zastępstwa za innego użytkownika
        //uzależnienie podstawienia za użytkownika od konfiguracji
        //tzn. sharkkonf : Delegation.CustomClass
        List<User> users = hr.invoke(SubstitutionHook.class).getSubstitutes(userName, substituted.getUserName());
        if (users != null) {
            substituteValid = false;
            for (User user : users)
                if (user.getUserName().equals(substitute.getUserName())) {
                    substituteValid = true;
                    break;
                }
        } else {
            String className = SystemProperties.getString(DefinedSystemParameter.DELEGATION_CUSTOMCLASS);
            if (StringUtils.isNotBlank(className)) {
                ArrayList<String> userList = null;
                DelegationUsers delegationUsers = null;
                // obiekt loadera
                PlusClassLoader plusClassLoader = new PlusClassLoader();
                try {
                    // The custom class is loaded through PlusClassLoader and created with its
                    // no-argument constructor on every call.
                    Class classDU = plusClassLoader.loadClass(className);
                    delegationUsers = (DelegationUsers) classDU.newInstance();
                } catch (Exception e) {
                    log.error("Nie udało się wczytać klasy \"" + className + "\" Shark.conf - Delegation.CustomClass", e);
                    substituteValid = false;
                }
                if (delegationUsers != null) {
                    userList = delegationUsers.getUsersList(substituted.getUserName());
                    if (userList == null) { //jezeli nie ma listy uzytkowników dla których user moze ustawic zastępstwo,
                        substituteValid = true; // zastępstwo moze ustawic sobie oraz innym
                    } else {
                        if (userList.contains(substitute.getUserName())) {
                            substituteValid = true;
                        } else {
                            substituteValid = false;
                            log.warn("Próbowano nadać zastępstwo niepoprawnemu użytkownikowi.");
                        }
                    }
                }
            }
        }
        return substituteValid;
    }

    private boolean validateSubstitutionRole(Substitution substitution, HttpServletRequest request) {

        String processDefId = substitution.getProcessDefId();
        Role role = substitution.getRole();
        if (role != null) {
            // A role needs a process: with a role but no process the check fails. A role whose own
            // processDefId is null passes once a process is set, and any other role must belong to
            // that same process.
            if (processDefId == null || (role.getProcessDefId() != null && !processDefId.equals(role.getProcessDefId()))) {
                request.setAttribute("messageType", "error");
                request.setAttribute("message", MessageHelper.getMessage("substitution.incorrectRole"));
                return false;
            }
        }
        return true;
    }

    private boolean validateSubstitutionDate(Substitution substitution, HttpServletRequest request) {

        LocalDateTime startDate = substitution.getStartDate();
        LocalDateTime finishDate = substitution.getFinishDate();
        LocalDateTime currentDate = new LocalDateTime();
        // A missing start date becomes the current time and is written back into the substitution,
        // so it is saved with that start.
        if (startDate == null) {
            startDate = currentDate;
            substitution.setStartDate(startDate);
        }
        // isBefore is strict, so a finish date equal to the start date is accepted.
        if (finishDate != null && finishDate.isBefore(startDate))
        {
            request.setAttribute("messageType", "error");
            request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.erlier.than.start"));
            return false;
        }
        return true;
    }

    /**
     * Blank input counts as valid. IllegalFieldValueException extends IllegalArgumentException, so
     * it has to be caught first. An out-of-range field then gets the "incorrect" message, while
     * any other parse failure gets the format message with "YYYY-MM-DD" as its argument.
     */
    private boolean validateDateFormat(String date, boolean isStartDate, HttpServletRequest request) {
        try {
            if (StringUtils.isNotBlank(date)) {
                new LocalDateTime(date);
            }
            return true;
        } catch (IllegalFieldValueException ife) {
            request.setAttribute("messageType", "error");
            if (isStartDate) {
                request.setAttribute("message", MessageHelper.getMessage("substitution.start.date.incorrect"));

            } else {
                request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.incorrect"));
            }
            return false;
        } catch (IllegalArgumentException iae) {
            request.setAttribute("messageType", "error");
            if (isStartDate) {
                request.setAttribute("message", MessageHelper.getMessage("substitution.start.date.incorrectFormat", new Object[] { "YYYY-MM-DD" }));
            } else {
                request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.incorrectFormat", new Object[] { "YYYY-MM-DD" }));
            }
            return false;
        } catch (Exception e) {
            request.setAttribute("messageType", "error");
            if (isStartDate) {
                request.setAttribute("message", MessageHelper.getMessage("substitution.start.date.incorrect"));
            } else {
                request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.incorrect"));
            }
            return false;
        }
    }

    /**
     * Reads a class name from AFTER_ADD_DELEGATION, loads it with Class.forName, and runs it only
     * if it implements AfterAddDelegation. It passes the substitution converted to a delegation.
     * Loading and instantiation errors are only logged, so the saved substitution and the success
     * message stay in place.
     */
    private void executeAdditionalActions(Substitution substitution) {
        // odpalenie akcji definiowanarj przez uzytkownika
        String afterAddDelegation = SystemProperties.getString(DefinedSystemParameter.AFTER_ADD_DELEGATION);
        try {
            if (!StringUtils.isEmpty(afterAddDelegation)) {
                Class<?> cls = Class.forName(afterAddDelegation);
                if (AfterAddDelegation.class.isAssignableFrom(cls)) {
                    AfterAddDelegation aad = (AfterAddDelegation) cls.newInstance();
                    aad.execute(UserDelegationsView.convertToDelegation(substitution));
                } else {
                    log.error("Klasa " + afterAddDelegation + " nie implementuje interfejsu AfterAddDelegation");
                }
            }
        } catch (ClassNotFoundException e) {
            log.error("Klasa " + afterAddDelegation + " została zdefiniowana w sharku, ale brak jej w systemie.");
            log.error(e.getMessage(), e);
        } catch (InstantiationException e) {
            log.error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.error(e.getMessage(), e);
        }
    }
}

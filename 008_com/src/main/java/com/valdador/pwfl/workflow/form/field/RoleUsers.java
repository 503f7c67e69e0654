/*
 * User-list form field configured by role and organization criteria. readSpecificAttribute takes
 * an extended attribute's text and skips its first line. It folds each later param=value line into
 * a comma-joined list per parameter, keeping conjunction as a single value. The merged lines are
 * then appended, in a fixed order, to the value already stored under the second custom key named
 * by UserListAttributes.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivityService;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleUsers extends UserList {

    private static final Logger log = LoggerFactory.getLogger(RoleUsers.class);

    public RoleUsers(ActivityService activityService) {
        super(activityService, false);
        this.setName("ROLEUSERS");
    }

    @Override
    public void readSpecificAttribute(ExtendedAttribute attr) {
        String attrValue = attr.getVValue();
        log.info("Attribute value: {}", attrValue);

        String[] split = attrValue.split("\n");
        updateActivityEAValueCustomKey(split);
    }

    private void updateActivityEAValueCustomKey(String[] split) {
        String roleIds = "";
        String ouNames = "";
        String ouSymbols = "";
        String group = "";
        String subordinate = "";
        String superior = "";
        String conjunction = "";

        // Starts at index 1, so the first line is never parsed or checked.
        for (int i = 1; i < split.length; i++) {
            // A line without '=' or with nothing after it gets an empty param and falls through to
            // the exception. For a line with extra '=', only the text between the first and second
            // '=' is kept; role=a=b yields role with value a.
            String[] line = split[i].split("=");
            String param = line.length > 1 ? line[0] : "";
            String value = line.length > 1 ? line[1] : "";

            if (param.equalsIgnoreCase("role")) {
                // A comma is added only once the list is non-empty; for example, lines role=3 and
                // role=7 give roleIds 3,7.
                value = roleIds.equals("") ? value : "," + value;
                roleIds += value;
            } else if (param.equalsIgnoreCase("ou")) {
                value = ouNames.equals("") ? value : "," + value;
                ouNames += value;
            } else if (param.equalsIgnoreCase("ou_symbol")) {
                value = ouSymbols.equals("") ? value : "," + value;
                ouSymbols += value;
            } else if (param.equalsIgnoreCase("group")) {
                value = group.equals("") ? value : "," + value;
                group += value;
            } else if (param.equalsIgnoreCase("subordinate")) {
                value = subordinate.equals("") ? value : "," + value;
                subordinate += value;
            } else if (param.equalsIgnoreCase("superior")) {
                value = superior.equals("") ? value : "," + value;
                superior += value;
            } else if (param.equalsIgnoreCase("conjunction")) {
                // Not accumulated: a later conjunction line overwrites an earlier one.
                conjunction = value;
            } else {
                // Parameters are matched ignoring case, and any other parameter aborts parsing.
                // Custom keys are written only after the loop, so they stay unchanged when this is
                // thrown.
                throw new ServiceException("Pole typu ROLEUSERS musi posiadać wiersze postaci "
                        + "role=<id_roli> lub ou=<nazwa_ou> lub ou_symbols=<symbol_ou> lub group=<group> lub subordinate=<id_podwładnego> lub superior=<id_przełożonego>. "
                        + "Błąd w lini: " + split[i]);
            }
        }
        // Each non-empty list becomes a line preceded by a newline, in the order role, ou,
        // ou_symbol, group, subordinate, superior, conjunction. For example, roleIds 3,7 and
        // conjunction AND give a newline, role=3,7, a newline, conjunction=AND.
        String valueToAppend = "";
        if (roleIds.length() > 0) {
            valueToAppend += ("\nrole=" + roleIds);
        }
        if (ouNames.length() > 0) {
            valueToAppend += ("\nou=" + ouNames);
        }
        if (ouSymbols.length() > 0) {
            valueToAppend += ("\nou_symbol=" + ouSymbols);
        }
        if (group.length() > 0) {
            valueToAppend += ("\ngroup=" + group);
        }
        if (subordinate.length() > 0) {
            valueToAppend += ("\nsubordinate=" + subordinate);
        }
        if (superior.length() > 0) {
            valueToAppend += ("\nsuperior=" + superior);
        }
        if (conjunction.length() > 0) {
            valueToAppend += ("\nconjunction=" + conjunction);
        }

        // The new lines are appended to whatever is already stored rather than replacing it, so
        // reading the same attribute twice adds its criteria twice.
        String prevValue = getCustomKeys().get(UserListAttributes.CUSTOM_KEYS_KEYS[1]);
        getCustomKeys().put(UserListAttributes.CUSTOM_KEYS_KEYS[1], prevValue + valueToAppend);
    }

}

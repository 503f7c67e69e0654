/*
 * Collects, by element type name, the identifiers touched during a configuration transfer and
 * turns them into display parameters. A type recorded without values carries a null set, which
 * getParameters renders as a localized message instead of a joined list.
 */
package com.valdador.pwfl.configuration.audit;

import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ConfigurationTransferAudit {

    private final Map<String, Set<String>> result = new HashMap<>();

    public void addElement(ElementType type) {
        addElement(type.toString());
    }

    public void addElement(ElementType type, String value) {
        addElement(type.toString(), value);
    }

    /**
     * Replaces any identifiers already collected for this type with null.
     */
    public void addElement(String type) {
        result.put(type, null);
    }

    /**
     * computeIfAbsent treats the null left by addElement(String) as absent, so a value added
     * afterwards starts a fresh set; duplicates collapse.
     */
    public void addElement(String type, String value) {
        result.computeIfAbsent(type, v -> new HashSet<>()).add(value);
    }

    public Set<String> getElement(ElementType type) {
        // An unrecorded or value-less type yields a new empty set that is not stored, so adding to
        // it changes nothing here.
        return Optional.ofNullable(result.get(type.toString())).orElse(new HashSet<>());
    }

    public Map<String, Object> getParameters() {
        // Values are joined with ", " in HashSet iteration order, so the listing order is not
        // fixed; for example, USERS with a and b may give "a, b" or "b, a".
        return result.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> {
            if(e.getValue() != null) {
                return String.join(", ", e.getValue());
            }
            return MessageHelper.getMessage("Zaimportowane");
        }));
    }

    public enum ElementType {
        GROUPS,
        USERS,
        DOMAINS,
        POSITIONS,
        ORG_UNITS,
        DEVICES,
        DIRECTORIES,
        DOC_CLASSES,
        DASHBOARDS,
        LINKS,
        PROCESSES_NOTIFICATIONS,
        PROCESSES_TEMPLATES,
        PROCESSES_SETTINGS,
        PROCESSES_DOCUMENT_VIEWS,
        PROCESSES_REPLACEMENTS,
        PROCESSES_RIGHTS,
        PROCESSES_FIELDS, // Pola procesu i pola rodzaju procesu
        PROCESSES_HEADER_FIELDS,
        SUBSTITUTIONS,
        RIGHTS,
        VIEWS_PRIVATE,
        VIEWS_PUBLIC,
        SCHEDULED_TASKS,
        CONFIG_TRANSLATIONS,
        CUSTOM_TRANSLATIONS,
        SYSTEM_TRANSLATIONS,
        PASSWORD_POLICIES,
        PASSWORD_GLOBAL_POLICY,
        ASSIGNED_PASSWORD_PROFILES,
        CALENDAR_RESOURCE_GROUPS,
        CALENDAR_RESOURCES,
        USER_CALENDARS,
        VIEW_CALENDARS,
        PROCESS_CALENDARS,
        EXTERNAL_CALENDARS,
        CALENDAR_SETS
    }

}

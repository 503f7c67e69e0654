/*
 * Describes one access right (group flag, level string, resource id, type) and sorts dotted level
 * strings into doc-class, link, process or system rights using substring and regex tests. The
 * instance helpers pass the level field to the static ones, so level must be non-null before they
 * are called. Equality and hashing use only the four fields declared here.
 */
package com.valdador.pwfl.configuration.dto.common.right;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoRight extends ConfigurationDtoConfigObject {

    boolean group;
    String level;
    String resourceId;
    Integer type;

    public boolean levelContainsDocClass() {
        return levelContainsSomeDocClass(level);
    }

    public static boolean levelContainsSomeDocClass(String level) {
        return level.contains("system.archive.docclasses.");
    }

    /**
     * Matches the exact level or the id followed by a dot. For id 12,
     * "system.archive.docclasses.12" and "system.archive.docclasses.12.read" match, but
     * "system.archive.docclasses.123" does not.
     */
    public static boolean levelContainsDocClass(String level, long docClassId) {
        return level.equals("system.archive.docclasses." + docClassId)
                || level.contains("system.archive.docclasses." + docClassId + ".");
    }

    public boolean levelContainsLink() {
        return levelContainsSomeLink(level);
    }

    public static boolean levelContainsSomeLink(String level) {
        return level.contains("system.archive.links.");
    }

    /**
     * Uses the same rule as the doc-class check: the exact level, or the id followed by a dot
     * anywhere in level.
     */
    public static boolean levelContainsLink(String level, long linkId) {
        return level.equals("system.archive.links." + linkId)
                || level.contains("system.archive.links." + linkId + ".");
    }

    public static boolean levelContainsSomeProcess(String level) {
        // find() searches anywhere in level and needs at least one more dot after the prefix. So
        // "system.workflow.processes.p1.start" matches, but "system.workflow.processes.p1" does
        // not.
        String exp = "system\\.workflow\\.processes\\..*\\.";
        Pattern p = Pattern.compile(exp);
        Matcher m = p.matcher(level);
        return m.find();
    }

    public static boolean levelContainsProcess(String level, String processDefId) {
        // processDefId is matched as a plain substring anywhere in level, not bound to one dotted
        // segment.
        return levelContainsSomeProcess(level) && level.contains(processDefId);
    }

    /**
     * A level is a system right only if it is none of a doc-class, link or process right.
     */
    public static boolean isSystemRight(String level) {
        return !levelContainsSomeDocClass(level) &&
                !levelContainsSomeLink(level) &&
                !levelContainsSomeProcess(level);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationDtoRight that = (ConfigurationDtoRight) o;
        // Inherited state does not take part, so two rights with equal fields compare equal
        // whatever their parent data holds.
        return group == that.group &&
                Objects.equals(level, that.level) &&
                Objects.equals(resourceId, that.resourceId) &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(group, level, resourceId, type);
    }
}

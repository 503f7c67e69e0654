/*
 * Builds a tree of XPDL element nodes, each holding its own differences, and renders the tree as
 * translated, optionally indented text lines. addChildren links nodes and points each child back
 * at its new parent. Rendering is depth first: a node's own difference lines, then an optional
 * header naming the node, then every descendant's lines one level deeper. Labels are MessageHelper
 * lookups of keys formed from a shared prefix plus an enum name or a fixed suffix.
 */
package com.valdador.pwfl.xpdl;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.xpdl.differences.XpdlElementDifference;
import com.valdador.pwfl.xpdl.differences.XpdlModificationType;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

public class XpdlElement {
    
    /**
     * Every message key starts with this, e.g. element type ACTIVITY looks up
     * xpdl_differences_ACTIVITY.
     */
    private static final String DIFFERENCE_TRANSLATION_PREFIX = "xpdl_differences_";
    
    @Getter private XpdlElementType xpdlElement;
    @Getter private List<XpdlElementDifference> differences;
    @Getter @Setter private XpdlElement parent;
    @Getter private List<XpdlElement> children;
    /**
     * Only the four-argument constructor sets this; when blank, the node writes no header above
     * its children's lines.
     */
    @Getter private String elementDisplayName;

    public XpdlElement(XpdlElementType xpdlObjectType, List<XpdlElementDifference> differences, XpdlElement parent) {
        this.children = new ArrayList<>();
        this.xpdlElement = xpdlObjectType;
        this.differences = differences;
        this.parent = parent;
    }

    public XpdlElement(XpdlElementType xpdlObjectType, List<XpdlElementDifference> differences, XpdlElement parent,
            String elementDisplayName) {
        this(xpdlObjectType, differences, parent);
        this.elementDisplayName = elementDisplayName;
    }

    /**
     * Each child's parent is overwritten with this node before appending, but nothing removes the
     * child from a previous parent's list.
     */
    public void addChildren(List<XpdlElement> children) {
        children.forEach(child -> child.setParent(this));
        this.children.addAll(children);
    }

    /**
     * Starts at level 1 with an empty prefix, so no line is indented.
     */
    public List<String> getXpdlDifferencesTranslatedText() {
        return getXpdlDifferencesTranslatedText(1, "");
    }

    /**
     * Response will have {@code levelPrefix} added to level determined place.
     * <br><br>
     * Example for {@code levelPrefix = "***"} 
     * <pre>
     * - Zmodyfikowano definicję pola
     * » Definicja pola - Zmodyfikowano opis: 'Pole Pierwsze' na 'Pole Drugie'
     * »»» Pole - Zmodyfikowano typ: 'Text' na 'Integer'
     * - Zmodyfikowano definicję pola
     * » Definicja pola - Zmodyfikowano opis: 'Drugie pole' na 'Trzecie pole'
     * »»» Pole - Zmodyfikowano typ: 'Text' na 'Integer'
     * </pre>
     * </br>
     * will be
     *  <pre>
     * - Zmodyfikowano definicję pola
     * ***Definicja pola - Zmodyfikowano opis: 'Pole Pierwsze' na 'Pole Drugie'
     * ******Pole - Zmodyfikowano typ: 'Text' na 'Integer'
     * - Zmodyfikowano definicję pola
     * ***Definicja pola - Zmodyfikowano opis: 'Drugie pole' na 'Trzecie pole'
     * ******Pole - Zmodyfikowano typ: 'Text' na 'Integer'
     * </pre>
     * @param levelPrefix - String which should be added to level determined place
     */
    public List<String> getXpdlDifferencesTranslatedText(String levelPrefix) {
        // A null or whitespace prefix becomes empty, so null never reaches repeat and no
        // whitespace indentation is produced.
        if (StringUtils.isBlank(levelPrefix)) {
            levelPrefix = "";
        }
        return getXpdlDifferencesTranslatedText(1, levelPrefix);
    }

    private List<String> getXpdlDifferencesTranslatedText(int level, String levelPrefix) {
        String fullText;
        List<String> differencesText = new ArrayList<>();
        // The FROM and TO labels are looked up once per node, not once per difference.
        String from = MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + "FROM");
        String to = MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + "TO");
        for (XpdlElementDifference difference : differences) {

            // Base text is element label, modification label and lowercased difference-type label,
            // shaped like "E - M: t".
            String baseText = String.format(
                    "%s - %s: %s",
                    MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + xpdlElement),
                    getTranslatedModificationType(difference.getModificationType()),
                    MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + difference.getXpdlElementDifferenceType())
                            .toLowerCase());

            switch (difference.getModificationType()) {
            case MODIFIED:
                // Values are appended only if at least one is non-blank; with old A and new B the
                // line ends " - <FROM> 'A' <TO> 'B'".
                boolean fromAndToBlank = StringUtils.isBlank(difference.getOldValue())
                        && StringUtils.isBlank(difference.getNewValue());
                fullText = fromAndToBlank ? baseText
                        : String.format("%s - %s '%s' %s '%s'",
                                baseText, from, difference.getOldValue(), to, difference.getNewValue());
                break;
            // ADDED shows the new value and DELETED the old one, each only when non-blank.
            case ADDED:
                String newValue = difference.getNewValue();
                fullText = StringUtils.isNotBlank(newValue) ? baseText + " - '" + newValue + "'" : baseText;
                break;
            case DELETED:
                String oldValue = difference.getOldValue();
                fullText = StringUtils.isNotBlank(oldValue) ? baseText + " - '" + oldValue + "'" : baseText;
                break;
            default:
                fullText = baseText;
            }

            // The prefix repeats once per level: with "**" a top-level line starts "**" and a
            // child's line "****".
            differencesText.add(levelPrefix.repeat(level) + fullText);
        }

        // Children render at level + 1 and are gathered first, so the header is written only if
        // some descendant produced a line.
        List<String> childDifferences = new ArrayList<>();
        for (XpdlElement child : children) {
            childDifferences.addAll(child.getXpdlDifferencesTranslatedText(level + 1, levelPrefix));
        }

        if (!childDifferences.isEmpty()) {
            // The header sits at this node's level, after its own lines and before its
            // descendants', as element label, colon, display name.
            if (StringUtils.isNotBlank(elementDisplayName)) {
                differencesText.add(levelPrefix.repeat(level)
                        + MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + xpdlElement) + ": "
                        + elementDisplayName);
            }
            differencesText.addAll(childDifferences);
        }

        return differencesText;
    }

    /**
     * Turns a modification type into its translated label; null gives an empty string.
     */
    private String getTranslatedModificationType(XpdlModificationType modificationType) {
        if (modificationType == null) {
            return "";
        }
        switch (modificationType) {
        case MODIFIED:
            return MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + "modified");
        case ADDED:
            return MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + "added");
        case DELETED:
            return MessageHelper.getMessage(DIFFERENCE_TRANSLATION_PREFIX + "deleted");
        }
        return null;
    }

}

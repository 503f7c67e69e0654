/*
 * Compares two versions of one package that XpdlPackageManager loads by id and version, and
 * renders the result as message lines through I18N. Processes are matched by id, and only added or
 * removed ones are reported at that level. For each process present in both versions, its
 * activities, data fields and transitions are compared; any lines found go under a header naming
 * the process. The plain-text and HTML methods share one list, built by differences.
 */
package com.valdador.pwfl.workflow.xpdl;

import com.talrarex.i18n.I18N;
import com.talrarex.util.XpdlPackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.text.StringEscapeUtils;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The differences between two loaded versions of one XPDL package: the processes, and of each
 * process present in both its activities, variables and transitions, added, removed or changed.
 * Each difference is one line, in the user's language.
 */
public class XpdlDifferences {

    /**
     * Supplies every line's text, so keys such as "Zadanie" or "Usunieto_element" must exist in
     * its bundle.
     */
    private final I18N messages;

    public XpdlDifferences(I18N messages) {
        this.messages = messages;
    }

    /** The differences as plain text, one a line. */
    public String getAllXpdlDifferences(String packageId, String baseVersion, String newVersion) {
        // differences returns a fresh ArrayList, so adding the no-difference message to it is
        // allowed.
        List<String> lines = differences(packageId, baseVersion, newVersion);
        if (lines.isEmpty()) {
            lines.add(messages.getString("Brak_roznic_miedzy_wersjami"));
        }
        return String.join(System.lineSeparator(), lines);
    }

    /** The differences as HTML, one a line; empty when there are none. */
    public String getAllXpdlDifferencesHtml(String packageId, String baseVersion, String newVersion) {
        List<String> lines = new ArrayList<>();
        // Each line is escaped before joining, so ids or names containing < or & cannot become
        // markup; with no differences the result is an empty string.
        differences(packageId, baseVersion, newVersion).forEach(line -> lines.add(StringEscapeUtils.escapeHtml4(line)));
        return String.join("<br/>", lines);
    }

    private List<String> differences(String packageId, String baseVersion, String newVersion) {
        Package base = XpdlPackageManager.getInstance().getPackage(packageId, baseVersion);
        Package changed = XpdlPackageManager.getInstance().getPackage(packageId, newVersion);
        List<String> lines = new ArrayList<>();
        // When a version is missing, this single message is the whole result; if both are missing,
        // it names the base version.
        if (base == null || changed == null) {
            lines.add(messages.getString("Nie_znaleziono_wersji_pakietu", packageId, base == null ? baseVersion : newVersion));
            return lines;
        }
        Map<String, WorkflowProcess> baseProcesses = byId(base.getWorkflowProcesses().toElements());
        Map<String, WorkflowProcess> newProcesses = byId(changed.getWorkflowProcesses().toElements());
        // Processes always count as the same here, so only added and removed processes appear;
        // changes inside them are reported below.
        compare(lines, "Proces", baseProcesses, newProcesses, (a, b) -> true);
        // A process present in only one version gets no detail lines.
        for (Map.Entry<String, WorkflowProcess> entry : baseProcesses.entrySet()) {
            WorkflowProcess newProcess = newProcesses.get(entry.getKey());
            if (newProcess != null) {
                compareProcess(lines, entry.getValue(), newProcess);
            }
        }
        return lines;
    }

    private void compareProcess(List<String> lines, WorkflowProcess base, WorkflowProcess changed) {
        List<String> processLines = new ArrayList<>();
        // An activity counts as changed when its type, performer or name differs; other attributes
        // are ignored.
        compare(processLines, "Zadanie", byId(base.getActivities().toElements()), byId(changed.getActivities().toElements()),
                (a, b) -> a.getActivityType() == b.getActivityType() && Objects.equals(a.getPerformer(), b.getPerformer())
                        && Objects.equals(a.getName(), b.getName()));
        // Data fields are compared only by the Java type of their data type and by the array flag;
        // names and initial values are ignored.
        compare(processLines, "Zmienna", byId(base.getDataFields().toElements()), byId(changed.getDataFields().toElements()),
                (a, b) -> Objects.equals(typeOf(a), typeOf(b)) && a.isArray() == b.isArray());
        // Transitions are matched by "from -> to" rather than by id, so renaming a transition's id
        // is no change; conditions are compared by value, and two missing conditions are equal.
        compare(processLines, "Przejscie", byKey(base.getTransitions().toElements(), XpdlDifferences::transitionKey),
                byKey(changed.getTransitions().toElements(), XpdlDifferences::transitionKey),
                (a, b) -> Objects.equals(a.getCondition() == null ? null : a.getCondition().toValue(),
                        b.getCondition() == null ? null : b.getCondition().toValue()));
        // The header and its two-space indented lines are added only when the process has at least
        // one difference.
        if (!processLines.isEmpty()) {
            lines.add(messages.getString("Proces") + " " + base.getId() + ":");
            processLines.forEach(line -> lines.add("  " + line));
        }
    }

    private static String typeOf(DataField field) {
        return field.getDataType() == null ? null : field.getDataType().getJavaType();
    }

    private static String transitionKey(Transition transition) {
        return transition.getFrom() + " -> " + transition.getTo();
    }

    /**
     * Removed and changed elements follow base order, then added ones follow the new order; e.g.
     * base {A, B} against new {B, C} with B differing gives removed A, changed B, added C.
     */
    private <T> void compare(List<String> lines, String kind, Map<String, T> base, Map<String, T> changed, Same<T> same) {
        String name = messages.getString(kind);
        base.forEach((id, element) -> {
            T newElement = changed.get(id);
            if (newElement == null) {
                lines.add(messages.getString("Usunieto_element", name, id));
            } else if (!same.test(element, newElement)) {
                lines.add(messages.getString("Zmieniono_element", name, id));
            }
        });
        changed.keySet().stream().filter(id -> !base.containsKey(id))
                .forEach(id -> lines.add(messages.getString("Dodano_element", name, id)));
    }

    private static <T extends XMLCollectionElement> Map<String, T> byId(List<T> elements) {
        return byKey(elements, XMLCollectionElement::getId);
    }

    /**
     * With duplicate keys the last element wins but keeps the first one's position; two
     * transitions between the same activities collapse into one.
     */
    private static <T> Map<String, T> byKey(List<T> elements, Function<T, String> key) {
        Map<String, T> map = new LinkedHashMap<>();
        elements.forEach(element -> map.put(key.apply(element), element));
        return map;
    }

    /**
     * Tells whether two elements with the same key are unchanged.
     */
    private interface Same<T> {
        boolean test(T base, T changed);
    }
}

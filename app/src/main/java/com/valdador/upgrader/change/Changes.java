package com.valdador.upgrader.change;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The changes of a change file, ordered by version.
 */
public class Changes {

    private final Comparator<String> versionComparator;

    private final List<Change> changes;

    public Changes(Comparator<String> versionComparator, List<Change> changes) {
        this.versionComparator = versionComparator;
        this.changes = new ArrayList<>(changes);
        this.changes.sort(Comparator.comparing(Change::getVersion, versionComparator));
    }

    public List<Change> getChanges() {
        return changes;
    }

    /**
     * @return the changes newer than the given (already reached) version
     */
    public List<Change> getChangesFromVersion(String fromVersion) {
        return changes.stream().filter(c -> versionComparator.compare(c.getVersion(), fromVersion) > 0)
                .collect(Collectors.toList());
    }

    /**
     * @return the changes up to and including the given version
     */
    public List<Change> getChangesToVersion(String toVersion) {
        return changes.stream().filter(c -> versionComparator.compare(c.getVersion(), toVersion) <= 0)
                .collect(Collectors.toList());
    }
}

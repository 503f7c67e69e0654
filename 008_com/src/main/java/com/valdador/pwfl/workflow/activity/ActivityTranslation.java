/*
 * Maps rows of the pm_activity_translation table to a JPA entity holding a localized name and
 * description for one activity definition. The nested embeddable class supplies the composite key,
 * and the entity exposes only getters, so values are filled in by the persistence provider rather
 * than set in code.
 */
package com.valdador.pwfl.workflow.activity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "pm_activity_translation")
public class ActivityTranslation implements Serializable {

    private static final long serialVersionUID = 6881113249221455856L;

    /**
     * Four-part composite key: each combination of package, process definition, activity
     * definition and language identifies at most one row.
     */
    @EmbeddedId
    private ActivityTranslationId id;

    @Column
    private String name;

    @Column
    private String description;

    public ActivityTranslationId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Embeddable
    public static class ActivityTranslationId implements Serializable {

        private static final long serialVersionUID = 6398448693009470612L;

        @Column
        private String packageId;

        @Column
        private String processDefId;

        @Column
        private String activityDefId;

        @Column
        private String language;

        public String getPackageId() {
            return packageId;
        }

        public String getProcessDefId() {
            return processDefId;
        }

        public String getActivityDefId() {
            return activityDefId;
        }

        public String getLanguage() {
            return language;
        }
    }
}

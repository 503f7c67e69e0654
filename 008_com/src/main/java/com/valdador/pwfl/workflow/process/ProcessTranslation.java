/*
 * Maps pm_process_translation rows to a JPA entity carrying a localized process name and
 * description, keyed by an embedded pair of process id and language; only getters are exposed.
 */
package com.valdador.pwfl.workflow.process;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "pm_process_translation")
public class ProcessTranslation implements Serializable {

    private static final long serialVersionUID = 4753750917317689145L;

    /**
     * Composite key, so one process can have one row per language.
     */
    @EmbeddedId
    private ProcessTranslationId id;

    @Column
    private String name;

    @Column
    private String description;

    public ProcessTranslationId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Embeddable
    public static class ProcessTranslationId implements Serializable {

        private static final long serialVersionUID = 1590897443959280401L;

        /**
         * Plain string identifier, not a mapped relation to a process entity.
         */
        @Column
        private String processId;

        @Column
        private String language;

        public String getProcessId() {
            return processId;
        }

        public String getLanguage() {
            return language;
        }
    }
}

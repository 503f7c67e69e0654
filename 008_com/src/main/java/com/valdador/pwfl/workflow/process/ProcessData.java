/*
 * JPA entity for table pm_processData. Each row holds a string value keyed by process type name,
 * task type name and field name, and its translations are kept in a separate entity. The mapping
 * sits on the getters, so JPA uses property access, and the id comes from sequence
 * pm_processData_id_seq.
 */
package com.valdador.pwfl.workflow.process;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.List;

@Entity
@Table(name = "pm_processData")
@SequenceGenerator(name = "pm_processData_id_seq", sequenceName = "pm_processData_id_seq")
public class ProcessData {

    /**
     * Join name for the translations collection; it matches the getter's property name.
     */
    public static final String JOIN_TRANSLATIONS = "translations";
    private Long id;
    private String processTypeName;
    private String taskTypeName;
    private String processFieldName;
    private String processFieldValue;
    private List<ProcessDataTranslation> translations;

    /**
     * Sets every column except the id, which is generated when the entity is persisted.
     */
    public ProcessData(String processTypeName, String taskTypeName, String processFieldName, String processFieldValue) {
        this.processTypeName = processTypeName;
        this.taskTypeName = taskTypeName;
        this.processFieldName = processFieldName;
        this.processFieldValue = processFieldValue;
    }

    /**
     * JPA needs this no-argument constructor to create instances when loading rows.
     */
    public ProcessData() {
        //Default constructor
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_processData_id_seq")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "sprocesstypename")
    public String getProcessTypeName() {
        return processTypeName;
    }

    public void setProcessTypeName(String processTypeName) {
        this.processTypeName = processTypeName;
    }

    @Column(name = "stasktypename")
    public String getTaskTypeName() {
        return taskTypeName;
    }

    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    @Column(name = "sprocessfieldname")
    public String getProcessFieldName() {
        return processFieldName;
    }

    public void setProcessFieldName(String processFieldName) {
        this.processFieldName = processFieldName;
    }

    @Column(name = "sprocessfieldvalue")
    public String getProcessFieldValue() {
        return processFieldValue;
    }

    public void setProcessFieldValue(String processFieldValue) {
        this.processFieldValue = processFieldValue;
    }

    
    /**
     * Mapped by translatedEntity on ProcessDataTranslation, so that side owns the join column. The
     * list is lazy, so it loads on first access while the session is open, and removing this
     * entity also removes its translations.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "translatedEntity", cascade = CascadeType.REMOVE)
    public List<ProcessDataTranslation> getTranslations() {
        return translations;
    }

    /**
     * Changes to this inverse list are not written as links; each translation's translatedEntity
     * decides which row it belongs to.
     */
    public void setTranslations(List<ProcessDataTranslation> translations) {
        this.translations = translations;
    }
}

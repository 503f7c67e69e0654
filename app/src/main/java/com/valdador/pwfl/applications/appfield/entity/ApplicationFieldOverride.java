/*
 * Stores, for one application and one field, the editable and shown-in-table flags. These replace
 * the field's own flags when the service builds that application's view of the field. The unique
 * constraint allows at most one override for each application and field pair. The service's map of
 * overrides keyed by field id depends on that.
 */
package com.valdador.pwfl.applications.appfield.entity;

import com.valdador.pwfl.applications.application.entity.Application;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.Setter;

/**
 * What one application changes of a field: whether it is editable and shown in the table of
 * instances there.
 */
@Entity
@Table(name = "pm_application_field_overrides", uniqueConstraints = @UniqueConstraint(columnNames = {"application_id", "field_id"}))
@Getter
@Setter
public class ApplicationFieldOverride {

    // The sequence name serves both as the generator's name and as the database sequence it draws
    // ids from.
    private static final String SEQ = "pm_application_field_overrides_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "application_id", nullable = false)
    private Application application;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "field_id", nullable = false)
    private ApplicationFieldDefinition field;

    // Unlike on the field definition, these two flags default to false. The service sets both from
    // the request on every override it saves.
    private boolean editable;

    private boolean showInInstanceTable;
}

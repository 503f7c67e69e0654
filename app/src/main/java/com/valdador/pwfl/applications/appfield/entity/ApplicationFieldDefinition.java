package com.valdador.pwfl.applications.appfield.entity;

import com.valdador.pwfl.applications.appobject.entity.ApplicationObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A field of an object: its type, its place on the object's form grid, and whether it is required,
 * editable and shown in the table of instances. A field of type OBJECT holds an instance of the
 * object it names.
 */
@Entity
@Table(name = "pm_application_fields")
@Getter
@Setter
public class ApplicationFieldDefinition {

    public static final String OBJECT = "OBJECT";

    private static final String SEQ = "pm_application_fields_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "object_id", nullable = false)
    private ApplicationObject applicationObject;

    @Column(nullable = false)
    private String name;

    @Column(nullable = false)
    private String type;

    private boolean required;

    private boolean editable = true;

    private boolean showInInstanceTable = true;

    private Integer orderNo;

    private Integer gridRow;

    private Integer gridColumn;

    private Integer gridWidth;

    /** The object whose instance a field of type OBJECT holds. */
    private Long referencedObjectId;
}

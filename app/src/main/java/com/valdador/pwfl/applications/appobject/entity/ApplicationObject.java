/*
 * Maps an object definition to the pm_application_objects table, with ids drawn from its own
 * sequence. It holds no link to any application; ApplicationObjectAssignment rows keep those
 * links.
 */
package com.valdador.pwfl.applications.appobject.entity;

import com.valdador.pwfl.applications.appobject.enums.FormLabelLayout;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The definition of an object (its fields and form), which applications it is assigned to show.
 */
@Entity
@Table(name = "pm_application_objects")
@Getter
@Setter
public class ApplicationObject {

    private static final String SEQ = "pm_application_objects_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String name;

    @Column(length = 2048)
    private String description;

    private Integer formCreatorGridRows;

    /**
     * The enum is stored by its constant name, so reordering TABLE and FLOATING does not change
     * the values already saved.
     */
    @Enumerated(EnumType.STRING)
    private FormLabelLayout labelLayout;
}

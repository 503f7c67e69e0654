package com.valdador.pwfl.applications.application.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An application: a named set of objects whose instances its users keep, in the order of the menu.
 */
@Entity
@Table(name = "pm_applications")
@Getter
@Setter
public class Application {

    private static final String SEQ = "pm_applications_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String name;

    @Column(length = 2048)
    private String description;

    private String icon;

    private Integer orderNo;
}

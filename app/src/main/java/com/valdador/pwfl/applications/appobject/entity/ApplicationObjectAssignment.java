/*
 * Maps the link between one Application and one ApplicationObject, together with the object's
 * visibility flag and position within that application. The unique constraint on the two join
 * columns lets each pair appear at most once.
 */
package com.valdador.pwfl.applications.appobject.entity;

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
 * An object assigned to an application, in its place among the application's objects.
 */
@Entity
@Table(name = "pm_application_object_assign", uniqueConstraints = @UniqueConstraint(columnNames = {"application_id", "object_id"}))
@Getter
@Setter
public class ApplicationObjectAssignment {

    private static final String SEQ = "pm_application_object_assign_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    // Both ends are fetched eagerly, so the services can map the application and the object
    // straight into DTOs.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "application_id", nullable = false)
    private Application application;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "object_id", nullable = false)
    private ApplicationObject applicationObject;

    // New assignments are shown unless the caller says otherwise; being primitive, the flag is
    // never null, while orderNo stays null until it is set.
    private boolean showOnObjectList = true;

    private Integer orderNo;
}

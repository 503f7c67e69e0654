/*
 * JPA entity for one row of pm_favourites_elements, tied to its FavouritesSet through the set_id
 * column. It is identified by a sequence-generated id and keeps the element's name, type,
 * parameter and flags as columns.
 */
package com.valdador.pwfl.favourites;

import com.valdador.pwfl.favourites.support.model.DisplayNameMode;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
 * An element of a user's favourites set: what it opens (type and parameter), under which name
 * and at which position.
 */
@Entity
@Table(name = "pm_favourites_elements")
@Getter
@Setter
public class FavouriteElement {

    private static final String SEQ = "pm_favourites_elements_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;
    private String name;
    /**
     * The type is required in the database; the parameter below is limited to 2048 characters.
     */
    @Column(nullable = false)
    private String type;
    @Column(length = 2048)
    private String parameter;
    private boolean counted;
    /**
     * Stored as the constant's name, so renaming a DisplayNameMode constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private DisplayNameMode displayNameMode;
    /**
     * A boxed Integer, so an element may have no position.
     */
    private Integer position;
    private boolean newWindow;
    private boolean hasInputVariables;
    /**
     * Input variables are kept as a single text of up to 4000 characters.
     */
    @Column(length = 4000)
    private String inputVariables;

    /**
     * Loaded lazily, so the set is read only when it is first accessed; this must happen while the
     * session is open. Every element must belong to a set.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "set_id", nullable = false)
    private FavouritesSet set;
}

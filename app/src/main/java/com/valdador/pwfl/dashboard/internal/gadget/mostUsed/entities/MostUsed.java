/*
 * Maps one counter row of pm_most_used. Each row belongs to one user and one thing, identified by
 * its favourite type and parameter, and records how often that thing was opened and when it was
 * last opened.
 */
package com.valdador.pwfl.dashboard.internal.gadget.mostUsed.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How often a user opened a thing a favourite can open (its favourite type and parameter), and
 * when last.
 */
@Entity
@Table(name = "pm_most_used")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MostUsed {

    /**
     * Serves both as the generator's name and as the sequence that issues the ids.
     */
    private static final String SEQ = "pm_most_used_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String userId;

    @Column(nullable = false)
    private String type;

    /**
     * The parameter may be null. The queries compare it through coalesce, so null and an empty
     * string match each other.
     */
    @Column(length = 2048)
    private String param;

    /**
     * The count is a primitive, so it starts at 0 and is never null. The most used list sorts on
     * it first.
     */
    private long count;

    /**
     * Rows with equal counts are ordered by this date, the newest first.
     */
    private Date lastUsed;
}

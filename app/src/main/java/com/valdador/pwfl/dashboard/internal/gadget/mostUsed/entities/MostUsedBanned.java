/*
 * Maps one row of pm_most_used_banned. The row hides one thing, identified by its type and
 * parameter, from one user's most used list.
 */
package com.valdador.pwfl.dashboard.internal.gadget.mostUsed.entities;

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
 * A thing a user does not want among the most used.
 */
@Entity
@Table(name = "pm_most_used_banned")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MostUsedBanned {

    /**
     * Serves both as the generator's name and as the sequence that issues the ids.
     */
    private static final String SEQ = "pm_most_used_banned_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String userId;

    @Column(nullable = false)
    private String type;

    /**
     * The parameter may be null, and a null parameter bans the same thing as an empty one.
     */
    @Column(length = 2048)
    private String param;
}

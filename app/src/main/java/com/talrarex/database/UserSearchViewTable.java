package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's search view (what a view calendar shows); only its id so far, the rest of it comes with
 * the views.
 */
@Entity
@Table(name = "pm_usersearchviews")
@Getter
@Setter
@NoArgsConstructor
public class UserSearchViewTable {

    private static final String SEQ = "pm_usersearchviews_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    public UserSearchViewTable(Long id) {
        this.id = id;
    }
}

/*
 * JPA entity for pm_usersearchviewprotection: one share of a search view with a user or group. It
 * grants either PREVIEW or EDIT, and a new share starts at PREVIEW.
 */
package com.talrarex.database;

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
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A share of a search view with a user or a group (isGroup "true"/"false"), to open it
 * (PREVIEW) or to change it too (EDIT).
 */
@Entity
@Table(name = "pm_usersearchviewprotection")
@Getter
@Setter
@NoArgsConstructor
public class UserSearchViewProtectionTable {

    private static final String SEQ = "pm_usersearchviewprotection_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "viewid")
    private Long viewId;

    @Column(name = "shareuserid")
    private String shareUserId;

    @Column(name = "isgroup")
    private String isGroup;

    /**
     * The level is stored by its constant's name, so reordering the enum leaves existing rows
     * readable. Every new instance, including one made by the constructor below, starts at PREVIEW
     * until it is raised to EDIT.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "permissionlevel")
    private UserViewSharePermissionLevel permissionLevel = UserViewSharePermissionLevel.PREVIEW;

    /**
     * Takes the view id as text and parses it with Long.valueOf, so "42" becomes 42L. A null or
     * non-numeric id throws NumberFormatException before any field is set.
     */
    public UserSearchViewProtectionTable(String viewId, String shareUserId, String isGroup) {
        this.viewId = Long.valueOf(viewId);
        this.shareUserId = shareUserId;
        // As in the other protection tables, "true" marks a group.
        this.isGroup = isGroup;
    }
}

/*
 * JPA entity for an administrator-defined system message. It holds the text, its display type,
 * start and finish dates, enabled and afterLogin flags, and the user groups it is linked to
 * through a join table. Per-user read records hang off it as a cascaded one-to-many.
 */
package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.administration.user.UserGroup;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_system_message")
@SequenceGenerator(name = "pm_system_message_id_seq", sequenceName = "pm_system_message_id_seq")
public class SystemMessage {

    /**
     * Must match the name of the readsHistory field below; renaming that field without changing
     * this string breaks any lookup that uses this constant.
     */
    public static final String JOIN_READS_HISTORY = "readsHistory";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_system_message_id_seq")
    private Long id;

    /**
     * Text longer than 4000 characters does not fit this column.
     */
    @Column(length = 4000)
    private String message;

    /**
     * Stored as the constant's name, so renaming a SystemMessageType constant leaves existing rows
     * unreadable, while reordering the constants is harmless.
     */
    @Column(name = "message_type")
    @Enumerated(EnumType.STRING)
    private SystemMessageType messageType;

    private Date startDate;

    private Date finishDate;

    /**
     * Groups load together with every message, through pm_system_message_group.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "pm_system_message_group",
            joinColumns = @JoinColumn(name = "system_message_id"),
            inverseJoinColumns = @JoinColumn(name = "group_id"))
    private List<UserGroup> groups;

    private boolean enabled;

    private boolean afterLogin;

    /**
     * The read record's systemMessage field owns the messageid foreign key. Cascade ALL means
     * persisting or removing a message does the same to its read records.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, mappedBy = "systemMessage")
    private Set<SystemMessageReadHistory> readsHistory;
}

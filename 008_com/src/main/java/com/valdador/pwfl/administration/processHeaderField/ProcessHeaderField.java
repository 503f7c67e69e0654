/*
 * JPA entity that places one header field type on a process definition at a given position; its
 * ids come from a database sequence.
 */
package com.valdador.pwfl.administration.processHeaderField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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

@Entity
@Table(name = "pm_process_header_field")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@SequenceGenerator(name = "pm_process_header_field_id_seq", sequenceName = "pm_process_header_field_id_seq")
public class ProcessHeaderField {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_process_header_field_id_seq")
    private Long id;
    /**
     * Mapped explicitly to column process_def_id and not nullable, so the database rejects rows
     * without a definition id.
     */
    @Column(name = "process_def_id", nullable = false)
    private String processDefId;
    /**
     * Stored as the constant's name, so renaming a ProcessHeaderFieldType constant leaves existing
     * rows unreadable.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private ProcessHeaderFieldType type;
    private Integer position;
}

package com.valdador.pwfl.administration.processHeaderField;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Header field set per process definition, single-valued per process and type.
 */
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
     * Process id and type are both required columns.
     */
    @Column(name = "process_def_id", nullable = false)
    private String processDefId;
    /**
     * Stored by constant name, so renaming a ProcessHeaderFieldType constant leaves old rows
     * unreadable; reordering is harmless.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private ProcessHeaderFieldType type;
    private Integer position;
}

/*
 * JPA entity holding one file name template text per archive document class, stored in table
 * pm_file_name_templates with ids from its own sequence.
 */
package com.valdador.pwfl.archive;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Database class for Archive document class file name template.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_file_name_templates")
@SequenceGenerator(name="pm_file_name_templates_id_seq", sequenceName = "pm_file_name_templates_id_seq")
public class FileNameTemplate {

	@Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator="pm_file_name_templates_id_seq")
    @Getter
    @Setter
    private Long id;

    /**
     * Lazy, so the document class is loaded only when accessed; the non-null, unique join column
     * allows at most one template per class.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "docclassid", nullable = false, unique = true)
    @Getter
    @Setter
    private DocumentClass documentClass;

    /**
     * Required template text, limited to 4000 characters by the column.
     */
    @Column(name = "template", nullable = false, length = 4000)
    @Getter
    @Setter
    private String template;

}

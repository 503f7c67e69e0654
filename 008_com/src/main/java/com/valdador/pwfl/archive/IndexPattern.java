/*
 * JPA entity storing a pattern, replacement text and regex flag, all required columns, attached to
 * one document class index; many patterns can share an index.
 */
package com.valdador.pwfl.archive;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_indexpattern")
@SequenceGenerator(name = "pm_indexpattern_seq", sequenceName = "pm_indexpattern_seq")
public class IndexPattern {

	/**
	 * Id values come from sequence pm_indexpattern_seq.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator="pm_indexpattern_seq")
    @Getter
    @Setter
    private Long id;

    @Column(nullable = false)
    @Getter
	@Setter
    private String pattern;

    @Column(nullable = false)
    @Getter
	@Setter
    private String replacement;

    @Column(nullable = false)
    @Getter
	@Setter
    private Boolean isRegex;

    /**
     * Left out of JSON, so serializing a pattern does not touch the lazily loaded index; the
     * foreign key lives in column documentindexid.
     */
    @JsonIgnore
    @JoinColumn(name = "documentindexid")
    @ManyToOne(fetch = FetchType.LAZY)
    @Getter
	@Setter
    private DocumentClassIndex index;

}

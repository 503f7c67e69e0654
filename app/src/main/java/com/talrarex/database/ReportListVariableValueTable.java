/*
 * JPA entity for pm_reportlistvariablevalues: one choice that a list parameter of a report offers.
 * It pairs the stored value with the text shown for it.
 */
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
 * A value a list parameter of a report offers: its value and what is shown for it.
 */
@Entity
@Table(name = "pm_reportlistvariablevalues")
@Getter
@Setter
@NoArgsConstructor
public class ReportListVariableValueTable {

	/**
	 * One constant names both the generator and the database sequence, so the two annotations
	 * below cannot drift apart.
	 */
	private static final String SEQ = "pm_reportlistvariablevalues_id_seq";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
	@SequenceGenerator(name = SEQ, sequenceName = SEQ)
	private Long id;
	/**
	 * The owning report variable's id, held as a plain Long rather than as a mapped relation.
	 */
	private Long reportVariableId;
	/**
	 * The value a choice stands for; listValueDisplay holds the label shown in its place.
	 */
	private String listValueId;
	private String listValueDisplay;

	public ReportListVariableValueTable(Long reportVariableId, String listValueId, String listValueDisplay) {
		this.reportVariableId = reportVariableId;
		this.listValueId = listValueId;
		this.listValueDisplay = listValueDisplay;
	}
}

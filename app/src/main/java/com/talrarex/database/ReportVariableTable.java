/*
 * JPA entity for pm_reportvariables: one column of a report, or a parameter of a Jasper report.
 * Every setting is stored as a string, including the grouped flag and the sum, avg, min, max and
 * count flags. The twelve-argument constructor fills every column except the id.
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
 * A variable (column) of a report, or a parameter of a Jasper report (its type in sortType).
 */
@Entity
@Table(name = "pm_reportvariables")
@Getter
@Setter
@NoArgsConstructor
public class ReportVariableTable {

	/**
	 * Shared by the generator and sequence annotations below.
	 */
	private static final String SEQ = "pm_reportvariables_id_seq";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
	@SequenceGenerator(name = SEQ, sequenceName = SEQ)
	private Long id;
	/**
	 * The report's id is held as a String here, although ReportsTable keys reports by a Long.
	 */
	private String reportid;
	private String name;
	private String viewname;
	/**
	 * For a Jasper parameter this holds the parameter's type rather than a sort setting.
	 */
	private String sortType;
	/**
	 * Position is a string, so any ordering on this column compares text, where "10" sorts before
	 * "2".
	 */
	private String position;
	private String active;
	private String grouped;
	/**
	 * Like grouped, avg, min, max and count, this aggregate flag is kept as a string, not a
	 * boolean.
	 */
	private String sum;
	private String avg;
	private String min;
	private String max;
	private String count;

	public ReportVariableTable(String reportid, String name, String viewname, String sortType, String position,
			String active, String grouped, String sum, String avg, String min, String max, String count) {
		this.reportid = reportid;
		this.name = name;
		this.viewname = viewname;
		this.sortType = sortType;
		this.position = position;
		this.active = active;
		this.grouped = grouped;
		this.sum = sum;
		this.avg = avg;
		this.min = min;
		this.max = max;
		this.count = count;
	}
}

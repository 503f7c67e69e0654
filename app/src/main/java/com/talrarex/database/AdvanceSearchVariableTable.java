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
 * A variable of a search view (UserSearchViewTable, by its id as text): its values, whether it is
 * shown ("on"), its column's position and sort, and for the search's own fields (extra) their name.
 * The view's process definition is the variable named "procDefId", its process types "processType".
 */
@Entity
@Table(name = "pm_advancesearchvariables")
@Getter
@Setter
@NoArgsConstructor
public class AdvanceSearchVariableTable {

	private static final String SEQ = "pm_advancesearchvariables_id_seq";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
	@SequenceGenerator(name = SEQ, sequenceName = SEQ)
	private Long id;

	private String viewid;

	private String name;

	@Column(length = 4000)
	private String value;

	@Column(length = 4000)
	private String value2;

	private String active;

	private String position;

	@Column(name = "sorttype")
	private String sortType;

	private String uppercase;

	private boolean extra;

	@Column(name = "extraname")
	private String extraName;

	@Column(name = "searchmode")
	@Enumerated(EnumType.STRING)
	private SearchMode searchMode;

	@Column(name = "showfilter")
	private String showFilter;

	@Column(name = "disablefilter")
	private String disableFilter;
}

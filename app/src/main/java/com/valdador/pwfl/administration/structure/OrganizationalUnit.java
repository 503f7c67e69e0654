/*
 * JPA entity stored in pm_orgunits whose identity is its symbol: equality and hashing use only
 * that column. The parent unit and director position are lazy many-to-one links. The positions and
 * sub-units sets are inverse sides, filled from Position.organizationalUnit and from the
 * higher-unit column of other units.
 */
package com.valdador.pwfl.administration.structure;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A unit of the organizational structure: positions belong to it, a director position leads it and
 * it may sit under a higher unit.
 */
@Entity
@Table(name = "pm_orgunits")
@SequenceGenerator(name = "pm_orgunits_id_seq", sequenceName = "pm_orgunits_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class OrganizationalUnit {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_orgunits_id_seq")
	private Long id;

	private String name;

	/**
	 * Unique and not null, which is what lets equals and hashCode rest on this column alone.
	 */
	@Column(unique = true, nullable = false)
	private String symbol;

	@Column(length = 1024)
	private String description;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "higherorgunitid")
	private OrganizationalUnit higherOrganizationalUnit;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "directorpositionid")
	private Position directorPosition;

	/**
	 * Inverse side: adding a position to this set writes nothing. The position's own
	 * organizationalUnit must be set instead.
	 */
	@OneToMany(mappedBy = "organizationalUnit", fetch = FetchType.LAZY)
	private Set<Position> positions = new HashSet<>();

	/**
	 * Inverse of higherOrganizationalUnit. To move a unit, set the child's higher unit, not this
	 * set.
	 */
	@OneToMany(mappedBy = "higherOrganizationalUnit", fetch = FetchType.LAZY)
	private Set<OrganizationalUnit> subOrganizationalUnits = new HashSet<>();

	public OrganizationalUnit(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OrganizationalUnit)) {
			return false;
		}
		// Two units with the same symbol are equal even if their ids differ. Changing a symbol
		// while the unit sits in a HashSet leaves it stored under its old hash, where lookups miss
		// it.
		return Objects.equals(symbol, ((OrganizationalUnit) o).getSymbol());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(symbol);
	}
}

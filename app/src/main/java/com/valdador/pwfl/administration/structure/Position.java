/*
 * JPA entity stored in pm_positions and identified by its unique symbol. It owns the links to its
 * unit, its holder, its higher position and the pm_positions_roles join table. subPositions is the
 * inverse of higherPosition. Every association is lazy and loads on first access within a session.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.user.User;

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
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position in an organizational unit, held by at most one user, with a higher position above it
 * and the workflow roles it grants.
 */
@Entity
@Table(name = "pm_positions")
@SequenceGenerator(name = "pm_positions_id_seq", sequenceName = "pm_positions_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class Position {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_positions_id_seq")
	private Long id;

	private String name;

	/**
	 * Unique and not null; equals and hashCode use only this value.
	 */
	@Column(unique = true, nullable = false)
	private String symbol;

	@Column(length = 1024)
	private String description;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "higherpositionid")
	private Position higherPosition;

	/**
	 * Inverse side: to move a position under another one, set its higherPosition rather than
	 * editing this set.
	 */
	@OneToMany(mappedBy = "higherPosition", fetch = FetchType.LAZY)
	private Set<Position> subPositions = new HashSet<>();

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "orgunitid")
	private OrganizationalUnit organizationalUnit;

	/**
	 * At most one holder per position. Null means the position is free, which is what
	 * findAvailablePositions selects.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "userid")
	private User user;

	/**
	 * Owning side of the role link: adding or removing Role objects here is what writes
	 * pm_positions_roles rows. Membership uses Role's equality on participant id, package and
	 * process definition.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "pm_positions_roles", joinColumns = @JoinColumn(name = "positionid"), inverseJoinColumns = @JoinColumn(name = "roleid"))
	private Set<Role> roles = new HashSet<>();

	public Position(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Position)) {
			return false;
		}
		// Symbol-only equality. Changing a symbol while the position is in a HashSet, such as
		// another position's subPositions, leaves it under a stale hash.
		return Objects.equals(symbol, ((Position) o).getSymbol());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(symbol);
	}
}

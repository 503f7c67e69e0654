package com.valdador.pwfl.tenancy.synchronization.structure;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;

import lombok.Getter;
import lombok.Setter;

/**
 * An organizational unit of the reference structure; its higher unit and director position by
 * their symbols.
 */
@Getter
@Setter
public class UnitSnapshot {

	private String symbol;

	private String name;

	private String description;

	private String higherUnit;

	private String directorPosition;

	public OrganizationalUnit newUnit() {
		OrganizationalUnit unit = new OrganizationalUnit();
		unit.setSymbol(symbol);
		unit.setName(name);
		unit.setDescription(description);
		return unit;
	}
}

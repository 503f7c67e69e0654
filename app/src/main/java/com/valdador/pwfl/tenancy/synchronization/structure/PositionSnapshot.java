package com.valdador.pwfl.tenancy.synchronization.structure;

import com.google.common.collect.Lists;
import com.valdador.pwfl.administration.structure.Position;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A position of the reference structure; its higher position and unit by their symbols.
 */
@Getter
@Setter
public class PositionSnapshot {

	private String symbol;

	private String name;

	private String description;

	private String higherPosition;

	private String unit;

	private List<RoleSnapshot> roles = Lists.newArrayList();

	public Position newPosition() {
		Position position = new Position();
		position.setSymbol(symbol);
		position.setName(name);
		position.setDescription(description);
		return position;
	}
}

/*
 * Creates positions through StructureService and records them, so cleanup deletes each one by its
 * symbol. Both public overloads build a Position and pass it to the private
 * createPosition(Position), which saves and records it.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.PositionCreator;

import org.springframework.beans.factory.annotation.Autowired;

@RemoteService
public class PositionCreatorImpl extends AbstractResourceCreator implements PositionCreator {

	@Autowired
	private StructureService structureService;

	public PositionCreatorImpl() {
		super(Position.class);
	}

	@Override
	public Position createPosition(String name, String symbol) {
		return createPosition(new Position(name, symbol));
	}

	@Override
	public Position createPosition(String name, String symbol, String orgUnitSymbol) {
		// The owning organizational unit is looked up by symbol and attached before the position
		// is saved.
		OrganizationalUnit orgUnit = structureService.getOrganizationalUnit(orgUnitSymbol);
		Position p = new Position(name, symbol);
		p.setOrganizationalUnit(orgUnit);
		return createPosition(p);
	}

	/**
	 * Private, so every position is saved and recorded by the same path.
	 */
	private Position createPosition(Position position) {
		structureService.createPosition(position);
		resourceCreated(position);
		return position;
	}

	@Override
	protected void deleteResource(Object resource) throws Exception {
		// The recorded object is cast to Position, so only positions may be passed to
		// resourceCreated here.
		structureService.deletePosition(((Position) resource).getSymbol());
	}

}

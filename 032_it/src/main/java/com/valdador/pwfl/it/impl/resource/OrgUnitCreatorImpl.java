/*
 * Creates organizational units through StructureService and records them, so cleanup deletes each
 * one by its symbol. Both convenience overloads build a unit and pass it to
 * createOrgUnit(OrganizationalUnit), the single place that saves and records.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.OrgUnitCreator;

import org.springframework.beans.factory.annotation.Autowired;

@RemoteService
public class OrgUnitCreatorImpl extends AbstractResourceCreator implements OrgUnitCreator {

	@Autowired
	private StructureService structureService;

	public OrgUnitCreatorImpl() {
		super(OrganizationalUnit.class);
	}

	@Override
	public OrganizationalUnit createOrgUnit(String name, String symbol) {
		return createOrgUnit(new OrganizationalUnit(name, symbol));
	}

	@Override
	public OrganizationalUnit createOrgUnit(String name, String symbol, String higherOrgUnitSymbol) {
		// The parent unit is looked up by its symbol before the child is built.
		OrganizationalUnit higherOrgUnit = structureService.getOrganizationalUnit(higherOrgUnitSymbol);
		OrganizationalUnit ou = new OrganizationalUnit(name, symbol);
		ou.setHigherOrganizationalUnit(higherOrgUnit);
		return createOrgUnit(ou);
	}

	/**
	 * Public, so callers can save a unit they have already built and still have it recorded.
	 */
	public OrganizationalUnit createOrgUnit(OrganizationalUnit unit) {
		structureService.createOrganizationalUnit(unit);
		resourceCreated(unit);
		return unit;
	}

	@Override
	protected void deleteResource(Object resource) throws Exception {
		// Units are deleted in creation order, so a parent created before its child is deleted
		// before that child.
		structureService.deleteOrganizationalUnit(((OrganizationalUnit) resource).getSymbol());
	}

}

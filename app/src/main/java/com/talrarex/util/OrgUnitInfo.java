package com.talrarex.util;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of an organizational units' list on the administration screens: the unit's id, name,
 * symbol and description.
 */
@Getter
@Setter
public class OrgUnitInfo {

	private String m_sOrgUnitId;
	private String m_sOrgUnitName;
	private String m_sOrgUnitSymbol;
	private String m_sOrgUnitDescription;

	public static List<OrgUnitInfo> convertFromOUs(List<OrganizationalUnit> units) {
		return units.stream().map(unit -> {
			OrgUnitInfo info = new OrgUnitInfo();
			info.setM_sOrgUnitId(String.valueOf(unit.getId()));
			info.setM_sOrgUnitName(unit.getName());
			info.setM_sOrgUnitSymbol(unit.getSymbol());
			info.setM_sOrgUnitDescription(unit.getDescription());
			return info;
		}).collect(Collectors.toList());
	}
}

package com.talrarex.util;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.administration.structure.Position;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.Hibernate;

/**
 * One row of a positions' list on the administration screens: the position's id, name (in the
 * user's language), symbol, organizational unit and the user who holds it.
 */
@Getter
@Setter
public class PositionInfo {

	private String m_sPositionId;
	private String m_sPositionName;
	private String m_sPositionSymbol;
	private String m_sOrgUnitName;
	private String m_sUserName;

	/** The rows of the positions; a unit or user not loaded with the position is left empty. */
	public static List<PositionInfo> convertFromPositions(List<Position> positions, I18NCustom customi18n) {
		return positions.stream().map(position -> {
			PositionInfo info = new PositionInfo();
			info.setM_sPositionId(String.valueOf(position.getId()));
			info.setM_sPositionName(customi18n.getString(position.getName()));
			info.setM_sPositionSymbol(position.getSymbol());
			if (position.getOrganizationalUnit() != null && Hibernate.isInitialized(position.getOrganizationalUnit())) {
				info.setM_sOrgUnitName(customi18n.getString(position.getOrganizationalUnit().getName()));
			}
			if (position.getUser() != null && Hibernate.isInitialized(position.getUser())) {
				info.setM_sUserName(position.getUser().getUserName());
			}
			return info;
		}).collect(Collectors.toList());
	}
}

/*
 * Maps a user into the UserMappingDto of the mappings' list, reading the user again from the
 * current Hibernate session inside a read-only transaction so its groups and positions can load.
 * Organizational units and roles are derived from the positions, each without duplicates.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.web.dto.administration.GroupDto;
import com.valdador.pwfl.web.dto.administration.MappingRoleDto;
import com.valdador.pwfl.web.dto.administration.structure.organizationalUnit.OrganizationalUnitDto;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;
import com.valdador.pwfl.web.dto.administration.user.UserMappingDto;

import java.util.Objects;
import java.util.stream.Collectors;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * A user and its mappings as the mappings' list shows them; the user is read again in the
 * mapping's own transaction, where its groups and positions load.
 */
@Component
public class UserMapper {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * The transaction only applies when fromEntity is called through the Spring proxy, that is
	 * from another bean, not from inside this class.
	 */
	@Transactional(readOnly = true)
	public UserMappingDto fromEntity(User found) {
		// Only the passed user's id is used; get returns null for an id that is no longer stored.
		User user = sessionFactory.getCurrentSession().get(User.class, found.getObjectId());
		// Units skip positions without one, and distinct() relies on the units' and roles' equals,
		// so two positions in the same unit yield one unit entry.
		return UserMappingDto.builder()
				.id(user.getObjectId())
				.userName(user.getUserName())
				.firstName(user.getFirstName())
				.lastName(user.getLastName())
				.groups(user.getGroups().stream().map(GroupDto::fromDomain).collect(Collectors.toList()))
				.positions(user.getPositions().stream().map(PositionDto::fromDomain).collect(Collectors.toList()))
				.organizationalUnits(user.getPositions().stream()
						.map(Position::getOrganizationalUnit)
						.filter(Objects::nonNull)
						.distinct()
						.map(OrganizationalUnitDto::fromDomain)
						.collect(Collectors.toList()))
				.roles(user.getPositions().stream()
						.flatMap(position -> position.getRoles().stream())
						.distinct()
						.map(MappingRoleDto::fromEntity)
						.collect(Collectors.toList()))
				.build();
	}
}

package com.valdador.pwfl.administration.structure;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A workflow role (participant) that positions hold; roleId is the participant id from the process
 * package, packageId and processDefId say where it is declared.
 */
@Entity
@Table(name = "pm_roles")
@SequenceGenerator(name = "pm_roles_id_seq", sequenceName = "pm_roles_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class Role {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_roles_id_seq")
	private Long id;

	@Column(name = "roleid", nullable = false, unique = true)
	private String roleId;

	@Column(name = "rolename")
	private String roleName;

	@Column(name = "packageid")
	private String packageId;

	@Column(name = "processdefid")
	private String processDefId;

	public Role(String roleId, String roleName) {
		this.roleId = roleId;
		this.roleName = roleName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Role)) {
			return false;
		}
		return Objects.equals(roleId, ((Role) o).getRoleId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(roleId);
	}
}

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

	@Column(name = "roleid", nullable = false)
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

	/**
	 * A participant id names one role in each package and process definition that declares it.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Role)) {
			return false;
		}
		Role other = (Role) o;
		return Objects.equals(roleId, other.getRoleId()) && Objects.equals(packageId, other.getPackageId())
				&& Objects.equals(processDefId, other.getProcessDefId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(roleId, packageId, processDefId);
	}
}

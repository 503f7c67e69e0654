package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class RoleDaoImpl extends HibernateEditableDao<Role, Long> implements RoleDao {

	/**
	 * The role with the participant id declared in the package; versionId, when given, is the
	 * process definition.
	 */
	@Override
	public Role getRole(String roleId, String packageName, String versionId) {
		DetachedCriteria dc = DetachedCriteria.forClass(Role.class).add(Restrictions.eq("roleId", roleId));
		if (packageName != null) {
			dc.add(Restrictions.eq("packageId", packageName));
		}
		if (versionId != null) {
			dc.add(Restrictions.eq("processDefId", versionId));
		}
		return findOne(dc);
	}
}

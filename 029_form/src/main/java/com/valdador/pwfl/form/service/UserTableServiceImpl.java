/*
 * Fills a user table by turning optional first name, last name and user name filters into a
 * Hibernate criteria query on User. load adds ordering from the sort info, fetches one page
 * through the user finder and converts the users to DTOs. countAll runs the same filters without
 * ordering or paging, so its total matches the rows that load pages through.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.form.dto.user.UserDto;
import com.valdador.pwfl.form.dto.user.builder.UserDtoBuilder;
import com.valdador.pwfl.form.util.object.PagingInfo;
import com.valdador.pwfl.form.util.object.SortInfo;
import com.valdador.pwfl.form.util.object.Sorter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("unchecked")
public class UserTableServiceImpl implements UserTableService {

	@Autowired
	private UserDtoBuilder userDtoBuilder;

	@Override
	public List<UserDto> load(String firstName, String lastName, String userName, PagingInfo pagingInfo,
			SortInfo sortInfo) {
		DetachedCriteria criteria = buildCriteria(firstName, lastName, userName, sortInfo);
		UserFinder userFinder = FinderFactory.getUserFinder();
		List<User> users = userFinder.findByCriteria(criteria, pagingInfo.getStart(), pagingInfo.getLimit());
		return userDtoBuilder.build(users);
	}

	@Override
	public long countAll(String firstName, String lastName, String userName) {
		// The three-argument criteria builder is used here because ordering does not change a row
		// count.
		DetachedCriteria criteria = buildCriteria(firstName, lastName, userName);
		UserFinder userFinder = FinderFactory.getUserFinder();
		return userFinder.count(criteria);
	}

	private DetachedCriteria buildCriteria(String firstName, String lastName, String userName, SortInfo sortInfo) {
		DetachedCriteria criteria = buildCriteria(firstName, lastName, userName);
		// Sorters are applied in list order, so the first one becomes the primary sort key. A null
		// or empty sorter list leaves the query unordered.
		if (CollectionUtils.isNotEmpty(sortInfo.getSorters())) {
			for (Sorter sorter : sortInfo.getSorters()) {
				criteria = applySorting(criteria, sorter);
			}
		}
		return criteria;
	}

	private DetachedCriteria buildCriteria(String firstName, String lastName, String userName) {
		DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
		// Each non-empty filter adds a case-insensitive substring match, and Hibernate combines
		// them with AND. For example, firstName "an" matches "Anna" and "Joan". Null or empty
		// filters add nothing.
		if (StringUtils.isNotEmpty(firstName)) {
			criteria.add(Restrictions.ilike("firstName", "%" + firstName + "%"));
		}
		if (StringUtils.isNotEmpty(lastName)) {
			criteria.add(Restrictions.ilike("lastName", "%" + lastName + "%"));
		}
		if (StringUtils.isNotEmpty(userName)) {
			criteria.add(Restrictions.ilike("userName", "%" + userName + "%"));
		}
		return criteria;
	}

	private DetachedCriteria applySorting(DetachedCriteria criteria, Sorter sorter) {
		switch (sorter.getDirection()) {
		case ASC:
			return criteria.addOrder(Order.asc(sorter.getProperty()));
		case DESC:
			return criteria.addOrder(Order.desc(sorter.getProperty()));
		// Any other direction adds no ordering for this sorter and returns the criteria unchanged.
		default:
			return criteria;
		}
	}

}

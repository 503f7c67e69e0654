/*
 * Reads system parameters and categories with criteria queries, each ordered by key. Every query
 * goes through fetch, which join-fetches the association paths it is given and reduces the rows to
 * distinct root entities.
 */
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Parameters and their categories. The names given after the category key are the associations
 * loaded with the result, as the callers pass "systemParameters" to get categories with their
 * parameters.
 */
@Repository
public class SystemParameterFinderImpl extends BaseFinderImpl<SystemParameter, Long, SystemParamterDao> implements SystemParameterFinder {

	@Autowired
	public SystemParameterFinderImpl(SystemParamterDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<Category> getAllCategories(String... excluded) {
		// The dao is typed for SystemParameter, so its untyped result is cast to categories
		// through List<?>.
		DetachedCriteria dc = DetachedCriteria.forClass(Category.class).addOrder(Order.asc("key"));
		fetch(dc, excluded);
		return (List<Category>) (List<?>) dao.findByCriteria(dc);
	}

	@Override
	@Transactional(readOnly = true)
	public List<SystemParameter> findByCategory(String category, String... notReadable) {
		// The alias is needed to filter on the category's key.
		DetachedCriteria dc = DetachedCriteria.forClass(SystemParameter.class)
				.createAlias("category", "category")
				.add(Restrictions.eq("category.key", category))
				.addOrder(Order.asc("key"));
		fetch(dc, notReadable);
		return dao.findByCriteria(dc);
	}

	@Override
	@Transactional(readOnly = true)
	public Category findCategory(String key, String... notReadable) {
		DetachedCriteria dc = DetachedCriteria.forClass(Category.class).add(Restrictions.eq("key", key));
		fetch(dc, notReadable);
		List<?> categories = dao.findByCriteria(dc);
		// A missing key gives null rather than an exception; otherwise the first match is
		// returned.
		return categories.isEmpty() ? null : (Category) categories.get(0);
	}

	@Override
	@Transactional(readOnly = true)
	public List<SystemParameter> getPublicSystemParameters() {
		// Public means not hidden and not of PASSWORD type.
		DetachedCriteria dc = DetachedCriteria.forClass(SystemParameter.class)
				.add(Restrictions.eq("hidden", false))
				.add(Restrictions.ne("parameterType", ParameterType.PASSWORD))
				.addOrder(Order.asc("key"));
		fetch(dc);
		return dao.findByCriteria(dc);
	}

	/**
	 * Joining a collection gives one row per element, so the distinct transformer is always set,
	 * e.g. a category with three parameters fetched with systemParameters comes back once, not
	 * three times.
	 */
	private static void fetch(DetachedCriteria dc, String... paths) {
		for (String path : paths) {
			dc.setFetchMode(path, FetchMode.JOIN);
		}
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
	}
}

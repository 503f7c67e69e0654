package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.user.User;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

/**
 * The criteria of a search of users: the query matches the login, first or last name, the other
 * phrases the first and the last name; each ignores case and matches a part of the value.
 */
@Component
public class UserCriteriaHelper {

    public DetachedCriteria createQueryCriteria(String query, String firstNameQuery, String lastNameQuery) {
        DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
        if (StringUtils.isNotBlank(query)) {
            String phrase = query.trim();
            criteria.add(Restrictions.or(Restrictions.ilike("userName", phrase, MatchMode.ANYWHERE),
                    Restrictions.ilike("firstName", phrase, MatchMode.ANYWHERE),
                    Restrictions.ilike("lastName", phrase, MatchMode.ANYWHERE)));
        }
        if (StringUtils.isNotBlank(firstNameQuery)) {
            criteria.add(Restrictions.ilike("firstName", firstNameQuery.trim(), MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(lastNameQuery)) {
            criteria.add(Restrictions.ilike("lastName", lastNameQuery.trim(), MatchMode.ANYWHERE));
        }
        return criteria;
    }
}

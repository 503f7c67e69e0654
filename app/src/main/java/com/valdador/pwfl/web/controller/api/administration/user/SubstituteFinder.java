/*
 * Lists, sorts and pages the users who may substitute for a given user. A registered
 * SubstitutionHook supplies the candidates; otherwise a criteria query over active users matching
 * the query parameters does. Either list then drops the substituted login, is sorted in memory and
 * is cut to the requested page.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.web.dto.administration.user.BasicUserInfoDto;
import com.valdador.pwfl.web.support.UserCriteriaHelper;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The users who may stand in for a user: the active users but the substituted one, matching the
 * query; a substitution hook, when one is registered, names them instead.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
class SubstituteFinder {

    private final UserFinder userFinder;
    private final UserCriteriaHelper userCriteriaHelper;
    private final HookRegistry hookRegistry;

    public CountedResult<BasicUserInfoDto> findSubstitutesForUser(UserQueryParameters parameters, String currentUser,
            String substitutedLogin, Integer start, Integer limit, String sortBy, SortDirection sortDirection) {
        List<User> users;
        if (hookRegistry.hasHooks(SubstitutionHook.class)) {
            // The hook's list ignores the query parameters and is used without the active-user
            // restriction.
            users = hookRegistry.invoke(SubstitutionHook.class).getSubstitutes(currentUser, null);
        } else {
            DetachedCriteria criteria = userCriteriaHelper.createQueryCriteria(parameters.getQuery(),
                    parameters.getFirstNameQuery(), parameters.getLastNameQuery())
                    .add(Restrictions.eq("active", true));
            // Fetches every match at once, because sorting and paging happen below in memory.
            users = userFinder.findByCriteria(criteria, 0, Integer.MAX_VALUE, false);
        }
        // Sorts by the BasicUserInfoDto property named by sortBy, read reflectively, with userName
        // as the default. Nulls come first, and DESC reverses the whole order, putting nulls last.
        Comparator<BasicUserInfoDto> order = Comparator.comparing(
                user -> (Comparable) new BeanWrapperImpl(user).getPropertyValue(StringUtils.defaultIfBlank(sortBy, "userName")),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<BasicUserInfoDto> substitutes = users.stream()
                .filter(user -> !user.getUserName().equals(substitutedLogin))
                .map(BasicUserInfoDto::fromEntity)
                .sorted(sortDirection == SortDirection.DESC ? order.reversed() : order)
                .collect(Collectors.toList());
        // Paging is clamped to the list size: with 25 substitutes, start 20 and limit 10 give
        // entries 20 to 25, while start 30 gives an empty page.
        int from = Math.min(start == null ? 0 : start, substitutes.size());
        int to = limit == null ? substitutes.size() : Math.min(from + limit, substitutes.size());
        // The count is the total before paging, so clients can request further pages.
        return new CountedResult<>(substitutes.size(), substitutes.subList(from, to));
    }
}

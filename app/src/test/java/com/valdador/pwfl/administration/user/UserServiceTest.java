/*
 * Exercises UserService with the user and group finders on users and groups named by a
 * per-instance suffix. Creating a user into a group stores a hashed password and makes the user
 * findable by name and by group. Creation with an unknown group or a taken name is rejected
 * without changing what is stored. Deactivation hides a user unless inactive users are asked for.
 * Deletion removes the user, its settings and its membership but keeps the group. A filtered,
 * sorted search is paged to one row while its total counts all matches.
 */
package com.valdador.pwfl.administration.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.search.UserPropertyFilter;
import com.valdador.pwfl.administration.user.search.UserSortProperty;
import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Users and groups kept on PostgreSQL through the program's own Spring configuration.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class UserServiceTest {


    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void userAndGroupAreSavedAndFoundAgain() throws Exception {
        UserService userService = ServiceFactory.getUserService();
        String groupName = "group-" + suffix;
        String userName = "user-" + suffix;
        userService.createGroup(new UserGroup(groupName));
        User user = new User(userName, "secret");
        user.setFirstName("Anna");
        user.setLastName("Nowak");
        // createUser takes the group by name, so that group must exist first.
        userService.createUser(user, groupName);

        User found = FinderFactory.getUserFinder().findByUserName(userName, true);
        // getFullName joins the first and last names with one space.
        assertEquals("Anna Nowak", found.getFullName());
        // The stored password equals hashPassword of the plain one, so hashing gives the same
        // result for the same input.
        assertEquals(userService.hashPassword("secret"), found.getPassword());
        assertNotEquals("secret", found.getPassword());
        assertEquals(List.of(groupName), found.getGroups().stream().map(UserGroup::getName).collect(Collectors.toList()));
        // Returns the names of members of the listed groups, here only this user.
        assertEquals(List.of(userName), FinderFactory.getUserFinder().findUserNamesByGroups(List.of(groupName)));
        assertEquals(groupName, FinderFactory.getUserGroupFinder().findByName(groupName).getName());

        // Deactivation keeps the user: getUser without the flag returns null, while with true it
        // still finds the user.
        userService.deactivateUser(userName);
        assertNull(userService.getUser(userName));
        assertEquals(userName, userService.getUser(userName, true).getUserName());
    }

    @Test
    void userOfAnUnknownGroupOrTakenNameIsNotCreated() throws Exception {
        UserService userService = ServiceFactory.getUserService();
        String userName = "user-" + suffix;
        // No group by that name exists, so createUser throws, and the null lookup next shows
        // nothing was stored.
        assertThrows(GroupNotFoundException.class, () -> userService.createUser(new User(userName, "secret"), "no-group-" + suffix));
        assertNull(userService.getUser(userName, true));

        String groupName = "group-" + suffix;
        userService.createGroup(new UserGroup(groupName));
        userService.createUser(new User(userName, "secret"), groupName);
        // A second user with the same name is rejected, and the stored hash still matches the
        // first password.
        assertThrows(UserAlreadyExistException.class, () -> userService.createUser(new User(userName, "other"), groupName));
        assertEquals(userService.hashPassword("secret"), userService.getUser(userName).getPassword());
    }

    @Test
    void deletedUserLeavesItsGroupAndTakesItsSettings() throws Exception {
        UserService userService = ServiceFactory.getUserService();
        String groupName = "group-" + suffix;
        String userName = "user-" + suffix;
        userService.createGroup(new UserGroup(groupName));
        User user = new User(userName, "secret");
        user.setLanguage("pl");
        userService.createUser(user, groupName);
        // A language set on the user before creation is stored as that user's locale setting.
        assertEquals("pl", ServiceFactory.getUserSettingsService().getUserLocale(userName).getLanguage());

        userService.deleteUser(userName);
        assertNull(userService.getUser(userName, true));
        // The LANGUAGE setting is deleted together with the user.
        assertNull(ServiceFactory.getUserSettingsService().getSetting(userName, UserSettingsService.UserSetting.LANGUAGE));
        assertEquals(List.of(), FinderFactory.getUserFinder().findUserNamesByGroups(List.of(groupName)));
        // The group outlives its last member.
        assertEquals(groupName, userService.getGroup(groupName).getName());
    }

    @Test
    void usersAreSearchedByTheirGroupsAndSortedByTheirProperties() throws Exception {
        UserService userService = ServiceFactory.getUserService();
        String groupName = "group-" + suffix;
        userService.createGroup(new UserGroup(groupName));
        // Zofia is created before Adam, so the sort, not insertion order, decides which row comes
        // first.
        for (String first : List.of("Zofia", "Adam")) {
            User user = new User(first.toLowerCase() + "-" + suffix, "secret");
            user.setFirstName(first);
            userService.createUser(user, groupName);
        }
        // Group name equality and active set to true; both new users match.
        List<HibernateFilter> filters = List.of(
                new SimpleHibernateFilter(UserPropertyFilter.GROUP_NAME.getProperty(), groupName),
                new SimpleHibernateFilter(UserPropertyFilter.ACTIVE.getProperty(), true));

        // Ascending first name, starting at 0 with at most 1 row: the total still counts both
        // matches, but the data holds only adam-.
        CountedResult<User> found = FinderFactory.getUserFinder().findByFilters(filters,
                new UserSorter(UserSortProperty.FIRSTNAME, SortDirection.ASC), 0, 1);

        assertEquals(2, found.getTotal());
        assertEquals(List.of("adam-" + suffix), found.getData().stream().map(User::getUserName).collect(Collectors.toList()));
    }
}

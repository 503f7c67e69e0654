/*
 * Creates a group and two users whose names share a per-instance suffix. It then queries pm_users
 * with a LIKE filter on that suffix and a descending sort through the SQLFinder, asking for a
 * single row. The total counts both matches, while the page holds only the name that sorts first
 * in descending order.
 */
package com.valdador.pwfl.search.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * An SQL search run by the program's SQLFinder on PostgreSQL: filtered, sorted, paged and counted.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class SQLFinderTest {


    /**
     * Base-36 nanoTime keeps the names unique between runs, so the LIKE pattern matches only this
     * test's two users.
     */
    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void filteredPageAndTotalOfUsers() throws Exception {
        UserService users = ServiceFactory.getUserService();
        users.createGroup(new UserGroup("group-" + suffix));
        users.createUser(new User("sql-" + suffix + "-a", "secret"), "group-" + suffix);
        users.createUser(new User("sql-" + suffix + "-b", "secret"), "group-" + suffix);

        SQLBuilder builder = new SQLBuilder("select username from pm_users");
        builder.addFilter(new SimpleSQLFilter("username", "sql-" + suffix + "%", FilterOperator.LIKE));
        builder.addSorter(new Sorter("username", SortDirection.DESC));
        // With 0 and 1 passed, the assertions expect one row, the -b user first in descending
        // order, alongside a total of 2.
        CountedResult<Map<String, Object>> result = FinderFactory.getSQLFinder().find(builder, 0, 1);

        assertEquals(2, result.getTotal());
        assertEquals(List.of(Map.of("username", "sql-" + suffix + "-b")), result.getData());
    }
}

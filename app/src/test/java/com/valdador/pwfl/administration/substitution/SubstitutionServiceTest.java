/*
 * Adds three substitutions of one user by another through SubstitutionService and checks how each
 * is classified and what stays stored. The first period is stored as new. A period starting the
 * day after it ends is merged into it. A period lying inside the merged range is not added. The
 * single stored substitution then spans from the first start to the end of the last finish day,
 * and the deputy sees the absent user among those it substitutes.
 */
package com.valdador.pwfl.administration.substitution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.LocalDateTime;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Substitutions kept on PostgreSQL through the program's SubstitutionService: a covered period is
 * not added again, an adjoining one prolongs the stored substitution.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class SubstitutionServiceTest {


    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void addingMergesAdjoiningAndSkipsCoveredPeriods() throws Exception {
        UserService users = ServiceFactory.getUserService();
        users.createGroup(new UserGroup("group-" + suffix));
        users.createUser(new User("absent-" + suffix, "secret"), "group-" + suffix);
        users.createUser(new User("deputy-" + suffix, "secret"), "group-" + suffix);
        SubstitutionService substitutions = ServiceFactory.getSubstitutionService();
        // Midnight today; every start and finish below is a whole number of days from it.
        LocalDateTime today = LocalDateTime.now().withTime(0, 0, 0, 0);

        // Yesterday to today, with nothing stored before, so the result is NEW.
        assertEquals(SubstitutionAddingType.SUBSTITUTION_NEW, substitutions.addSubstitution(substitution(today.minusDays(1), today)));
        // This period starts the day after today's finish, so it adjoins the stored one, which is
        // prolonged to today plus 3.
        assertEquals(SubstitutionAddingType.SUBSTITUTION_MERGED, substitutions.addSubstitution(substitution(today.plusDays(1), today.plusDays(3))));
        // Today to today plus 2 lies within yesterday to today plus 3, so nothing is added.
        assertEquals(SubstitutionAddingType.SUBSTITUTION_WAS_CONTAINED_IN_OTHER, substitutions.addSubstitution(substitution(today, today.plusDays(2))));

        List<Substitution> stored = substitutions.getSubstitutionsForSubstituted("absent-" + suffix);
        assertEquals(1, stored.size());
        assertEquals(today.minusDays(1), stored.get(0).getStartDate());
        // The finish was passed at midnight but is stored as the last millisecond of its day,
        // 23:59:59.999 of today plus 3.
        assertEquals(today.plusDays(3).withTime(23, 59, 59, 999), stored.get(0).getFinishDate());
        assertEquals(List.of("absent-" + suffix), substitutions.getSubstituteUsers("deputy-" + suffix).stream()
                .map(User::getUserName).collect(Collectors.toList()));
    }

    /**
     * Both users are loaded by their suffixed names on each call, so they must exist before the
     * first substitution is built.
     */
    private Substitution substitution(LocalDateTime start, LocalDateTime finish) {
        Substitution substitution = new Substitution();
        substitution.setSubstituted(ServiceFactory.getUserService().getUser("absent-" + suffix));
        substitution.setSubstitute(ServiceFactory.getUserService().getUser("deputy-" + suffix));
        substitution.setStartDate(start);
        substitution.setFinishDate(finish);
        return substitution;
    }
}

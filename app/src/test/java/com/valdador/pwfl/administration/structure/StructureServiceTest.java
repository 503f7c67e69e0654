/*
 * Builds organizational data through StructureService, UserService and RoleService and reads it
 * back through the finders. One test links two users by a position placed under another in one
 * unit, then checks superiors, subordinates, the unit and a filtered position count. One registers
 * an XPDL package with the workflow engine, syncs its performer roles twice, grants one role
 * through a position and removes the roles with the package. One adds, changes and deletes a
 * German name translation of a position.
 */
package com.valdador.pwfl.administration.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.translation.configElements.PositionTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.xpdl.XMLInterface;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The organizational structure kept on PostgreSQL through the program's own services: a unit, a
 * position under another, and the users holding them.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class StructureServiceTest {


    /**
     * Suffixes every name, so repeated runs against the same database do not collide.
     */
    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void positionsLinkUsersToTheirSuperiorsAndUnit() throws Exception {
        StructureService structure = ServiceFactory.getStructureService();
        UserService users = ServiceFactory.getUserService();
        String group = "group-" + suffix;
        // Users are created into an existing group, so the group is created first.
        users.createGroup(new UserGroup(group));
        users.createUser(new User("boss-" + suffix, "secret"), group);
        users.createUser(new User("worker-" + suffix, "secret"), group);

        OrganizationalUnit unit = new OrganizationalUnit("Sales", "OU-" + suffix);
        // The unit is stored before the positions that refer to it.
        structure.createOrganizationalUnit(unit);
        Position boss = new Position("Head", "HEAD-" + suffix);
        boss.setOrganizationalUnit(unit);
        Long bossId = structure.createPosition(boss);
        Position worker = new Position("Clerk", "CLERK-" + suffix);
        worker.setOrganizationalUnit(unit);
        // The higher position makes the boss user the worker's superior and the worker the boss's
        // direct subordinate.
        worker.setHigherPosition(boss);
        Long workerId = structure.createPosition(worker);
        // Users are tied to positions by user name and by the id that createPosition returned.
        structure.addPositionToUser("boss-" + suffix, bossId);
        structure.addPositionToUser("worker-" + suffix, workerId);

        PositionFinder positions = FinderFactory.getPositionFinder();
        assertEquals(List.of("boss-" + suffix), positions.getUserSuperiors("worker-" + suffix));
        assertEquals(List.of("worker-" + suffix), positions.getUserDirectSubordinates("boss-" + suffix));
        assertEquals(List.of("OU-" + suffix), FinderFactory.getOrganizationalUnitFinder().findByUserName("worker-" + suffix).stream()
                .map(OrganizationalUnit::getSymbol).collect(Collectors.toList()));
        // Filters by the name Head and the unit symbol with every other criterion null, so only
        // the boss position matches and the total is 1.
        assertEquals(1, structure.getPositions(null, null, "Head", null, null, "OU-" + suffix, null, null).getTotal());
    }

    @Test
    void rolesOfALoadedPackageAreGrantedThroughPositions() throws Exception {
        XMLInterface xml = SharkEngineManager.getInstance().getXMLInterface();
        // The package names two performers: clerk on a1 and a3, and manager on a2.
        xml.registerPackage(xml.parseDocument("<Package xmlns=\"http://www.wfmc.org/2002/XPDL1.0\" Id=\"pkg-" + suffix + "\">"
                + "<WorkflowProcesses><WorkflowProcess Id=\"proc-" + suffix + "\"><Activities>"
                + "<Activity Id=\"a1\"><Performer>clerk</Performer></Activity>"
                + "<Activity Id=\"a2\"><Performer>manager</Performer></Activity>"
                + "<Activity Id=\"a3\"><Performer>clerk</Performer></Activity>"
                + "</Activities></WorkflowProcess></WorkflowProcesses></Package>", false));
        RoleService roles = ServiceFactory.getRoleService();
        roles.syncRolesWithPackage("pkg-" + suffix);
        // Syncing a second time must not duplicate anything: clerk appears once although two
        // activities and two syncs name it.
        roles.syncRolesWithPackage("pkg-" + suffix);
        List<Role> declared = FinderFactory.getRoleFinder().findByProcess("proc-" + suffix);
        assertEquals(List.of("clerk", "manager"), declared.stream().map(Role::getRoleId).collect(Collectors.toList()));

        UserService users = ServiceFactory.getUserService();
        users.createGroup(new UserGroup("group-" + suffix));
        users.createUser(new User("clerk-" + suffix, "secret"), "group-" + suffix);
        // This position has no unit; it only carries the role.
        Long positionId = ServiceFactory.getStructureService().createPosition(new Position("Clerk", "CLERK-" + suffix));
        ServiceFactory.getStructureService().addPositionToUser("clerk-" + suffix, positionId);
        // By the assertion above, declared.get(0) is clerk. The role is granted to the position,
        // and the user holds it through that position.
        roles.addRole(positionId, declared.get(0).getId());

        assertEquals(true, roles.doesUserHasRole("clerk-" + suffix, declared.get(0).getId()));
        // manager, declared.get(1), was never granted to the position.
        assertEquals(false, roles.doesUserHasRole("clerk-" + suffix, declared.get(1).getId()));
        roles.deleteRolesFromPackage("pkg-" + suffix);
        // Deleting the package's roles also removes them from users who held them through
        // positions.
        assertEquals(List.of(), FinderFactory.getRoleFinder().findByUserName("clerk-" + suffix));
    }

    @Test
    void aPositionNameIsTranslatedPerLocaleElseItsOwn() {
        StructureService structure = ServiceFactory.getStructureService();
        Long id = structure.createPosition(new Position("Head", "HEAD-" + suffix));
        // Only a German NAME translation is added. Its own id is returned and used later to update
        // and delete it.
        Long translationId = structure.addPositionTranslation(id, PositionTranslation.builder().locale("de")
                .value("Leiter").translatedFieldType(TranslatedFieldType.NAME).build());
        assertEquals("Leiter", structure.getPositionTranslation(id, TranslatedFieldType.NAME, Locale.GERMAN));
        // With no French translation, the position's own name is returned.
        assertEquals("Head", structure.getPositionTranslation(id, TranslatedFieldType.NAME, Locale.FRENCH));
        structure.updatePositionTranslation(translationId, "Chef");
        assertEquals("Chef", structure.getPositionTranslation(id, TranslatedFieldType.NAME, Locale.GERMAN));
        structure.deletePositionTranslation(translationId);
        // After the deletion, the German lookup falls back to the position's own name again.
        assertEquals("Head", structure.getPositionTranslation(id, TranslatedFieldType.NAME, Locale.GERMAN));
    }
}

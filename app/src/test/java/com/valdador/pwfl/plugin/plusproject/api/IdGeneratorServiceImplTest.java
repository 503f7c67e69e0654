/*
 * Builds a Spring context by scanning the plug-in API package and asks it for IdGeneratorService
 * and DataProviderService. The plug-in side is played by anonymous IProject, ITask and
 * IProjectType objects that the helpers at the end return from captured values. Two nested classes
 * act as plug-in code. SequenceGenerator is named by class name in a project type, and
 * CitiesProvider must appear among the data providers the service finds. The context is created
 * once before all tests and closed after them.
 */
package com.valdador.pwfl.plugin.plusproject.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.search.CountedResult;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The services a project plug-in gets from the program: IDs of its projects and tasks, and the
 * data providers found on the class path. The plug-in hands in its projects, tasks and types.
 */
class IdGeneratorServiceImplTest {

    /**
     * Shared by all tests; refresh must run before getBean.
     */
    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startServices() {
        context = new AnnotationConfigApplicationContext();
        context.scan("com.valdador.pwfl.plugin.plusproject.api");
        context.refresh();
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void generatesIdsFromTheTypesMasksTheNameOrTheTypesOwnGenerator() {
        IdGeneratorService service = context.getBean(IdGeneratorService.class);

        // Project 5 with project mask "PRJ-#" gives "PRJ-5", and its task 9 with task mask
        // "{PID}/T#" gives "PRJ-5/T9". The task id is built from the project's id.
        IProject masked = project(5L, "Office move", "PRJ-5", type(1L, "PRJ-#", "{PID}/T#", null));
        assertEquals("PRJ-5", service.generateProjectId(masked));
        assertEquals("PRJ-5/T9", service.generateTaskId(task(9L, masked)));

        // With a null type the project id equals the item id "ALPH-7", and task 12 is expected as
        // "ALPH-7-ZD-12".
        IProject unnamedType = project(7L, "Alpha 2", "ALPH-7", null);
        assertEquals("ALPH-7", service.generateProjectId(unnamedType));
        assertEquals("ALPH-7-ZD-12", service.generateTaskId(task(12L, unnamedType)));

        // When the type names a class, its masks "X#" and "Y#" are not used: ids come from
        // SequenceGenerator, e.g. project 3 gives "SEQ-project-3".
        IProject custom = project(3L, "Audit", "A3", type(2L, "X#", "Y#", SequenceGenerator.class.getName()));
        assertEquals("SEQ-project-3", service.generateProjectId(custom));
        assertEquals("SEQ-task-4", service.generateTaskId(task(4L, custom)));
    }

    @Test
    void typeNamingAnUnknownGeneratorFailsWithItsClassNameEachTime() {
        IdGeneratorService service = context.getBean(IdGeneratorService.class);
        // The class name is misspelled, so loading it fails.
        IProject misspelled = project(8L, "Budget", "B8", type(3L, "B#", "T#", "com.example.SequenceGenrator"));
        // Calls twice: the second call must fail with the same message, ending in the class name,
        // just like the first.
        for (int i = 0; i < 2; i++) {
            assertEquals("Błąd podczas ładowania klasy generującej ID: com.example.SequenceGenrator",
                    assertThrows(RuntimeException.class, () -> service.generateProjectId(misspelled)).getMessage());
        }
    }

    @Test
    void findsTheDataProvidersOnTheClassPath() {
        assertTrue(context.getBean(DataProviderService.class).getCustomDataProviders().stream()
                .anyMatch(provider -> provider instanceof CitiesProvider));
    }

    /**
     * Public and static so it can be loaded by the binary name that getName() returns; its ids are
     * a prefix plus the numeric id.
     */
    public static class SequenceGenerator implements CustomItemIdGenerator {

        @Override
        public String getName() {
            return "sequence";
        }

        @Override
        public String generateProjectId(IProject project) {
            return "SEQ-project-" + project.getId();
        }

        @Override
        public String generateTaskId(ITask task) {
            return "SEQ-task-" + task.getId();
        }
    }

    /**
     * Returns a fixed result, one item with a count of 1, for any search text, offset or limit.
     */
    public static class CitiesProvider implements DataProvider<String> {

        @Override
        public CountedResult<String> getData(String searchText, Integer offset, Integer limit) {
            return new CountedResult<>(1, List.of("Kraków"));
        }

        @Override
        public String getName() {
            return "cities";
        }

        @Override
        public String getFieldName() {
            return "city";
        }
    }

    /**
     * Each returned object only gives back the captured arguments; a null className means the type
     * names no generator.
     */
    private static IProjectType type(Long id, String projectMask, String taskMask, String className) {
        return new IProjectType() {
            public String getProjectMask() { return projectMask; }
            public String getTaskMask() { return taskMask; }
            public String getClassName() { return className; }
            public Long getId() { return id; }
        };
    }

    private static IProject project(Long id, String name, String itemId, IProjectType type) {
        return new IProject() {
            public Long getId() { return id; }
            public String getName() { return name; }
            public IProjectType getType() { return type; }
            public String getItemId() { return itemId; }
        };
    }

    /**
     * A top-level task: it has no parent, and its first project is the one passed in.
     */
    private static ITask task(Long id, IProject project) {
        return new ITask() {
            public Long getId() { return id; }
            public ITask getParentTask() { return null; }
            public IProject getFirstProject() { return project; }
        };
    }
}

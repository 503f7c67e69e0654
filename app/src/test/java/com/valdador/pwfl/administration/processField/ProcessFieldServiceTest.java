/*
 * Saves two lists of process fields for one process through ProcessFieldService and checks how the
 * second save is split. Fields are matched by variable id. A field only in the new list is saved,
 * a field in both lists is updated, and a field only in the old list is deleted. An activity with
 * no fields of its own then gets the process's fields in position order.
 */
package com.valdador.pwfl.administration.processField;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.util.SpringContext;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The process fields kept on PostgreSQL through the program's ProcessFieldService: saving a list
 * stores, moves and deletes; an activity without fields of its own shows the process's.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class ProcessFieldServiceTest {


    /**
     * A unique process id per instance, so fields left by earlier runs never belong to this
     * process.
     */
    private final String process = "proc-" + Long.toString(System.nanoTime(), 36);

    @Test
    void savingAListStoresMovesAndDeletesFields() {
        ProcessFieldService fields = SpringContext.getBean(ProcessFieldService.class);
        // The first save stores amount at position 1 and buyer at 2.
        fields.saveProcessFields(List.of(field("amount", 1), field("buyer", 2)), process, null);

        // buyer moves from 2 to 1, date is new at 2, and amount is gone, giving one saved, one
        // updated and one deleted field.
        DefaultProcessFieldsStatus status = fields.saveProcessFields(List.of(field("buyer", 1), field("date", 2)), process, null);

        Function<List<ProcessField>, List<String>> ids = list -> list.stream().map(ProcessField::getVariableId).collect(Collectors.toList());
        assertEquals(List.of("date"), ids.apply(status.getSavedFields()));
        assertEquals(List.of("buyer"), ids.apply(status.getUpdatedFields()));
        assertEquals(List.of("amount"), ids.apply(status.getDeletedFields()));
        // "activity" has no fields stored, so the process's list comes back, ordered buyer then
        // date by position.
        assertEquals(List.of("buyer", "date"), ids.apply(fields.getProcessFieldsForActivity(process, "activity")));
    }

    private static ProcessField field(String variableId, int position) {
        ProcessField field = new ProcessField();
        field.setVariableId(variableId);
        field.setPosition(position);
        return field;
    }
}

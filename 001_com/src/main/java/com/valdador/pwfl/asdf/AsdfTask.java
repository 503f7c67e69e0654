/*
 * Declares a scheduled task with twenty parameters and a run method that logs the value it
 * receives for each one and writes two small result files. `definition` describes the task and its
 * parameters to a `ScheduledTaskDefinitionBuilder`. `execute` takes one argument per parameter id,
 * plus a `Logger` and a `ScheduledTaskFileSaver`. `execute` writes each value, or each element of
 * an array value, at debug level. File values are read whole through `getContent`. Between the
 * array logging and the last loop, it saves "kek1.txt" and "kek2.txt".
 */
package com.valdador.pwfl.asdf;

import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTaskScript;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskFileSaver;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.customfile.ComponentFile;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Marked as a scheduled task and tied to the script path scripts/asdf.js through its annotations.
 * Its behaviour lives in the two methods below.
 */
@ScheduledTask
@ScheduledTaskScript("scripts/asdf.js")
public class AsdfTask {

    /**
     * Fills the builder with the task's id, name, description and cancelable flag, then its
     * parameter list.
     */
    @Define
    public void definition(ScheduledTaskDefinitionBuilder builder) {
        // Each `parameter()` … `create()` run defines one parameter, and the chain then continues
        // with the next `parameter()`. Parameters without `optional()` are left required.
        // `test-string` is both optional and defaulted to "test", while `test-boolean` gets a
        // default of true but stays required. Array defaults are given as boxed arrays
        // (`Boolean[]`, `Float[]`), the same element types `execute` declares.
        builder
                .id("asdf-task")
                .name("asdf-task-name")
                .description("asdf-task-description")
                .cancelable()
                .parameter()
                .id("test-string")
                .name("test-string-name")
                .description("test-string-description")
                .type(Types.STRING)
                .optional()
                .defaultValue("test")
                .create()
                .parameter()
                .id("test-pass")
                .name("test-pass-name")
                .description("test-pass-description")
                .type(Types.STRING)
                .create()
                .parameter()
                .id("test-combo")
                .name("test-combo-name")
                .description("test-combo-description")
                .type(Types.STRING)
                .create()
                .parameter()
                .id("test-area")
                .name("test-area-name")
                .description("test-area-description")
                .type(Types.STRING)
                .create()
                .parameter()
                .id("test-date")
                .name("test-date-name")
                .description("test-date-description")
                .type(Types.DATE)
                .create()
                .parameter()
                .id("test-date-time")
                .name("test-date-time-name")
                .description("test-date-time-description")
                .type(Types.DATETIME)
                .optional()
                .create()
                .parameter()
                .id("test-integer")
                .name("test-integer-name")
                .description("test-integer-description")
                .type(Types.INTEGER)
                .create()
                .parameter()
                .id("test-float")
                .name("test-float-name")
                .description("test-float-description")
                .type(Types.FLOAT)
                .create()
                .parameter()
                .id("test-boolean")
                .name("test-boolean-name")
                .description("test-boolean-description")
                .type(Types.BOOLEAN)
                .defaultValue(true)
                .create()
                .parameter()
                .id("test-file")
                .name("test-file-name")
                .description("test-file-description")
                .type(Types.FILE)
                .optional()
                .create()

                .parameter()
                .id("test-string-arr")
                .name("test-string-arr-name")
                .description("test-string-arr-description")
                .type(Types.STRING_ARRAY)
                .optional()
                .create()
                .parameter()
                .id("test-date-arr")
                .name("test-date-arr-name")
                .description("test-date-arr-description")
                .type(Types.DATE_ARRAY)
                .create()
                .parameter()
                .id("test-date-time-arr")
                .name("test-date-time-arr-name")
                .description("test-date-time-arr-description")
                .type(Types.DATETIME_ARRAY)
                .optional()
                .create()
                .parameter()
                .id("test-integer-arr")
                .name("test-integer-arr-name")
                .description("test-integer-arr-description")
                .type(Types.INTEGER_ARRAY)
                .create()
                .parameter()
                .id("test-float-arr")
                .name("test-float-arr-name")
                .description("test-float-arr-description")
                .type(Types.FLOAT_ARRAY)
                .create()
                .parameter()
                .id("test-boolean-arr")
                .name("test-boolean-arr-name")
                .description("test-boolean-arr-description")
                .type(Types.BOOLEAN_ARRAY)
                .defaultValue(new Boolean[]{true, false, true})
                .create()
                .parameter()
                .id("test-file-arr")
                .name("test-file-arr-name")
                .description("test-file-arr-description")
                .type(Types.FILE_ARRAY)
                .optional()
                .create()
                .parameter()
                .id("testttt-arr")
                .name("testttt-arr")
                .description("testttt-arr")
                .type(Types.FLOAT_ARRAY)
                .optional()
                .defaultValue(new Float[]{10f, 20f})
                .create()
                .parameter()
                .id("testttt")
                .name("testttt")
                .description("testttt")
                .type(Types.FLOAT)
                .optional()
                .defaultValue(10f)
                .create()
                .parameter()
                .id("string-combo-arr")
                .name("string-combo-arr-name")
                .description("string-combo-arr-description")
                .type(Types.STRING_ARRAY)
                .optional()
                .create()
        ;
    }

    public void execute(@Param("test-string") String testString,
                        @Param("test-pass") String testPass,
                        @Param("test-combo") String testCombo,
                        @Param("test-area") String testArea,
                        @Param("test-date") LocalDate testDate,
                        @Param("test-date-time") LocalDateTime testDateTime,
                        @Param("test-integer") Integer testInteger,
                        @Param("test-float") Float testFloat,
                        @Param("test-boolean") Boolean testBoolean,
                        @Param("test-file") ComponentFile testFile,
                        @Param("test-string-arr") String[] testStringArr,
                        @Param("test-date-arr") LocalDate[] testDateArr,
                        @Param("test-date-time-arr") LocalDateTime[] testDateTimeArr,
                        @Param("test-integer-arr") Integer[] testIntegerArr,
                        @Param("test-float-arr") Float[] testFloatArr,
                        @Param("test-boolean-arr") Boolean[] testBooleanArr,
                        @Param("testttt") Float testttt,
                        @Param("test-file-arr") ComponentFile[] testFileArr,
                        @Param("testttt-arr") Float[] testtttArr,
                        @Param("string-combo-arr") String[] stringComboArr,
                        Logger log,
                        ScheduledTaskFileSaver fileSaver) {
        // Concatenating a null argument yields the text "null" instead of throwing, so unset
        // optional scalars log safely.
        log.debug("test-string: " + testString);
        log.debug("test-pass: " + testPass);
        log.debug("test-combo: " + testCombo);
        log.debug("test-area: " + testArea);
        // Joda `LocalDate` and `LocalDateTime` print in ISO form through `toString`.
        log.debug("test-date: " + testDate);
        log.debug("test-date-time: " + testDateTime);
        log.debug("test-integer: " + testInteger);
        log.debug("test-float: " + testFloat);
        log.debug("test-boolean: " + testBoolean);
        // The file is read only when present. Otherwise the conditional gives null, which logs as
        // "null".
        log.debug("test-file: " + (testFile == null ? null : getContent(testFile)));
        // `test-string-arr` is optional, so a null array is skipped, not iterated.
        if (testStringArr != null) for (String s : testStringArr) log.debug("test-string-arr: " + s);
        // There is no null check here. A null `test-date-arr` throws `NullPointerException`, and
        // that parameter is declared without `optional()`.
        for (LocalDate s : testDateArr) log.debug("test-date-arr: " + s);
        // `test-date-time-arr` is optional, hence the null guard.
        if (testDateTimeArr != null) for (LocalDateTime s : testDateTimeArr) log.debug("test-date-time-arr: " + s);
        // Like the date array, the integer, float and boolean arrays are iterated unguarded. Those
        // parameters are declared without `optional()`.
        for (Integer s : testIntegerArr) log.debug("test-integer-arr: " + s);
        for (Float s : testFloatArr) log.debug("test-float-arr: " + s);
        for (Boolean s : testBooleanArr) log.debug("test-boolean-arr: " + s);
        // Each file in the optional array is opened and read in turn. A read failure propagates
        // out of `execute` and stops the remaining steps.
        if (testFileArr != null) for (ComponentFile s : testFileArr) log.debug("test-file-arr: " + getContent(s));
        // The lambda gets an output stream and writes the four UTF-8 bytes of "kek1" under the
        // name "kek1.txt".
        fileSaver.saveResultFile("kek1.txt", os -> os.write("kek1".getBytes(StandardCharsets.UTF_8)));
        // A second result file, written the same way with "kek2".
        fileSaver.saveResultFile("kek2.txt", os -> os.write("kek2".getBytes(StandardCharsets.UTF_8)));
        // This loop runs only after both result files are saved. A failure while saving skips it.
        if (stringComboArr != null) for (String s : stringComboArr) log.debug("string-combo-arr: " + s);
    }

    @SneakyThrows
    private String getContent(ComponentFile file) {
        // Try-with-resources closes the stream whether reading succeeds or throws.
        try (InputStream inputStream = file.openInputStream()) {
            // `readLines` strips line terminators and the join puts back plain "\n". For example,
            // "a\r\nb\n" becomes "a\nb", losing the trailing newline and the carriage return.
            return String.join("\n", IOUtils.readLines(inputStream, StandardCharsets.UTF_8));
        }
    }
}

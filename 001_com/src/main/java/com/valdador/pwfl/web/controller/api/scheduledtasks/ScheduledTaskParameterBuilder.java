/*
 * Turns the parameters submitted for a scheduled task into rows for its parameter table, storing
 * any file contents on the way. buildTaskParameters walks the parameters in order. For file types
 * it first hands the value to saveFileParameter or saveFileArrayParameter. These write or reuse
 * stored files and overwrite the value in place with the file id, so the value read afterwards is
 * an id rather than file data. readFileInfo splits a value into decoded bytes and metadata.
 * Component tasks get their values wrapped as JSON by the helper; other tasks store raw text or a
 * JSON array.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.customfile.CustomFile;
import com.valdador.pwfl.customfile.CustomFileService;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ParameterInfo;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ParameterValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.json.JSONArray;
import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@NoArgsConstructor(force = true)
@AllArgsConstructor
public class ScheduledTaskParameterBuilder {

    @Autowired
    private CustomFileService customFileService;
    @Autowired
    private ScheduledTaskHelper scheduledTaskHelper;

    /**
     * Returns one new, unsaved row per input parameter in input order; an empty input list gives
     * an empty list.
     */
    @Transactional
    public List<ScheduledTasksParametersTable> buildTaskParameters(List<ParameterInfo> dtoParamList, ScheduledTasksTable task) throws IOException, JSONException {
        // Decided once from the task's class name; it picks between helper-built JSON and plain
        // values for every parameter in the loop.
        boolean isComponent = scheduledTaskHelper.isComponent(task.getClass_name());
        List<ScheduledTasksParametersTable> paramList = new LinkedList<>();

        for (ParameterInfo dtoParam : dtoParamList) {
            String dtoParamType = dtoParam.getType();
            String paramValue;
            // The cast below holds because isArray matches the concrete subtype Jackson chose from
            // the valueType property.
            if (dtoParam.getValue().isArray()) {
                ParameterValue.ArrayValue dtoValues = (ParameterValue.ArrayValue) dtoParam.getValue();
                if (scheduledTaskHelper.isFileTypeArray(dtoParamType)) {
                    // Must run before the values are read below, because it replaces each entry's
                    // value with a stored file id.
                    saveFileArrayParameter(task, dtoParam, dtoValues);
                }
                if (isComponent) {
                    String componentParamId = dtoParam.getComponentParameterId();
                    List<String> paramValues = dtoValues.getValue().stream()
                            .map(ParameterValue.SingleValue::getValue)
                            .collect(Collectors.toList());
                    paramValue = scheduledTaskHelper.createArrayJsonValue(componentParamId, paramValues);
                } else {
                    // Plain tasks store the entry values as JSON array text, e.g. entries "3" and
                    // "7" give ["3","7"].
                    paramValue = listToValue(dtoValues.getValue());
                }
            } else {
                ParameterValue.SingleValue dtoValue = (ParameterValue.SingleValue) dtoParam.getValue();
                if (scheduledTaskHelper.isFileType(dtoParamType)) {
                    // Same ordering as for arrays: after this call dtoValue holds the file id, not
                    // the uploaded data.
                    saveFileParameter(task, dtoParam, dtoValue);
                }

                paramValue = dtoValue.getValue();
                if (isComponent) {
                    String componentParamId = dtoParam.getComponentParameterId();
                    paramValue = scheduledTaskHelper.createSingleJsonValue(componentParamId, paramValue);
                }
            }
            // The position comes from the request, not from the loop index.
            paramList.add(new ScheduledTasksParametersTable(task, dtoParamType, paramValue, dtoParam.getPosition()));
        }

        return paramList;
    }

    /**
     * For a new task a file is always created and written. For an existing task the id is the
     * value stored at the same position, and that file is renamed and overwritten only when new
     * content was uploaded. Either way the value ends up as the file id text.
     */
    private void saveFileParameter(ScheduledTasksTable task, ParameterInfo param, ParameterValue.SingleValue singleValue) throws IOException {
        FileInfo fileInfo = readFileInfo(singleValue);
        String fileName = fileInfo.getFileName();
        byte[] content = fileInfo.getContent();
        if (isNewTask(task)) {
            Long id = customFileService.createNewFile(fileName);
            CustomFile file = customFileService.getFile(id);
            // try-with-resources closes the stream even if the write throws; the IOException then
            // propagates to the caller.
            try (OutputStream outputStream = file.openOutputStream()) {
                outputStream.write(content);
            }
            singleValue.setValue(id.toString());
        } else {
            String fileId = scheduledTaskHelper.getParameterValue(task, param.getPosition());
            if (fileInfo.isUploaded()) {
                // The stored value must parse as a long, or NumberFormatException ends the call.
                Long id = Long.valueOf(fileId);
                CustomFile file = customFileService.getFile(id);
                customFileService.changeFileName(id, fileName);
                try (OutputStream outputStream = file.openOutputStream()) {
                    outputStream.write(content);
                }
            }
            singleValue.setValue(fileId);
        }
    }

    /**
     * Stored ids that no entry refers to are deleted. Entries whose metadata id is among the
     * stored ids keep that file, rewritten if uploaded, and every other entry becomes a new file.
     * Example: stored ["5","8"] and entries with id 5 (not uploaded) and null (uploaded) delete
     * file 8, keep 5 and create one file.
     */
    private void saveFileArrayParameter(ScheduledTasksTable task, ParameterInfo param, ParameterValue.ArrayValue arrayValue) throws IOException {
        List<String> values = new LinkedList<>();
        // A new task has nothing stored, so nothing is deleted and every entry gets a new file.
        if (!isNewTask(task)) {
            values = scheduledTaskHelper.getParameterValues(task, param.getPosition());
        }

        List<ParameterValue.SingleValue> dtoValues = arrayValue.getValue();
        deleteOrphanFiles(values, dtoValues);
        // Each stored value must parse as a long, or NumberFormatException ends the call.
        List<Long> existingFileIds = values.stream()
                .map(Long::valueOf)
                .collect(Collectors.toList());

        for (ParameterValue.SingleValue singleValue : dtoValues) {
            FileInfo fileInfo = readFileInfo(singleValue);

            // A client-sent id counts only if it is one of this parameter's stored ids; any other
            // id leads to a new file instead of touching that one.
            Optional<Long> fileId = Optional.ofNullable(fileInfo.getFileId())
                    .filter(existingFileIds::contains);
            String fileName = fileInfo.getFileName();
            byte[] content = fileInfo.getContent();

            if (!fileId.isPresent()) {
                Long id = customFileService.createNewFile(fileName);
                CustomFile newFile = customFileService.getFile(id);
                try (OutputStream outputStream = newFile.openOutputStream()) {
                    outputStream.write(content);
                }
                singleValue.setValue(id.toString());
            } else {
                Long fileIdValue = fileId.get();
                if (fileInfo.isUploaded()) {
                    CustomFile file = customFileService.getFile(fileIdValue);
                    customFileService.changeFileName(fileIdValue, fileName);
                    try (OutputStream outputStream = file.openOutputStream()) {
                        outputStream.write(content);
                    }
                }
                singleValue.setValue(fileIdValue.toString());
            }
        }
    }

    /**
     * A stored id is deleted when no entry's metadata carries an equal id; entries with a null id
     * never keep a file alive.
     */
    private void deleteOrphanFiles(List<String> values, List<ParameterValue.SingleValue> dtoValues) {
        for (String value : values) {
            Long id = Long.valueOf(value);

            boolean shouldFileBeRemoved = dtoValues.stream().noneMatch(singleValue -> {
                ParameterValue.FileMetadata metadata = singleValue.getMetadata();
                Optional<Long> fileId = Optional.ofNullable(metadata.getFileId());
                return fileId.isPresent() && fileId.get().equals(id);
            });
            if (shouldFileBeRemoved) {
                customFileService.deleteFile(id);
            }
        }
    }

    /**
     * Content counts as uploaded only when the value contains the marker "base64,". The text after
     * its seven characters is Base64-decoded, so for "data:text/plain;base64,..." only the part
     * after the comma is decoded. Otherwise the content is an empty array and the value, e.g. a
     * plain file id, is ignored. Invalid Base64 makes the decoder throw IllegalArgumentException.
     */
    public FileInfo readFileInfo(ParameterValue.SingleValue fileValue) {
        ParameterValue.FileMetadata metadata = fileValue.getMetadata();
        Long fileId = metadata.getFileId();
        String fileName = metadata.getFileName();

        String data = fileValue.getValue();
        int headerIndex = data.indexOf("base64,");

        // only newly uploaded content comes as a base64 data URL
        boolean isFileUploaded = headerIndex != -1;
        byte[] content = new byte[0];

        if (isFileUploaded) {
            String encodedContent = data.substring(headerIndex + 7);
            content = Base64.getDecoder().decode(encodedContent);
        }
        return new FileInfo(fileId, fileName, content, isFileUploaded);
    }

    /**
     * A task without an id has not been saved yet, so it has no earlier parameter values to look
     * up.
     */
    private boolean isNewTask(ScheduledTasksTable task) {
        return task.getId() == null;
    }

    /**
     * JSONArray escapes quotes inside values; an empty list gives "[]".
     */
    private String listToValue(List<ParameterValue.SingleValue> values) {
        List<String> valuesTokens = values.stream()
                .map(ParameterValue.SingleValue::getValue)
                .collect(Collectors.toList());
        return new JSONArray(valuesTokens).toString();
    }
}

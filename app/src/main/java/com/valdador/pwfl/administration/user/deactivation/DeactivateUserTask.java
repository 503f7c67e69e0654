/*
 * Runs a user deactivation as a scheduled task. definition registers the task with a single file
 * parameter. On each run, execute reads that file as a JSON DeactivationParamDto, converts it and
 * hands it to UserService.deactivateUser.
 */
package com.valdador.pwfl.administration.user.deactivation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.customfile.ComponentFile;
import com.valdador.pwfl.web.dto.userdeactivation.DeactivationDto;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The scheduled deactivation of a user that the deactivation window asks for: the task's file holds
 * the deactivation (a DeactivationParamDto as JSON), which is carried out as an immediate one is.
 */
@ScheduledTask
public class DeactivateUserTask {

    /**
     * One shared ObjectMapper with default settings, so a JSON property the DTO lacks makes
     * readValue throw.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    private UserService userService;

    @Define
    public void definition(ScheduledTaskDefinitionBuilder builder) {
        // The parameter id must equal the @Param name on execute for the file to be passed in.
        builder.id("deactivate-user-task")
                .name("deactivate-user-task-name")
                .description("deactivate-user-task-description")
                .parameter()
                    .id("deactivationDtoFile")
                    .name("deactivation-dto-file-name")
                    .description("deactivation-dto-file-description")
                    .type(Types.FILE)
                    .create()
                .create();
    }

    public void execute(@Param("deactivationDtoFile") ComponentFile deactivationDtoFile) throws IOException {
        DeactivationParamDto deactivation;
        // The stream is closed before the deactivation starts; a read or parse error propagates
        // and nothing is deactivated.
        try (InputStream input = deactivationDtoFile.openInputStream()) {
            deactivation = JSON.readValue(input, DeactivationParamDto.class);
        }
        // The DTO is turned into the form UserService takes.
        userService.deactivateUser(DeactivationDto.convertToDeactivation(deactivation));
    }
}

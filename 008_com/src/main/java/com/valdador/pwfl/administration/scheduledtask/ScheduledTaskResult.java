/*
 * Pairs an arbitrary result object with a success flag, both mutable through Lombok-generated
 * accessors.
 */
package com.valdador.pwfl.administration.scheduledtask;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ScheduledTaskResult {

    private Object result;
    private boolean success;

}

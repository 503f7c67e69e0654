package com.valdador.pwfl.web.dto.activity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One activity to accept: its process id and activity id.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProcessIdActivityIdPairDto {

    private String processId;
    private String activityId;
}

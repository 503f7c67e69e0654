package com.valdador.pwfl.web.dto.archive;

import com.talrarex.util.documents.DocumentEventTypes;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The event a document class action runs on: its translated name, the event and the action types allowed for it.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActionSourceDto {

    private String name;
    private DocumentEventTypes value;
    private List<ActionTypeDto> allowedActionTypes;
}

package com.valdador.pwfl.web.dto.archive;

import com.talrarex.util.documents.handlers.DocumentHandlerTypes;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The kind of a document class action: its translated name and the handler type.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActionTypeDto {

    private String name;
    private DocumentHandlerTypes value;
}

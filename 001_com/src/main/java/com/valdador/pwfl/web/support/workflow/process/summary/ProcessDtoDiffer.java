/*
 * Turns ProcessDto instances into Jackson trees and compares two of them as a JSON Patch array,
 * listing the operations that turn the before state into the after state.
 */
package com.valdador.pwfl.web.support.workflow.process.summary;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonpatch.diff.JsonDiff;
import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public final class ProcessDtoDiffer {
    /**
     * Built here with default settings rather than injected, so both sides of a diff are
     * serialized the same way.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    public JsonNode toJson(ProcessDto processDto) {
        return this.objectMapper.valueToTree(processDto);
    }

    public JsonNode diff(ProcessDto before, ProcessDto after) {
        return JsonDiff.asJson(toJson(before), toJson(after));
    }
}

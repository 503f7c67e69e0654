package com.valdador.pwfl.web.dto.workflow.process.map;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({"id", "name", "targetActivityId"})})
public class AcceptButtonDto {
    private String id;
    private String name;
    private String targetActivityId;
}

/*
 * Builds a Grouper from a definition name with a direction suffix and a semicolon-separated
 * property string. The first part of the property string is the grouped property; later key=value
 * parts can add aggregations given as a JSON list and a group name column.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Direction;
import com.valdador.pwfl.form.util.object.Aggregation;
import com.valdador.pwfl.form.util.object.Grouper;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Builder("grouperBuilder")
public class GrouperBuilderImpl implements GrouperBuilder {

    /**
     * For example, property "col;groupNameColumnId=name" sets property col and group name property
     * name, with the direction looked up from the definition's suffix.
     */
    @Override
    public Grouper build(String definition, String property) {
        Grouper grouper = new Grouper();
        List<String> attributes = List.of(property.split(";", -1));
        grouper.setProperty(attributes.get(0));
        grouper.setDirection(buildDirection(definition));
        // The first part is visited too, but any part is skipped unless it contains exactly one
        // '='.
        for (var attribute : attributes) {
            List<String> attributeList = List.of(attribute.split("=", -1));
            if(attributeList.size() != 2) {
                continue;
            }
            if ("aggregations".equals(attributeList.get(0))) {
                // Malformed aggregation JSON is logged and leaves the aggregations unset, so the
                // build still returns a grouper.
                try {
                    List<Aggregation> aggregations = new ObjectMapper().readValue(attributeList.get(1),
                            new TypeReference<List<Aggregation>>() {
                            });
                    grouper.setAggregations(aggregations);
                } catch (Exception e) {
                    log.error("Exception when reading grouper aggregations", e);
                }
            }
            if ("groupNameColumnId".equals(attributeList.get(0))) {
                grouper.setGroupNameProperty(attributeList.get(1));
            }
        }
        return grouper;
    }

    private Direction buildDirection(String definition) {
        // Expects the definition to start with DT_GROUPER_; everything after that prefix is the
        // direction name.
        String directionName = definition.substring("DT_GROUPER_".length());
        return Direction.getByName(directionName);
    }

}

package com.valdador.pwfl.archive.documentclass.model;

import com.valdador.pwfl.web.search.model.ValueSearchModelDto;

/** A field of an archive search: its id (an index's id, or the name of the file's field), its name and the value searched. */
public record DocumentSearchVariableSearchModel(String id, String name, ValueSearchModelDto value) {
}

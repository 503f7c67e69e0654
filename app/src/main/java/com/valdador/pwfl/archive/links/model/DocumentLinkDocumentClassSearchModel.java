package com.valdador.pwfl.archive.links.model;

/** A document class a document set's search takes in: its id and its name. */
public record DocumentLinkDocumentClassSearchModel(Long id, String name) {
}

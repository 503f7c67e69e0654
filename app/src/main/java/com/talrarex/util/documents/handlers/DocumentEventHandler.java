package com.talrarex.util.documents.handlers;

/**
 * A class that a document class action of type "runScript" names to handle the class's document events; the
 * actions' administration lists the classes that implement it.
 */
public interface DocumentEventHandler {
}

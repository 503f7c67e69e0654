package com.talrarex.util;

/**
 * A class that protects the documents of a document class by its own rules (an interface
 * protection): the administrator picks one of those on the class path for a class, and the class
 * keeps its name.
 */
public interface DocClassProtector {
}

/*
 * Web archive implementation typed as a PlusWorkflowArchive; all of its behaviour comes from
 * WebArchiveImpl, which is built around the given delegate archive.
 */
package com.valdador.pwfl.it.impl;

import com.valdador.pwfl.it.PlusWorkflowArchive;

import org.jboss.shrinkwrap.api.Archive;
import org.jboss.shrinkwrap.impl.base.spec.WebArchiveImpl;

public class PlusWorkflowArchiveImpl extends WebArchiveImpl implements PlusWorkflowArchive {
    public PlusWorkflowArchiveImpl(Archive<?> delegate) {
        super(delegate);
    }
}

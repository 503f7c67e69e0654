/*
 * Hands out new TempFile instances, records each one and deletes it when the recorded resources
 * are removed.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.FileCreator;
import com.valdador.pwfl.util.TempFile;

import java.io.File;

@RemoteService
public class FileCreatorImpl extends AbstractResourceCreator implements FileCreator {
    
    public FileCreatorImpl() {
        // Both File and TempFile are reported by creates, although only TempFile objects are
        // recorded and cast when deleted.
        super(File.class, TempFile.class);
    }

    @Override
    public TempFile createFile() {
        TempFile file = new TempFile();
        resourceCreated(file);
        return file;
    }

    @Override
    protected void deleteResource(Object resource) throws Exception {
        ((TempFile) resource).delete();
    }
}

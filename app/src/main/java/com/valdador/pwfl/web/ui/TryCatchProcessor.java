package com.valdador.pwfl.web.ui;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

import ro.isdc.wro.model.resource.Resource;
import ro.isdc.wro.model.resource.processor.ResourcePreProcessor;

/**
 * Runs each injected script in its own try block, so that a failing script leaves the others of
 * its fragment running; the error goes to the browser's console.
 */
class TryCatchProcessor implements ResourcePreProcessor {

    @Override
    public void process(Resource resource, Reader reader, Writer writer) throws IOException {
        writer.write("try {\n");
        writer.write(IOUtils.toString(reader));
        writer.write("\n} catch (e) { if (window.console) { console.error(e); } }\n");
    }
}

/*
 * Keeps repository modules as byte arrays in a concurrent map keyed by module name, so module data
 * lives only in memory.
 */
package com.talvador.smi.util;

import com.talvador.smi.RepositoryDriver;
import com.talvador.smi.RepositoryIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemRepositoryDriver implements RepositoryDriver {

    private final Map<String, byte[]> modules = new ConcurrentHashMap<>();

    @Override
    public void writeModule(final RepositoryIO event) {
        // The bytes are stored only when the caller closes the stream, so a write whose stream is
        // never closed leaves the map unchanged; writing an existing name replaces its bytes.
        event.setOutputStream(new ByteArrayOutputStream() {
            @Override
            public final void close() throws IOException {
                super.close();
                modules.put(event.getModuleName(), this.toByteArray());
            }
        });
    }

    @Override
    public void readModule(RepositoryIO event) {
        byte[] buf;
        // An unknown name sets no input stream on the event.
        if ((buf = modules.get(event.getModuleName())) != null) {
            event.setInputStream(new ByteArrayInputStream(buf));
        }
    }

    @Override
    public void deleteModule(RepositoryIO event) {
        modules.remove(event.getModuleName());
    }

    @Override
    public String[] listModuleNames() {
        // Returns an array of the names present at the time of the call.
        return modules.keySet().toArray(new String[0]);
    }
}

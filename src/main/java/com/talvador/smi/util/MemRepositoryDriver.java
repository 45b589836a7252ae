package com.talvador.smi.util;

import com.talvador.smi.RepositoryDriver;
import com.talvador.smi.RepositoryIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The {@code MemRepositoryDriver} class is an implementation of the {@code RepositoryDriver} interface.
 * It provides methods for interacting with a memory repository, such as writing, reading, deleting,
 * and listing modules. This implementation does not use files but keeps the entire repository in
 * memory.
 */
public class MemRepositoryDriver implements RepositoryDriver {

    /**
     * Module bytes keyed by module name. A concurrent map lets writes, reads, deletes and listing
     * run from different threads without outside locking.
     */
    private final Map<String, byte[]> repository = new ConcurrentHashMap<>();

    @Override
    public void writeModule(RepositoryIO event) {
        // Bytes are stored only when this stream is closed, so an unclosed writer leaves the
        // repository unchanged. Closing replaces any earlier module of the same name.
        var byteArrayOutputStream = new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                super.close();
                repository.put(event.getModuleName(), this.toByteArray());
            }
        };
        event.setOutputStream(byteArrayOutputStream);
    }

    @Override
    public void readModule(RepositoryIO event) {
        byte[] data = repository.get(event.getModuleName());
        // An unknown module leaves the event's input stream unset.
        if (data != null) {
            InputStream inputStream = new ByteArrayInputStream(data);
            event.setInputStream(inputStream);
        }
    }

    @Override
    public void deleteModule(RepositoryIO event) {
        event.setModuleDeleted(repository.remove(event.getModuleName()) != null);
    }

    @Override
    public String[] listModuleNames() {
        // A snapshot of the names at call time, in no defined order.
        return repository.keySet().toArray(new String[0]);
    }
}

/*
 * Carries one module name, fixed at construction, plus the streams and a deletion flag exchanged
 * with a RepositoryDriver. The driver sets the output stream in writeModule and the input stream
 * in readModule, and the caller then reads or writes the module through them.
 */
package com.talvador.smi;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventObject;

/**
 * The module and streams exchanged with a {@link RepositoryDriver}.
 */
public class RepositoryIO extends EventObject {

    private final String moduleName;
    /**
     * Stays null until a setter is called, so a caller may find no stream after readModule.
     */
    private InputStream inputStream;
    private OutputStream outputStream;
    private boolean moduleDeleted;

    public RepositoryIO(Object source, String moduleName) {
        super(source);
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public boolean isModuleDeleted() {
        return moduleDeleted;
    }

    public void setModuleDeleted(boolean moduleDeleted) {
        this.moduleDeleted = moduleDeleted;
    }
}

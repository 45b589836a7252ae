package com.talvador.smi;

/**
 * Stores the compiled modules of an SMI manager elsewhere than in a directory.
 */
public interface RepositoryDriver {

    /**
     * Sets the output stream of {@code io} to which the module is written.
     */
    void writeModule(RepositoryIO io);

    /**
     * Sets the input stream of {@code io} from which the module is read, if the module is stored.
     */
    void readModule(RepositoryIO io);

    void deleteModule(RepositoryIO io);

    String[] listModuleNames();
}

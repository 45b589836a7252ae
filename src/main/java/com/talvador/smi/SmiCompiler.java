package com.talvador.smi;

import java.io.IOException;
import java.util.List;

/**
 * Compiles MIB modules into the repository of an SMI manager.
 */
public interface SmiCompiler {

    /**
     * What a compilation produces.
     */
    enum TargetMode {
        /** Check the modules only, stopping after too many errors. */
        dryRun,
        /** Check the modules only, reporting all errors. */
        dryRunWithoutErrorLimit,
        /** Store the compiled modules in the repository without loading them. */
        storeIntoRepositoryNoLoad,
        /** Store the compiled modules in the repository and load them. */
        storeIntoRepositoryAndLoad
    }

    /**
     * What happens to modules that are already in the repository.
     */
    enum OverwriteMode {
        /** Keep existing modules, add new ones only. */
        addNewOnly,
        /** Replace an existing module if the new one has a later LAST-UPDATED. */
        overwriteIfNewer,
        /** Always replace existing modules. */
        overwriteAlways
    }

    /**
     * How strictly the SMI rules are checked.
     */
    enum Strictness {
        /** The SMI rules apply. */
        standard,
        /** Common violations of the SMI rules are accepted. */
        lenient,
        /** A module that fails the standard check is compiled again leniently. */
        lenientIfStandardFails
    }

    /**
     * Compiles the modules in the given streams.
     *
     * @param streams
     *         the MIB files.
     * @param monitor
     *         an optional monitor of the progress, which may cancel the compilation.
     * @param targetMode
     *         what the compilation produces.
     * @param overwriteMode
     *         what happens to modules already in the repository.
     * @param strictness
     *         how strictly the SMI rules are checked.
     * @return one result per compiled file.
     * @throws IOException
     *         if a file cannot be read.
     */
    List<CompilationResult> compile(NamedInputStream[] streams, CompilationMonitor monitor,
                                    TargetMode targetMode, OverwriteMode overwriteMode,
                                    Strictness strictness) throws IOException;
}

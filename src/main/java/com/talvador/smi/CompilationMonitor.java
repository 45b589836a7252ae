package com.talvador.smi;

import java.util.List;
import java.util.Set;

/**
 * Follows the progress of a compilation; a method returns {@code false} to cancel it.
 */
public interface CompilationMonitor {

    boolean loadingProgress(String fileName, int current, int maxCount);

    boolean sortingProgress(String fileName, int current, int maxCount);

    /**
     * Called once the modules are sorted by their imports.
     *
     * @param sortedModuleNamesWithDependencies
     *         the modules in the order they are compiled.
     * @param failedOffset
     *         the position from which on the modules could not be sorted, or 0 if all could.
     * @param missingModules
     *         the names of imported modules that are neither given nor known.
     * @return {@code true} to continue.
     */
    default boolean sorted(List<SmiModuleImport> sortedModuleNamesWithDependencies,
                           int failedOffset, Set<String> missingModules) {
        return true;
    }

    boolean compilationProgress(String moduleName, int current, int maxCount,
                                SmiCompiler.Strictness strictness);
}

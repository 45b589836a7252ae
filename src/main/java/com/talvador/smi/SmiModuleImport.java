package com.talvador.smi;

/**
 * A module and the names of the modules it imports from.
 */
public interface SmiModuleImport {

    String getModuleName();

    String[] getImportedModuleNames();
}

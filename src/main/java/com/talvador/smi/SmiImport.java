package com.talvador.smi;

import java.util.List;

/**
 * One IMPORTS ... FROM entry of a module.
 */
public interface SmiImport {

    String getSourceModuleName();

    List<String> getImportedObjectNames();

    String getAsn1Comment();
}

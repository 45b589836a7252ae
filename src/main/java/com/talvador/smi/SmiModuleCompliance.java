/*
 * Declares a compliance object, an SMI object that lists its compliance modules.
 */
package com.talvador.smi;

import java.util.List;

/**
 * A MODULE-COMPLIANCE.
 */
public interface SmiModuleCompliance extends SmiObject {

    List<SmiComplianceModule> getModules();
}

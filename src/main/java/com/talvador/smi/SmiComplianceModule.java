package com.talvador.smi;

import java.util.List;

/**
 * One MODULE clause of a MODULE-COMPLIANCE.
 */
public interface SmiComplianceModule {

    List<String> getMandatoryGroupNames();

    List<SmiGroup> getMandatoryGroups();

    List<SmiObjectCompliance> getObjectCompliances();
}

package com.talvador.smi;

/**
 * A GROUP or OBJECT refinement of a compliance module.
 */
public interface SmiObjectCompliance {

    String getName();

    SmiComplianceType getComplianceType();

    SmiSyntax getSyntax();

    SmiSyntax getWriteSyntax();

    SmiAccess getAccess();

    String getDescription();
}

package com.taldatec.mib.pib;

import com.taldatec.mib.MIBComplianceModule;

/**
 * A MODULE clause of a MODULE-COMPLIANCE in a PIB module.
 */
public class PIBComplianceModule extends MIBComplianceModule
{
    public static final long serialVersionUID = 1000L;

    public PIBComplianceModule()
    {
        super();
    }

    public PIBComplianceModule(PIBComplianceModule other)
    {
        super(other);
    }
}

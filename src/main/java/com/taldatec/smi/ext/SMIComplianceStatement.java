package com.taldatec.smi.ext;

import com.taldatec.smi.IComplianceStatement;

/**
 * This interface is an extension of <code>IComplianceStatement</code>
 * with SMI related functionality.
 */
public interface SMIComplianceStatement 
	extends IComplianceStatement, SMIObject 
{

	/**
     * Sets the requirements.
     *
     * @param requirements the new requirements
     */
    void setRequirements(SMIRequirementsSpec[] requirements);
}

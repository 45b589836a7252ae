package com.taldatec.smi;

/**
 * Read access to a MODULE-COMPLIANCE definition.
 */
public interface IComplianceStatement extends IObject {

	public IRequirementsSpec[] getRequirements();

}

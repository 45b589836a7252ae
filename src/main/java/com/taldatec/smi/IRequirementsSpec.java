package com.taldatec.smi;

/**
 * One MODULE clause of a MODULE-COMPLIANCE: mandatory groups and refinements.
 */
public interface IRequirementsSpec {

	public boolean hasModuleName();

	public String getModuleName();

	public boolean hasMandatory();

	public String[] getMandatory();

	public boolean hasVariations();

	public IVariation[] getVariations();

}

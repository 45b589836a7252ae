package com.taldatec.smi;

/**
 * One SUPPORTS clause of an AGENT-CAPABILITIES definition.
 */
public interface IImplementationSpec {

	public String getSupports();

	public String[] getIncludedGroups();

	public boolean hasVariations();

	public IVariation[] getVariations();

}

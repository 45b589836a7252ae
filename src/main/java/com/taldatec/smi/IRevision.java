package com.taldatec.smi;

/**
 * A REVISION clause of a module.
 */
public interface IRevision {

	public String getRevision();

	public String getDescription();

}

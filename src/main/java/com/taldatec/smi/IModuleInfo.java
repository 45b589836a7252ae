package com.taldatec.smi;

/**
 * The name of a parsed module and the names of the modules it imports from.
 */
public interface IModuleInfo {

	public String getModuleName();

	public String[] getImports();

}

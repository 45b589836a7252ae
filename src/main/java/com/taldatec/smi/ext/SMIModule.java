package com.taldatec.smi.ext;

import com.taldatec.smi.IModule;

/**
 * The <code>SMIModule</code> extends <code>IModule</code> with
 * SMI related functionality.
 */
public interface SMIModule
	extends IModule, SMIObject
{

	void setModuleName(String moduleName);

	void setSMIVersion(int smiVersion);
}

package com.taldatec.smi.ext;

import com.taldatec.smi.IRequirementsSpec;

/**
 * The <code>SMIRequirementsSpec</code> extends <code>IRequirementsSpec</code> with
 * SMI related functionality.
 */
public interface SMIRequirementsSpec
	extends IRequirementsSpec
{

	void setModuleName(String moduleName);

	void setMandatory(String[] mandatory);

	void setVariations(SMIVariation[] variations);
}

/*
 * Setters for the product release and SUPPORTS specs of an AGENT-CAPABILITIES object; setModules
 * takes SMIImplementationSpec, a subtype of IImplementationSpec.
 */
package com.taldatec.smi.ext;

import com.taldatec.smi.IImplementationSpec;

/**
 * The <code>SMIAgentCapabilities</code> encapsulates an
 * AGENT-CAPABILITIES definition.
 */
public interface SMIAgentCapabilities
	extends SMIObject
{

	String getProductRelease();

	void setProductRelease(String productRelease);

	IImplementationSpec[] getImplementationSpecs();

	void setModules(SMIImplementationSpec[] supportedModules);
}

package com.taldatec.smi.ext;

import com.taldatec.smi.IConditionalGroup;
import com.taldatec.smi.IVariation;

/**
 * The <code>SMIConditionalGroup</code> encapsulates a group
 * that is only conditionally implemented.
 */
public interface SMIConditionalGroup 
	extends IConditionalGroup, IVariation
{

}

package com.taldatec.smi.ext;

import com.taldatec.smi.IVariation;

/**
 * The <code>SMIVariation</code> extends <code>IVariation</code> with
 * SMI related functionality.
 */
public interface SMIVariation
	extends IVariation
{

}

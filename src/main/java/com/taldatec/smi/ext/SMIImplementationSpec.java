package com.taldatec.smi.ext;

import com.taldatec.smi.IImplementationSpec;

/**
 * The <code>SMIImplementationSpec</code> extends <code>IImplementationSpec</code> with
 * SMI related functionality.
 */
public interface SMIImplementationSpec
	extends IImplementationSpec
{

}

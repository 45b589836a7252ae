package com.taldatec.smi.ext;

import com.taldatec.smi.IIndexPart;

/**
 * The <code>SMIIndexPart</code> extends <code>IIndexPart</code> with
 * SMI related functionality.
 */
public interface SMIIndexPart
	extends IIndexPart
{

}

package com.taldatec.smi.ext;

import com.taldatec.smi.IImport;

/**
 * The <code>SMIImport</code> extends <code>IImport</code> with
 * SMI related functionality.
 */
public interface SMIImport
	extends IImport
{

}

package com.taldatec.smi.ext;

import com.taldatec.smi.IRevision;

/**
 * The <code>SMIRevision</code> extends <code>IRevision</code> with
 * SMI related functionality.
 */
public interface SMIRevision
	extends IRevision
{

	void setRevision(String revision);

	void setDescription(String description);
}

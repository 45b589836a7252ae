package com.taldatec.smi.ext;

import com.taldatec.smi.IObjectID;

/**
 * The <code>SMIObjectID</code> extends <code>IObjectID</code> with
 * the setters of its sub-identifiers.
 */
public interface SMIObjectID
	extends IObjectID
{

	void set(String oid);

	void setSubID(int n, long id);
}

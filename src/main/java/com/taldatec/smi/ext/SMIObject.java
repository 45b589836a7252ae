package com.taldatec.smi.ext;

import com.taldatec.smi.IObject;

/**
 * The <code>SMIObject</code> extends <code>IObject</code> with
 * SMI related functionality; objects are ordered by OID.
 */
public interface SMIObject
	extends IObject, Comparable
{

}

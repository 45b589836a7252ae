package com.taldatec.smi.ext;

/**
 * The <code>SMIException</code> marks the refinement of an object
 * (OBJECT clause) in a compliance statement; it is not a <code>Throwable</code>.
 */
public interface SMIException
	extends SMIVariation
{

}

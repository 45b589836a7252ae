package com.taldatec.smi.ext;

import com.taldatec.smi.IRange;

/**
 * The <code>SMIRange</code> extends <code>IRange</code> with
 * SMI related functionality.
 */
public interface SMIRange
	extends IRange
{

	void setLowerValue(long lower);

	void setUpperValue(long upper);
}

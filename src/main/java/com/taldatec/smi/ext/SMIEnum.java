package com.taldatec.smi.ext;

import com.taldatec.smi.IEnum;

/**
 * The <code>SMIEnum</code> extends <code>IEnum</code> with
 * SMI related functionality.
 */
public interface SMIEnum
	extends IEnum
{

	void setLabel(String label);

	void setValue(String value);

	void setComment(String comment);
}

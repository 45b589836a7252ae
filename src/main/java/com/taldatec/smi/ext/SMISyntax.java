package com.taldatec.smi.ext;

import com.taldatec.smi.ISyntax;

/**
 * The <code>SMISyntax</code> extends <code>ISyntax</code> with
 * SMI related functionality.
 */
public interface SMISyntax
	extends ISyntax
{

	void setSyntax(String syntax);

	void setType(int type);
}

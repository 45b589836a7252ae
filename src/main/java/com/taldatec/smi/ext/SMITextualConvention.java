package com.taldatec.smi.ext;

import com.taldatec.smi.ITextualConvention;

/**
 * The <code>SMITextualConvention</code> extends <code>ITextualConvention</code> with
 * SMI related functionality.
 */
public interface SMITextualConvention
	extends ITextualConvention, SMIObject
{

}

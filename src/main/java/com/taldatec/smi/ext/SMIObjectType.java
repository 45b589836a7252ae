/*
 * Setters matching the OBJECT-TYPE getters of IObjectType, taking the SMI extension types for
 * syntax and index part; ordering comes from SMIObject's Comparable.
 */
package com.taldatec.smi.ext;

import com.taldatec.smi.IObjectType;

/**
 * The <code>SMIObjectType</code> extends <code>IObjectType</code> with
 * SMI related functionality.
 */
public interface SMIObjectType
	extends IObjectType, SMIObject
{

	void setAccess(String access);

	void setSyntax(SMISyntax syntax);

	void setDefaultValue(String value);

	void setIndexPart(SMIIndexPart indexPart);

	void setTableEntries(String[] entries);

	void setColumnarObject(boolean columnarObject);

	void setUnits(String units);
}

package com.taldatec.smi.ext;

import com.taldatec.smi.IGroup;

/**
 * The <code>SMIGroup</code> extends <code>IGroup</code> with
 * SMI related functionality.
 */
public interface SMIGroup 
	extends IGroup, SMIObject 
{

	/**
     * Sets the objects.
     *
     * @param objects the new objects
     */
    void setObjects(String[] objects);
}

package com.taldatec.smi.ext;

import com.taldatec.smi.INotificationType;

/**
 * The <code>SMINotificationType</code> extends <code>INotificationType</code> with
 * SMI related functionality.
 */
public interface SMINotificationType
	extends INotificationType, SMIObject
{

}

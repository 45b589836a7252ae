package com.taldatec.smi;

import java.util.List;

/**
 * Notification definition, which may also be an SMIv1 trap.
 */
public interface INotificationType extends IObject {

	public boolean isV1Trap();

	public boolean hasVariables();

	public String[] getVariables();

	public List<String> getVariablesList();

	public String getEnterprise();

}

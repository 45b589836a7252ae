package com.taldatec.smi;

/**
 * Read access to an OBJECT-GROUP or NOTIFICATION-GROUP definition.
 */
public interface IGroup extends IObject {

	public boolean isObjectGroup();

	public boolean isNotificationGroup();

	public boolean contains(String name);

	public String[] getObjects();

}

package com.taldatec.smi;

/**
 * Read access to an object defined in a MIB module: its name, OID, status and texts.
 */
public interface IObject {

	public String getName();

	public IObjectID getObjectID();

	public String getPrintableOid();

	public Integer getModuleID();

	public int getType();

	public boolean hasDescription();

	public String getDescription();

	public boolean hasReference();

	public String getReference();

	public boolean hasStatus();

	public String getStatus();

	public String getComment();

	public String getInlineComment();

}

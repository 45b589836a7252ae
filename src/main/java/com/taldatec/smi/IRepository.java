/*
 * Repository of parsed MIB objects and modules, queried by name, OID, module or tree position,
 * with add and remove operations and several iteration orders. SMIRepository answers these calls
 * by delegating to a MIBRepository, converting foreign IObjectID values through their string form
 * and rejecting any IObject that is not a MIBObject with IllegalArgumentException.
 */
package com.taldatec.smi;

import java.util.Iterator;
import java.util.List;

public interface IRepository {

	public int size();

	public int moduleCount();

	public void addObject(IObject object);

	public String getObjectName(IObjectID oid);

	public IObjectID getObjectID(String name);

	public IObjectID getObjectID(String moduleName, String name);

	public IObject getObject(String moduleName, String name);

	public List getChildren(String objectName);

	public List getChildren(IObjectID oid);

	public List getChildren(IObject object);

	public List getDescendants(IObject object);

	public IObject getParent(IObject object);

	public IObject[] getObjectsByName(String name);

	public IObject[] getObjectsByOid(IObjectID oid);

	public void remove(IModule module);

	public void removeObject(IObject object);

	public boolean removeModule(String name);

	public IModule getModule(String moduleName);

	public IObject getObject(String name);

	public IObject getObject(IObjectID oid);

	public Iterator modulesIterator();

	public Iterator getModulesSortedByName();

	public List<String> getModuleNames();

	public Iterator objects();

	public Iterator objectsByName();

	public Iterator objectsOrderedByOccurance();

	public void structureChanged();

	public String getPath(IObjectID oid, boolean withId);

	public List getNonOidObjects(boolean textualConventionsOnly);

	public String printModule(String moduleName);

	public String getPath(String oid, boolean withId);

	public IObject getObjectByOID(String oid);

	/**
	 * In SMIRepository an OID string that does not parse as valid is handed to the repository for
	 * resolving, and a null result makes the string-OID lookups return null.
	 */
	public IObjectID makeObjectID(String oid);

	public IObject[] getObjectsByOid(String oid);

	public ITextualConvention getEffectiveSyntax(ISyntax syntax);

	/**
	 * Returns a list with 2 elements, first denoting the auxiliary type,
	 * second the parent type.
	 * @param oid String
	 * @return List
	 */
	public List getObjectClassOID(String oid);

	/**
	 * SMIRepository looks up the first entry from getObjectClassOID and turns any exception into a
	 * null result.
	 */
	public IObjectType getObjectClass(String oid);
	
}

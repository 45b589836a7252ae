package com.taldatec.smi;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectOrderComparator;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.OrderedMapEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Adapts MIBRepository to IRepository. Methods that take an IObject accept only MIBObject
 * instances.
 */
public class SMIRepository implements IRepository {
	/** The MIB repository */
	protected MIBRepository rep = new MIBRepository(false);

	public SMIRepository() {
	}

	public int size() {
		return rep.size();
	}

	public int moduleCount() {
		return rep.moduleCount();
	}

	public void addObject(IObject object) {
		rep.addObject(toMIBObject(object));
	}

	/**
	 * Returns the corresponding object ID.
	 *
	 * @param id
	 *            IObjectID
	 * @return ObjectID
	 */
	private static ObjectID toObjectID(IObjectID id) {
		// Other IObjectID implementations are rebuilt from toString(), so that text must be an OID
		// that ObjectID accepts.
		if (id instanceof ObjectID) {
			return (ObjectID) id;
		}
		return new ObjectID(id.toString());
	}

	/**
	 * Returns the corresponding MIB object.
	 *
	 * @param o
	 *            IObject
	 * @return MIBObject
	 */
	private static MIBObject toMIBObject(IObject o) {
		if (o instanceof MIBObject) {
			return (MIBObject) o;
		}
		// Every method that passes an IObject through here fails this way for other
		// implementations.
		throw new IllegalArgumentException(
				"Only JASMI created instances of IObject are currently supported");
	}

	public String getObjectName(IObjectID oid) {
		return rep.getObjectName(toObjectID(oid));
	}

	public IObjectID getObjectID(String name) {
		return rep.getObjectID(name);
	}

	public IObjectID getObjectID(String moduleName, String name) {
		return rep.getObjectID(moduleName, name);
	}

	public IObject getObject(String moduleName, String name) {
		return rep.getObject(moduleName, name);
	}

	public List getChildren(String objectName) {
		return rep.getChildren(objectName);
	}

	public List getChildren(IObjectID oid) {
		return rep.getChildren(toObjectID(oid));
	}

	public List getChildren(IObject object) {
		return rep.getChildren(toMIBObject(object));
	}

	public List getDescendants(IObject object) {
		return rep.getDescendants(toMIBObject(object));
	}

	public IObject getParent(IObject object) {
		return rep.getParent(toMIBObject(object));
	}


	/**
	 * Gets the objects with the given name from this repository.
	 * @param name name of the objects
	 * @return array of IObject objects
	 */
	public IObject[] getObjectsByName(String name)
	{
		return rep.getObjectsByName(name);
	}

	/**
	 * Gets the objects with the given OID from this repository.
	 * @param oid object identifier of the objects
	 * @return array of IObject objects
	 */
	public IObject[] getObjectsByOid(IObjectID oid)
	{
		return rep.getObjectsByOid(toObjectID(oid));
	}

	public void remove(IModule module) {
		rep.removeModule(module.getModuleName());
	}

	public void removeObject(IObject object) {
		rep.removeObject(toMIBObject(object));
	}


	/**
	 * Removes the module with this name.
	 * @param name name of the module
	 * @return true, if removing was successful
	 */
	public boolean removeModule(String name)
	{
		return rep.removeModule(name);
	}

	public IModule getModule(String moduleName) {
		return rep.getModule(moduleName);
	}

	public IObject getObject(String name) {
		return rep.getObject(name);
	}

	public IObject getObject(IObjectID oid) {
		return rep.getObject(toObjectID(oid));
	}

	public Iterator modulesIterator() {
		return rep.modulesIterator();
	}

	public Iterator getModulesSortedByName() {
		return rep.getModulesSortedByName();
	}

	/**
	 * Return the list of module names of the repository.
	 * @return List of module names
	 */
	public List<String> getModuleNames()
	{
		return rep.getModuleNames();
	}

	public Iterator objects() {
		return rep.objects();
	}

	public Iterator objectsByName() {
		return rep.objectsByName();
	}

	public Iterator objectsOrderedByOccurance() {
		// A new sorted map is built on each call. Objects that the comparator ranks as equal keep
		// only one entry.
		TreeMap map = new TreeMap(new MIBObjectOrderComparator(128));
		Iterator iterator = rep.objects();
		while (iterator.hasNext()) {
			MIBObject mibObject = (MIBObject) iterator.next();
			map.put(mibObject, mibObject);
		}
		return map.values().iterator();
	}

	public void structureChanged() {
		rep.structureChanged();
	}

	/**
	 * Returns the path of an object.
	 *
	 * @param oid IObjectID
	 * @param withId boolean
	 * @return String
	 */
	public String getPath(IObjectID oid, boolean withId) {
		return rep.getPath(toObjectID(oid), withId);
	}

	/**
	 * Gets a list of objects that are not OIDs.
	 *
	 * @param textualConventionsOnly boolean
	 * @return a list of IObject elements
	 */
	public List getNonOidObjects(boolean textualConventionsOnly)
	{
		return rep.getNonOidObjects(textualConventionsOnly);
	}

	/**
	 * Returns a string representation of all objects in a module.
	 * @param moduleName name of the module
	 * @return string representation
	 */
	public String printModule(String moduleName)
	{
		return rep.printModule(moduleName);
	}

	public IObjectID makeObjectID(String oid)
	{
		ObjectID i = new ObjectID(oid);
		// Text that is not a valid numeric OID, such as a name, is resolved through the
		// repository. The result may be null, which the callers below check.
		if (!i.isValid()) {
			i = rep.resolveOID(i);
		}
		return i;
	}


	public String getPath(String oid, boolean withId) {
		IObjectID i = makeObjectID(oid);
		if (i == null) {
			return null;
		}
		return getPath(i, withId);
	}

	public IObject getObjectByOID(String oid) {
		// The cast always holds, because makeObjectID only returns ObjectID values or null.
		ObjectID i = (ObjectID) makeObjectID(oid);
		if (i == null) {
			return null;
		}
		return rep.getObject(i);
	}

	public IObject[] getObjectsByOid(String oid) {
		ObjectID i = (ObjectID) makeObjectID(oid);
		if (i == null) {
			return null;
		}
		return getObjectsByOid(i);
	}


	public ITextualConvention getEffectiveSyntax(ISyntax syntax) {
		if (syntax instanceof MIBSyntax) {
			return rep.getEffectiveSyntax((MIBSyntax) syntax);
		} else {
			// Other ISyntax implementations are wrapped in a MIBSyntax first.
			return rep.getEffectiveSyntax(new MIBSyntax(syntax));
		}
	}

	/**
	 * Returns a list with 2 elements, first denoting the auxiliary type,
	 * second the parent type.
	 *
	 * @param oid
	 *            String
	 * @return List
	 */
	public List getObjectClassOID(String oid) {
		ObjectID i = (ObjectID) makeObjectID(oid);
		// An unresolvable OID and any failure while splitting both end as IllegalArgumentException
		// with the same message. The original cause is not kept.
		if (i == null) {
			throw new IllegalArgumentException("Invalid OID given: " + oid);
		}
		try {
			OrderedMapEntry splitted = rep.getSplittedObjectID(i);
			List retList = new ArrayList(2);
			// Entries are OID strings or null, never ObjectID instances.
			retList.add(splitted.getKey() != null ? ((ObjectID) splitted.getKey()).toString() : null);
			retList.add(splitted.getValue() != null ? ((ObjectID) splitted.getValue()).toString() : null);
			return retList;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid OID given: " + oid);
		}
	}

	public IObjectType getObjectClass(String oid) {
		// Any exception, such as one for an invalid OID, yields null instead of propagating.
		try {
			List oidPair = getObjectClassOID(oid);
			// the list holds OID strings, not ObjectID instances
			MIBObjectType retType = rep.getObjectType(new ObjectID((String) oidPair.get(0)));
			return retType;
		} catch (Exception e) {
		}
		return null;
	}

}

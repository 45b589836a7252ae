/*
 * Adapts a MIBRepository, created once in the constructor and held in rep, to the IRepository
 * interface, so most methods are one-line delegations. Interface-typed arguments are converted
 * first. Object IDs that are already ObjectID instances pass through, and others are rebuilt from
 * their string form. Objects must already be MIBObject instances, or an IllegalArgumentException
 * is thrown. Methods taking an OID as a String build an ObjectID and, when it is not valid, ask
 * the repository to resolve it. objectsOrderedByOccurance does work of its own: it re-sorts all
 * objects by their order of occurrence.
 */
package com.taldatec.smi;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectOrderComparator;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.OrderedMapEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * JASMI specific class to represent an instance of a SMI repository.
 *
 */
public class SMIRepository implements IRepository
{
    /**
     * Backing repository used by every delegating method; it is protected, so subclasses can reach
     * it too.
     */
    protected MIBRepository rep;

    public SMIRepository()
    {
        rep = new MIBRepository(false);
    }

    public int size()
    {
        return rep.size();
    }

    public int moduleCount()
    {
        return rep.moduleCount();
    }

    public void addObject(IObject object)
    {
        rep.addObject(makeObject(object));
    }

    /**
     * An existing ObjectID instance is returned as is; any other IObjectID is parsed again from
     * toString(), so it must render itself in a form the ObjectID constructor accepts.
     */
    private static ObjectID makeObjectID(IObjectID oid)
    {
        if (oid instanceof ObjectID) {
            return (ObjectID) oid;
        }
        return new ObjectID(oid.toString());
    }

    /**
     * Unlike makeObjectID, no conversion is tried: an IObject that is not a MIBObject makes the
     * caller fail with IllegalArgumentException before the repository is used.
     */
    private static MIBObject makeObject(IObject object)
    {
        if (object instanceof MIBObject) {
            return (MIBObject) object;
        }
        throw new IllegalArgumentException("Only JASMI created instances of" +
                " IObject are currently supported");
    }

    public String getObjectName(IObjectID oid)
    {
        return rep.getObjectName(makeObjectID(oid));
    }

    public IObjectID getObjectID(String name)
    {
        return rep.getObjectID(name);
    }

    public IObjectID getObjectID(String moduleName, String name)
    {
        return rep.getObjectID(moduleName, name);
    }

    public IObject getObject(String moduleName, String name)
    {
        return rep.getObject(moduleName, name);
    }

    public List getChildren(String objectName)
    {
        return rep.getChildren(objectName);
    }

    public List getChildren(IObjectID oid)
    {
        return rep.getChildren(makeObjectID(oid));
    }

    public List getChildren(IObject object)
    {
        return rep.getChildren(makeObject(object));
    }

    public List getDescendants(IObject object)
    {
        return rep.getDescendants(makeObject(object));
    }

    public IObject getParent(IObject object)
    {
        return rep.getParent(makeObject(object));
    }

    public IObject[] getObjectsByName(String name)
    {
        return rep.getObjectsByName(name);
    }

    public IObject[] getObjectsByOid(IObjectID oid)
    {
        return rep.getObjectsByOid(makeObjectID(oid));
    }

    /**
     * Removes by the module's name and discards the boolean that removeModule(String) would
     * return.
     */
    public void remove(IModule module)
    {
        rep.removeModule(module.getModuleName());
    }

    public void removeObject(IObject object)
    {
        rep.removeObject(makeObject(object));
    }

    public boolean removeModule(String name)
    {
        return rep.removeModule(name);
    }

    public IModule getModule(String moduleName)
    {
        return rep.getModule(moduleName);
    }

    public IObject getObject(String name)
    {
        return rep.getObject(name);
    }

    public IObject getObject(IObjectID oid)
    {
        return rep.getObject(makeObjectID(oid));
    }

    public Iterator modulesIterator()
    {
        return rep.modulesIterator();
    }

    public Iterator getModulesSortedByName()
    {
        return rep.getModulesSortedByName();
    }

    public List<String> getModuleNames() {
        return rep.getModuleNames();
    }

    public Iterator objects()
    {
        return rep.objects();
    }

    public Iterator objectsByName()
    {
        return rep.objectsByName();
    }

    public Iterator objectsOrderedByOccurance()
    {
        // The TreeMap is ordered by MIBObjectOrderComparator; objects the comparator treats as
        // equal share one key, so only the last one put remains in the result.
        TreeMap orderedObjects = new TreeMap(new MIBObjectOrderComparator(128));
        Iterator<MIBObject> en = rep.objects();
        // sort the objects by their order of occurrence
        while (en.hasNext()) {
            MIBObject obj = en.next();
            orderedObjects.put(obj,obj);
        }
        // The map is built at call time, so later changes to the repository do not show up in this
        // iterator.
        return orderedObjects.values().iterator();
    }

    public void structureChanged()
    {
        rep.structureChanged();
    }

    public String getPath(IObjectID oid, boolean withID)
    {
        return rep.getPath(makeObjectID(oid), withID);
    }

    public List getNonOidObjects(boolean textualConventionsOnly)
    {
        return rep.getNonOidObjects(textualConventionsOnly);
    }

    public String printModule(String moduleName)
    {
        return rep.printModule(moduleName);
    }

    /**
     * A valid string is returned as parsed; an invalid one goes to resolveOID, and the
     * String-taking methods below treat a null result as an OID that could not be resolved.
     */
    public IObjectID makeObjectID(String oid)
    {
        ObjectID id = new ObjectID(oid);
        if (!id.isValid()) {
            return rep.resolveOID(id);
        }
        return id;
    }

    /**
     * Returns null instead of throwing when the string yields no object ID.
     */
    public String getPath(String oid, boolean withID)
    {
        IObjectID id = makeObjectID(oid);
        if (id == null) {
            return null;
        } else {
            return getPath(id, withID);
        }
    }

    public IObject getObjectByOID(String oid)
    {
        ObjectID id = (ObjectID)makeObjectID(oid);
        if (id == null) {
            return null;
        } else {
            return rep.getObject(id);
        }

    }

    public IObject[] getObjectsByOid(String oid)
    {
        ObjectID id = (ObjectID)makeObjectID(oid);
        if (id == null) {
            return null;
        } else {
            return getObjectsByOid(id);
        }
    }

    public ITextualConvention getEffectiveSyntax(ISyntax syntax)
    {
        if (syntax instanceof MIBSyntax) {
            return rep.getEffectiveSyntax((MIBSyntax)syntax);
        }
        return rep.getEffectiveSyntax(new MIBSyntax(syntax));
    }

    /**
     * Splits the resolved OID with getSplittedObjectID and returns the pair as a two-element list
     * of strings, key first and value second, each null where that part is null; an unresolvable
     * OID or any exception during the split becomes an IllegalArgumentException naming the input.
     */
    public List getObjectClassOID(String oid)
    {
        ObjectID id = (ObjectID)makeObjectID(oid);
        if (id == null) {
            throw new IllegalArgumentException("Invalid OID given: "+oid);
        }
        try {
            OrderedMapEntry<ObjectID, ObjectID> p =
                    rep.getSplittedObjectID(id);
            List<String> v = new ArrayList<String>(2);
            v.add((p.getKey() != null) ? p.getKey().toString() : null);
            v.add((p.getValue() != null) ? p.getValue().toString() : null);
            return v;
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Invalid OID given: "+oid);
        }
    }

    public IObjectType getObjectClass(String oid)
    {
        try {
            List v = getObjectClassOID(oid);
            // Only the first element, the key of the split pair, is used. Any failure, including
            // the IllegalArgumentException from getObjectClassOID, is caught, so the method
            // returns null instead of throwing.
            IObjectType ot = rep.getObjectType(new ObjectID((String) v.get(0)));
            return ot;
        }
        catch (Exception ex) {
            return null;
        }
    }


}

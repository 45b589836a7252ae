package com.taldatec.mib;

import com.taldatec.smi.INotificationType;
import com.taldatec.smi.IObject;
import com.taldatec.smi.ISyntax;
import com.taldatec.smiparser.SMI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.smi.AbstractVariable;

/**
 * A repository for MIB objects. It stores all objects of a given MIB marked
 * with its module ID for resolving index and OID conflicts.
 *
 */
public class MIBRepository implements Serializable {

    private static final long serialVersionUID = 100L;
    private transient ConcurrentHashMap<String, MIBModule> modules = null;
    private transient ConcurrentHashMap<Integer, MIBModule> moduleIDs = null;
    private transient ConcurrentHashMap<Integer, String> importedModuleIDs = null;

    // order objects for a lexicographically walk
    private transient OrderedMap<String, MIBObject> onames = null;
    private transient OrderedMap<ObjectID, MIBObject> oids = null;
    private transient ConcurrentHashMap<MIBIndexPart, IndexStruct[]> indexStructCache;
    private transient boolean indexStructCacheDisabled = false;

    /**
     * Creates a new and empty repository.
     */
    public MIBRepository() {
        init(false);
    }

    /**
     * Creates a new MIB repository with the option whether to add IETF objects
     * to the repository on instantiation.
     *
     * @param addIETFObjects if <code>true</code> IETF objects will be added on
     *                       creation.
     */
    public MIBRepository(boolean addIETFObjects) {
        init(addIETFObjects);
    }

    /**
     * Creates a MIB repository that initially contains the specified objects.
     *
     * @param objects MIBObjects[] the objects to add initially.
     */
    public MIBRepository(MIBObject[] objects) {
        init(false);
        addAllObjects(objects);
    }

    /**
     * Clone this MIB repository with all its modules and {@link MIBObject}s using
     * a shallow copy.
     *
     * @return Object a copied {@link MIBRepository}.
     */
    @Override
    public synchronized Object clone() {
        MIBRepository r = new MIBRepository();
        r.oids = (OrderedMap<ObjectID,MIBObject>)oids.clone();
        r.onames = (OrderedMap<String,MIBObject>)onames.clone();
        r.modules = new ConcurrentHashMap<>(modules);
        r.moduleIDs = new ConcurrentHashMap<Integer,MIBModule>(moduleIDs);
        r.importedModuleIDs = new ConcurrentHashMap<Integer,String>(importedModuleIDs);
        return r;
    }

    private void init(boolean withIETF) {
        oids = new OrderedMap<>(ObjectIDComparator.instance, true);
        onames = new OrderedMap<>(
                Comparator.<String>naturalOrder(), true);

        modules = new ConcurrentHashMap<>(150);
        moduleIDs = new ConcurrentHashMap<Integer,MIBModule>(150);

        importedModuleIDs = new ConcurrentHashMap<Integer,String>(100);

        if (withIETF) {
            addIETFObjectIDs();
        }
        indexStructCacheDisabled = System.getProperty("org.snmp4j.smi.indexStructCacheDisabled", "false").equalsIgnoreCase("true");
        structureChanged();
    }

    /**
     * Clear the repository and remove all MIB objects.
     */
    public synchronized void clear() {
        oids.clear();
        onames.clear();
        modules.clear();
        moduleIDs.clear();
        importedModuleIDs.clear();
        addIETFObjectIDs();
        structureChanged();
    }

    /**
     * The number of objects registered by OID in the repository.
     *
     * @return int
     */
    public synchronized int size() {
        return oids.size();
    }

    /**
     * Returns the number of MIBModule objects in this repository.
     * @return int
     */
    public int moduleCount() {
        return modules.size();
    }

    /**
     * Add the internal IETF object IDs to the repository.
     */
    protected synchronized void addIETFObjectIDs() {
        for (int i = 0; i < SMI.rootOids.length; i++) {
            MIBObject o = new MIBObject(new ObjectID(SMI.rootOids[i][1]),
                    SMI.rootOids[i][0]);
            oids.add(o.getOid(), o);
            onames.add(o.getName(), o);
        }
    }

    private void addModule(MIBModule o) {
        modules.put(o.getModuleName(), o);
        moduleIDs.put(o.getModuleID(), o);
    }

    /**
     * Adds an object to the repository.
     * @param o the MIBObject to add.
     */
    public synchronized void addObject(MIBObject o) {
        removeObject(o.getModuleID(), o);
        if (!o.getOid().isEmpty()) {
            oids.add(o.getOid(), o);
        }
        onames.add(o.getName(), o);
        if (o instanceof MIBModule) {
            addModule((MIBModule) o);
            ((MIBModule)o).add(o);
        }
        else {
            MIBModule m = moduleIDs.get(o.getModuleID());
            if (m != null) {
                m.add(o);
            }
        }
    }

    /**
     * Adds an object to the repository.
     *
     * @param o the MIBObject to add.
     * @param module the parent module of the MIB object to add.
     * @param removeExisting if <code>true</code> all MIB objects with the
     *  same name of the specified one <code>o</code> will be removed before
     *  adding <code>o</code>.
     */
    public void addObject(MIBObject o, MIBModule module, boolean removeExisting) {
        MIBObject existing;
        synchronized (this) {
            if (removeExisting) {
                removeObject(o.getModuleID(), o);
            }
            if ((o.getOid() != null) && !o.getOid().isEmpty()) {
                existing = oids.get(o.getOid());
                if ((existing == null) || (!existing.equals(o))) {
                    oids.add(o.getOid(), o);
                }
            }
            existing = onames.get(o.getName());
            if ((existing == null) || (!existing.equals(o))) {
                onames.add(o.getName(), o);
            }
        }
        if (o instanceof MIBModule) {
            addModule((MIBModule) o);
            ((MIBModule)o).add(o);
        } else {
            MIBModule m = module;
            if (m == null) {
                m = moduleIDs.get(o.getModuleID());
            }
            if (m != null) {
                m.add(o);
            }
        }
    }

    /**
     * Adds an object to the repository.
     * @param o the MIBObject to add.
     * @param addModuleObjects if <code>true</code> and <code>o</code> is a
     * MIBModule then all objects of that module will be added in addition
     * to the module.
     */
    public synchronized void addObject(MIBObject o, boolean addModuleObjects) {
        addObject(o);
        if (addModuleObjects && (o instanceof MIBModule)) {
            MIBModule m = (MIBModule)o;
            for (MIBObject obj : m.objects.values()) {
                addObject(obj);
            }
        }
    }

    /**
     * Adds all objects in a MIBObject array to the repository.
     * @param objects the MIBObject[] to add.
     * @param module the parent module of the MIB objects to add.
     * @param importedModules Map
     * @param removeExisting if <code>true</code> all MIB objects with the
     *  same name of the specified <code>objects</code> will be removed before
     *  adding.
     */
    public void addAllObjects(MIBObject[] objects, MIBModule module,
                              boolean removeExisting, Map<String,Integer> importedModules) {
        for (MIBObject o : objects) {
            addObject(o, module, removeExisting);
            if ((module == null) && ((o instanceof MIBModule))) {
                importedModules.put(o.getName(), o.getModuleID());
            }
        }
        // this is to initialize SNMPv1 column objects tag
        for (MIBObject o : objects) {
            if (o instanceof MIBObjectType) {
                initColumnarObjectInfoOnTable((MIBObjectType)o);
            }
        }
    }

    /**
     * Adds all objects in a MIBObject[] to the repository.
     * @param objects the MIBObjects[] to add.
     */
    public void addAllObjects(MIBObject[] objects)
    {
      for (MIBObject object : objects) {
          addObject(object);
      }
      structureChanged();
    }

    /**
     * Returns the name of the specified object ID.
     *
     * @param oid ObjectID
     * @return String
     */
    public synchronized String getObjectName(ObjectID oid) {
        MIBObject o = oids.get(oid);
        if (o != null) {
            return o.getName();
        }
        return null;
    }

    /**
     * Retrieve a unique name for the specified MIB object. If the MIB object's
     * name is not unique in this repository the returned name is prefixed
     * by the parent module's name and a dot separator. Otherwise, the object's
     * name is returned.
     * @param o MIBObject
     * @return the unique name within this repository of the specified object.
     */
    public String getUniqueObjectName(MIBObject o)
    {
        MIBObject[] objs = getObjectsByName(o.getName());
        if ((objs != null) && (objs.length > 1)) {
            String m = getModuleName(o.getModuleID());
            if (m == null) return o.getName();
            return m+"."+o.getName();
        }
        return o.getName();
    }

    /**
     * Returns the {@link ObjectID} for the given object name.
     *
     * @param name String
     * @return ObjectID
     */
    public synchronized ObjectID getObjectID(String name) {
        MIBObject o = onames.get(name);
        if (o != null) {
            return o.getOid();
        }
        return null;
    }

    /**
     * Get the object ID of the named object in the module specified by the
     * module name.
     * @param moduleName String
     * @param name String
     * @return ObjectID
     */
    public ObjectID getObjectID(String moduleName, String name) {
        MIBModule m = getModule(moduleName);
        if (m == null) {
            return null;
        }
        MIBObject o = m.getObjectByName(name);
        if (o != null) {
            return o.getOid();
        }
        return null;
    }

    /**
     * Retrieves the object with the name <code>name</code> in the named module
     * identified by <code>moduleName</code>.
     * @param moduleName String
     * @param name String
     * @return MIBObject
     */
    public MIBObject getObject(String moduleName, String name) {
        MIBModule m = (moduleName != null) ? getModule(moduleName) : null;
        if (m == null) {
            // TODO: find closest match if there is more than one matched by name
            MIBObject[] o = getObjectsByName(name);
            for (MIBObject mibObject : o) {
                if ((moduleName == null)
                        || (moduleName.equals(getModuleName(mibObject.getModuleID())))) {
                    return mibObject;
                }
            }
            return null;
        }
        return m.getObjectByName(name);
    }

    /**
     * Get the closest object for a scoped name. The scoped name must either be
     * a fully qualified one in the format moduleName.objectName or just the
     * object name. In the second case, the scoped name is resolved relative
     * to the given module.
     * @param moduleName String
     * @param name String
     * @return MIBObject
     */
    public MIBObject getScopedObject(String moduleName, String name)
    {
      if (name.isEmpty()) {
          return null;
      }
      if (Character.isUpperCase(name.charAt(0)) &&
          (name.indexOf('.') > 0)) {
          return getObject(name);
      }
      MIBModule m = getModule(moduleName);
      if (m == null) {
          MIBObject[] o = getObjectsByName(name);
          for (MIBObject mibObject : o) {
              if (moduleName.equals(getModuleName(mibObject.getModuleID()))) {
                  return mibObject;
              }
          }
          return null;
      }
      String source = m.getImportSource(name);
      if (source != null) {
          return getObject(source, name);
      }
      return m.getObjectByName(name);
    }


    /**
     * Returns all the children of the specified parent object.
     * @param objectName String
     * @return null if the parent object does not exists otherwise the (maybe empty)
     * vector of children.
     */
    public synchronized List<? extends MIBObject> getChildren(String objectName) {
        MIBObject o = onames.get(objectName);
        if (o == null) {
            return null;
        }
        return getChildren(o);
    }

    public List<? extends MIBObject> getChildren(ObjectID oid) {
        return getChildren(oid, true);
    }

    /**
     * Returns all the children of the specified parent OID. Since this
     * MIB repository may contain different MIB objects with the same OID
     * the<code>retval</code> may also contain different MIB object with the
     * same OID if and only if the parameter <code>uniqueOIDs</code> is
     * <code>false</code>
     * @param oid ObjectID
     * @param uniqueOIDs boolean
     * @return Vector
     */
    public synchronized List<? extends MIBObject> getChildren(ObjectID oid, boolean uniqueOIDs) {
        ArrayList<MIBObject> retval = new ArrayList<MIBObject>();
        OrderedMapIterator<ObjectID, MIBObject> it = oids.find(oid);
        if (it.atEnd()) {
            return retval;
        }
        MIBObject parent = it.get().getValue();
        if (!parent.getOid().equals(oid)) {
            return retval;
        }
        it.advance();
        while (!it.atEnd()) {
            OrderedMapEntry<ObjectID, MIBObject> entry = it.get();
            if (entry.getKey() == null) {
                System.err.println("OID: "+oid+" entry: "+entry);
            }
            else {
                MIBObject child = entry.getValue();
                if (!(child.getOid().equals(oid)) &&
                    (!uniqueOIDs || (retval.isEmpty() || (!child.getOid().equals(
                      retval.getLast().getOid()))))) {
                    if (child.getOid().isChildOf(oid)) {
                        retval.add(child);
                    }
                    else if (oid.isRootOf(child.getOid())) {
                        MIBObject o = null;
                        if (!retval.isEmpty()) {
                            o = retval.getLast();
                            if (o.getOid().isRootOf(child.getOid())) {
                                it.advance();
                                continue;
                            }
                        }
                        retval.add(child);
                    }
                    if (!oid.isRootOf(child.getOid())) {
                        // no children anymore
                        return retval;
                    }
                }
            }
            it.advance();
        }
        return retval;
    }

    public List<? extends MIBObject> getChildren(MIBObject o) {
        return getChildren(o.getOid());
    }

    /**
     * Removes all children of a given MIB object in this repository.
     * @param o MIBObject the parent MIB object to remove the child objects for.
     */
    public synchronized void removeChildren(MIBObject o) {
        List<? extends MIBObject> v = getChildren(o);
        if (v == null) {
            return;
        }
        for (MIBObject obj : v) {
            removeObject(obj);
        }
    }

    /**
     * Return all descendants in this repository for the given object.
     * @param o MIBObject
     * @return vector with all descendants (may be empty but never <code>null</code>).
     */
    public synchronized List<? extends MIBObject> getDescendants(MIBObject o) {
        ArrayList<MIBObject> v = new ArrayList<MIBObject>(10);
        List<?> childs = getChildren(o);
        if (childs == null) {
            return v;
        }
        for (Object current : childs) {
            MIBObject obj = (MIBObject) current;
            v.add(obj);
            v.addAll(getDescendants(obj));
        }
        return v;
    }

    /**
     * Returns true if the MIBObject o has at least one child in the repository.
     *
     * @param o MIBObject
     * @return boolean
     */
    public synchronized boolean hasDescendants(MIBObject o) {
        if (o.getOid() == null) {
            return false;
        }
        ObjectID oid = o.getOid();
        OrderedMapIterator<ObjectID, MIBObject> it = oids.find(oid);
        if (it.atEnd()) {
            return false;
        }
        MIBObject parent = it.get().getValue();
        if (!parent.getOid().equals(oid)) {
            return false;
        }
        it.advance();
        while (!it.atEnd()) {
            MIBObject child = it.get().getValue();
            if (!(child.getOid().equals(oid))) {
               if (child.getOid().isChildOf(oid)) {
                   return true;
               }
               if (oid.isRootOf(child.getOid())) {
                   return true;
               }
               if (!oid.isRootOf(child.getOid())) {
                   return false;
               }
            }
            it.advance();
        }
        return false;
    }

    /**
     * Returns the parent object of the object specified by the name
     * <code>objectName</code>
     * @param objectName String
     * @return MIBObject
     */
    public synchronized MIBObject getParent(String objectName) {
        MIBObject o = onames.get(objectName);
        if (o == null) {
            return null;
        }
        return getParent(o);
    }

    /**
     * Returns the next parent object relative to the specified OID.
     * The OID must not be a single element OID.
     * @param oid ObjectID
     * @return MIBObject the next closest parent of the given OID and
     *  <code>null</code> if there
     * is no parent object registered with this repository.
     */
    public synchronized MIBObject getNextParent(ObjectID oid) {
        if ((oid.size() <= 1) || oids.find(oid).atEnd()) {
            return null;
        }
        MIBObject ro = null;
        ObjectID id = ObjectID.trim(oid);
        while ((ro == null) && (!id.isEmpty())) {
            ro = oids.get(id);
            id = ObjectID.trim(id);
        }
        return ro;
    }

    /**
     * Returns the parent object relative to the specified MIB object.
     * The given object must not be a root object.
     * @param o MIBObject
     * @return MIBObject the direct parent of the given MIBObject and
     *  <code>null</code> if there
     * is no parent object registered with this repository.
     */
    public synchronized MIBObject getParent(MIBObject o) {
        if (oids.find(o.getOid()).atEnd() || (o.getOid().isEmpty())) {
            return null;
        }
        ObjectID id = ObjectID.trim(o.getOid());
        MIBObject ro = null;
        while ((ro == null) && (!id.isEmpty())) {
            ro = oids.get(id);
            id = ObjectID.trim(id);
        }
        return ro;
    }

    /**
     * Returns the declared parent object relative to the specified MIB object.
     * The given object must not be a root object.
     * @param o MIBObject
     * @return MIBObject the parent of the given MIBObject and <code>null</code> if there
     * is no parent object (declared in the same MIB module) registered with
     * this repository.
     */
    public synchronized MIBObject getParentInSameModule(MIBObject o) {
      if (oids.find(o.getOid()).atEnd() || (o.getOid().isEmpty())) {
          return null;
      }
      ObjectID id = ObjectID.trim(o.getOid());
      MIBObject ro = null;
      while ((ro == null) && !id.isEmpty()) {
          MIBObject[] pList = getObjectsByOid(id);
          for (MIBObject mibObject : pList) {
              if (mibObject.getModuleID().equals(o.getModuleID())) {
                  ro = mibObject;
                  break;
              }
          }
          id = ObjectID.trim(id);
      }
      return ro;
    }


    /**
     * Splits an instance identifier into an OID (first part) and a suffix
     * (second part) that matches exactly one object (all those parts of the
     * given OID that could not be matched against registered objects will
     * be ignored).
     * @param oid ObjectID
     * @throws ObjectIDFormatException with a detail message of
     * why the OID cannot be split.
     * @return OrderedMapEntry a mapping from an object ID to the remaining
     * suffix (the index in most cases).
     */
    public synchronized OrderedMapEntry<ObjectID, ObjectID> getSplittedObjectID(
            ObjectID oid) throws ObjectIDFormatException {
        OrderedMapEntry<ObjectID, ObjectID> entry = new OrderedMapEntry<>();
        OrderedMapIterator<ObjectID, MIBObject> it =
                oids.lowerBound(oid);
        if (it.atEnd()) {
            return new OrderedMapEntry<>(oid, new ObjectID());
        }
        if (it.get().getKey().equals(oid)) {
            entry.setKey(oid);
            entry.setValue(new ObjectID());
            return entry;
        }
        it.retreat();
        if (it.atBegin() || (it.get() == null)) {
            return new OrderedMapEntry<>(oid, new ObjectID());
        }
        MIBObject parent = it.get().getValue();
        if (!parent.getOid().isRootOf(oid)) {
            entry.setKey(oid);
            entry.setValue(new ObjectID());
            return entry;
        }
        entry.setKey(parent.getOid());
        entry.setValue(oid.getSuffix(oid.size() - parent.getOid().size()));
        return entry;
    }

    /**
     * Retrieves the OID values for each index part of an instance row OID.
     * @param oid the instance identifier to retrieve the index values for.
     * @return the array of index OIDs for the instance OID or <code>null</code>
     * if the instance OID has no proper index.
     */
    public ObjectID[] getIndexObjectIDs(ObjectID oid) {
        try {
            OrderedMapEntry<ObjectID,ObjectID> p = getSplittedObjectID(oid);
            ObjectID entry = ObjectID.trim(p.getKey());
            ObjectID index = p.getValue();
            MIBObjectType ot = (MIBObjectType)getObject(entry);
            if ((ot == null) || !ot.hasIndexPart()) {
                return null;
            }
            IndexStruct[] is = ot.getIndexPart().getIndexStruct(this);
            return getIndexObjectIDs(index, is);
        }
        catch (ObjectIDFormatException oife) {
            return null;
        }
    }

    public ObjectID[] getIndexObjectIDs(ObjectID index, IndexStruct[] is) {
        try {
            ObjectID[] r = new ObjectID[is.length];
            for (int i=0; i<is.length; i++) {
                if (is[i].impliedLength) {
                    r[i] = index;
                    return r;
                }
                else if (is[i].impliedLength ||
                        (is[i].minLength != is[i].maxLength)) {
                    r[i] = index.getPrefix(
                            (int)index.getSubIDAsLong(0)+1);
                }
                else {
                    r[i] = index.getPrefix(is[i].maxLength);
                }
                index = index.getSuffix(index.size()-r[i].size());
            }
            return r;
        }
        catch (ObjectIDFormatException | ArrayIndexOutOfBoundsException oife) {
            return null;
        }
    }

    /**
     * Returns all MIB objects with a certain name.
     * @param name String
     * @return MIBObject[]
     */
    public synchronized MIBObject[] getObjectsByName(String name) {
        MIBObject[] objs = new MIBObject[onames.count(name)];
        if (objs.length == 0) {
            return objs;
        }
        OrderedMapIterator<String, MIBObject> it =
                onames.lowerBound(name);
        for (int i=0; !it.atEnd() && (i < objs.length); i++) {
            objs[i] = it.get().getValue();
            it.advance();
        }
        return objs;
    }

    /**
     * Returns all MIB objects with a certain name prefix (to allow identify fast).
     * @return MIBObject[]
     */
    public synchronized MIBObject[] getObjectsByNamePrefix(String namePrefix, int maxCount) {
        List<MIBObject> objs = new ArrayList<>();
        OrderedMapIterator<String, MIBObject> it = onames.lowerBound(namePrefix);
        for (int i=0; !it.atEnd() && ((maxCount <= 0) || (i < maxCount)); i++) {
            MIBObject o = it.get().getValue();
            if (!o.getName().startsWith(namePrefix)) {
                break;
            }
            objs.add(o);
            it.advance();
        }
        return objs.toArray(new MIBObject[0]);
    }

    /**
     * Returns all MIB objects that have the same object ID.
     * @param oid ObjectID
     * @return MIBObject[]
     */
    public synchronized MIBObject[] getObjectsByOid(ObjectID oid) {
        MIBObject[] objs = new MIBObject[oids.count(oid)];
        if (objs.length == 0) {
            return objs;
        }
        OrderedMapIterator<ObjectID, MIBObject> it =
                oids.lowerBound(oid);
        for (int i=0; !it.atEnd() && (i < objs.length); i++) {
            objs[i] = it.get().getValue();
            it.advance();
        }
        return objs;
    }

    /**
     * Removes the whole MIB m from this repository.
     *
     * @param m MIBModule
     */
    public synchronized void remove(MIBModule m) {
        modules.remove(m.getModuleName());
        moduleIDs.remove(m.getModuleID());
        OrderedMapIterator<ObjectID, MIBObject> it =
                oids.begin();
        while (!it.atEnd()) {
            MIBObject o2 = it.get().getValue();
            if ((o2 != null) && (o2.getModuleID().equals(m.getModuleID()))) {
                oids.remove(it);
                it = oids.lowerBound(o2.getOid());
            }
            else {
                it.advance();
            }
        }
        OrderedMapIterator<String, MIBObject> it1 =
                onames.begin();
        while (!it1.atEnd()) {
            MIBObject o2 = it1.get().getValue();
            if ((o2 != null) && (o2.getModuleID().equals(m.getModuleID()))) {
                onames.remove(it1);
                it1 = onames.lowerBound(o2.getName());
            }
            else {
                it1.advance();
            }
        }
    }

    /**
     * Returns a map indexed by imported objects with values identifying the importing module.
     * @param importingModules a list of names of modules to build the map from.
     * @param importedModuleFilter only return imports from the specified module or null
     *                       for no filtering.
     * @return a map of imported objects for the specified modules. If an
     * imported object is imported by (re-exported by) more than one module,
     * it is accessable via the last module's name specified in
     * <code>importingModules</code>.
     */
    public Map<String,String> getImportDependencies(Collection<String> importingModules,
                                                    String importedModuleFilter) {
        Map<String, String> importMap = new HashMap<String,String>();
        for (String moduleName : importingModules) {
            MIBModule mibModule = getModule(moduleName);
            if (mibModule != null) {
                if (importedModuleFilter != null) {
                    MIBImport mibImport = mibModule.getImports(importedModuleFilter);
                    if (mibImport != null) {
                        for (String importedObject : mibImport.getImportsList()) {
                            importMap.put(importedObject, moduleName);
                        }
                    }
                } else {
                    if (mibModule.getImportsList() != null) {
                        for (MIBImport mibImport : mibModule.getImportsList()) {
                            if (mibImport != null) {
                                for (String importedObject : mibImport.getImportsList()) {
                                    importMap.put(importedObject, moduleName);
                                }
                            }
                        }
                    }
                }
            }
        }
        return importMap;
    }

    /**
     * Removes all MIB objects of the given module except for those that are
     * still imported by one of the specified modules.
     * @param moduleToRemove MIBModule
     * @param modulesToRetain the names of the modules whose imports are retained.
     * @return the number of objects removed from the name index.
     */
    public synchronized int remove(MIBModule moduleToRemove,
                                   Collection<String> modulesToRetain) {
        int numRemoved = 0;
        modules.remove(moduleToRemove.getModuleName());
        moduleIDs.remove(moduleToRemove.getModuleID());
        Map<String,String> retainMap =
                getImportDependencies(modulesToRetain, null);
        OrderedMapIterator<ObjectID, MIBObject> it =
                oids.begin();
        while (!it.atEnd()) {
            MIBObject o2 = it.get().getValue();
            if (o2 != null) {

                if (!retainMap.containsKey(o2.getName()) &&
                            (o2.getModuleID().equals(moduleToRemove.getModuleID()) ||
                                    (moduleToRemove.imports(o2.getName()) &&
                                            !retainMap.containsKey(o2.getName())))) {
                    oids.remove(it);
                    it = oids.lowerBound(o2.getOid());
                }
                else {
                    it.advance();
                }
            }
            else {
                it.advance();
            }
        }
        OrderedMapIterator<String, MIBObject> it1 =
                onames.begin();
        while (!it1.atEnd()) {
            MIBObject o2 = it1.get().getValue();
            if (o2 != null) {
                if (retainMap.containsKey(o2.getName()) ||
                            ((!o2.getModuleID().equals(moduleToRemove.getModuleID())) &&
                                     (!moduleToRemove.imports(o2.getName()))))  {
                    it1.advance();
                    continue;
                }
                if (onames.remove(it1) != null) numRemoved++;
                it1 = onames.lowerBound(o2.getName());
            }
            else {
                it1.advance();
            }
        }
        return numRemoved;
    }

    /**
     * Removes the specified marked object from the repository (if existing).
     * @param moduleID Integer
     * @param o MIBObject
     */
    public void removeObject(Integer moduleID, MIBObject o)
    {
        if (moduleID != null) {
            MIBModule m = moduleIDs.get(moduleID);
            if (m != null) {
                m.remove(o);
            }
        }
        if ((o.getOid() != null) && !o.getOid().isEmpty()) {
            synchronized(this) {
                MIBObject match = oids.get(o.getOid());
                if (match != null) {
                    OrderedMapIterator<ObjectID,MIBObject> it = oids.lowerBound(o.getOid());
                    while (!it.atEnd()) {
                        MIBObject obj = it.get().getValue();
                        if (obj.getOid().equals(o.getOid())) {
                            if (obj.getModuleID().equals(moduleID) &&
                                    (obj.getName().equals(o.getName()))) {
                                oids.remove(it);
                                break;
                            }
                        }
                        else {
                            break;
                        }
                        it.advance();
                    }
                }
            }
        }
        synchronized(this) {
            MIBObject match = onames.get(o.getName());
            if (match != null) {
                OrderedMapIterator<String,MIBObject> nit = onames.lowerBound(o.getName());
                while (!nit.atEnd()) {
                    MIBObject obj = nit.get().getValue();
                    if (!obj.getName().equals(o.getName())) {
                        break;
                    }
                    if (obj.getModuleID().equals(moduleID) &&
                            (((o.getOid() == null) && (obj.getOid() == null)) ||
                                    ((o.getOid() != null) && o.getOid().equals(obj.getOid())))) {
                        onames.remove(nit);
                        break;
                    }
                    nit.advance();
                }
            }
        }
        if (o instanceof MIBModule) {
            modules.remove(((MIBModule)o).getModuleName());
            moduleIDs.remove(o.getModuleID());
        }
    }

    /**
     * Removes the specified object (if existing).
     * @param o MIBObject
     */
    public void removeObject(MIBObject o)
    {
        if (o.getModuleID() != null) {
            removeObject(o.getModuleID(), o);
        }
        else {
            synchronized(this) {
               oids.remove(o.getOid());
               onames.remove(o.getName());
            }
        }
    }

    /**
     * Removes the MIB module named <code>moduleName</code> from the MIB repository.
     *
     * @param moduleName
     *            the module to remove.
     *
     * @return <code>true</code>
     *            if the module has been removed,
     *            <code>false</code> if the named module did not exist.
     */
    public synchronized boolean removeModule(String moduleName)
    {
        MIBModule o = modules.get(moduleName);
        if (o != null) {
            remove(o);
            return true;
        }
        return false;
    }


    /**
     * Get the module from the repository with the specified name.
     * @param moduleName String
     * @return MIBModule a MIB module with the specified moduleName, or
     * <code>null</code> if no module with the specified name has been added to
     * this repository.
     */
    public MIBModule getModule(String moduleName)  {
        return modules.get(moduleName);
    }


    /**
     * Get the module from the repository with the specified ID.
     * @param moduleID Integer
     * @return MIBModule a MIB module with the specified moduleID, or
     * <code>null</code> if no module with the specified ID has been added to
     * this repository.
     */
    public MIBModule getModule(Integer moduleID)  {
        return moduleIDs.get(moduleID);
    }


    /**
     * Returns a MIBObject by its object name which must either be unique or
     * qualified by its module name in the format moduleName.objectName.
     * @param name String the name of the object to retrieve.
     * @return MIBObject the MIB object with the specified name or
     * <code>null</code> if no object with that name has been added to
     * the repository.
     */
    public synchronized MIBObject getObject(String name) {
        String[] names = splitObjectName(name);
        if (names[0] != null) {
            return getObject(names[0], names[1]);
        }
        return onames.get(names[1]);
    }

    private static String[] splitObjectName(String name) {
        if ((name != null) &&
                (name.length() > 2) && Character.isUpperCase(name.charAt(0)) &&
                (name.indexOf('.') > 0)) {
            String moduleName = name.substring(0, name.indexOf('.'));
            String objectName = name.substring(name.indexOf('.') + 1);
            return new String[] {moduleName, objectName};
        }
        return new String[] { null, name };
    }

    /**
     * Returns a MIB object by its object ID.
     * @param oid ObjectID the object ID of the object to retrieve.
     * @return MIBObject the object with the specified OID or <code>null</code>
     * if there is no such object registered with this repository.
     */
    public synchronized MIBObject getObject(ObjectID oid) {
        return oids.get(oid);
    }

    /**
     * Returns an iterator over all modules.
     * @return Iterator
     */
    public Iterator<MIBModule> modulesIterator() {
        return modules.values().iterator();
    }

    /**
     * Returns an iterator over all modules in natural order of the module name.
     * @return Iterator
     */
    public Iterator<MIBModule> getModulesSortedByName() {
        OrderedMap<String, MIBModule> map =
                new OrderedMap<>(LexicographicPredicate.instance);
        for (MIBModule module : modules.values()) {
            map.put(module.getModuleName(), module);
        }
        return map.valuesIterator();
    }

    /**
     * Returns a vector of names of all modules of this repository.
     *
     * @return List
     *            A list of all module names in this repository within a new list, so changes
     *            to this list will not be reflected in the repository.
     */
    public List<String> getModuleNames() {
        ArrayList<String> v = new ArrayList<String>(modules.size()+1);
        for (MIBModule m : modules.values()) {
            v.add(m.getModuleName());
        }
        return v;
    }

    /**
     * Retrieves a MIBObject iterator over all MIBObjects.
     * @return Iterator
     */
    public synchronized Iterator<MIBObject> objects() {
        return oids.valuesIterator();
    }

    /**
     * Retrieves a MIBObject iterator over all MIBObjects in the lexicographical
     * order of their names (not their OIDs).
     * @return Iterator
     */
    public synchronized Iterator<MIBObject> objectsByName() {
        return onames.valuesIterator();
    }

    /**
     * Returns an iterator that lets you iterate over all objects and their
     * OIDs in the repository starting at the specified OID.<br><br>
     *
     * Example:
     * <pre>
     *   OrderedMapIterator it = smiRepository.find(new ObjectID("1.3.6.1"));
     *   while (!it.atEnd()) {
     *     OrderedMapEntry entry = it.get();
     *     MIBObject o = (MIBObject)entry.getValue();
     *     ObjectID oid = (ObjectID)entry.getKey();
     *     System.out.println(oid+" = "+o.getName());
     *     it.advance();
     *   }
     * </pre>
     * @param oid ObjectID
     * @return OrderedMapIterator
     */
    public synchronized OrderedMapIterator<ObjectID, MIBObject> find(ObjectID oid) {
        return oids.find(oid);
    }

    /**
     * Get an iterator to the first object ID in the repository.
     * @return OrderedMapIterator
     */
    public synchronized OrderedMapIterator<ObjectID, MIBObject> firstOID() {
        return oids.begin();
    }

    private void addToModule(MIBObject o)
        throws ObjectIDFormatException {
        MIBModule m = moduleIDs.get(o.getModuleID());
        if (m != null) {
            m.add(o);
        }
        if (o instanceof MIBObjectType) {
            initColumnarObjectInfoOnTable((MIBObjectType)o);
        }
    }

    private void initColumnarObjectInfoOnTable(MIBObjectType ot) {
        if (ot.isTable()) {
            String[] cols = ot.getTableEntries();
            Arrays.sort(cols);
            List<? extends MIBObject> children = getChildren(ot);
            for (MIBObject co : children) {
                if (co instanceof MIBObjectType) {
                    MIBObjectType c = (MIBObjectType)co;
                    c.setColumnarObject(Arrays.binarySearch(cols, c.getName()) >= 0);
                }
            }
        }
    }

    /**
     * Clears the index structure cache and adds all objects in the
     * repository to their modules again.
     */
    public synchronized void structureChanged() {
        clearIndexStructCache();
        for (MIBObject o : oids.values()) {
            try {
                addToModule(o);
            } catch (ObjectIDFormatException ofe) {
                System.out.println("Repository: could not add object " + o.getName()
                        + " because of invalid oid " + o.getOid().toString() + ".");
            }
        }
        MIBObject dummy = new MIBObject();
        for (MIBObject o : onames.values()) {
          if ((o instanceof MIBTextualConvention) ||
              (o.getClass().equals(dummy.getClass()))) {
            try {
                addToModule(o);
            } catch (ObjectIDFormatException ofe) {
                System.out.println("Repository: could not add object " + o.getName()
                        + " because of invalid oid " + o.getOid().toString() + ".");
            }
          }
        }
    }



    /**
     * Converts an OID into a textual representation showing all registered
     * names separated by dots, e.g. <code>iso.org.dod.internet</code>.
     * @param oid ObjectID
     * @param withID if <code>true</code> each registered name is followed by
     * its sub-identifier in brackets (e.g. <code>iso(1).org(3)</code>).
     * @return a textual representation of the previously translated OID.
     */
    public String getPath(ObjectID oid, boolean withID) {
        StringBuilder oidbuf = new StringBuilder();
        StringBuilder namebuf = new StringBuilder();
        if (oid == null) {
            return "";
        }
        StringTokenizer st = new StringTokenizer(oid.toString(), ".", false);
        int length = st.countTokens();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                oidbuf.append(".");
                namebuf.append(".");
            }
            String subid = st.nextToken();
            oidbuf.append(subid);
            String oidStr = oidbuf.toString();
            String name = this.getObjectName(new ObjectID(oidStr));
            if ((name == null) && "1".equals(oidStr)) {
                name = "iso";
            }

            if (name == null) {
                namebuf.append(subid);
            }
            else {
                if (withID) {
                    namebuf.append(name).append('(').append(subid).append(')');
                }
                else {
                    namebuf.append(name);
                }
            }
        }
        return namebuf.toString();
    }

    /**
     * Converts an OID into a textual representation showing all registered
     * names separated by dots, e.g. <code>iso.org.dod.internet</code>.
     * @param oid ObjectID
     * @return a textual representation of the previously translated OID.
     */
    public String getPath(ObjectID oid) {
        return getPath(oid, false);
    }

    /**
     * Converts an OID into a textual representation showing the last registered
     * name only.
     * @param oid ObjectID
     * @return a textual representation of the previously translated OID.
     */
    public String getPathSuffix(ObjectID oid) {
        return getPathSuffix(oid, false);
    }

    /**
     * Converts an OID into a textual representation showing the last registered
     * name only. If the last registered name refers to a non unique object
     * name in this repository, the complete name is returned including
     * the parent module's name: <code>module.objectName</code>
     * @param oid ObjectID
     * @param unique boolean if <code>true</code> then the name is made unique
     * @return a textual representation of the previously translated OID.
     */
    public String getPathSuffix(ObjectID oid, boolean unique) {
        StringBuilder oidbuf = new StringBuilder();
        StringBuilder namebuf = new StringBuilder();
        if (oid == null) {
            return "";
        }
        ObjectID lastObjectID = null;
        StringTokenizer st = new StringTokenizer(oid.toString(), ".", false);
        int length = st.countTokens();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                oidbuf.append(".");
                namebuf.append(".");
            }
            String subid = st.nextToken();
            oidbuf.append(subid);
            ObjectID subOID = new ObjectID(oidbuf.toString());
            String name = this.getObjectName(subOID);

            if (name == null) {
                namebuf.append(subid);
            }
            else {
                namebuf = new StringBuilder(name);
                lastObjectID = subOID;
            }
        }
        if (unique && (lastObjectID != null)) {
            MIBObject o = getObject(lastObjectID);
            if (o != null) {
                MIBObject[] objs = getObjectsByName(o.getName());
                if ((objs != null) && (objs.length > 1)) {
                    String m = getModuleName(o.getModuleID());
                    if (m != null) {
                        namebuf = new StringBuilder(m + '.' + namebuf.toString());
                    }
                }
            }
        }
        return namebuf.toString();
    }

    /**
     * Reads in a saved SMI repository. Saved repositories can only be loaded through
     * this factory method to ensure the integrity of loaded objects. To save an
     * repository use the static {@link MIBRepository#saveToFile(MIBRepository, File)} method.
     *
     * @param path the file object that defines the path to a saved SMI repository.
     * @return MIBRepository
     * @see #saveToFile
     */
    public static MIBRepository loadFromFile(File path) {
        MIBRepository rep = null;
        try (FileInputStream file = new FileInputStream(path)) {
            ObjectInputStream input = new VectorCompatibleObjectInputStream(file);
            rep = new MIBRepository();
            int sz = input.readInt();
            for (int i = 0; i < sz; i++) {
                MIBObject obj = (MIBObject) input.readObject();
                if (obj instanceof MIBModule) {
                    ((MIBModule) obj).reinit();
                }
                rep.addObject(obj);
            }
            input.close();
            rep.structureChanged();
        } catch (FileNotFoundException e) {
            System.out.println("MIB repository " + path + " not found.");
        } catch (StreamCorruptedException e) {
            System.out.println("MIB repository " + path+ " corrupted.");
            rep = null;
        } catch (IOException e) {
            System.out.println("IO error while reading MIB repository " + path + ".");
            rep = null;
        } catch (ClassNotFoundException e) {
            System.out.println("Class not found (" + e.getMessage() + ")"
                               + " while reading MIB repository " + path + ".");
            rep = null;
        }
        return rep;
    }

    /**
     * Saves a MIB repository in binary format to a file.
     *
     * @param rep
     *            the MIB repository to save.
     * @param path
     *            a File instance pointing to the location in a file system where to store this repository.
     * @return
     *            return <code>true</code> if repository has been successfully saved, <code>false</code> otherwise.
     * @see #loadFromFile
     */
    public static boolean saveToFile(MIBRepository rep, File path) {
        try (FileOutputStream file = new FileOutputStream(path)) {
            ObjectOutputStream output = new ObjectOutputStream(file);
            List<? extends MIBTextualConvention> v = rep.getTextualConventions();
            output.writeInt(rep.oids.size()+v.size());
            for (MIBTextualConvention tc : v) {
                output.writeObject(tc);
            }
            for (Object obj : rep.oids) {
                output.writeObject(obj);
            }
            output.flush();
            output.close();
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return false;
    }

    /**
     * Get a list of all textual conventions objects stored in the repository.
     * @return a list of {@link com.taldatec.mib.MIBTextualConvention} objects -
     * and only those.
     */
    public List<? extends MIBTextualConvention> getTextualConventions() {
        return (List<? extends MIBTextualConvention>) getNonOidObjects(true);
    }


    /**
     * Get a list of all non-OID objects stored in the repository. The list
     * may contain textual conventions and MIBObjects.
     * The list may also contain MIBObjectType and MIBNotificationType objects
     * that are objects without IDs.
     * @param textualConventionsOnly return only textual conventions.
     * @return a list of {@link com.taldatec.mib.MIBTextualConvention} objects and
     * objects with an empty OID.
     */
    public synchronized List<? extends MIBObject> getNonOidObjects(boolean textualConventionsOnly) {
        ArrayList<MIBObject> v = new ArrayList<MIBObject>(onames.size()/50);
        for (MIBObject o : onames.values()) {
            if (!textualConventionsOnly && (o.getOid().isEmpty()) ||
                    (o instanceof MIBTextualConvention)) {
                v.add(o);
            }
        }
        return v;
    }

    /**
     * Resolves a <code>name</code> with the SYNTAX-clause of a {@link MIBObjectType}
     * down to a {@link com.taldatec.smi.ISyntax}.
     * @param name the <code>name</code> of an ISyntax-instance.
     * @return the SYNTAX-clause of the object <code>name</code> (if it exists in
     *   this repository). Will return <code>null</code> if there is no textual
     *   convention with the specified name in this repository.
     */
    public synchronized MIBSyntax resolveTC(String name)
    {
        MIBSyntax syn = null;

        MIBObject o;
        while ((o = onames.get(name)) != null) {
            if (!(o instanceof MIBTextualConvention)) {
                break;
            }
            MIBTextualConvention tc = (MIBTextualConvention)o;
            // type 3 marks a syntax that refers to another textual convention
            if (tc.getSyntax().getType() != 3) {
                syn = tc.getSyntax();
                break;
            }
            syn = tc.getSyntax();
            name = tc.getSyntax().getSyntax();
        }
        return syn;
    }

    /**
     * Tries to resolve an object ID partition as long as its name can be resolved
     * either with a {@link MIBObjectType}, {@link MIBNotificationType},
     * or {@link MIBModule}.
     * @param oid the previously constructed <code>ObjectID</code> possibly
     *   including complete and implicitly defined names that are to be
     *   resolved.
     * @return the resolved object ID (if the same as the parameter, then
     *   either nothing could be resolved or there is nothing to resolve).
     *   Returns <code>null</code> if an object ID part included an
     *   identifier that did not match any object here in this repository.
     */
    public ObjectID resolveOID(ObjectID oid) {
        String name = oid.getFirstUnresolvedSubId();
        if (name == null) {
            return oid;
        }
        ObjectID id = getObjectID(name);
        if (id != null) {
            int start = oid.toString().indexOf(name) + name.length();
            String r = id.toString();
            if ((start >= 0) && (start < oid.toString().length())) {
                r += oid.toString().substring(start);
            }
            return new ObjectID(r);
        }
        return null;
    }

    private synchronized MIBObject getBestObject(String syntax)
    {
        MIBObject o;
        MIBModule m;
        if (AbstractVariable.getSyntaxFromStringOrNull(syntax) != null) {
            return null;
        }
        OrderedMapIterator<String, MIBObject> begin = onames.lowerBound(syntax);
        if ((begin == null) || (begin.atEnd())) {
            return null;
        }
        MIBObject best = null;
        MIBObject second = null;
        while (begin.hasMoreElements()) {
            String key = begin.get().getKey();
            if (!key.equals(syntax)) {
                break;
            }
            o = begin.get().getValue();
            m = getModule(o.getModuleID());
            if ((m != null) && (m.getSMIVersion() > 1)) {
                best = o;
                break;
            }
            else {
                second = o;
            }
            begin.advance();
        }
        return (best != null) ? best : second;
    }

    /**
     * Get the effective SMI syntax for a given MIB syntax by evaluating its master.
     * @param syntax MIBSyntax
     * @return the effective textual convention. If the master did not reference
     *   a textual convention the returned effective TC has no name and its
     *   syntax is a copy of the parameter <code>syntax</code>.
     */
    public MIBTextualConvention getEffectiveSyntax(MIBSyntax syntax) {
        return getEffectiveSyntax((ISyntax)syntax);
    }


    /**
     * Get the effective SMI syntax for a given MIB syntax by resolving it to
     * its master.
     * @param syntax ISyntax
     * @return the effective textual convention. If the master did not reference
     *   a textual convention the returned effective TC has no name and its
     *   syntax is a copy of the parameter <code>syntax</code>.
     */
    public MIBTextualConvention getEffectiveSyntax(ISyntax syntax) {
        MIBSyntax effectiveSyntax = new MIBSyntax();
        ISyntax syn = syntax;
        MIBTextualConvention eTC = new MIBTextualConvention();
        if (syntax.hasEnums()) {
            effectiveSyntax.setEnums((MIBEnum[])syn.getEnums());
        }
        if (syntax.hasRanges()) {
            effectiveSyntax.setRanges((MIBRange[])syn.getRanges());
        }
        eTC.setSyntax(effectiveSyntax);

        MIBObject o;
        while ((o = getBestObject(syn.getSyntax())) != null) {
            if (!(o instanceof MIBTextualConvention)) {
                return eTC;
            }
            MIBTextualConvention tc = (MIBTextualConvention)o;
            if (eTC.getName() == null) {
                eTC.setName(tc.getName());
            }
            if (tc.hasDisplayHint()) {
                eTC.setDisplayHint(tc.getDisplayHint());
            }
            if (tc.getSyntax().hasEnums()) {
                for (Object e1 : tc.getSyntax().getEnumsList()) {
                    MIBEnum e = (MIBEnum) e1;
                    if (!effectiveSyntax.hasEnums()) {
                        effectiveSyntax.addEnum(new MIBEnum(e));
                    } else {
                        effectiveSyntax.getEnumsList().remove(e);
                        effectiveSyntax.addEnum(new MIBEnum(e));
                    }
                }
            }
            else if (tc.getSyntax().hasRanges()) {
                for (Object o1 : tc.getSyntax().getRangesList()) {
                    MIBRange r = (MIBRange) o1;
                    if (!effectiveSyntax.containsRange(r)) {
                        if (effectiveSyntax.isRestrictiveRange(r)) {
                            effectiveSyntax.addRange(r);
                        }
                    }
                }
            }
            // type 3 marks a syntax that refers to another textual convention
            if (tc.getSyntax().getType() != 3) {
                effectiveSyntax.setSyntax(tc.getSyntax().getSyntax());
                effectiveSyntax.setType(tc.getSyntax().getType());
                return eTC;
            }
            syn = tc.getSyntax();
        }
        effectiveSyntax.setSyntax(syn.getSyntax());
        effectiveSyntax.setType(syn.getType());
        return eTC;
    }

    /**
     * Returns whether the named MIB object is included in the specified
     * compliance module by any mandatory or conditional compliance group
     * in that module.
     * @param objectName String
     * @param module MIBModule
     * @param complianceModule the MIB compliance module to check the name for.
     * @return boolean whether <code>objectName</code> is mentioned in one of the
     *   compliance groups in <code>complianceModule</code>.
     */
    public boolean isReferencedBy(String objectName, MIBModule module,
                                  MIBComplianceModule complianceModule)
    {
        String[] names = splitObjectName(objectName);
        String moduleName = names[0];
        String oname = names[1];
        if (moduleName != null) {
            if (module.getModuleName() != null) {
                if (!moduleName.equals(module.getModuleName())) {
                    return false;
                }
            } else {
                if (!moduleName.equals(module.getModuleName())) {
                    return false;
                }
            }
        }
        MIBModule m = module;
        if (complianceModule.hasMandatory()) {
            IObject o;
            for (String groupName : complianceModule.getMandatoryList()) {
                o = m.getObject(groupName);
                if (o instanceof MIBGroup) {
                    MIBGroup group = (MIBGroup) o;
                    if (group.contains(oname)) {
                        return true;
                    }
                }
            }
        }
        if (complianceModule.hasVariations()) {
            for (MIBVariation v : complianceModule.getVariationsList()) {
                if (v instanceof MIBCondGroup) {
                    IObject o = m.getObject(v.getVariation());
                    if (o instanceof MIBGroup) {
                        MIBGroup group = (MIBGroup) o;
                        if (group.contains(oname)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Prints a MIB module in SMI format as a string.
     *
     * @param moduleName the name of the module in this repository to print.
     * @return the module in SMI format or an empty string if the module
     *   <code>moduleName</code> has not been added or parsed for this repository.
     */
    public String printModule(String moduleName)
    {
        MIBModule m = getModule(moduleName);
        if (m == null) {
            return "";
        }
        return m.toSMI(1, this, MIBObject.getLineSeparator());
    }

    /**
     * Return a vector for an array of objects.
     * @param objects an array of objects.
     * @param <T> the array type.
     * @return ArrayList
     */
    public static <T> ArrayList<T> buildVector(T[] objects) {
        if (objects == null) {
            return null;
        }
        ArrayList<T> v = new ArrayList<T>(objects.length > 0 ? objects.length : 1);
        v.addAll(Arrays.asList(objects));
        return v;
    }

    /**
     * Build a enumeration of object enumerations (e.g. object IDs or similar).
     * @param it
     *    an iterator over a list of objects.
     * @param prefix
     *    the string to prefix each argument with in the string enumeration.
     * @return String
     */
    public static String buildStringEnumeration(Iterator it, String prefix) {
        StringBuilder buf = new StringBuilder();
        while (it.hasNext()) {
            buf.append(prefix).append(it.next().toString());
            if (it.hasNext()) {
                buf.append(",\n");
            }
        }
        return buf.toString();
    }

    /**
     * Build a string enumeration from a list strings.
     * @param it
     *    the strings.
     * @return String
     */
    public static String buildStringEnumeration(Iterator<String> it) {
        StringBuilder buf = new StringBuilder();
        while (it.hasNext()) {
            buf.append(it.next());
            if (it.hasNext()) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    /**
     * Rename a module and register it under <code>newModuleName</code>.
     *
     * @param oldModule MIBModule
     * @param newModuleName String
     */
    public void renameModule(MIBModule oldModule, String newModuleName)
    {
        modules.remove(oldModule.getModuleName());
        oldModule.setModuleName(newModuleName);
        modules.put(newModuleName, oldModule);
    }

    /**
     * Rename an object by setting a <code>newObjectID</code>
     * and/or <code>newObjectName</code>. The method updates the name and OID
     * registrations of this repository for the MIB object and the object
     * references in its module.
     * @param oldObject MIBObject
     * @param newObjectID ObjectID
     * @param newObjectName String
     */
    public synchronized void renameObject(MIBObject oldObject,
        ObjectID newObjectID, String newObjectName)
    {
        if (!oldObject.getName().equals(newObjectName)) {
            if (oldObject.getModuleID() != null) {
                MIBModule m = moduleIDs.get(oldObject.getModuleID());
                if (m != null) {
                    m.remove(oldObject);
                    if (!oldObject.getName().equals(newObjectName)) {
                        m.changeObjectReferences(oldObject.getName(), newObjectName);
                    }
                }
                OrderedMapIterator<String,MIBObject> it =
                        onames.begin();
                while (it.hasMoreElements()) {
                    MIBObject o = it.get().getValue();
                    if (o.equals(oldObject)) {
                        onames.remove(it);
                        break;
                    }
                    it.advance();
                }
            }
            oldObject.setName(newObjectName);
            onames.add(newObjectName, oldObject);
        }
        if (!oldObject.getOid().equals(newObjectID)) {
            // TODO consider INDEX changes and follow references
            OrderedMapIterator<ObjectID,MIBObject> it =
                    oids.begin();
            while (it.hasMoreElements()) {
                MIBObject o = it.get().getValue();
                if (o == oldObject) {
                    oids.remove(it);
                    break;
                }
                it.advance();
            }
            oldObject.setOid(newObjectID);
            oids.add(newObjectID, oldObject);
        }
    }

    /**
     * Returns a list of MIB object types referenced in an INDEX-specification
     * and/or the columnar objects that are in a specific table row.
     *
     * @param m
     *          the module that the table entry belongs to.
     * @param ot
     *          a table entry object type.
     * @param includeIndex
     *          returns the index variables that designate the index of the
     *          specified table row if <code>true</code>.
     * @param includeColumns
     *          returns all columns that are part of the specified
     *          table row if <code>true</code>.
     * @return
     *          a list with the index and/or column objects as specified by
     *          <code>includeIndex</code> and/or <code>includeColumns</code>
     *          respectively or <code>null</code> if an error occurred.
     */
    public List<MIBObjectType> getColumnarObjectsOfTable(MIBModule m, MIBObjectType ot,
                                                         boolean includeIndex,
                                                         boolean includeColumns)
    {
        if ((ot == null) || !ot.isTable()) {
            return null;
        }
        ArrayList<MIBObjectType> v = new ArrayList<MIBObjectType>();
        if (m == null) {
            return null;
        }
        if (includeIndex) {
            MIBObjectType iot = ot;
            if (ot.getIndexPart().isAugment()) {
                MIBObject[] o = getObjectsByName(ot.getIndexPart().getIndexPart()[0]);
                MIBObject found = null;
                for (MIBObject mibObject : o) {
                    if (mibObject.getModuleID().equals(ot.getModuleID())) {
                        found = mibObject;
                        break;
                    }
                }
                if (found == null) {
                    for (MIBObject mibObject : o) {
                        String mi = getModuleName(mibObject.getModuleID());
                        if ((mi != null) && m.imports(mibObject.getName(), mi)) {
                            found = mibObject;
                            break;
                        }
                    }
                } else if (o.length == 1) {
                    found = o[0];
                }
                iot = (MIBObjectType) found;
            }
            if ((iot == null) || !iot.hasIndexPart()) {
                return null;
            }
            for (Object o1 : iot.getIndexPart().getIndexPartList()) {
                String indexPart = (String) o1;
                MIBObject[] o = getObjectsByName(indexPart);
                MIBObject found = null;
                if (o.length > 1) {
                    for (MIBObject mibObject : o) {
                        if (mibObject.getModuleID().equals(ot.getModuleID()) && (mibObject instanceof MIBObjectType)) {
                            found = mibObject;
                            break;
                        }
                    }
                    if (found == null) {
                        for (MIBObject mibObject : o) {
                            MIBModule mi = getModule(mibObject.getModuleID());
                            if ((mi != null) && m.imports(mibObject.getName(), mi.getModuleName()) && (mibObject instanceof MIBObjectType)) {
                                found = mibObject;
                                break;
                            }
                        }
                    }
                } else if (o.length == 1) {
                    found = o[0];
                }
                if (found != null) {
                    v.add((MIBObjectType) found);
                }
            }
        }
        if (includeColumns) {
            for (String entry : ot.getTableEntriesList()) {
                MIBObjectType o =
                        (MIBObjectType) getObject(m.getModuleName(), entry);
                if ((o != null)
                        && ((SMI.accessType(o.getAccess()) != 0)
                        || (ot.getIndexPart() == null) || (!ot.getIndexPart().getIndexPartList().contains(entry)))
                ) {
                    v.add(o);
                }
            }
        }
        return v;
    }

    public List<? extends MIBObjectType> getColumnarObjectsOfTable(
            MIBObjectType ot, boolean includeIndex, boolean includeColumns) {
        MIBModule m = getModule(ot.getModuleID());
        return getColumnarObjectsOfTable(m, ot, includeIndex, includeColumns);
    }

    public List<MIBObject> getNotificationObjects(INotificationType nt) {
        MIBModule m = getModule(nt.getModuleID());
        return getNotificationObjects(m, nt);
    }

    public List<MIBObject> getNotificationObjects(MIBModule module, INotificationType nt) {
        List<MIBObject> result = new ArrayList<>();
        if (nt.getVariablesList() == null) {
            return result;
        }
        for (String object : nt.getVariablesList()) {
            MIBObject[] o = getObjectsByName(object);
            MIBObject found = null;
            if (o.length > 1) {
                for (int i = 0; i < o.length; i++) {
                    if (o[i].getModuleID().equals(nt.getModuleID())) {
                        found = o[i]; // real match !
                        break;
                    }
                }
                if (found == null) {
                    for (MIBObject mibObject : o) {
                        MIBModule mi = getModule(mibObject.getModuleID());
                        if ((mi != null) && module.imports(mibObject.getName(), mi.getModuleName())) {
                            found = mibObject;
                            break;
                        }
                    }
                }
            } else if (o.length == 1) {
                found = o[0];
            }
            result.add(found);
        }
        return result;
    }

    /**
     * Get all tables have the same row object IDs as the specified table
     * <code>ot</code> because they augment this table's entry object type.
     * @param table a table instance.
     * @return Vector containing {@link MIBObjectType} objects.
     */
    public synchronized List<? extends MIBObjectType> getAugmentingTables(MIBObjectType table)
    {
        MIBModule module = getModule(table.getModuleID());
        ArrayList<MIBObjectType> v = new ArrayList<MIBObjectType>();
        for (MIBObject o : oids.values()) {
            if (o instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) o;
                if (ot.isTable() && ot.hasIndexPart() &&
                    ot.getIndexPart().isAugment() &&
                    ot.getIndexPart().getIndexPart()[0].equals(table.getName())) {
                    getParentTables(table, module, v, ot);
                }
            }
        }
        return v;
    }

    public boolean isExpandingIndex(MIBIndexPart parent, MIBIndexPart expansion) {
        if ((parent != null) && (expansion != null)) {
            List<String> parentIndex = parent.getIndexPartList();
            List<String> expansionIndex = expansion.getIndexPartList();
            if (expansionIndex.size() < parentIndex.size()) {
                return false;
            }
            for (int i = 0; i < parentIndex.size(); i++) {
                if (!parentIndex.get(i).equals(expansionIndex.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Get all tables that have the same row structure as &quot;table&quot; OR
     * that augment that table.
     * @param table a {@link MIBObjectType} instance.
     * @return a vector of Table objects (may be empty but never
     * <code>null</code>).
     */
    public List<? extends MIBObjectType> getParentTables(MIBObjectType table) {
        MIBModule module = getModule(table.getModuleID());
        ArrayList<MIBObjectType> v = new ArrayList<MIBObjectType>();
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            if (o instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) o;
                // augments relationship
                if (ot.isTable() && ot.hasIndexPart() &&
                    ot.getIndexPart().isAugment() &&
                    ot.getIndexPart().getIndexPart()[0].equals(table.getName())) {
                    getParentTables(table, module, v, ot);
                }
                // index relationship (the INDEX is a superset of a table index)
                else if (ot.isTable() && ot.hasIndexPart() &&
                    !ot.getName().equals(table.getName()) &&
                    isExpandingIndex(ot.getIndexPart(), table.getIndexPart())) {
                    v.add(ot);
                }
            }
        }
        return v;
    }

    private void getParentTables(MIBObjectType table, MIBModule module,
                                 List<MIBObjectType> parentTableObjectTypes,
                                 MIBObjectType parentTableObjectType) {
        MIBModule m = getModule(parentTableObjectType.getModuleID());
        if ((module != null) &&
            (m != null)) {
            if (m.getModuleID().equals(module.getModuleID()) ||
                m.imports(table.getName(), module.getModuleName()))
            {
                parentTableObjectTypes.add(parentTableObjectType);
            }
        }
        else {
            parentTableObjectTypes.add(parentTableObjectType);
        }

    }

    /**
     * Get an {@link MIBObjectType} instance from an instance object ID.
     * @param instanceID ObjectID
     * @return a MIBObject instnace with the prefix (base OID) specified by
     * <code>instanceID</code> or <code>null</code> if the first part of
     * <code>instanceID</code> is not an OID prefix of an object registered
     * as an {@link MIBObjectType} instance with this repository.
     */
    public MIBObjectType getObjectType(ObjectID instanceID) {
        try {
            OrderedMapEntry<ObjectID,ObjectID> p = getSplittedObjectID(instanceID);
            if (p == null) {
                return null;
            }
            ObjectID oid = p.getKey();
            MIBObject o = getObject(oid);
            if (!(o instanceof MIBObjectType)) {
                return null;
            }
            return (MIBObjectType)o;

        }
        catch (ObjectIDFormatException e) {
            return null;
        }
    }

    /**
     * Get the table object type that o might belong to.
     * @param o MIBObject
     * @return a MIBObjectType belonging to a table object or
     * <code>null</code>.
     */
    public MIBObjectType getTableEntry(MIBObject o)
    {
        if (o instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType)o;
            if (ot.isTable()) {
                return ot;
            }
            List<? extends MIBObject> v = getChildren(ot);
            if (v.isEmpty()) {
                return null;
            }
            MIBObject entry = v.getFirst();
            if ((entry instanceof MIBObjectType) && (((MIBObjectType)entry).isTable())) {
                return (MIBObjectType)entry;
            }
        }
        return null;
    }

    /**
     * Get the next object in the repository relative to the specified OID.
     * @param oid ObjectID
     * @return MIBObject the object with the OID that is lexicographically
     * greater than <code>oid</code>.
     */
    public synchronized MIBObject getNextObject(ObjectID oid)
    {
      OrderedMapIterator<ObjectID, MIBObject> it = oids.lowerBound(oid);
      while (!it.atEnd()) {
          MIBObject obj = it.get().getValue();
          if (!obj.getOid().equals(oid)) {
              return obj;
          }
          it.advance();
      }
      return null;
    }

    /**
     * Get the previous object in the repository relative to the specified OID.
     * @param oid ObjectID
     * @return MIBObject the object with the OID that is lexicographically
     * less than <code>oid</code>.
     */
    public synchronized MIBObject getPrevObject(ObjectID oid)
    {
      OrderedMapIterator<ObjectID, MIBObject> it =
              oids.upperBound(oid);
      while (!it.atBegin()) {
          if (it.get() != null) {
              MIBObject obj = it.get().getValue();
              if (obj.getOid().equals(oid)) {
                  break;
              }
          }
          it.retreat();
      }
      while (!it.atEnd() && !it.atBegin()) {
          MIBObject obj = it.get().getValue();
          if (!obj.getOid().equals(oid)) {
              return obj;
          }
          it.retreat();
      }
      return null;
    }

    /**
     * Get the next sibling object in the repository relative to the specified OID.
     * A sibling relationship is determined only by comparing all but the last
     * element of the OID to the corresponding part of <code>oid</code>, so
     * expect nested siblings and consider an additional parent check.
     * @param oid ObjectID
     * @return MIBObject the object with the OID that is lexicographically
     * greater than <code>oid</code>, with a lexicographically equal prefix
     * up until the last element, but different prefix in its last element.
     * In other words, the peer object on the same level than <code>oid</code>.
     * @see #getNextObject
     */
    public synchronized MIBObject getNextSiblingObject(ObjectID oid)
    {
      OrderedMapIterator<ObjectID, MIBObject> it = oids.lowerBound(oid);
      while (!it.atEnd()) {
          MIBObject obj = it.get().getValue();
          if (!obj.getOid().equals(oid) && obj.getOid().isPeerOf(oid)) {
              return obj;
          }
          it.advance();
      }
      return null;
    }

    /**
     * Get the previous sibling object in the repository relative to the specified OID.
     * A sibling relationship is determined only by comparing all but the last
     * element of the OID to the corresponding part of <code>oid</code>, so
     * expect nested siblings and consider an additional parent check.
     * @param oid ObjectID
     * @return MIBObject the object with the OID that is lexicographically
     * less than <code>oid</code>, with a lexicographically equal prefix
     * up until the last element, but different prefix in its last element.
     * In other words, the peer object on the same level than <code>oid</code>.
     */
    public synchronized MIBObject getPrevSibblingObject(ObjectID oid)
    {
      OrderedMapIterator<ObjectID, MIBObject> it = oids.upperBound(oid);
      if (!it.atBegin() && it.atEnd()) {
          it.retreat();
      }
      while (!it.atBegin()) {
          MIBObject obj = it.get().getValue();
          if (obj.getOid().equals(oid)) {
              break;
          }
          it.retreat();
      }
      while (!it.atBegin()) {
          MIBObject obj = it.get().getValue();
          if (!obj.getOid().equals(oid) && obj.getOid().isPeerOf(oid)) {
              return obj;
          }
          it.retreat();
      }
      return null;
    }

    private static <K, V> Map<V, K> invertMap(Map<K, V> map) {
        Map<V, K> invertedMap = new HashMap<>(map.size());
        // Now, we iterate over all entries of the map
        for (K key : map.keySet()) {
            // add the inverted entry
            V value = map.get(key);
            invertedMap.put(value, key);
        }
        return invertedMap;
    }

    public Map<Integer,String> getImportedModuleIDs() {
        return importedModuleIDs;
    }

    /**
     * Add the imported module IDs and names that shall be used to
     * identify imported textual conventions and tables.
     * @param moduleIDs a map of module names to module IDs.
     * @return a map with the module IDs as keys and the module name as value.
     */
    public Map<Integer,String> addImportedModuleIDsInverted(Map<String,Integer> moduleIDs) {
        Map<Integer,String> h = invertMap(moduleIDs);
        addImportedModuleIDs(h);
        return h;
    }

    public void removeImportedModuleID(Integer moduleID) {
        importedModuleIDs.remove(moduleID);
    }

    public void addImportedModuleIDs(Map<Integer, String> moduleIDs) {
        this.importedModuleIDs.putAll(moduleIDs);
    }

    /**
     * Get the name of a module identified by a module ID.
     * @param moduleID Integer
     * @return the moduleID unique name for an imported module or
     *   <code>null</code> if no module with that ID is stored in this
     *   repository.
     */
    public String getModuleName(Integer moduleID) {
        MIBModule o = moduleIDs.get(moduleID);
        if (o != null) {
            return o.getModuleName();
        }
        return importedModuleIDs.get(moduleID);
    }

    /**
     * Calls {@link MIBObject#freeUserObjects()} for each object in this
     * repository.
     */
    public void freeUserObjects() {
        Iterator<MIBObject> it = objectsByName();
        while (it.hasNext()) {
            MIBObject o = it.next();
            o.freeUserObjects();
        }
    }

    public synchronized void clearIndexStructCache() {
        indexStructCache = null;
    }

    public IndexStruct[] getIndexStructFromCache(MIBIndexPart indexPart) {
        ConcurrentHashMap<MIBIndexPart, IndexStruct[]> indexStructCacheCopy = indexStructCache;
        if (indexStructCacheCopy != null) {
            return indexStructCacheCopy.get(indexPart);
        }
        return null;
    }

    public void addIndexStrutToCache(MIBIndexPart indexPart, IndexStruct[] indexStruct) {
        if (!indexStructCacheDisabled) {
            synchronized (this) {
                if (indexStructCache == null) {
                    indexStructCache = new ConcurrentHashMap<>(new WeakHashMap<MIBIndexPart, IndexStruct[]>());
                }
                indexStructCache.put(indexPart, indexStruct);
            }
        }
    }

    public boolean isIndexStructCacheDisabled() {
        return indexStructCacheDisabled;
    }

    public void setIndexStructCacheDisabled(boolean indexStructCacheDisabled) {
        this.indexStructCacheDisabled = indexStructCacheDisabled;
        this.clearIndexStructCache();
    }
}

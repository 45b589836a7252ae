/*
 * Keeps an in-memory index of MIB objects, each held in two ordered maps: one keyed by object ID
 * and one keyed by name, and each key can hold several objects. Next to these sit concurrent maps
 * from module name and module ID to module, and a map from imported module IDs to module names.
 * Objects come in through addObject and addAllObjects, which fill both ordered maps and attach
 * each object to its registered module; structureChanged then walks every object again to attach
 * it and flag table columns, and empties the index structure cache. Tree queries such as children,
 * parents, siblings and the split of an instance OID into base and index walk the OID map in order
 * with find, lowerBound and upperBound iterators. saveToFile writes a count followed by that many
 * serialized objects, and loadFromFile reads them back and rebuilds every index.
 */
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
 * Every state field is transient, so default Java serialization of a repository carries none of
 * its maps; persistence goes through saveToFile and loadFromFile, which stream the objects one by
 * one.
 */
public class MIBRepository implements Serializable {
   private static final long serialVersionUID = 100L;
   /**
    * Keyed by module name and filled together with moduleIDs in addModule, so a module is normally
    * reachable by both name and ID until remove, removeObject or renameModule changes one of them.
    */
   private transient ConcurrentHashMap<String, MIBModule> modules = null;
   /**
    * Keyed by module ID; addObject, addToModule and removeObject look up an object's owning module
    * here through the object's own module ID.
    */
   private transient ConcurrentHashMap<Integer, MIBModule> moduleIDs = null;
   /**
    * Names of modules known only by ID, filled from the caller's import maps; getModuleName falls
    * back to this map when no loaded module has the ID.
    */
   private transient ConcurrentHashMap<Integer, String> importedModuleIDs = null;
   /**
    * Name index in natural string order; getObjectsByName and the removal loops assume entries
    * with equal names sit next to each other, so a lowerBound scan finds all of them.
    */
   private transient OrderedMap<String, MIBObject> onames = null;
   /**
    * OID index ordered by ObjectIDComparator; the subtree walks rely on that order keeping all
    * OIDs under a prefix in one contiguous run right after the prefix.
    */
   private transient OrderedMap<ObjectID, MIBObject> oids = null;
   /**
    * Index structures keyed by index part; null until addIndexStrutToCache first stores one, and
    * reset to null by clearIndexStructCache, which structureChanged calls.
    */
   private transient ConcurrentHashMap<MIBIndexPart, IndexStruct[]> indexStructCache;
   /**
    * Set in init from a system property; when true, addIndexStrutToCache stores nothing, so
    * getIndexStructFromCache keeps returning null.
    */
   private transient boolean indexStructCacheDisabled = false;

   /**
    * Starts without the root objects from SMI.rootOids; clear adds them later regardless of this
    * choice.
    */
   public MIBRepository() {
      this.init(false);
   }

   public MIBRepository(boolean addDefaultObjects) {
      this.init(addDefaultObjects);
   }

   /**
    * The objects go in through addAllObjects, which runs structureChanged once after all of them
    * are added, so objects that precede their module in the array are still attached to it.
    */
   public MIBRepository(MIBObject[] objects) {
      this.init(false);
      this.addAllObjects(objects);
   }

   /**
    * Starts from a fresh repository and replaces its maps with copies; the module maps are shallow
    * ConcurrentHashMap copies, so both repositories share the same MIBModule instances. The
    * duplicate's index structure cache starts empty and its cache flag comes from the system
    * property, not from this repository.
    */
   public synchronized Object clone() {
      MIBRepository dup = new MIBRepository();
      dup.oids = (OrderedMap)this.oids.clone();
      dup.onames = (OrderedMap)this.onames.clone();
      dup.modules = new ConcurrentHashMap(this.modules);
      dup.moduleIDs = new ConcurrentHashMap(this.moduleIDs);
      dup.importedModuleIDs = new ConcurrentHashMap(this.importedModuleIDs);
      return dup;
   }

   /**
    * The maps must exist before addIETFObjectIDs fills them. The property counts as set only for
    * the text true in any letter case; any other value or an absent property keeps the cache
    * enabled. structureChanged runs last so the cache starts empty and any root objects are
    * attached.
    */
   private void init(boolean addDefaultObjects) {
      this.oids = new OrderedMap(ObjectIDComparator.instance, true);
      this.onames = new OrderedMap(Comparator.naturalOrder(), true);
      this.modules = new ConcurrentHashMap(150);
      this.moduleIDs = new ConcurrentHashMap(150);
      this.importedModuleIDs = new ConcurrentHashMap(100);
      if (addDefaultObjects) {
         this.addIETFObjectIDs();
      }

      String prop = System.getProperty("org.snmp4j.smi.indexStructCacheDisabled", "false");
      this.indexStructCacheDisabled = prop.equalsIgnoreCase("true");
      this.structureChanged();
   }

   /**
    * After clear the root objects from SMI.rootOids are always present, even if the repository was
    * built without them.
    */
   public synchronized void clear() {
      this.oids.clear();
      this.onames.clear();
      this.modules.clear();
      this.moduleIDs.clear();
      this.importedModuleIDs.clear();
      this.addIETFObjectIDs();
      this.structureChanged();
   }

   /**
    * Counts only OID index entries; objects with an empty OID, such as those addObject indexes by
    * name only, are not counted.
    */
   public synchronized int size() {
      return this.oids.size();
   }

   /**
    * Reads the concurrent map without taking the monitor.
    */
   public int moduleCount() {
      return this.modules.size();
   }

   /**
    * Each row of SMI.rootOids supplies the name at index 0 and the OID text at index 1; each
    * resulting object goes into both ordered maps.
    */
   protected synchronized void addIETFObjectIDs() {
      for(int i = 0; i < SMI.rootOids.length; ++i) {
         MIBObject obj = new MIBObject(new ObjectID(SMI.rootOids[i][1]), SMI.rootOids[i][0]);
         this.oids.add(obj.getOid(), obj);
         this.onames.add(obj.getName(), obj);
      }

   }

   /**
    * Putting a module with a name or ID already present replaces the earlier mapping for that key.
    */
   private void addModule(MIBModule module) {
      this.modules.put(module.getModuleName(), module);
      this.moduleIDs.put(module.getModuleID(), module);
   }

   /**
    * The removal first drops any entry with the same module ID, name and OID, so adding the same
    * object again does not leave duplicates in the name or OID index. An object with an empty OID
    * is indexed by name only. A non-module object whose module is not registered yet is attached
    * later, when structureChanged runs.
    */
   public synchronized void addObject(MIBObject o) {
      this.removeObject(o.getModuleID(), o);
      if (!o.getOid().isEmpty()) {
         this.oids.add(o.getOid(), o);
      }

      this.onames.add(o.getName(), o);
      if (o instanceof MIBModule) {
         this.addModule((MIBModule)o);
         ((MIBModule)o).add(o);
      } else {
         MIBModule mod;
         if ((mod = (MIBModule)this.moduleIDs.get(o.getModuleID())) != null) {
            mod.add(o);
         }
      }

   }

   /**
    * Only the two map updates run under the monitor; attaching to a module happens after the lock
    * is released.
    */
   public void addObject(MIBObject o, MIBModule module, boolean removeOldEntry) {
      synchronized(this) {
         MIBObject co;
         if (removeOldEntry) {
            this.removeObject(o.getModuleID(), o);
         }

         // A null or empty OID skips the OID index; otherwise the object is added unless the entry
         // get returns for that OID already equals it, which prevents a second copy when
         // removeOldEntry is false.
         if (o.getOid() != null && !o.getOid().isEmpty() && ((co = (MIBObject)this.oids.get(o.getOid())) == null || !co.equals(o))) {
            this.oids.add(o.getOid(), o);
         }

         // Same duplicate check for the name index, comparing with the entry get returns for the
         // name.
         if ((co = (MIBObject)this.onames.get(o.getName())) == null || !co.equals(o)) {
            this.onames.add(o.getName(), o);
         }
      }

      // A module registers itself in both module maps and is added to its own object set; any
      // other object goes to the module passed in, or, when that is null, to the module registered
      // under the object's module ID.
      if (o instanceof MIBModule) {
         this.addModule((MIBModule)o);
         ((MIBModule)o).add(o);
      } else {
         if (module == null) {
            module = (MIBModule)this.moduleIDs.get(o.getModuleID());
         }

         if (module != null) {
            module.add(o);
         }
      }

   }

   /**
    * With addModuleObjects set and a module given, each object in the module's objects map is
    * added as well; every such add also attaches the object to its module again through the
    * one-argument addObject.
    */
   public synchronized void addObject(MIBObject o, boolean addModuleObjects) {
      this.addObject(o);
      if (addModuleObjects && o instanceof MIBModule) {
         MIBModule m = (MIBModule)o;
         Iterator iterator = m.objects.values().iterator();

         while(iterator.hasNext()) {
            MIBObject obj = (MIBObject)iterator.next();
            this.addObject(obj);
         }
      }

   }

   /**
    * Works in two passes: all objects are added first, and only then are table types given their
    * columnar flags, because initColumnarObjectInfoOnTable finds the columns through getChildren
    * on the OID index and needs every child in place. When module is null, each module object's
    * name and ID go into importedModules, which must then be non-null. Unlike the one-argument
    * overload, structureChanged is not called here.
    */
   public void addAllObjects(MIBObject[] objects, MIBModule module, boolean removeOldEntry, Map<String, Integer> importedModules) {
      MIBObject[] objectArray = objects;
      int count = objects.length;

      int i;
      for(i = 0; i < count; ++i) {
         MIBObject object = objectArray[i];
         this.addObject(object, module, removeOldEntry);
         if (module == null && object instanceof MIBModule) {
            importedModules.put(object.getName(), object.getModuleID());
         }
      }

      objectArray = objects;
      count = objects.length;

      for(i = 0; i < count; ++i) {
         MIBObject o;
         if ((o = objectArray[i]) instanceof MIBObjectType) {
            this.initColumnarObjectInfoOnTable((MIBObjectType)o);
         }
      }

   }

   /**
    * structureChanged runs once after the whole batch, re-attaching every object to its module and
    * emptying the index structure cache.
    */
   public void addAllObjects(MIBObject[] objects) {
      MIBObject[] objectArray = objects;
      int count = objects.length;

      for(int i = 0; i < count; ++i) {
         MIBObject o = objectArray[i];
         this.addObject(o);
      }

      this.structureChanged();
   }

   /**
    * Returns the name of the object get finds for the exact OID, or null when none is registered
    * there.
    */
   public synchronized String getObjectName(ObjectID oid) {
      MIBObject o;
      return (o = (MIBObject)this.oids.get(oid)) != null ? o.getName() : null;
   }

   /**
    * Qualifies the name only when several objects share it: with two objects named ifIndex from
    * modules A and B, the one from A gives "A.ifIndex". A unique name, or a module ID with no
    * known name, gives the plain name.
    */
   public String getUniqueObjectName(MIBObject o) {
      MIBObject[] objs;
      if ((objs = this.getObjectsByName(o.getName())) != null && objs.length > 1) {
         String module;
         return (module = this.getModuleName(o.getModuleID())) == null ? o.getName() : module + "." + o.getName();
      } else {
         return o.getName();
      }
   }

   /**
    * Looks the name up unqualified, so with several objects of that name the OID comes from
    * whichever entry get returns.
    */
   public synchronized ObjectID getObjectID(String name) {
      MIBObject o;
      return (o = (MIBObject)this.onames.get(name)) != null ? o.getOid() : null;
   }

   /**
    * Resolves inside the named module only; null when that module is not loaded or does not hold
    * the name.
    */
   public ObjectID getObjectID(String moduleName, String name) {
      MIBModule module;
      if ((module = this.getModule(moduleName)) == null) {
         return null;
      } else {
         MIBObject o;
         return (o = module.getObjectByName(name)) != null ? o.getOid() : null;
      }
   }

   /**
    * With a loaded module the lookup is delegated to it. Otherwise every object with the name is
    * checked in name-index order and the first whose module name, loaded or imported, matches is
    * returned; a null moduleName makes the first candidate match.
    */
   public MIBObject getObject(String moduleName, String objectName) {
      MIBModule module = moduleName != null ? this.getModule(moduleName) : null;
      if (module == null) {
         MIBObject[] candidates = this.getObjectsByName(objectName);
         int count = candidates.length;

         for(int i = 0; i < count; ++i) {
            MIBObject o = candidates[i];
            if (moduleName == null || moduleName.equals(this.getModuleName(o.getModuleID()))) {
               return o;
            }
         }
      } else {
         return module.getObjectByName(objectName);
      }

      return null;
   }

   /**
    * A symbol that starts with an upper-case letter and has a dot after its first character is
    * taken as a qualified Module.object name. Any other symbol is resolved in the scope of
    * moduleName: an imported symbol is looked up in the module it is imported from, any other in
    * the module itself.
    */
   public MIBObject getScopedObject(String moduleName, String symbol) {
      if (symbol.isEmpty()) {
         return null;
      } else if (Character.isUpperCase(symbol.charAt(0)) && symbol.indexOf(46) > 0) {
         return this.getObject(symbol);
      } else {
         MIBModule module;
         // When the module is not loaded, the candidates with that name are matched against
         // moduleName through getModuleName, which also knows imported module names.
         if ((module = this.getModule(moduleName)) == null) {
            MIBObject[] candidates = this.getObjectsByName(symbol);
            int count = candidates.length;

            for(int i = 0; i < count; ++i) {
               MIBObject o = candidates[i];
               if (moduleName.equals(this.getModuleName(o.getModuleID()))) {
                  return o;
               }
            }

            return null;
         } else {
            String modName;
            return (modName = module.getImportSource(symbol)) == null ? module.getObjectByName(symbol) : this.getObject(modName, symbol);
         }
      }
   }

   /**
    * Returns null for an unknown name and otherwise the children of that object's OID with
    * duplicate OIDs collapsed.
    */
   public synchronized List<? extends MIBObject> getChildren(String parentName) {
      MIBObject parent;
      return (parent = (MIBObject)this.onames.get(parentName)) == null ? null : this.getChildren(parent);
   }

   public List<? extends MIBObject> getChildren(ObjectID parent) {
      return this.getChildren(parent, true);
   }

   /**
    * Returns an empty list unless the parent OID itself is registered. The walk starts at the
    * parent's entry and moves forward in OID order, skipping further entries with the parent's own
    * OID. A direct child is always collected; a deeper object is collected only when no earlier
    * collected child lies above it, so with parent 1.3.6 and only 1.3.6.1.2 and 1.3.6.1.2.1
    * registered, 1.3.6.1.2 is collected and 1.3.6.1.2.1 is skipped. The walk ends at the first
    * entry outside the parent's subtree.
    */
   public synchronized List<? extends MIBObject> getChildren(ObjectID parent, boolean onlyOneInstance) {
      ArrayList<MIBObject> children = new ArrayList();
      OrderedMapIterator<ObjectID, MIBObject> iter;
      if ((iter = this.oids.find(parent)).atEnd()) {
         return children;
      } else {
         MIBObject firstObj;
         if (!(firstObj = (MIBObject)iter.get().getValue()).getOid().equals(parent)) {
            return children;
         } else {
            for(iter.advance(); !iter.atEnd(); iter.advance()) {
               OrderedMapEntry<ObjectID, MIBObject> entry;
               // An entry without a key is reported on standard error and skipped rather than
               // ending the walk.
               if ((entry = iter.get()).getKey() == null) {
                  System.err.println("OID: " + parent + " entry: " + entry);
               } else {
                  MIBObject obj;
                  // With onlyOneInstance, an object with the same OID as the last collected child
                  // is skipped, so each OID contributes only its first entry.
                  if (!(obj = (MIBObject)entry.getValue()).getOid().equals(parent) && (!onlyOneInstance || children.isEmpty() || !obj.getOid().equals(((MIBObject)children.getLast()).getOid()))) {
                     MIBObject last;
                     if (obj.getOid().isChildOf(parent)) {
                        children.add(obj);
                     } else if (parent.isRootOf(obj.getOid())) {
                        // skip objects below an already collected child
                        if (!children.isEmpty() && (last = (MIBObject)children.getLast()).getOid().isRootOf(obj.getOid())) {
                           continue;
                        }

                        children.add(obj);
                     }

                     // The OID order puts the whole subtree right after the parent, so the first
                     // object outside it ends the scan.
                     if (!parent.isRootOf(obj.getOid())) {
                        return children;
                     }
                  }
               }
            }

            return children;
         }
      }
   }

   /**
    * Collapses duplicate OIDs, as the ObjectID overload with onlyOneInstance set does.
    */
   public List<? extends MIBObject> getChildren(MIBObject parent) {
      return this.getChildren(parent.getOid());
   }

   /**
    * Removes only what getChildren returns, that is the nearest registered objects under the
    * parent; objects below those children stay in the repository.
    */
   public synchronized void removeChildren(MIBObject parent) {
      List<? extends MIBObject> children;
      if ((children = this.getChildren(parent)) != null) {
         Iterator iterator = children.iterator();

         while(iterator.hasNext()) {
            MIBObject child = (MIBObject)iterator.next();
            this.removeObject(child);
         }
      }

   }

   /**
    * Builds a depth-first preorder list: each child is followed at once by all of its own
    * descendants, gathered by recursion whose depth equals the depth of the registered tree.
    */
   public synchronized List<? extends MIBObject> getDescendants(MIBObject parent) {
      ArrayList<MIBObject> descendants = new ArrayList(10);
      List<? extends MIBObject> children;
      if ((children = this.getChildren(parent)) == null) {
         return descendants;
      } else {
         Iterator iterator = children.iterator();

         while(iterator.hasNext()) {
            MIBObject child = (MIBObject)iterator.next();
            descendants.add(child);
            descendants.addAll(this.getDescendants(child));
         }

         return descendants;
      }
   }

   /**
    * Like getChildren, it needs the parent OID itself to be registered. Because of the OID order,
    * the first entry after the parent's own entries decides: inside the subtree gives true,
    * outside gives false.
    */
   public synchronized boolean hasDescendants(MIBObject parent) {
      if (parent.getOid() == null) {
         return false;
      } else {
         ObjectID parentOID = parent.getOid();
         OrderedMapIterator<ObjectID, MIBObject> iter;
         if ((iter = this.oids.find(parentOID)).atEnd()) {
            return false;
         } else {
            MIBObject firstObj;
            if (!(firstObj = (MIBObject)iter.get().getValue()).getOid().equals(parentOID)) {
               return false;
            } else {
               for(iter.advance(); !iter.atEnd(); iter.advance()) {
                  MIBObject obj;
                  if (!(obj = (MIBObject)iter.get().getValue()).getOid().equals(parentOID)) {
                     if (obj.getOid().isChildOf(parentOID)) {
                        return true;
                     }

                     if (parentOID.isRootOf(obj.getOid())) {
                        return true;
                     }

                     if (!parentOID.isRootOf(obj.getOid())) {
                        return false;
                     }
                  }
               }

               return false;
            }
         }
      }
   }

   /**
    * Null for an unknown name; otherwise the nearest registered ancestor of that object's OID.
    */
   public synchronized MIBObject getParent(String childName) {
      MIBObject child;
      return (child = (MIBObject)this.onames.get(childName)) == null ? null : this.getParent(child);
   }

   public synchronized MIBObject getNextParent(ObjectID child) {
      if (child.size() > 1 && !this.oids.find(child).atEnd()) {
         MIBObject parent = null;
         ObjectID oid = ObjectID.trim(child);

         for(; parent == null && !oid.isEmpty(); oid = ObjectID.trim(oid)) {
            parent = (MIBObject)this.oids.get(oid);
         }

         return parent;
      } else {
         return null;
      }
   }

   /**
    * Same trimming walk as getNextParent, starting from the child object's OID; null when that OID
    * is empty or not found.
    */
   public synchronized MIBObject getParent(MIBObject child) {
      if (!this.oids.find(child.getOid()).atEnd() && !child.getOid().isEmpty()) {
         ObjectID oid = ObjectID.trim(child.getOid());

         MIBObject parent;
         for(parent = null; parent == null && !oid.isEmpty(); oid = ObjectID.trim(oid)) {
            parent = (MIBObject)this.oids.get(oid);
         }

         return parent;
      } else {
         return null;
      }
   }

   /**
    * At each ancestor level every object registered at that OID is checked, and the first with the
    * child's module ID wins; if none matches, the walk trims one more sub-identifier. An ancestor
    * registered only by other modules is skipped in this way.
    */
   public synchronized MIBObject getParentInSameModule(MIBObject child) {
      if (!this.oids.find(child.getOid()).atEnd() && !child.getOid().isEmpty()) {
         ObjectID oid = ObjectID.trim(child.getOid());
         MIBObject parent = null;

         while(parent == null && !oid.isEmpty()) {
            MIBObject[] candidates = this.getObjectsByOid(oid);
            int count = candidates.length;

            for(int i = 0; i < count; ++i) {
               MIBObject obj;
               if ((obj = candidates[i]).getModuleID().equals(child.getModuleID())) {
                  parent = obj;
                  break;
               }
            }

            oid = ObjectID.trim(oid);
         }

         return parent;
      } else {
         return null;
      }
   }

   /**
    * Splits an instance OID into the registered OID right before it and the remaining suffix. For
    * ifIndex at 1.3.6.1.2.1.2.2.1.1 as the preceding entry, 1.3.6.1.2.1.2.2.1.1.5 splits into that
    * OID and 5, because the suffix length is 11 - 10 = 1. An exact match, an OID that sorts after
    * every entry, or a preceding entry that is not a prefix all return the whole OID with an empty
    * suffix.
    */
   public synchronized OrderedMapEntry<ObjectID, ObjectID> getSplittedObjectID(ObjectID objectID) throws ObjectIDFormatException {
      OrderedMapEntry<ObjectID, ObjectID> result = new OrderedMapEntry();
      OrderedMapIterator<ObjectID, MIBObject> iter;
      if ((iter = this.oids.lowerBound(objectID)).atEnd()) {
         return new OrderedMapEntry(objectID, new ObjectID());
      } else if (((ObjectID)iter.get().getKey()).equals(objectID)) {
         result.setKey(objectID);
         result.setValue(new ObjectID());
         return result;
      } else {
         // Only the entry right before the lower bound is checked, so a prefix further back is not
         // found when an unrelated OID sorts between them.
         iter.retreat();
         if (!iter.atBegin() && iter.get() != null) {
            MIBObject objectType;
            if (!(objectType = (MIBObject)iter.get().getValue()).getOid().isRootOf(objectID)) {
               result.setKey(objectID);
               result.setValue(new ObjectID());
               return result;
            } else {
               result.setKey(objectType.getOid());
               result.setValue(objectID.getSuffix(objectID.size() - objectType.getOid().size()));
               return result;
            }
         } else {
            return new OrderedMapEntry(objectID, new ObjectID());
         }
      }
   }

   /**
    * The split's base OID is trimmed by one sub-identifier to reach the object that carries the
    * index part, and the suffix is cut up by that object's index structure. Null when that object
    * is missing, has no index part, or the OID cannot be split.
    */
   public ObjectID[] getIndexObjectIDs(ObjectID oid) {
      try {
         OrderedMapEntry<ObjectID, ObjectID> ids;
         ObjectID baseOID = ObjectID.trim((ObjectID)(ids = this.getSplittedObjectID(oid)).getKey());
         ObjectID index = (ObjectID)ids.getValue();
         MIBObjectType ot;
         if ((ot = (MIBObjectType)this.getObject(baseOID)) != null && ot.hasIndexPart()) {
            IndexStruct[] indexStruct = ot.getIndexPart().getIndexStruct(this);
            return this.getIndexObjectIDs(index, indexStruct);
         } else {
            return null;
         }
      } catch (ObjectIDFormatException e) {
         return null;
      }
   }

   public ObjectID[] getIndexObjectIDs(ObjectID index, IndexStruct[] indexStruct) {
      try {
         ObjectID[] ids = new ObjectID[indexStruct.length];

         for(int i = 0; i < indexStruct.length; ++i) {
            if (indexStruct[i].impliedLength) {
               ids[i] = index;
               break;
            }

            if (indexStruct[i].impliedLength || indexStruct[i].minLength == indexStruct[i].maxLength) {
               ids[i] = index.getPrefix(indexStruct[i].maxLength);
            } else {
               // variable length index: first sub-identifier holds the length
               ids[i] = index.getPrefix((int)index.getSubIDAsLong(0) + 1);
            }

            // Drops the sub-identifiers just taken so the next component starts at the right
            // position.
            index = index.getSuffix(index.size() - ids[i].size());
         }

         return ids;
      } catch (ObjectIDFormatException e) {
         // An index shorter than its structure needs ends here or in the bounds catch below, and
         // the whole result is null instead of a partial array.
         return null;
      } catch (ArrayIndexOutOfBoundsException e) {
         return null;
      }
   }

   /**
    * The array is sized by the number of entries with that name and filled from the first of them;
    * an unknown name gives an empty array, not null.
    */
   public synchronized MIBObject[] getObjectsByName(String name) {
      MIBObject[] objects;
      if ((objects = new MIBObject[this.onames.count(name)]).length == 0) {
         return objects;
      } else {
         OrderedMapIterator<String, MIBObject> iter = this.onames.lowerBound(name);

         for(int i = 0; !iter.atEnd() && i < objects.length; ++i) {
            objects[i] = (MIBObject)iter.get().getValue();
            iter.advance();
         }

         return objects;
      }
   }

   /**
    * Starts at the first name not smaller than the prefix and stops at the first name that does
    * not start with it; a maxResults of zero or less means no limit. With prefix "if" and
    * maxResults 2, the first two names in natural order that start with "if" are returned.
    */
   public synchronized MIBObject[] getObjectsByNamePrefix(String name, int maxResults) {
      List<MIBObject> objects = new ArrayList();
      OrderedMapIterator<String, MIBObject> iter = this.onames.lowerBound(name);

      for(int i = 0; !iter.atEnd() && (maxResults <= 0 || i < maxResults); ++i) {
         MIBObject obj;
         if (!(obj = (MIBObject)iter.get().getValue()).getName().startsWith(name)) {
            break;
         }

         objects.add(obj);
         iter.advance();
      }

      return (MIBObject[])objects.toArray(new MIBObject[0]);
   }

   /**
    * Same count-then-fill scheme as getObjectsByName, over the OID index; all objects sharing the
    * OID are returned.
    */
   public synchronized MIBObject[] getObjectsByOid(ObjectID oid) {
      MIBObject[] objects;
      if ((objects = new MIBObject[this.oids.count(oid)]).length == 0) {
         return objects;
      } else {
         OrderedMapIterator<ObjectID, MIBObject> iter = this.oids.lowerBound(oid);

         for(int i = 0; !iter.atEnd() && i < objects.length; ++i) {
            objects[i] = (MIBObject)iter.get().getValue();
            iter.advance();
         }

         return objects;
      }
   }

   /**
    * Drops the module from both module maps, then scans each ordered map from its start and
    * removes every entry whose object carries this module's ID. The imported module IDs, the
    * module's own object set and the index structure cache are left as they are.
    */
   public synchronized void remove(MIBModule module) {
      this.modules.remove(module.getModuleName());
      this.moduleIDs.remove(module.getModuleID());
      MIBObject obj;
      OrderedMapIterator<ObjectID, MIBObject> iter = this.oids.begin();
      while(!iter.atEnd()) {
         if ((obj = (MIBObject)iter.get().getValue()) != null && obj.getModuleID().equals(module.getModuleID())) {
            this.oids.remove(iter);
            // continue at the entry following the removed one
            iter = this.oids.lowerBound(obj.getOid());
         } else {
            iter.advance();
         }
      }

      // The name index gets the same scan, re-positioning with lowerBound on the removed name
      // after each removal.
      OrderedMapIterator<String, MIBObject> iter2 = this.onames.begin();
      while(!iter2.atEnd()) {
         if ((obj = (MIBObject)iter2.get().getValue()) != null && obj.getModuleID().equals(module.getModuleID())) {
            this.onames.remove(iter2);
            iter2 = this.onames.lowerBound(obj.getName());
         } else {
            iter2.advance();
         }
      }

   }

   /**
    * Maps each imported symbol to a retained module that imports it; when several retained modules
    * import the same symbol, the last one iterated is kept. A non-null importedModule limits this
    * to symbols imported from that module; null takes every import of each retained module.
    * Retained names that are not loaded are skipped.
    */
   public Map<String, String> getImportDependencies(Collection<String> modulesToRetain, String importedModule) {
      Map<String, String> dependentObjects = new HashMap();
      Iterator iterator = modulesToRetain.iterator();

      while(iterator.hasNext()) {
         String moduleToRetain = (String)iterator.next();
         MIBModule module;
         if ((module = this.getModule(moduleToRetain)) == null) {
            continue;
         }

         if (importedModule != null) {
            MIBImport mi;
            if ((mi = module.getImports(importedModule)) != null) {
               Iterator symbols = mi.getImportsList().iterator();

               while(symbols.hasNext()) {
                  String symbol = (String)symbols.next();
                  dependentObjects.put(symbol, moduleToRetain);
               }
            }
            continue;
         }

         if (module.getImportsList() != null) {
            Iterator imports = module.getImportsList().iterator();

            while(imports.hasNext()) {
               MIBImport mi;
               if ((mi = (MIBImport)imports.next()) != null) {
                  Iterator symbols = mi.getImportsList().iterator();

                  while(symbols.hasNext()) {
                     String symbol = (String)symbols.next();
                     dependentObjects.put(symbol, moduleToRetain);
                  }
               }
            }
         }
      }

      return dependentObjects;
   }

   /**
    * Removes the module's own objects and also objects of other modules whose names the module
    * imports, except names that some retained module imports too. If X imports DisplayString and a
    * retained module Y imports it as well, DisplayString stays; otherwise it leaves both indexes.
    * The returned count covers only removals from the name index.
    */
   public synchronized int remove(MIBModule module, Collection<String> modulesToRetain) {
      int count = 0;
      this.modules.remove(module.getModuleName());
      this.moduleIDs.remove(module.getModuleID());
      Map dependentObjects = this.getImportDependencies(modulesToRetain, (String)null);
      MIBObject obj;
      OrderedMapIterator<ObjectID, MIBObject> iter = this.oids.begin();
      while(!iter.atEnd()) {
         if ((obj = (MIBObject)iter.get().getValue()) != null && !dependentObjects.containsKey(obj.getName())) {
            // An object of another module stays when the removed module does not import its name.
            if (!obj.getModuleID().equals(module.getModuleID()) && (!module.imports(obj.getName()) || dependentObjects.containsKey(obj.getName()))) {
               iter.advance();
               continue;
            }

            this.oids.remove(iter);
            iter = this.oids.lowerBound(obj.getOid());
            continue;
         }

         iter.advance();
      }

      OrderedMapIterator<String, MIBObject> iter2 = this.onames.begin();
      while(!iter2.atEnd()) {
         if ((obj = (MIBObject)iter2.get().getValue()) != null && !dependentObjects.containsKey(obj.getName())) {
            if (!obj.getModuleID().equals(module.getModuleID()) && !module.imports(obj.getName())) {
               iter2.advance();
               continue;
            }

            // Only a non-null result of the removal counts, so the total is the number of objects
            // taken out of the name index.
            if (this.onames.remove(iter2) != null) {
               ++count;
            }

            iter2 = this.onames.lowerBound(obj.getName());
            continue;
         }

         iter2.advance();
      }

      return count;
   }

   /**
    * Detaches the object from its registered module, then removes at most one entry from each
    * index: in the OID index the first entry at its OID with the same module ID and name, in the
    * name index the first entry with the same name, module ID and OID, where two null OIDs count
    * as equal. The module detach runs outside the monitor; each index step takes it separately.
    */
   public void removeObject(Integer moduleID, MIBObject o) {
      MIBModule module;
      if (moduleID != null && (module = (MIBModule)this.moduleIDs.get(moduleID)) != null) {
         module.remove(o);
      }

      MIBObject obj;
      if (o.getOid() != null && !o.getOid().isEmpty()) {
         synchronized(this) {
            if ((obj = (MIBObject)this.oids.get(o.getOid())) != null) {
               OrderedMapIterator<ObjectID, MIBObject> it = this.oids.lowerBound(o.getOid());

               while(!it.atEnd() && (obj = (MIBObject)it.get().getValue()).getOid().equals(o.getOid())) {
                  if (obj.getModuleID().equals(moduleID) && obj.getName().equals(o.getName())) {
                     this.oids.remove(it);
                     break;
                  }

                  it.advance();
               }
            }
         }
      }

      synchronized(this) {
         if ((obj = (MIBObject)this.onames.get(o.getName())) != null) {
            OrderedMapIterator<String, MIBObject> it = this.onames.lowerBound(o.getName());

            while(!it.atEnd() && (obj = (MIBObject)it.get().getValue()).getName().equals(o.getName())) {
               if (obj.getModuleID().equals(moduleID) && (o.getOid() == null && obj.getOid() == null || o.getOid() != null && o.getOid().equals(obj.getOid()))) {
                  this.onames.remove(it);
                  break;
               }

               it.advance();
            }
         }
      }

      // A module object also leaves both module maps.
      if (o instanceof MIBModule) {
         this.modules.remove(((MIBModule)o).getModuleName());
         this.moduleIDs.remove(o.getModuleID());
      }

   }

   /**
    * An object without a module ID is removed from both indexes by key alone, since there is no
    * module ID to tell entries apart.
    */
   public void removeObject(MIBObject o) {
      if (o.getModuleID() != null) {
         this.removeObject(o.getModuleID(), o);
      } else {
         synchronized(this) {
            this.oids.remove(o.getOid());
            this.onames.remove(o.getName());
         }
      }

   }

   /**
    * Returns true only when a module of that name was registered and has been removed with its
    * objects.
    */
   public synchronized boolean removeModule(String name) {
      MIBModule module;
      if ((module = (MIBModule)this.modules.get(name)) != null) {
         this.remove(module);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reads the concurrent map without taking the monitor.
    */
   public MIBModule getModule(String name) {
      return (MIBModule)this.modules.get(name);
   }

   /**
    * ConcurrentHashMap rejects null keys, so a null module ID throws NullPointerException here.
    */
   public MIBModule getModule(Integer moduleID) {
      return (MIBModule)this.moduleIDs.get(moduleID);
   }

   /**
    * A qualified Module.object name is resolved through the two-argument getObject; anything else
    * is looked up in the name index as it stands.
    */
   public synchronized MIBObject getObject(String name) {
      String[] parts;
      if ((parts = splitObjectName(name))[0] != null) {
         return this.getObject(parts[0], parts[1]);
      } else {
         return (MIBObject)this.onames.get(parts[1]);
      }
   }

   /**
    * Treats a name as qualified only when it is longer than two characters, starts with an
    * upper-case letter and has a dot after its first character, splitting at the first dot.
    * "IF-MIB.ifIndex" gives ["IF-MIB", "ifIndex"], "ifIndex" gives [null, "ifIndex"], and null
    * gives [null, null].
    */
   private static String[] splitObjectName(String name) {
      if (name != null && name.length() > 2 && Character.isUpperCase(name.charAt(0)) && name.indexOf(46) > 0) {
         String module = name.substring(0, name.indexOf(46));
         String object = name.substring(name.indexOf(46) + 1);
         return new String[]{module, object};
      } else {
         return new String[]{null, name};
      }
   }

   /**
    * Returns the object get finds for the exact OID, or null.
    */
   public synchronized MIBObject getObject(ObjectID id) {
      return (MIBObject)this.oids.get(id);
   }

   /**
    * The concurrent map's values iterator follows no order and reflects changes made while it is
    * in use.
    */
   public Iterator<MIBModule> modulesIterator() {
      return this.modules.values().iterator();
   }

   /**
    * Copies the modules into a new ordered map keyed by name with LexicographicPredicate, so the
    * iterator walks a snapshot in name order that later changes do not affect.
    */
   public Iterator<MIBModule> getModulesSortedByName() {
      OrderedMap<String, MIBModule> result = new OrderedMap(LexicographicPredicate.instance);
      Iterator iterator = this.modules.values().iterator();

      while(iterator.hasNext()) {
         MIBModule m = (MIBModule)iterator.next();
         result.put(m.getModuleName(), m);
      }

      return result.valuesIterator();
   }

   /**
    * The names come out in the concurrent map's unordered iteration order; the capacity is one
    * more than the count so it never starts at zero.
    */
   public List<String> getModuleNames() {
      ArrayList<String> result = new ArrayList(this.modules.size() + 1);
      Iterator iterator = this.modules.values().iterator();

      while(iterator.hasNext()) {
         MIBModule m = (MIBModule)iterator.next();
         result.add(m.getModuleName());
      }

      return result;
   }

   /**
    * The monitor covers only the creation of the iterator; the iteration then runs over the live
    * map in OID order.
    */
   public synchronized Iterator<MIBObject> objects() {
      return this.oids.valuesIterator();
   }

   public synchronized Iterator<MIBObject> objectsByName() {
      return this.onames.valuesIterator();
   }

   /**
    * Returns an iterator into the live OID index for callers that walk it themselves.
    */
   public synchronized OrderedMapIterator<ObjectID, MIBObject> find(ObjectID oid) {
      return this.oids.find(oid);
   }

   public synchronized OrderedMapIterator<ObjectID, MIBObject> firstOID() {
      return this.oids.begin();
   }

   /**
    * Attaches the object to the module registered under its module ID and, for object types,
    * refreshes the columnar flags of table children.
    */
   private void addToModule(MIBObject o) throws ObjectIDFormatException {
      MIBModule mod;
      if ((mod = (MIBModule)this.moduleIDs.get(o.getModuleID())) != null) {
         mod.add(o);
      }

      if (o instanceof MIBObjectType) {
         this.initColumnarObjectInfoOnTable((MIBObjectType)o);
      }

   }

   /**
    * The table's entry names are sorted so binarySearch works on them; each direct object-type
    * child is then marked columnar exactly when its name is among those entries.
    */
   private void initColumnarObjectInfoOnTable(MIBObjectType o) {
      if ((o).isTable()) {
         String[] tes = o.getTableEntries();
         Arrays.sort(tes);
         Iterator iterator = this.getChildren(o).iterator();

         while(iterator.hasNext()) {
            MIBObject child = (MIBObject)iterator.next();
            if (child instanceof MIBObjectType) {
               ((MIBObjectType)child).setColumnarObject(Arrays.binarySearch(tes, ((MIBObjectType)child).getName()) >= 0);
            }
         }
      }

   }

   /**
    * Empties the index structure cache and re-attaches every object in the OID index to its
    * module. A bad OID is reported on standard output and the loop carries on with the next
    * object.
    */
   public synchronized void structureChanged() {
      this.clearIndexStructCache();
      Iterator iterator = this.oids.values().iterator();

      while(iterator.hasNext()) {
         MIBObject obj = (MIBObject)iterator.next();

         try {
            this.addToModule(obj);
         } catch (ObjectIDFormatException e) {
            System.out.println("Repository: could not add object " + obj.getName() + " because of invalid oid " + obj.getOid().toString() + ".");
         }
      }

      // objects without OID: textual conventions and plain MIBObject instances
      MIBObject emptyObject = new MIBObject();
      // The second pass takes from the name index only textual conventions and objects whose class
      // is exactly MIBObject, not a subclass.
      iterator = this.onames.values().iterator();

      // The inner loop skips objects that fail the class test and returns once the iterator is
      // exhausted.
      while(true) {
         MIBObject obj;
         do {
            if (!iterator.hasNext()) {
               return;
            }

            obj = (MIBObject)iterator.next();
         } while(!(obj instanceof MIBTextualConvention) && !((Object)obj).getClass().equals(emptyObject.getClass()));

         try {
            this.addToModule(obj);
         } catch (ObjectIDFormatException e) {
            System.out.println("Repository: could not add object " + obj.getName() + " because of invalid oid " + obj.getOid().toString() + ".");
         }
      }
   }

   public String getPath(ObjectID oid, boolean alsoOID) {
      StringBuilder buf = new StringBuilder();
      StringBuilder buf2 = new StringBuilder();
      if (oid == null) {
         return "";
      } else {
         StringTokenizer oidTokenizer = new StringTokenizer(oid.toString(), ".", false);
         int maxTokens = oidTokenizer.countTokens();

         for(int i = 0; i < maxTokens; ++i) {
            if (i > 0) {
               buf.append(".");
               buf2.append(".");
            }

            String id = oidTokenizer.nextToken();
            buf.append(id);
            String key = buf.toString();
            String name;
            if ((name = this.getObjectName(new ObjectID(key))) == null && "1".equals(key)) {
               name = "iso";
            }

            if (name == null) {
               buf2.append(id);
            } else if (alsoOID) {
               buf2.append(name);
               buf2.append('(');
               buf2.append(id);
               buf2.append(')');
            } else {
               buf2.append(name);
            }
         }

         return buf2.toString();
      }
   }

   public String getPath(ObjectID oid) {
      return this.getPath(oid, false);
   }

   public String getPathSuffix(ObjectID oid) {
      return this.getPathSuffix(oid, false);
   }

   /**
    * Keeps only the part from the last named prefix on, since a registered name restarts the
    * output with that name. With sysDescr at 1.3.6.1.2.1.1.1, OID 1.3.6.1.2.1.1.1.0 gives
    * "sysDescr.0". With uniqueNameOnModule and the name shared by several objects, the module name
    * of the object registered at that prefix goes in front, as in "M.sysDescr.0".
    */
   public String getPathSuffix(ObjectID oid, boolean uniqueNameOnModule) {
      StringBuilder buf = new StringBuilder();
      StringBuilder buf2 = new StringBuilder();
      if (oid == null) {
         return "";
      } else {
         // last prefix of the OID that has a registered name
         ObjectID tmpOID = null;
         StringTokenizer oidTokenizer = new StringTokenizer(oid.toString(), ".", false);
         int maxTokens = oidTokenizer.countTokens();

         MIBObject tmpObj;
         for(int i = 0; i < maxTokens; ++i) {
            if (i > 0) {
               buf.append(".");
               buf2.append(".");
            }

            String id = oidTokenizer.nextToken();
            buf.append(id);
            String key = buf.toString();
            ObjectID prefixOID = new ObjectID(key);
            // The variable key now holds the registered name, or null when this prefix has none.
            if ((key = this.getObjectName(prefixOID)) == null) {
               buf2.append(id);
            } else {
               buf2 = new StringBuilder(key);
               tmpOID = prefixOID;
            }
         }

         MIBObject[] objs;
         if (uniqueNameOnModule && tmpOID != null && (tmpObj = this.getObject(tmpOID)) != null && (objs = this.getObjectsByName(tmpObj.getName())) != null && objs.length > 1) {
            String module;
            if ((module = this.getModuleName(tmpObj.getModuleID())) != null) {
               buf2 = new StringBuilder(module + "." + buf2.toString());
            }
         }

         return buf2.toString();
      }
   }

   /**
    * Reads an int count and then that many objects, re-initialising module objects before adding
    * them; one structureChanged at the end attaches everything. A missing file gives null because
    * the repository is created only after the file opens. A corrupt stream, another I/O error or
    * an unknown class also gives null, with a message on standard output.
    */
   public static MIBRepository loadFromFile(File file) {
      MIBRepository rep = null;

      try (FileInputStream iStream = new FileInputStream(file)) {
         ObjectInputStream oStream = new VectorCompatibleObjectInputStream(iStream);
         rep = new MIBRepository();
         int oidCount = oStream.readInt();

         for(int i = 0; i < oidCount; ++i) {
            MIBObject obj;
            if ((obj = (MIBObject)oStream.readObject()) instanceof MIBModule) {
               ((MIBModule)obj).reinit();
            }

            rep.addObject(obj);
         }

         oStream.close();
         rep.structureChanged();
      } catch (FileNotFoundException e) {
         System.out.println("MIB repository " + file + " not found.");
      } catch (StreamCorruptedException e) {
         System.out.println("MIB repository " + file + " corrupted.");
         rep = null;
      } catch (IOException e) {
         System.out.println("IO error while reading MIB repository " + file + ".");
         rep = null;
      } catch (ClassNotFoundException e) {
         System.out.println("Class not found (" + e.getMessage() + ") while reading MIB repository " + file + ".");
         rep = null;
      }

      return rep;
   }

   /**
    * Writes the count first, as loadFromFile expects: the number of OID index entries plus the
    * number of textual conventions, followed by the textual conventions and then the OID index
    * contents. Objects held only by name that are not textual conventions are not written. Any
    * exception prints its message and returns false.
    */
   public static boolean saveToFile(MIBRepository rep, File file) {
      try (FileOutputStream oStream = new FileOutputStream(file)) {
         ObjectOutputStream ooStream = new ObjectOutputStream(oStream);
         List<? extends MIBTextualConvention> textualConventions = rep.getTextualConventions();
         ooStream.writeInt(rep.oids.size() + textualConventions.size());
         Iterator iterator = textualConventions.iterator();

         while(iterator.hasNext()) {
            MIBTextualConvention textualConvention = (MIBTextualConvention)iterator.next();
            ooStream.writeObject(textualConvention);
         }

         iterator = rep.oids.iterator();

         while(iterator.hasNext()) {
            ooStream.writeObject(iterator.next());
         }

         ooStream.flush();
         ooStream.close();
         return true;
      } catch (Exception e) {
         System.out.println(e.getMessage());
         return false;
      }
   }

   public List<? extends MIBTextualConvention> getTextualConventions() {
      return (List<? extends MIBTextualConvention>)this.getNonOidObjects(true);
   }

   /**
    * Operator precedence makes the test (not tcObjectsOnly and empty OID) or textual convention,
    * so textual conventions are always included and objects with an empty OID only when
    * tcObjectsOnly is false.
    */
   public synchronized List<? extends MIBObject> getNonOidObjects(boolean tcObjectsOnly) {
      ArrayList<MIBObject> nonOids = new ArrayList(this.onames.size() / 50);
      Iterator iterator = this.onames.values().iterator();

      while(iterator.hasNext()) {
         MIBObject obj = (MIBObject)iterator.next();
         if (!tcObjectsOnly && obj.getOid().isEmpty() || obj instanceof MIBTextualConvention) {
            nonOids.add(obj);
         }
      }

      return nonOids;
   }

   /**
    * Follows a chain by name: while a textual convention's syntax type is 3, its syntax string
    * becomes the next name looked up. The first syntax of another type is returned. When the chain
    * reaches an unknown name or a non-convention, the last syntax seen is returned, or null if the
    * first name was not a textual convention.
    */
   public synchronized MIBSyntax resolveTC(String name) {
      MIBSyntax baseSyntax = null;

      while(true) {
         MIBObject obj;
         MIBTextualConvention tc;
         if ((obj = (MIBObject)this.onames.get(name)) == null) {
            return baseSyntax;
         }

         if (!(obj instanceof MIBTextualConvention)) {
            return baseSyntax;
         }

         tc = (MIBTextualConvention)obj;
         if (tc.getSyntax().getType() != 3) {
            return tc.getSyntax();
         }

         baseSyntax = tc.getSyntax();
         name = tc.getSyntax().getSyntax();
      }
   }

   /**
    * Resolves only the first unresolved symbolic sub-identifier: the text up to and including that
    * name is replaced by its registered OID and the rest is kept. With ifEntry at
    * 1.3.6.1.2.1.2.2.1, "ifEntry.1.5" becomes 1.3.6.1.2.1.2.2.1.1.5. Returns the OID unchanged
    * when nothing is unresolved, and null when the name is not registered.
    */
   public ObjectID resolveOID(ObjectID oid) {
      String name;
      if ((name = oid.getFirstUnresolvedSubId()) == null) {
         return oid;
      } else {
         ObjectID newOID;
         if ((newOID = this.getObjectID(name)) != null) {
            int idx = oid.toString().indexOf(name) + name.length();
            String resolvedOID = newOID.toString();
            if (idx >= 0 && idx < oid.toString().length()) {
               resolvedOID = resolvedOID + oid.toString().substring(idx);
            }

            return new ObjectID(resolvedOID);
         } else {
            return null;
         }
      }
   }

   /**
    * Returns null for any name AbstractVariable recognises as a syntax, which ends the chain walk
    * in getEffectiveSyntax. Among objects with exactly this name, the first whose module reports
    * an SMI version above 1 wins; otherwise the last candidate scanned is used.
    */
   private synchronized MIBObject getBestObject(String syntax) {
      if (AbstractVariable.getSyntaxFromStringOrNull(syntax) != null) {
         return null;
      } else {
         OrderedMapIterator<String, MIBObject> it;
         if ((it = this.onames.lowerBound(syntax)) != null && !it.atEnd()) {
            MIBObject bestObj = null;
            MIBObject fallbackObj = null;

            // prefer a definition from an SMIv2 module
            while(it.hasMoreElements() && ((String)it.get().getKey()).equals(syntax)) {
               MIBObject obj = (MIBObject)it.get().getValue();
               MIBModule module;
               if ((module = this.getModule(obj.getModuleID())) != null && module.getSMIVersion() > 1) {
                  bestObj = obj;
                  break;
               }

               fallbackObj = obj;
               it.advance();
            }

            if (bestObj != null) {
               return bestObj;
            } else {
               return fallbackObj;
            }
         } else {
            return null;
         }
      }
   }

   public MIBTextualConvention getEffectiveSyntax(MIBSyntax mibSyntax) {
      return this.getEffectiveSyntax((ISyntax)mibSyntax);
   }

   /**
    * Builds a synthetic textual convention by walking the syntax chain through getBestObject. It
    * starts from the given syntax's enums and ranges, keeps the first convention's name, and lets
    * every later convention with a display hint overwrite the hint, so the deepest hint wins. The
    * base syntax and type are copied when a convention of type other than 3 is met or the chain
    * runs out. A non-convention object ends the walk without setting them.
    */
   public MIBTextualConvention getEffectiveSyntax(ISyntax syntax) {
      MIBSyntax tmpSyntax = new MIBSyntax();
      ISyntax nextSyntax = syntax;
      MIBTextualConvention bestTC = new MIBTextualConvention();
      if (syntax.hasEnums()) {
         tmpSyntax.setEnums((MIBEnum[])nextSyntax.getEnums());
      }

      if (syntax.hasRanges()) {
         tmpSyntax.setRanges((MIBRange[])nextSyntax.getRanges());
      }

      bestTC.setSyntax(tmpSyntax);

      MIBObject bestObject;
      while((bestObject = this.getBestObject(nextSyntax.getSyntax())) != null) {
         if (!(bestObject instanceof MIBTextualConvention)) {
            return bestTC;
         }

         MIBTextualConvention currentTC = (MIBTextualConvention)bestObject;
         // tcSyntax is the same object as tmpSyntax, so enums and ranges from every level of the
         // chain collect in one syntax.
         MIBSyntax tcSyntax = tmpSyntax;
         if (bestTC.getName() == null) {
            bestTC.setName(currentTC.getName());
         }

         if (currentTC.hasDisplayHint()) {
            bestTC.setDisplayHint(currentTC.getDisplayHint());
         }

         if (currentTC.getSyntax().hasEnums()) {
            Iterator it = currentTC.getSyntax().getEnumsList().iterator();

            while(it.hasNext()) {
               MIBEnum en = (MIBEnum)it.next();
               if (!tcSyntax.hasEnums()) {
                  tcSyntax.addEnum(new MIBEnum(en));
               } else {
                  // An enum equal to an incoming one is removed before the copy is added, so the
                  // later convention's entry replaces it.
                  tcSyntax.getEnumsList().remove(en);
                  tcSyntax.addEnum(new MIBEnum(en));
               }
            }
         } else if (currentTC.getSyntax().hasRanges()) {
            Iterator it = currentTC.getSyntax().getRangesList().iterator();

            while(it.hasNext()) {
               MIBRange range = (MIBRange)it.next();
               // A range is added only if the syntax does not contain it yet and MIBSyntax judges
               // it restrictive.
               if (!tcSyntax.containsRange(range) && tcSyntax.isRestrictiveRange(range)) {
                  tcSyntax.addRange(range);
               }
            }
         }

         if (currentTC.getSyntax().getType() != 3) {
            tcSyntax.setSyntax(currentTC.getSyntax().getSyntax());
            tcSyntax.setType(currentTC.getSyntax().getType());
            return bestTC;
         }

         nextSyntax = currentTC.getSyntax();
      }

      tmpSyntax.setSyntax(nextSyntax.getSyntax());
      tmpSyntax.setType(nextSyntax.getType());
      return bestTC;
   }

   /**
    * A qualified symbol whose module part differs from the requirement module's name gives false.
    * Otherwise the symbol counts as referenced when a mandatory group of the compliance, looked up
    * in the requirement module, contains it, or when a conditional group variation does. Mandatory
    * entries that are not groups are ignored.
    */
   public boolean isReferencedBy(String objectSymbol, MIBModule moduleRequirement, MIBComplianceModule compliance) {
      String[] parts;
      String moduleName = (parts = splitObjectName(objectSymbol))[0];
      objectSymbol = parts[1];
      if (moduleName != null) {
         if (moduleRequirement.getModuleName() != null) {
            if (!moduleName.equals(moduleRequirement.getModuleName())) {
               return false;
            }
         } else if (!moduleName.equals(moduleRequirement.getModuleName())) {
            return false;
         }
      }

      MIBModule mod = moduleRequirement;
      if (compliance.hasMandatory()) {
         Iterator iterator = compliance.getMandatoryList().iterator();

         while(iterator.hasNext()) {
            String objSymbol = (String)iterator.next();
            if (mod.getObject(objSymbol) instanceof MIBGroup) {
               MIBGroup g;
               if ((g = (MIBGroup)mod.getObject(objSymbol)).contains(objectSymbol)) {
                  return true;
               }
            }
         }
      }

      MIBVariation variation;
      IObject tmpObj;
      if (compliance.hasVariations()) {
         Iterator iterator = compliance.getVariationsList().iterator();

         while(iterator.hasNext()) {
            variation = (MIBVariation)iterator.next();
            MIBGroup g;
            if (variation instanceof MIBCondGroup && mod.getObject(variation.getVariation()) instanceof MIBGroup && (g = (MIBGroup)(tmpObj = mod.getObject(variation.getVariation()))).contains(objectSymbol)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns an empty string for a module that is not loaded.
    */
   public String printModule(String moduleName) {
      MIBModule mod;
      return (mod = this.getModule(moduleName)) == null ? "" : mod.toSMI(1, this, MIBObject.getLineSeparator());
   }

   /**
    * Copies the array into a new list; a null array gives null, and an empty one gives a list with
    * capacity 1.
    */
   public static <T> ArrayList<T> buildVector(T[] arr) {
      if (arr == null) {
         return null;
      } else {
         ArrayList<T> al = new ArrayList(arr.length > 0 ? arr.length : 1);
         al.addAll(Arrays.asList(arr));
         return al;
      }
   }

   /**
    * Puts the indent before each element and ",\n" between elements, with no trailing separator:
    * "a" and "b" with indent "  " give "  a,\n  b".
    */
   public static String buildStringEnumeration(Iterator it, String indent) {
      StringBuilder enums = new StringBuilder();

      while(it.hasNext()) {
         enums.append(indent).append(it.next().toString());
         if (it.hasNext()) {
            enums.append(",\n");
         }
      }

      return enums.toString();
   }

   /**
    * Joins the strings with ", "; an empty iterator gives an empty string.
    */
   public static String buildStringEnumeration(Iterator<String> it) {
      StringBuilder enums = new StringBuilder();

      while(it.hasNext()) {
         enums.append((String)it.next());
         if (it.hasNext()) {
            enums.append(", ");
         }
      }

      return enums.toString();
   }

   /**
    * Only the name map is re-keyed; moduleIDs stays valid because it is keyed by ID. The monitor
    * is not taken.
    */
   public void renameModule(MIBModule module, String newName) {
      this.modules.remove(module.getModuleName());
      module.setModuleName(newName);
      this.modules.put(newName, module);
   }

   /**
    * On a name change the object leaves its module, the module's references are renamed, the name
    * entry equal to the object is removed by a linear scan from the start, and the object is
    * re-indexed under the new name. On an OID change the OID entry holding this same instance is
    * removed, again by a linear scan, before the new OID is set and indexed.
    */
   public synchronized void renameObject(MIBObject obj, ObjectID newOID, String newName) {
      if (!obj.getName().equals(newName)) {
         if (obj.getModuleID() != null) {
            MIBModule mod;
            if ((mod = (MIBModule)this.moduleIDs.get(obj.getModuleID())) != null) {
               mod.remove(obj);
               if (!obj.getName().equals(newName)) {
                  mod.changeObjectReferences(obj.getName(), newName);
               }
            }

            OrderedMapIterator<String, MIBObject> oi = this.onames.begin();

            while(oi.hasMoreElements()) {
               MIBObject cobj;
               if ((cobj = (MIBObject)oi.get().getValue()).equals(obj)) {
                  this.onames.remove(oi);
                  break;
               }

               oi.advance();
            }
         }

         obj.setName(newName);
         this.onames.add(newName, obj);
      }

      if (!obj.getOid().equals(newOID)) {
         OrderedMapIterator<ObjectID, MIBObject> oi = this.oids.begin();

         while(oi.hasMoreElements()) {
            MIBObject cobj;
            // Matches by reference, not equals, so only this very instance is taken out of the OID
            // index.
            if ((cobj = (MIBObject)oi.get().getValue()) == obj) {
               this.oids.remove(oi);
               break;
            }

            oi.advance();
         }

         obj.setOid(newOID);
         this.oids.add(newOID, obj);
      }

   }

   /**
    * Returns null unless the object is a table and a requirement module is given. Index columns
    * are resolved first when requested; for an augmenting table they come from the augmented
    * object, taken from the table's module or else from one the requirement module imports, and
    * null is returned if none is found. Each index name with several candidates is resolved the
    * same way, one candidate is used as is, and an unresolved name is skipped.
    */
   public List<MIBObjectType> getColumnarObjectsOfTable(MIBModule moduleRequirement, MIBObjectType table, boolean withIndexes, boolean withNonIndexes) {
      if (table != null && table.isTable()) {
         ArrayList<MIBObjectType> columns = new ArrayList();
         if (moduleRequirement == null) {
            return null;
         } else {
            if (withIndexes) {
               MIBObjectType index = table;
               MIBObject indexObj;
               MIBModule tmpMod;
               if (table.getIndexPart().isAugment() && table.getIndexPart().getIndexPart() != null) {
                  indexObj = null;
                  MIBObject[] augmented = this.getObjectsByName(table.getIndexPart().getIndexPart()[0]);

                  MIBObject tmpObj;
                  for(int i = 0; i < augmented.length; ++i) {
                     if ((tmpObj = augmented[i]).getModuleID().equals(table.getModuleID())) {
                        indexObj = tmpObj;
                        break;
                     }
                  }

                  if (indexObj == null) {
                     for(int i = 0; i < augmented.length; ++i) {
                        tmpObj = augmented[i];
                        String tmpModName;
                        if ((tmpModName = this.getModuleName(tmpObj.getModuleID())) != null && moduleRequirement.imports(tmpObj.getName(), tmpModName)) {
                           indexObj = tmpObj;
                           break;
                        }
                     }
                  } else if (augmented.length == 1) {
                     indexObj = augmented[0];
                  }

                  index = (MIBObjectType)indexObj;
               }

               if (index == null || !index.hasIndexPart() || index.getIndexPart().getIndexPart() == null) {
                  return null;
               }

               Iterator indexIterator = index.getIndexPart().getIndexPartList().iterator();

               while(indexIterator.hasNext()) {
                  String idx = (String)indexIterator.next();
                  indexObj = null;
                  MIBObject[] objs;
                  if ((objs = this.getObjectsByName(idx)).length > 1) {
                     MIBObject tmpObj;
                     for(int i = 0; i < objs.length; ++i) {
                        if ((tmpObj = objs[i]).getModuleID().equals(table.getModuleID()) && tmpObj instanceof MIBObjectType) {
                           indexObj = tmpObj;
                           break;
                        }
                     }

                     if (indexObj == null) {
                        for(int i = 0; i < objs.length; ++i) {
                           tmpObj = objs[i];
                           if ((tmpMod = this.getModule(tmpObj.getModuleID())) != null && moduleRequirement.imports(tmpObj.getName(), tmpMod.getModuleName()) && tmpObj instanceof MIBObjectType) {
                              indexObj = tmpObj;
                              break;
                           }
                        }
                     }
                  } else if (objs.length == 1) {
                     indexObj = objs[0];
                  }

                  if (indexObj != null) {
                     columns.add((MIBObjectType)indexObj);
                  }
               }
            }

            if (withNonIndexes) {
               Iterator entryIterator = table.getTableEntriesList().iterator();

               while(entryIterator.hasNext()) {
                  String te = (String)entryIterator.next();
                  MIBObjectType nonIndex;
                  // A table entry resolved in the requirement module is added unless
                  // SMI.accessType of its access gives 0 and its name is also one of the table's
                  // index names.
                  if ((nonIndex = (MIBObjectType)this.getObject(moduleRequirement.getModuleName(), te)) != null && (SMI.accessType(nonIndex.getAccess()) != 0 || table.getIndexPart() == null || !table.getIndexPart().getIndexPartList().contains(te))) {
                     columns.add(nonIndex);
                  }
               }
            }

            return columns;
         }
      } else {
         return null;
      }
   }

   /**
    * Uses the table's own module as the requirement module.
    */
   public List<? extends MIBObjectType> getColumnarObjectsOfTable(MIBObjectType table, boolean withIndexes, boolean withNonIndexes) {
      return this.getColumnarObjectsOfTable(this.getModule(table.getModuleID()), table, withIndexes, withNonIndexes);
   }

   public List<MIBObject> getNotificationObjects(INotificationType not) {
      return this.getNotificationObjects(this.getModule(not.getModuleID()), not);
   }

   /**
    * Each variable name is resolved like an index name: a candidate from the notification's module
    * first, then one the requirement module imports. An unresolved name adds null, so the result
    * always has one slot per variable in the same order.
    */
   public List<MIBObject> getNotificationObjects(MIBModule moduleRequirement, INotificationType not) {
      List<MIBObject> objectTypes = new ArrayList();
      if (not.getVariablesList() == null) {
         return objectTypes;
      } else {
         Iterator iterator = not.getVariablesList().iterator();

         while(iterator.hasNext()) {
            String variable = (String)iterator.next();
            MIBObject indexObj = null;
            MIBObject[] objs;
            int i;
            if ((objs = this.getObjectsByName(variable)).length > 1) {
               for(i = 0; i < objs.length; ++i) {
                  if (objs[i].getModuleID().equals(not.getModuleID())) {
                     indexObj = objs[i];
                     break;
                  }
               }

               if (indexObj == null) {
                  for(i = 0; i < objs.length; ++i) {
                     MIBObject tmpObj;
                     MIBModule tmpMod;
                     if ((tmpMod = this.getModule((tmpObj = objs[i]).getModuleID())) != null && moduleRequirement.imports(tmpObj.getName(), tmpMod.getModuleName())) {
                        indexObj = tmpObj;
                        break;
                     }
                  }
               }
            } else if (objs.length == 1) {
               indexObj = objs[0];
            }

            objectTypes.add(indexObj);
         }

         return objectTypes;
      }
   }

   /**
    * Scans the OID index for tables whose index part is an augment naming this table first; the
    * nested loops act as that filter. The helper then keeps those from the table's module or from
    * modules importing the table's name from it.
    */
   public synchronized List<? extends MIBObjectType> getAugmentingTables(MIBObjectType table) {
      MIBModule module = this.getModule(table.getModuleID());
      ArrayList<MIBObjectType> parentTables = new ArrayList();
      Iterator iterator = this.oids.values().iterator();

      while(true) {
         MIBObject obj;
         do {
            do {
               if (!iterator.hasNext()) {
                  return parentTables;
               }
            } while(!((obj = (MIBObject)iterator.next()) instanceof MIBObjectType));
         } while(!((MIBObjectType)obj).isTable() || !((MIBObjectType)obj).hasIndexPart() || !((MIBObjectType)obj).getIndexPart().isAugment() || ((MIBObjectType)obj).getIndexPart().getIndexPart() == null || !((MIBObjectType)obj).getIndexPart().getIndexPart()[0].equals(table.getName()));

         this.getParentTables(table, module, parentTables, (MIBObjectType)obj);
      }
   }

   /**
    * True when the expansion's index list begins with all of the parent's index names in the same
    * order: [a, b] against [a, b, c] or [a, b] gives true, against [b, a, c] gives false. A null
    * part gives false.
    */
   public boolean isExpandingIndex(MIBIndexPart parent, MIBIndexPart expansion) {
      if (parent != null && expansion != null) {
         List<String> parentIndex = parent.getIndexPartList();
         List<String> expIndex;
         if ((expIndex = expansion.getIndexPartList()).size() < parentIndex.size()) {
            return false;
         } else {
            for(int i = 0; i < parentIndex.size(); ++i) {
               if (!((String)parentIndex.get(i)).equals(expIndex.get(i))) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Collects tables that augment this table, filtered by module as in getAugmentingTables, plus
    * every other table whose index list is a prefix of this table's index list.
    */
   public List<? extends MIBObjectType> getParentTables(MIBObjectType table) {
      MIBModule module = this.getModule(table.getModuleID());
      ArrayList<MIBObjectType> parentTables = new ArrayList();
      Iterator iterator = this.objects();

      while(iterator.hasNext()) {
         MIBObject obj;
         if ((obj = (MIBObject)iterator.next()) instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType)obj;
            if (ot.isTable() && ot.hasIndexPart() && ot.getIndexPart().isAugment() && ot.getIndexPart().getIndexPart() != null && ot.getIndexPart().getIndexPart()[0].equals(table.getName())) {
               this.getParentTables(table, module, parentTables, ot);
               continue;
            }

            if (ot.isTable() && ot.hasIndexPart() && !ot.getName().equals(table.getName()) && this.isExpandingIndex(ot.getIndexPart(), table.getIndexPart())) {
               parentTables.add(ot);
            }
         }
      }

      return parentTables;
   }

   /**
    * Adds the child when either module is unknown, or when the child's module is the table's
    * module or imports the table's name from it.
    */
   private void getParentTables(MIBObjectType table, MIBModule module, List<MIBObjectType> parentTables, MIBObjectType child) {
      MIBModule m = this.getModule(child.getModuleID());
      if (module != null && m != null) {
         if (m.getModuleID().equals(module.getModuleID()) || m.imports(table.getName(), module.getModuleName())) {
            parentTables.add(child);
         }
      } else {
         parentTables.add(child);
      }

   }

   /**
    * Returns the object registered at the base of the split OID when it is an object type,
    * otherwise null.
    */
   public MIBObjectType getObjectType(ObjectID id) {
      try {
         OrderedMapEntry<ObjectID, ObjectID> ids;
         if ((ids = this.getSplittedObjectID(id)) == null) {
            return null;
         } else {
            MIBObject obj;
            return (obj = this.getObject((ObjectID)ids.getKey())) instanceof MIBObjectType ? (MIBObjectType)obj : null;
         }
      } catch (ObjectIDFormatException e) {
         return null;
      }
   }

   /**
    * A table object type is returned as it is; otherwise the first nearest registered child is
    * returned if it is a table. Anything else, including objects that are not object types, gives
    * null.
    */
   public MIBObjectType getTableEntry(MIBObject objectType) {
      if (objectType instanceof MIBObjectType) {
         MIBObjectType te;
         if ((te = (MIBObjectType)objectType).isTable()) {
            return te;
         }

         List children;
         if ((children = this.getChildren(te)).isEmpty()) {
            return null;
         }

         MIBObject firstChild;
         if ((firstChild = (MIBObject)children.getFirst()) instanceof MIBObjectType && ((MIBObjectType)firstChild).isTable()) {
            return (MIBObjectType)firstChild;
         }
      }

      return null;
   }

   /**
    * Starts at the first entry not smaller than the OID and returns the first object whose OID
    * differs, so all entries sharing the OID are passed over; for an OID that is not registered
    * this is simply the next entry.
    */
   public synchronized MIBObject getNextObject(ObjectID oid) {
      OrderedMapIterator<ObjectID, MIBObject> iter = this.oids.lowerBound(oid);

      while(!iter.atEnd()) {
         MIBObject obj;
         if (!(obj = (MIBObject)iter.get().getValue()).getOid().equals(oid)) {
            return obj;
         }

         iter.advance();
      }

      return null;
   }

   /**
    * First steps back from the upper bound to an entry with exactly this OID, then further back to
    * the first entry with a different OID. When the OID is not registered the first loop runs to
    * the beginning and null is returned.
    */
   public synchronized MIBObject getPrevObject(ObjectID oid) {
      OrderedMapIterator<ObjectID, MIBObject> iter = this.oids.upperBound(oid);

      MIBObject obj;
      while(!iter.atBegin()) {
         if (iter.get() != null && (obj = (MIBObject)iter.get().getValue()).getOid().equals(oid)) {
            break;
         }

         iter.retreat();
      }

      while(!iter.atEnd() && !iter.atBegin()) {
         if (!(obj = (MIBObject)iter.get().getValue()).getOid().equals(oid)) {
            return obj;
         }

         iter.retreat();
      }

      return null;
   }

   /**
    * Returns the first object after the OID in order that is a peer of it; the scan does not stop
    * at the end of the parent's subtree and may run to the end of the index.
    */
   public synchronized MIBObject getNextSiblingObject(ObjectID oid) {
      OrderedMapIterator<ObjectID, MIBObject> iter = this.oids.lowerBound(oid);

      while(!iter.atEnd()) {
         MIBObject obj;
         if (!(obj = (MIBObject)iter.get().getValue()).getOid().equals(oid) && obj.getOid().isPeerOf(oid)) {
            return obj;
         }

         iter.advance();
      }

      return null;
   }

   /**
    * Steps off the end position, moves back to an entry with exactly this OID, then continues back
    * to the first peer with a different OID.
    */
   public synchronized MIBObject getPrevSibblingObject(ObjectID oid) {
      OrderedMapIterator<ObjectID, MIBObject> iter = this.oids.upperBound(oid);
      if (!iter.atBegin() && iter.atEnd()) {
         iter.retreat();
      }

      MIBObject obj;
      while(!iter.atBegin() && !(obj = (MIBObject)iter.get().getValue()).getOid().equals(oid)) {
         iter.retreat();
      }

      while(!iter.atBegin()) {
         if (!(obj = (MIBObject)iter.get().getValue()).getOid().equals(oid) && obj.getOid().isPeerOf(oid)) {
            return obj;
         }

         iter.retreat();
      }

      return null;
   }

   /**
    * Values become keys; when two keys share a value, the key iterated last wins, so {A=1, B=1}
    * yields 1 mapped to either A or B depending on HashMap order.
    */
   private static <K, V> Map<V, K> invertMap(Map<K, V> m) {
      Map result = new HashMap(m.size());
      Iterator iterator = m.keySet().iterator();

      while(iterator.hasNext()) {
         Object key = iterator.next();
         result.put(m.get(key), key);
      }

      return result;
   }

   /**
    * Returns the live map, so changes made by the caller affect the repository.
    */
   public Map<Integer, String> getImportedModuleIDs() {
      return this.importedModuleIDs;
   }

   /**
    * Turns a name-to-ID map, such as the one addAllObjects fills for modules, into ID-to-name,
    * merges it into the imported module IDs and returns the inverted map.
    */
   public Map<Integer, String> addImportedModuleIDsInverted(Map<String, Integer> moduleIDsMap) {
      Map<Integer, String> moduleIDs = invertMap(moduleIDsMap);
      this.addImportedModuleIDs(moduleIDs);
      return moduleIDs;
   }

   public void removeImportedModuleID(Integer moduleID) {
      this.importedModuleIDs.remove(moduleID);
   }

   public void addImportedModuleIDs(Map<Integer, String> moduleIDs) {
      this.importedModuleIDs.putAll(moduleIDs);
   }

   /**
    * A loaded module's name takes precedence over an imported name; null when the ID is known to
    * neither, and a null ID throws NullPointerException from ConcurrentHashMap.
    */
   public String getModuleName(Integer moduleID) {
      MIBModule module;
      return (module = (MIBModule)this.moduleIDs.get(moduleID)) != null ? module.getModuleName() : (String)this.importedModuleIDs.get(moduleID);
   }

   /**
    * Walks the name index so objects without an OID are covered as well.
    */
   public void freeUserObjects() {
      Iterator it = this.objectsByName();

      while(it.hasNext()) {
         MIBObject obj;
         (obj = (MIBObject)it.next()).freeUserObjects();
      }

   }

   public synchronized void clearIndexStructCache() {
      this.indexStructCache = null;
   }

   /**
    * The field is read once into a local, so a clearIndexStructCache between the null check and
    * the get cannot cause a NullPointerException. Null when the cache is empty, disabled or lacks
    * the part.
    */
   public IndexStruct[] getIndexStructFromCache(MIBIndexPart indexPart) {
      ConcurrentHashMap<MIBIndexPart, IndexStruct[]> cache;
      return (cache = this.indexStructCache) != null ? (IndexStruct[])cache.get(indexPart) : null;
   }

   /**
    * Does nothing while caching is disabled; otherwise the map is created lazily under the
    * monitor. The ConcurrentHashMap copy constructor takes the mappings of the empty map passed
    * in, so the cache starts empty, and a null key or value throws NullPointerException.
    */
   public void addIndexStrutToCache(MIBIndexPart indexPart, IndexStruct[] indexStruct) {
      if (!this.indexStructCacheDisabled) {
         synchronized(this) {
            if (this.indexStructCache == null) {
               this.indexStructCache = new ConcurrentHashMap(new WeakHashMap());
            }

            this.indexStructCache.put(indexPart, indexStruct);
         }
      }

   }

   public boolean isIndexStructCacheDisabled() {
      return this.indexStructCacheDisabled;
   }

   /**
    * Clearing the cache on every change means disabling drops stored structures at once and
    * re-enabling starts from an empty cache.
    */
   public void setIndexStructCacheDisabled(boolean indexStructCacheDisabled) {
      this.indexStructCacheDisabled = indexStructCacheDisabled;
      this.clearIndexStructCache();
   }
}

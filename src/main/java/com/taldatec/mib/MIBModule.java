package com.taldatec.mib;

import com.taldatec.smi.IImport;
import com.taldatec.smi.IModule;
import com.taldatec.smi.IObject;
import com.taldatec.smi.IRevision;
import com.taldatec.smi.ext.SMIModule;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MIBModule extends MIBObject implements Serializable, SMIModule {
    public static final long serialVersionUID = 1000L;
    public static final SimpleDateFormat ISO_DATE_FORMAT_HUMAN = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    protected String pathName = null;

    protected String moduleName;

    protected List<MIBRevision> revisions = null;

    protected List<MIBImport> imports = null;

    protected String organization;

    protected String lastUpdated;

    protected String contactInfo;

    protected Date lastChange = null;

    protected int smiVersion = 1;

    protected String copyrightComment;

    protected String copyrightCommentEnd;

    /**
     * Keyed by object name, so adding a second object with the same name replaces the first.
     * Transient: the contents are not serialized with the module.
     */
    protected transient Map<String, MIBObject> objects = null;

    protected int parseMode = 0;

    protected transient int startPosition = 0;

    /**
     * The constructor.
     */
    public MIBModule() {
        // A ConcurrentHashMap rejects null keys, so add() throws if an object's name is null. Its
        // iteration order is unspecified, so callers that need a stable order use objectsByOid(),
        // objectsByName() or objectsOrderedByOccurance().
        this.objects = new ConcurrentHashMap<String, MIBObject>();
    }


    /**
     * The constructor creating a new module with a moduleName and a modueleID.
     *
     * @param newModuleName the name of the module
     * @param newModuleID   the ID of the module (optional)
     */
    public MIBModule(String newModuleName, Integer newModuleID) {
        this();
        moduleName = newModuleName;
        moduleID = newModuleID;
    }

    public MIBModule(ObjectID oid, String name) {
        super(oid, name);
        this.objects = new ConcurrentHashMap<String, MIBObject>();
    }

    public MIBModule(IModule other) {
        super(other);
        moduleName = other.getModuleName();

        IRevision[] revs = other.getRevisions();
        revisions = new ArrayList<>();
        if (revs != null) {
            for (IRevision r : revs) {
                // Each IRevision is cast straight to MIBRevision, so a source module with another
                // revision class makes this constructor throw ClassCastException.
                revisions.add((MIBRevision) r);
            }
        }

        if (other.hasImports()) {
            IImport[] imp = other.getImports();
            for (IImport iImport : imp) {
                this.addImport(new MIBImport(iImport.getSource(), new ArrayList<>(Arrays.asList(iImport.getImports())),
                        iImport.getComment()));
            }
        }

        organization = other.getOrganization();
        lastChange = new Date();
        lastUpdated = other.getLastUpdated();
        contactInfo = other.getContactInfo();
        smiVersion = other.getSMIVersion();
        moduleID = other.getModuleID();
        copyrightComment = other.getCopyrightComment();
        copyrightCommentEnd = other.getCopyrightCommentEnd();
        parseMode = other.getParseMode();
        objects = new ConcurrentHashMap<String, MIBObject>();
        Iterator<? extends IObject> en = other.objects();
        while (en.hasNext()) {
            IObject o = en.next();
            // Objects that are not MIBObject instances are left out of the copy without notice.
            if (o instanceof MIBObject) {
                objects.put(o.getName(), (MIBObject) o);
            }
        }
        // If the source listed itself as one of its own objects, that entry is swapped for this
        // new instance. Without this step the copy would still point at the old module object.
        if (objects.containsKey(other.getName())) {
            objects.remove(other.getName());
            add(this);
        }
    }

    /**
     * The constructor.
     */
    public MIBModule(MIBModule other) {
        super(other);
        pathName = other.pathName;
        moduleName = other.moduleName;
        // The revisions list is copied, so adding a revision to either module does not change the
        // other; the MIBRevision instances themselves are shared.
        revisions = other.revisions == null ? null : new ArrayList<>(other.revisions);
        if (other.hasImports()) {
            for (MIBImport mi : other.imports) {
                this.addImport(new MIBImport(mi));
            }
        }
        organization = other.organization;
        lastChange = other.lastChange == null ? null : new Date(other.lastChange.getTime());
        lastUpdated = other.lastUpdated;
        contactInfo = other.contactInfo;
        smiVersion = other.smiVersion;
        moduleID = other.moduleID;
        copyrightComment = other.copyrightComment;
        copyrightCommentEnd = other.copyrightCommentEnd;
        parseMode = other.parseMode;
        // This is a shallow copy: the map is new, but the contained objects are the same instances
        // as in the source.
        objects = new ConcurrentHashMap<String, MIBObject>(other.objects);
        if (objects.containsKey(other.getName())) {
            objects.remove(other.getName());
            add(this);
        }
    }


    /**
     * Creates a copy of this module.
     *
     * @return a copy of this MIBModule
     */
    public MIBObject getClone() {
        return new MIBModule(this);
    }


    public int compareTo(Object o) {
        // The argument must be a MIBObject, or this throws ClassCastException. Two modules compare
        // by module name, and a module with a null name throws NullPointerException.
        MIBObject other = (MIBObject) o;

        if (other instanceof MIBModule) {
            return getModuleName().compareTo(((MIBModule) other).getModuleName());
        }
        return super.compareTo(o);
    }


    public int size() {
        return objects.size();
    }


    /**
     * Gets the type of the MIBObject.
     *
     * @return the type as a String.
     */
    public String getTypeString() {
        return SMI.ENTRY_TYPES[5];
    }


    /**
     * Re-initializes the instance by resetting the contained objects.
     */
    public void reinit() {
        this.objects = new ConcurrentHashMap<String, MIBObject>();
    }


    /**
     * Adds an object to the module.
     *
     * @param o the MIBObject to be added to the module.
     */
    public void add(MIBObject o) {
        objects.put(o.getName(), o);
    }

    /**
     * Removes an object from the module.
     *
     * @param o the MIBObject to be removed
     * @return true if the object was removed
     */
    public boolean remove(MIBObject o) {
        return objects.remove(o.getName()) != null;
    }

    /**
     * Gets an object with the specified oid from the module.
     *
     * @param oid (optional, null allowed) an ObjectID.
     * @return an MIBObject with the specified oid, null if there is none
     * or oid is null.
     */
    public MIBObject get(ObjectID oid) {
        for (MIBObject o : objects.values()) {
            // The argument is compared with equals() on each stored OID. A null oid matches
            // nothing and returns null, but an object whose own OID is null throws
            // NullPointerException.
            if (o.getOid().equals(oid)) {
                return o;
            }
        }
        return null;
    }

    public IObject getObject(String objectName) {
        return getObjectByName(objectName);
    }

    public IObject getObjectByOID(String oid) {
        return get(new ObjectID(oid));
    }

    /**
     * Gets an object by its name.
     *
     * @param objectName the name of the object in the module
     * @return the object or null if the object was not found
     */
    public MIBObject getObjectByName(String objectName) {
        return objects.get(objectName);
    }


    /**
     * Returns a hash code based on the module ID.
     *
     * @return the hash code
     */

    public int hashCode() {
        // moduleID comes from the superclass and may be left unset by the no-argument constructor,
        // in which case the hash code is 0.
        return moduleID == null ? 0 : moduleID.hashCode();
    }


    /**
     * Returns an iterator over the objects.
     *
     * @return an iterator of MIBObjects
     */
    public Iterator<MIBObject> objects() {
        return objects.values().iterator();
    }

    /**
     * Returns a map of the objects indexed by their object identifier (oid). Objects wihtout some
     * object identifier are not contained in the map.
     *
     * @return an OrderedMap with ObjectID keys and MIBObject values
     */
    public OrderedMap<ObjectID, MIBObject> objectsByOid() {
        return objectsByOid(false);
    }

    /**
     * Returns a map of the objects indexed by their object identifier (oid). Objects wihtout some
     * object identifier are not contained in the map.
     *
     * @param returnDuplicates whether the map keeps objects with duplicate object identifiers
     * @return an OrderedMap with ObjectID keys and MIBObject values
     */
    public OrderedMap<ObjectID, MIBObject> objectsByOid(boolean returnDuplicates) {
        OrderedMap<ObjectID, MIBObject> omap = new OrderedMap<ObjectID, MIBObject>(ObjectIDComparator.instance, returnDuplicates);
        for (MIBObject o : objects.values()) {
            // Objects with an empty OID are left out. With returnDuplicates false, objects that
            // share an OID keep only one entry in the map.
            if (!o.getOid().isEmpty()) {
                omap.put(o.getOid(), o);
            }
        }
        return omap;
    }

    /**
     * Returns a map of the objects indexed by their name.
     *
     * @return an OrderedMap with String keys and MIBObject values
     */
    public OrderedMap<String, MIBObject> objectsByName() {
        OrderedMap<String, MIBObject> omap = new OrderedMap<String, MIBObject>(new LexicographicPredicate());
        MIBObject o;
        for (MIBObject mibObject : objects.values()) {
            o = mibObject;
            omap.put(o.getName(), o);
        }
        return omap;
    }

    /**
     * Gets a list of the objects.
     *
     * @return a list of the objects
     */
    public List<MIBObject> getObjectsList() {
        ArrayList<MIBObject> v = new ArrayList<MIBObject>(objects.size());
        v.addAll(objects.values());
        return v;
    }

    /**
     * Gets the objects.
     *
     * @return an array of the objects
     */
    public MIBObject[] getObjects() {
        List<MIBObject> v = getObjectsList();
        MIBObject[] o = new MIBObject[v.size()];
        v.toArray(o);
        return o;
    }

    /**
     * Replaces all objects contained in the module with the objects in objs.
     *
     * @param objs a list of MIBObjects
     */
    public void setObjectsVector(List objs) {
        // Replaces the whole map rather than clearing it, so iterators taken before this call keep
        // seeing the old contents. Every element must be a MIBObject.
        objects = new ConcurrentHashMap<String, MIBObject>(objs.size());
        for (Object obj : objs) {
            MIBObject o = (MIBObject) obj;
            add(o);
        }
    }


    /**
     * Gets all groups within this module that contain the specified object.
     *
     * @param objectName the name of the object to be checked
     * @return a list of MIBGroup
     */
    public List<MIBGroup> getMemberGroups(String objectName) {
        ArrayList<MIBGroup> v = new ArrayList<MIBGroup>();
        Iterator<MIBObject> it = objects();
        while (it.hasNext()) {
            MIBObject mibObject = it.next();
            if (mibObject instanceof MIBGroup) {
                MIBGroup g = (MIBGroup) mibObject;
                if (g.contains(objectName)) {
                    v.add(g);
                }
            }
        }
        return v;
    }


    /**
     * Sets the name of the module.
     *
     * @param newModuleName the name of the module
     */
    public void setModuleName(String newModuleName) {
        this.moduleName = newModuleName;
    }


    /**
     * Gets the name of the module.
     *
     * @return the name of the module
     */
    public String getModuleName() {
        return moduleName;
    }


    /**
     * Sets the pathname (filename) of the module
     *
     * @param name the pathname (filename) of the module
     */
    public void setFileName(String name) {
        pathName = name;
    }


    /**
     * Gets the pathname (filename) of the module
     *
     * @return the pathname (filename) of the module
     */
    public String getFileName() {
        return pathName;
    }


    /**
     * Adds a MIBImport (one import statement) to the module.
     *
     * @param imp a MIBImport
     */
    public void addImport(MIBImport imp) {
        if (imports == null) {
            // Imports are created lazily, so getImports() and getImportsList() may return null
            // until the first import is added.
            imports = new ArrayList<>(5);
        }
        imports.add(imp);
    }


    /**
     * Gets all import statements for this module as array.
     *
     * @return an array of MIBImports
     */
    public IImport[] getImports() {
        if (imports == null) {
            return null;
        }
        MIBImport[] i = new MIBImport[imports.size()];
        imports.toArray(i);
        return i;
    }


    /**
     * Does this module import a specified object
     *
     * @param objectName the name of the object to check
     * @return true, if the object is imported
     */
    public boolean imports(String objectName) {
        if (!hasImports()) {
            return false;
        }
        for (MIBImport i : imports) {
            if (i.imports(objectName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Does this module import a specified object from the specified module?
     *
     * @param objectName the name of the object to check
     * @param moduleName the module to check
     * @return true, if the object is imported
     */
    public boolean imports(String objectName, String moduleName) {
        if (!hasImports()) {
            return false;
        }
        for (MIBImport i : imports) {
            if (i.imports(objectName) && i.getSource().equals(moduleName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Gets all names of the modules imported by this module.
     *
     * @return the names of all modules imported by this module as an array
     */

    public String[] getImportSources() {
        if (imports == null) {
            return new String[0];
        }
        String[] imp = new String[imports.size()];
        int i = 0;
        for (MIBImport mi : imports) {
            imp[i++] = mi.getSource();
        }
        return imp;
    }


    /**
     * Does this module import from the specified module?
     *
     * @param moduleName the name of the module to check
     * @return true, if the module is imported by this module
     */

    public boolean importsFrom(String moduleName) {
        if (imports == null) {
            return false;
        }
        for (MIBImport mi : imports) {
            if (moduleName.equals(mi.getSource())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sets the imports/exports.
     *
     * @param imports an array of {@link MIBImport}
     */

    public void setImports(MIBImport[] imports) {
        this.imports = imports == null ? null : new ArrayList<>(Arrays.asList(imports));
    }


    /**
     * Sets the imports/exports.
     *
     * @param v a list of MIBImport
     */

    public void setImportsVector(List<MIBImport> v) {
        // The caller's list is stored without a copy, so later changes to it affect this module.
        this.imports = v;
    }


    /**
     * Gets th imports/exports.
     *
     * @return a list of MIBImport
     */
    public List<MIBImport> getImportsList() {
        return imports;
    }


    /**
     * Does this module import module names?
     *
     * @return true if imports != null && imports.length > 0
     */

    public boolean hasImports() {
        return imports != null && !imports.isEmpty();
    }


    /**
     * Gets the moduleName as the String representation.
     */
    public String toString() {
        return moduleName;
    }


    /**
     * Is a textual convention used as syntax in this module?
     *
     * @param tc a MIBTextualConvention
     * @return true if used
     */
    public boolean isUsedSyntax(MIBTextualConvention tc) {
        for (MIBObject o : objects.values()) {
            if (o instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) o;
                // A MIBObjectType or MIBTextualConvention whose syntax or syntax name is null
                // causes NullPointerException here.
                if (ot.getSyntax().getSyntax().equals(tc.getName())) {
                    return true;
                }
            } else if (o instanceof MIBTextualConvention) {
                MIBTextualConvention ot = (MIBTextualConvention) o;
                if (ot.getSyntax().getSyntax().equals(tc.getName())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Is a syntax is used in this module?
     *
     * @param syntax the Name of the syntax to check for usage
     * @return true if used
     */

    public boolean isUsedSyntax(String syntax) {
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            // A type string or syntax name equal to the given string counts as a use. The checks
            // after this repeat the syntax tests and give the same result.
            if (o.getTypeString().equals(syntax) ||
                    (o instanceof MIBObjectType && ((MIBObjectType) o).getSyntax().getSyntax().equals(syntax)) ||
                    (o instanceof MIBTextualConvention && ((MIBTextualConvention) o).getSyntax().getSyntax().equals(syntax))) {
                return true;
            }
            if (o instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) o;
                if (ot.getSyntax().getSyntax().equals(syntax)) {
                    return true;
                }
            } else if (o instanceof MIBTextualConvention) {
                MIBTextualConvention ot = (MIBTextualConvention) o;
                if (ot.getSyntax().getSyntax().equals(syntax)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Gets a representation of this MIBModule in the SMI format.
     *
     * @param mode            the {@link SMI} formatting mode
     * @param smiversion      the SMI version number
     * @param rep             a {@link MIBRepository} instance
     * @param lineSeparator   the line separator to use
     * @return the SMI format as a String
     */
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {

        // c is the module to compare against for the given mode. When it is null, every field is
        // written without comparison markup.
        MIBModule c = (MIBModule) comparable(mode);

        StringBuffer buf = new StringBuffer();
        addNavigationLinks(this, mode, buf, rep, lineSeparator);

        if (hasComment()) {
            addComment(mode, buf, asn1Comment, lineSeparator);
            buf.append(lineSeparator);
        }
        // The MODULE-IDENTITY block is written only for modules that are not SMIv1 and have an
        // OID, or whenever mode is 8. Mode 8 writes every text clause as an empty quoted string.
        if (smiVersion != 1 && !oid.isEmpty() || mode == 8) {
            addObjectRef(null, mode, buf, name, (c == null ? null : c.name));
            addKeyWord(mode, buf, " MODULE-IDENTITY");
            buf.append(lineSeparator);

            buf.append(toPIB(mode, smiversion));

            buf.append("\t");
            addKeyWord(mode, buf, "LAST-UPDATED ");
            if (mode == 8) {
                addText(lineSeparator, mode, buf, "\"\"");
            } else {
                addText(lineSeparator, mode, buf, lastUpdated, (c == null ? null : c.lastUpdated));
                // Bit 0x20 adds a comment after LAST-UPDATED giving the time in readable form. No
                // comment is added when the value is not 11 or 13 characters long.
                if ((mode & 0x20) > 0) {
                    String d = MIBModule.getTimeFromUTC(getUnquotedString(lastUpdated));
                    if (d != null) {
                        buf.append("\t");
                        addComment(mode, buf, "-- " + d, lineSeparator);
                    }
                }
            }
            buf.append(lineSeparator);
            buf.append("\t");
            addKeyWord(mode, buf, "ORGANIZATION ");
            if (mode == 8) {
                addText(lineSeparator, mode, buf, "\"\"");
            } else {
                addText(lineSeparator, mode, buf, organization, (c == null ? null : c.organization));
            }
            buf.append(lineSeparator);
            buf.append("\t");
            addKeyWord(mode, buf, "CONTACT-INFO");
            buf.append(lineSeparator);
            if (mode == 8) {
                buf.append("\t\t");
                addText(lineSeparator, mode, buf, "\"\"");
            } else {
                addText(lineSeparator, mode, buf, formatLines("\t\t", contactInfo),
                        (c == null ? null : formatLines("\t\t", c.contactInfo)));
            }
            buf.append(lineSeparator);
            buf.append("\t");
            addKeyWord(mode, buf, "DESCRIPTION");
            buf.append(lineSeparator);
            if (mode == 8) {
                buf.append("\t\t");
                addText(lineSeparator, mode, buf, "\"\"");
            } else {
                addText(lineSeparator, mode, buf, formatLines("\t\t", descr),
                        (c == null ? null : formatLines("\t\t", c.descr)));
            }
            buf.append(lineSeparator);
            if (hasRevisions()) {
                Iterator<MIBRevision> cen = null;
                if (c != null) {
                    if (c.hasRevisions()) {
                        cen = c.revisions.iterator();
                    } else {
                        cen = Collections.<MIBRevision>emptyList().iterator();
                    }
                }
                MIBRevision cs;
                // Revisions are matched with those of the comparison module by position. When the
                // comparison module has fewer revisions, each extra revision here is compared
                // against an empty MIBRevision.
                for (MIBRevision rev : revisions) {

                    cs = null;
                    if (cen != null) {
                        if (cen.hasNext()) {
                            cs = cen.next();
                        } else {
                            cs = new MIBRevision("", "");
                        }
                    }
                    buf.append(rev.toSMI(mode, cs, lineSeparator));
                }
            }
            buf.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));
            buf.append(lineSeparator);
        }

        return buf.toString();
    }

    protected String toPIB(int mode, int smiversion) {
        return "";
    }

    public OrderedMapEntry toSMI(int mode, MIBRepository rep, int maxBytes, String lineSeparator) {
        int lastOK = 0;
        // Output is capped by maxBytes, measured in characters. lastOK holds the buffer length
        // before the piece that went past the limit.
        StringBuffer buf = new StringBuffer(65535);
        if (hasCopyrightComment()) {
            addComment(mode, buf, copyrightComment, lineSeparator);
            buf.append(lineSeparator);
        }
        buf.append(getModuleName());
        if (buf.length() >= maxBytes) {
            // The result points at the object whose output first went past the limit, plus the
            // safe cut position. null means the whole module fits; the text itself is not
            // returned.
            return new OrderedMapEntry<>(this, Integer.valueOf(0));
        }
        toSMIDefinitionsBegin(mode, buf);
        buf.append(lineSeparator);
        buf.append(lineSeparator);
        if (buf.length() >= maxBytes) {
            return new OrderedMapEntry<>(this, Integer.valueOf(0));
        }

        if (hasImports()) {
            addKeyWord(mode, buf, "IMPORTS");

            for (int idx = 0; idx < imports.size(); idx++) {
                buf.append(lineSeparator);
                MIBImport mi = imports.get(idx);
                buf.append(mi.toSMI(rep, mode, lineSeparator));
                if (idx == imports.size() - 1 && mi.hasComment()) {
                    buf.append(lineSeparator);
                }
            }
            buf.append(";");
            buf.append(lineSeparator);
            buf.append(lineSeparator);
        }
        lastOK = buf.length();
        buf.append(toSMI(mode, smiVersion, rep, lineSeparator));
        if (buf.length() >= maxBytes) {
            return new OrderedMapEntry<>(this, Integer.valueOf(lastOK));
        }
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject obj = en.next();
            // Textual conventions come first, in map order. The loop over OIDs below skips them so
            // they are not written twice.
            if (obj instanceof MIBTextualConvention) {
                buf.append(lineSeparator);
                lastOK = buf.length();
                buf.append(obj.toSMI(mode, smiVersion, rep, lineSeparator));
                if (buf.length() >= maxBytes) {
                    return new OrderedMapEntry(obj, lastOK);
                }
            }
        }
        for (MIBObject obj : objectsByOid().values()) {
            if ((obj instanceof MIBModule) || (obj instanceof MIBTextualConvention)) {
                // In SMIv1 the module's own OID takes the form of a plain object entry, written
                // through the superclass.
                if ((obj instanceof MIBModule) && (smiVersion == 1) && obj.getOid().isValid()) {
                    buf.append(lineSeparator);
                    lastOK = buf.length();
                    buf.append(super.toSMI(mode, smiVersion, rep, lineSeparator));
                    if (buf.length() >= maxBytes) {
                        return new OrderedMapEntry<>(this, Integer.valueOf(lastOK));
                    }
                }
            } else {
                buf.append(lineSeparator);
                lastOK = buf.length();
                buf.append(obj.toSMI(mode, smiVersion, rep, lineSeparator));
                if (buf.length() >= maxBytes) {
                    return new OrderedMapEntry(obj, lastOK);
                }
            }
        }
        buf.append(lineSeparator);
        addKeyWord(mode, buf, "END");

        buf.append(lineSeparator);

        return null;
    }

    protected void toSMIDefinitionsBegin(int mode, StringBuffer buf) {
        addKeyWord(mode, buf, " DEFINITIONS ::= BEGIN");
    }

    public Collection<MIBObject> objectsOrderedByOccurance() {
        TreeMap<MIBObject, MIBObject> orderedObjects = new TreeMap<MIBObject, MIBObject>(new MIBObjectOrderComparator(128));
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject obj = en.next();
            orderedObjects.put(obj, obj);
        }
        return orderedObjects.values();
    }

    private void objectsToSMI(int mode, StringBuffer buf, MIBRepository rep, String lineSeparator) {
        // The comparator gets the output mode, so the mode bits decide the order of objects.
        TreeMap<MIBObject, MIBObject> orderedObjects = new TreeMap<MIBObject, MIBObject>(new MIBObjectOrderComparator(mode));
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject obj = en.next();
            orderedObjects.put(obj, obj);
        }
        for (MIBObject o : orderedObjects.values()) {
            if (!(o instanceof MIBModule)) {
                buf.append(lineSeparator);
                buf.append(o.toSMI(mode, smiVersion, rep, lineSeparator));
                if (!(o instanceof MIBTextualConvention)) {
                    // Other objects in the same module that share this OID in the repository are
                    // written right after it. They would otherwise be lost, because the map keyed
                    // by OID keeps only one object per OID.
                    MIBObject[] others = rep.getObjectsByOid(o.getOid());
                    for (MIBObject other : others) {
                        if ((o != other) &&
                                (o.getModuleID().equals(other.getModuleID()))) {
                            buf.append(lineSeparator);
                            buf.append(other.toSMI(mode, smiVersion, rep, lineSeparator));
                        }
                    }
                }
            } else if ((smiVersion == 1) && o.getOid().isValid()) {
                buf.append(lineSeparator);
                buf.append(super.toSMI(mode, smiVersion, rep, lineSeparator));
            }
        }

    }

    /**
     * Gets a representation of this MIBModule in the SMI format.
     *
     * @param mode            the {@link SMI} formatting mode
     * @param rep             a {@link MIBRepository} instance
     * @param lineSeparator   the line separator to use
     * @return the SMI format as a String
     */
    public String toSMI(int mode, MIBRepository rep, String lineSeparator) {
        return toSMI(mode, rep, lineSeparator, "Object Definitions");
    }


    /**
     * Gets a representation of this MIBModule in the SMI format.
     *
     * @param mode            the {@link SMI} formatting mode
     * @param rep             a {@link MIBRepository} instance
     * @param lineSeparator   the line separator to use
     * @param objectsComment  a comment in front of all object definitions
     * @return the SMI format as a String
     */
    public String toSMI(int mode, MIBRepository rep, String lineSeparator, String objectsComment) {
        StringBuffer buf = new StringBuffer(65535);
        if (hasCopyrightComment()) {
            addComment(mode, buf, copyrightComment, lineSeparator);
            buf.append(lineSeparator);
        }
        buf.append(getModuleName());
        toSMIDefinitionsBegin(mode, buf);
        buf.append(lineSeparator);
        buf.append(lineSeparator);

        if (hasImports()) {
            addKeyWord(mode, buf, "IMPORTS");

            for (int idx = 0; idx < imports.size(); idx++) {
                buf.append(lineSeparator);
                MIBImport mi = imports.get(idx);
                buf.append(mi.toSMI(rep, mode, lineSeparator));
                if (idx == imports.size() - 1 && mi.hasComment()) {
                    buf.append(lineSeparator);
                }
            }
            buf.append(";");
            buf.append(lineSeparator);
            buf.append(lineSeparator);
        }
        buf.append(toSMI(mode, smiVersion, rep, lineSeparator));
        // Bit 0x40 leaves out all object definitions and writes only a comment banner in their
        // place. Bits 0x180 pick the ordered output path; if they are clear, textual conventions
        // are written first and then the rest by OID.
        if ((mode & 0x40) == 0) {
            if ((mode & 0x180) > 0) {
                objectsToSMI(mode, buf, rep, lineSeparator);
            } else {
                Iterator<MIBObject> en = objects();
                while (en.hasNext()) {
                    MIBObject obj = en.next();
                    if (obj instanceof MIBTextualConvention) {
                        buf.append(lineSeparator);
                        buf.append(obj.toSMI(mode, smiVersion, rep, lineSeparator));
                    }
                }
                for (MIBObject obj : objectsByOid().values()) {
                    if ((obj instanceof MIBModule) || (obj instanceof MIBTextualConvention)) {
                        if ((obj instanceof MIBModule) && (smiVersion == 1) && obj.getOid().isValid()) {
                            buf.append(lineSeparator);
                            buf.append(super.toSMI(mode, smiVersion, rep, lineSeparator));
                        }
                    } else {
                        buf.append(lineSeparator);
                        buf.append(obj.toSMI(mode, smiVersion, rep, lineSeparator));
                        MIBObject[] o = rep.getObjectsByOid(obj.getOid());
                        for (MIBObject mibObject : o) {
                            if ((obj != mibObject) &&
                                    (obj.getModuleID().equals(mibObject.getModuleID()))) {
                                buf.append(lineSeparator);
                                buf.append(mibObject.toSMI(mode, smiVersion, rep, lineSeparator));
                            }
                        }
                    }
                }
            }
        } else {
            addComment(mode, buf, "-- " + lineSeparator + "-- " + objectsComment + lineSeparator
                    + "-- " + lineSeparator, lineSeparator);
        }
        buf.append(lineSeparator);
        addKeyWord(mode, buf, "END");
        buf.append(lineSeparator);
        if (hasCopyrightCommentEnd()) {
            addComment(mode, buf, copyrightCommentEnd, lineSeparator);
            buf.append(lineSeparator);
        }
        return buf.toString();
    }


    /**
     * Sets the name of the organization publishing this module.
     *
     * @param newOrganization the name of the organization publishing this module as a String
     */
    public void setOrganization(String newOrganization) {
        this.organization = newOrganization;
    }


    /**
     * Gets the name of the organization responsible for this module.
     *
     * @return the name of the organization publishing this module as a String
     */
    public String getOrganization() {
        return organization;
    }


    /**
     * Sets the timestamp of the last update to the content of this module (SMIv2).
     *
     * @param newLastUpdated the timestamp in the format 'YYYYMMDDhhmm'
     */

    public void setLastUpdated(String newLastUpdated) {
        lastUpdated = newLastUpdated;
    }


    /**
     * Gets the timestamp of the last update to the content of this module (SMIv2).
     *
     * @return the timestamp in the format 'YYYYMMDDhhmm'
     */

    public String getLastUpdated() {
        return lastUpdated;
    }


    /**
     * Sets the contact information of the orgnaization responsible for this module.
     *
     * @param newContactInfo the contact information as a String, may be null
     */
    public void setContactInfo(String newContactInfo) {
        this.contactInfo = newContactInfo;
    }


    /**
     * Gets the contact information of the orgnaization responsible for this module.
     * May be null.
     *
     * @return the contact information as String
     */
    public String getContactInfo() {
        return contactInfo;
    }


    /**
     * Sets the SMI version this module uses.
     *
     * @param newSmiVersion the version number
     */
    public void setSMIVersion(int newSmiVersion) {
        this.smiVersion = newSmiVersion;
    }


    /**
     * Gets the SMI version this module uses.
     *
     * @return the version number
     */
    public int getSMIVersion() {
        return smiVersion;
    }


    /**
     * Adds a single revision to this module (SMIv2)
     *
     * @param revision a MIBRevision
     */

    public void addRevision(MIBRevision revision) {
        if (revisions == null) {
            revisions = new ArrayList<>(2);
        }
        revisions.add(revision);
    }


    /**
     * Sets all revisions of this module (replaces all existing).
     *
     * @param refs an array of MIBRevision instances (may be null)
     */
    public void setRevisions(MIBRevision[] refs) {
        revisions = refs == null ? null : new ArrayList<>(Arrays.asList(refs));
    }


    public boolean hasCopyrightComment() {
        return copyrightComment != null && !copyrightComment.isEmpty();
    }


    public void setCopyrightComment(String copyrightComment) {
        this.copyrightComment = copyrightComment;
    }


    public String getCopyrightCommentEnd() {
        return copyrightCommentEnd;
    }


    public boolean hasCopyrightCommentEnd() {
        return copyrightCommentEnd != null && !copyrightCommentEnd.isEmpty();
    }


    public void setCopyrightCommentEnd(String copyrightCommentEnd) {
        this.copyrightCommentEnd = copyrightCommentEnd;
    }


    public String getCopyrightComment() {
        return copyrightComment;
    }


    /**
     * Gets all revisitions for this module.
     *
     * @return an array of MIBRevisions
     */

    public IRevision[] getRevisions() {
        if (revisions == null) {
            return null;
        }
        MIBRevision[] r = new MIBRevision[revisions.size()];
        revisions.toArray(r);
        return r;
    }


    /**
     * Sets all revisitions for this module.
     *
     * @param v a list of MIBRevision
     */

    public void setRevisionsVector(List v) {
        this.revisions = v;
    }


    /**
     * Gets all revisitions for this module as list.
     *
     * @return a list of MIBRevision values
     */

    public List<MIBRevision> getRevisionsList() {
        return revisions;
    }


    /**
     * Contains this module revisions.
     *
     * @return true, if revisions != null && revisions.length > 0
     */
    public boolean hasRevisions() {
        return revisions != null && !revisions.isEmpty();
    }


    public Date getLastChange() {
        return lastChange;
    }


    public int getParseMode() {
        return parseMode;
    }


    public int getStartPosition() {
        return startPosition;
    }


    public void setLastChange(Date d) {
        lastChange = d;
    }


    public void setParseMode(int parseMode) {
        this.parseMode = parseMode;
    }


    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }


    public boolean isInitialized() {
        return objects != null;
    }


    public List<MIBTextualConvention> getTextualConventions() {
        // The initial capacity is only a size hint; the list grows as needed. With fewer than 50
        // objects it starts at zero.
        ArrayList<MIBTextualConvention> v = new ArrayList<MIBTextualConvention>(objects.size() / 50);
        for (MIBObject o : objects.values()) {
            if (o instanceof MIBTextualConvention) {
                v.add((MIBTextualConvention) o);
            }
        }
        return v;
    }


    public boolean isValid() {
        // An SMIv1 module is always valid. Otherwise it needs an OID and must contain a MIBModule
        // entry that equals itself.
        boolean valid = smiVersion == 1;
        if (valid) {
            return true;
        }
        if (getOid() == null || getOid().isEmpty()) {
            return false;
        }
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            if (o instanceof MIBModule) {
                if (o.equals(this)) {
                    valid = true;
                }
            }
        }
        return valid;
    }


    /**
     * Returns the source of the specified object contained in this module.
     *
     * @param objectName the name of the object to check
     * @return the source as a String or null
     */
    public String getImportSource(String objectName) {
        if (!hasImports()) {
            return null;
        }
        for (MIBImport i : imports) {
            if (i.imports(objectName)) {
                return i.getSource();
            }
        }
        return null;
    }


    /**
     * Returns the source of the specified object contained in this module.
     *
     * @param objectName the name of the object to check
     * @return the sources as a list of Stringvalues (maybe empty)
     */
    public List<String> getImportSources(String objectName) {
        if (!hasImports()) {
            return new ArrayList<String>(1);
        }
        ArrayList<String> v = new ArrayList<String>(2);
        for (MIBImport i : imports) {
            if (i.imports(objectName)) {
                v.add(i.getSource());
            }
        }
        return v;
    }


    public MIBImport getImports(String source) {
        if (imports == null) {
            return null;
        }
        for (MIBImport i : imports) {
            if (i.getSource().equals(source)) {
                return i;
            }
        }
        return null;
    }


    /**
     * Sets the given release number on all objects that are not released yet.
     *
     * @param releaseNumber the release number
     */
    public void releaseChangedObjects(int releaseNumber) {
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            if (!o.isReleased()) {
                o.setReleased(releaseNumber);
            }
        }
    }


    /**
     * Resets the release of all objects released with the given release number or a later one.
     *
     * @param releasedNumber the release number
     */
    public void unreleaseObjects(int releasedNumber) {
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            // Objects released with this number or any higher number are reset to 0, which means
            // not released.
            if (o.getReleased() >= releasedNumber) {
                o.setReleased(0);
            }
        }
    }


    /**
     * Parses a timestamp of format YYMMDDHHMMZ or YYYYMMDDHHMMZ in ASN.1 notation.
     *
     * @param utc the UTC time
     * @return the date and time or null if the length does not match
     */
    public static GregorianCalendar getDateAndTimeFromUTC(String utc) {
        int year = 0;
        // Only 11 or 13 characters are accepted: two-digit or four-digit year plus month, day,
        // hour and minute plus one trailing character (expected 'Z') that is never read or
        // checked. Any other length returns null, but a non-digit inside the digits throws
        // NumberFormatException.
        if (utc.length() != 11 && utc.length() != 13) {
            return null;
        }
        int offset = 2;
        if (utc.length() == 13) {
            offset = 4;
        } else {
            // A two-digit year is always read as 19YY, so "0101010000Z" gives 1901, not 2001.
            year = 1900;
        }
        year += Integer.parseInt(utc.substring(0, offset));
        // GregorianCalendar months are zero-based, so "03" becomes 2 (March). Example:
        // "199903151200Z" gives year 1999, month 2, day 15, 12:00.
        int month = Integer.parseInt(utc.substring(offset, offset + 2)) - 1;
        int day = Integer.parseInt(utc.substring(offset + 2, offset + 4));
        int h = Integer.parseInt(utc.substring(offset + 4, offset + 6));
        int m = Integer.parseInt(utc.substring(offset + 6, offset + 8));
        // The calendar is built in the JVM default time zone, so the returned instant is not UTC
        // even though the input is.
        return new GregorianCalendar(year, month, day, h, m);
    }


    /**
     * The SMI data type date and time of format YYMMDDHHMMZ in ASN.1 notation
     *
     * @param utc the UTC time
     * @return the date and time
     */
    public static Date getDateFromUTC(String utc) {
        GregorianCalendar gc = getDateAndTimeFromUTC(utc);
        return (gc == null ? null : gc.getTime());
    }


    /**
     * Converts a timestamp of format YYMMDDHHMM Z in ASN.1 notation into a readable date format
     * yyyy-MM-dd HH:mm:ss.
     *
     * @param utc  the ASN.1 time stamp to be converted
     * @return the converted data or null
     */
    public static String getTimeFromUTC(String utc) {
        GregorianCalendar gc = getDateAndTimeFromUTC(utc);
        if (gc == null) {
            return null;
        }
        return ISO_DATE_FORMAT_HUMAN.format(gc.getTime());
    }

    /**
     * Change references to an object within this module.
     *
     * @param oldObjectName the old name of the object
     * @param newObjectName the new name of the object
     */

    public void changeObjectReferences(String oldObjectName, String newObjectName) {
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            if (o instanceof MIBGroup) {
                MIBGroup g = (MIBGroup) o;
                // Renames change the module's lists in place through their getters. If a getter
                // returned a copy, the rename would be lost.
                for (int i = 0; i < g.getObjectsList().size(); i++) {
                    String s = g.getObjectsList().get(i);
                    if (s.equals(oldObjectName)) {
                        g.getObjectsList().set(i, newObjectName);
                    }
                }
            } else if (o instanceof MIBNotifyType) {
                MIBNotifyType n = (MIBNotifyType) o;
                if (!n.hasVariables()) {
                    continue;
                }
                for (int i = 0; i < n.getVariablesList().size(); i++) {
                    String s = n.getVariablesList().get(i);
                    if (s.equals(oldObjectName)) {
                        n.getVariablesList().set(i, newObjectName);
                    }
                }
            } else if (o instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) o;
                if (ot.isTable()) {
                    for (int i = 0; i < ot.getTableEntriesList().size(); i++) {
                        String s = ot.getTableEntriesList().get(i);
                        if (s.equals(oldObjectName)) {
                            ot.getTableEntriesList().set(i, newObjectName);
                        }
                    }
                }
                if (ot.hasIndexPart()) {
                    for (int i = 0; i < ot.getIndexPart().getIndexPartList().size(); i++) {
                        String s = ot.getIndexPart().getIndexPartList().get(i);
                        if (s.equals(oldObjectName)) {
                            ot.getIndexPart().getIndexPartList().set(i, newObjectName);
                        }
                    }
                }
            } else if (o instanceof MIBAgentCaps) {
                MIBAgentCaps ac = (MIBAgentCaps) o;
                for (MIBSupportedModule m : ac.getModules()) {
                    // Unlike most lists in this loop, the includes list is used without a null
                    // check.
                    for (int i = 0; i < m.includes.size(); i++) {
                        String s = m.includes.get(i);
                        if (s.equals(oldObjectName)) {
                            m.includes.set(i, newObjectName);
                        }
                    }
                    if (m.hasVariations()) {
                        for (int i = 0; i < m.getVariationsList().size(); i++) {
                            MIBVariation v = m.getVariationsList().get(i);
                            if (v.getVariation().equals(oldObjectName)) {
                                v.setVariation(newObjectName);
                            }
                        }
                    }
                }
            } else if (o instanceof MIBCompliance) {
                MIBCompliance c = (MIBCompliance) o;
                for (Object modObj : c.getModules()) {
                    MIBComplianceModule m = (MIBComplianceModule) modObj;
                    if (m.hasMandatory()) {
                        for (int i = 0; i < m.getMandatoryList().size(); i++) {
                            String s = m.getMandatoryList().get(i);
                            if (s.equals(oldObjectName)) {
                                m.getMandatoryList().set(i, newObjectName);
                            }
                        }
                    }
                    if (m.hasVariations()) {
                        for (int i = 0; i < m.getVariationsList().size(); i++) {
                            MIBVariation v = m.getVariationsList().get(i);
                            // Compliance variations may have a null variation name, so it is
                            // checked here. The agent-capabilities branch above does not check it.
                            if (v.getVariation() != null && v.getVariation().equals(oldObjectName)) {
                                v.setVariation(newObjectName);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Converts a SMIv2 MIB to SMIv1.
     *
     * @param rep a MIBRepository
     */
    public void convertToSMIv1(MIBRepository rep) {
        if (getSMIVersion() == 1) {
            return;
        }
        // The version is set before any changes, so a call that fails partway is not redone by a
        // second call, because the early return above will be taken.
        setSMIVersion(1);
        // In SMIv1 the module identity becomes a plain object with the same OID and name. The
        // module is then removed and re-added with an empty OID, so the repository no longer
        // indexes it by that OID.
        MIBObject mo = new MIBObject(getOid(), getName(), getModuleID());
        add(mo);
        rep.removeObject(this);
        oid = new ObjectID();
        rep.addObject(this);
        rep.addObject(mo);
        rep.structureChanged();
        ArrayList<MIBObject> victims = new ArrayList<MIBObject>();
        Iterator<MIBObject> en = objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            if (o.getStatus() != null && o.getStatus().equals(SMI.STATUS[5])) {
                o.setStatus(SMI.STATUS[1]);
            }
            MIBSyntax syn = null;
            if (o instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) o;
                if (ot.hasIndexPart() && ot.getIndexPart().isAugment()) {
                    // An AUGMENTS clause is replaced with a copy of the augmented entry's own
                    // INDEX part. Only the first named entry is used, and it is left unchanged
                    // when that entry is not a MIBObjectType.
                    MIBObject entry = rep.getObject(ot.getIndexPart().getIndexPart()[0]);
                    if (entry instanceof MIBObjectType) {
                        ot.setIndexPart(new MIBIndexPart(((MIBObjectType) entry).getIndexPart()));
                    }
                }
                ot.setUnits(null);
                if (ot.getAccess().equals(SMI.ACCESS[3])) {
                    ot.setAccess(SMI.ACCESS[2]);
                }
                syn = ot.getSyntax();
            }
            if (o instanceof MIBTextualConvention) {
                syn = ((MIBTextualConvention) o).getSyntax();
                ((MIBTextualConvention) o).setStatus(null);
            }
            // replace syntaxes not available in SMIv1
            if (syn != null) {
                if (syn.getSyntax().equals(SMI.SMI_SYNTAX[5]) ||
                        syn.getSyntax().equals(SMI.SMI_SYNTAX[6])
                ) {
                    syn.setSyntax(SMI.SMI_SYNTAX[3]);
                }
                if (syn.getSyntax().equals(SMI.SMI_SYNTAX[7]))
                {
                    syn.setSyntax(SMI.SMI_SYNTAX[4]);
                }
                if (syn.getSyntax().equals(SMI.SMI_SYNTAX[13]))
                {
                    syn.setSyntax(SMI.SMI_SYNTAX[4]);
                }
                if (syn.getSyntax().equals(SMI.SMI_SYNTAX[8]))
                {
                    syn.setSyntax(SMI.SMI_SYNTAX[0]);
                }
                if (syn.getSyntax().equals(SMI.SMI_SYNTAX[12]))
                {
                    syn.setSyntax(SMI.SMI_SYNTAX[1]);
                    if (syn.hasEnums()) {
                        StringBuffer buf = new StringBuffer();
                        for (MIBEnum enumItem : syn.getEnumsList()) {
                            buf.append("-- " + enumItem.toString() + "\n");
                        }
                        String oldComment = "";
                        if (o.hasComment()) {
                            oldComment = o.getComment();
                        }
                        // The BITS labels are kept only as comment lines before the enums are
                        // dropped, since the syntax becomes the type at SMI_SYNTAX[1].
                        o.setComment(oldComment + "\n-- BITS: \n" + buf.toString());
                        if (o instanceof MIBObjectType) {
                            MIBObjectType ot = (MIBObjectType) o;
                            if (ot.hasDefaultValue()) {
                                // A BITS default value is rewritten as a hex string, two lowercase
                                // digits per byte. Example: bytes {0x80, 0x01} give '8001'h. A
                                // null encoding gives ''h.
                                byte[] defVal = syn.getBitsEnum(ot.getDefaultValue());
                                StringBuffer b = new StringBuffer("'");
                                if (defVal != null) {
                                    for (byte value : defVal) {
                                        b.append(String.format("%02x", value & 0xff));
                                    }
                                }
                                b.append("'h");
                                ot.setDefaultValue(b.toString());
                            }
                        }
                        syn.setEnumsVector(null);
                    }
                }
            }
            if (o instanceof MIBNotifyType) {
                ((MIBNotifyType) o).setTrapType(2);
                try {
                    // The enterprise is taken as the OID with its last two arcs removed. Example:
                    // 1.3.6.1.4.1.99.0.5 gives 1.3.6.1.4.1.99. The name is used if the repository
                    // knows that OID; a format error leaves the enterprise unset.
                    MIBObject obj = rep.getObject(o.getOid().getPrefix(o.getOid().size() - 2));
                    if (obj != null) {
                        ((MIBNotifyType) o).setEnterprise(obj.getName());
                    } else {
                        ((MIBNotifyType) o).setEnterprise(o.getOid().getPrefix(o.getOid().size() - 2).toString());
                    }
                } catch (ObjectIDFormatException e) {
                }
            }
            if (o instanceof MIBGroup ||
                    o instanceof MIBCompliance ||
                    o instanceof MIBAgentCaps) {
                // Groups, compliances and agent capabilities are collected and removed only after
                // the loop, so the map is not changed while it is being iterated.
                victims.add(o);
            }
        }
        for (MIBObject o : victims) {
            rep.removeObject(o);
            this.remove(o);
        }
        autoImportSMIMacros();
    }


    private static final String[] STANDARD_MIBS = {
            "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "RFC1155-SMI", "RFC1215",
    };


    private void autoImportSMIMacros() {

        // standard modules are left unchanged
        for (String standardMib : MIBModule.STANDARD_MIBS) {
            if (this.getModuleName().equals(standardMib)) {
                return;
            }
        }
        int v = this.getSMIVersion();
        if (imports == null) {
            imports = new ArrayList<>(5);
        }
        // remove imported SMI keywords, they are re-added below as needed
        for (MIBImport imp : getImportsList()) {
            for (int i = 0; i < imp.getImportsList().size(); i++) {
                String s = imp.getImportsList().get(i);
                if (SMI.getKeyWordType(1, s) >= 0) {
                    imp.getImportsList().remove(i);
                    // Removing at i shifts the next element into slot i, so i is stepped back to
                    // look at it. Because the third check below runs on the same index, two
                    // matches in one pass can look at the wrong element or go below index 0.
                    i--;
                } else if (SMI.getKeyWordType(2, s) >= 0) {
                    imp.getImportsList().remove(i);
                    i--;
                }
                if ((v < 0) && (SMI.getKeyWordType(v, s) >= 0)) {
                    imp.getImportsList().remove(i);
                    i--;
                }
            }
        }

        // A positive version selects the SMI tables and a negative one the PIB tables, by absolute
        // value. A version of 0 makes this index -1 and throws.
        String[][] constructs = v > 0 ? SMI.smiConstructs[v - 1] : SMI.pibConstructs[Math.abs(v) - 1];
        String[] mibs = v > 0 ? SMI.smiMIBs[v - 1] : SMI.pibMIBs[Math.abs(v) - 1];

        for (int i = 0; i < constructs.length; i++) {
            for (int j = 0; j < constructs[i].length; j++) {
                Iterator<MIBObject> en = objects();
                while (en.hasNext()) {
                    MIBObject o = en.next();
                    if (o.getTypeString().equals(constructs[i][j]) ||
                            (o instanceof MIBObjectType &&
                                    ((MIBObjectType) o).getSyntax().getSyntax().equals(constructs[i][j])) ||
                            (o instanceof MIBTextualConvention &&
                                    ((MIBTextualConvention) o).getSyntax().getSyntax().equals(constructs[i][j]))) {
                        MIBImport imp = getImports(mibs[i]);
                        if (imp == null) {
                            imp = new MIBImport(mibs[i]);
                            getImportsList().add(imp);
                        }
                        imp.addImport(constructs[i][j]);
                        // One object using a construct is enough to import it, so the scan for
                        // that construct stops here.
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < getImportsList().size(); i++) {
            MIBImport imp = getImportsList().get(i);
            // Import statements left with no names are removed, which also drops a source module
            // that is no longer needed.
            if (imp.getImportsList().isEmpty()) {
                getImportsList().remove(i);
                i--;
            }
        }
    }


    public Collection<String> getLowerCaseNames() {
        HashSet<String> l = new HashSet<String>();
        if (imports != null) {
            for (MIBImport imp : imports) {
                String[] imps = imp.getImports();
                for (String s : imps) {
                    if (s.length() > 0 && Character.isLowerCase(s.charAt(0))) {
                        l.add(s);
                    }
                }
            }
        }
        Iterator<MIBObject> it = objects();
        while (it.hasNext()) {
            MIBObject o = it.next();
            if (o.getName().length() > 0 && Character.isLowerCase(o.getName().charAt(0))) {
                l.add(o.getName());
            }
        }
        return l;
    }

    public Collection<String> getUpperCaseNames() {
        HashSet<String> l = new HashSet<String>();
        if (imports != null) {
            for (MIBImport anImport : imports) {
                String[] imps = anImport.getImports();
                for (String s : imps) {
                    if (s.length() > 0 && Character.isUpperCase(s.charAt(0))) {
                        l.add(s);
                    }
                }
            }
        }
        Iterator<MIBObject> it = objects();
        while (it.hasNext()) {
            MIBObject o = it.next();
            if (o.getName().length() > 0 && Character.isUpperCase(o.getName().charAt(0))) {
                l.add(o.getName());
            }
        }
        return l;
    }


    /**
     * Returns the Time (GMT) in format YYYYMMDDhhmmZ
     *
     * @param time the time in local timezone in millis
     * @return the ISO time 'YYYYMMDDhhmmZ'
     */
    public static String getUTCTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        // The time is formatted in UTC, so the printed digits are the UTC wall time. Example: with
        // a +02:00 zone, 14:00 local prints as 1200 followed by Z.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utc = formatter.format(new Date(time));
        utc = utc + "Z";
        return utc;
    }


    /**
     * <p>Reads field data for this object from a stream. This method is used when
     * the object is read from a stream.</p>
     *
     * @param in the <code>ObjectInputStream</code>
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Fields are read by name through GetField, so streams written before a field existed
        // still load with the given defaults (null, 0, smiVersion 1).
        ObjectInputStream.GetField fields = in.readFields();
        contactInfo = (String) fields.get("contactInfo", null);
        copyrightComment = (String) fields.get("copyrightComment", null);
        copyrightCommentEnd = (String) fields.get("copyrightCommentEnd", null);
        Object imp = fields.get("imports", null);
        // The imports list is copied into an ArrayList when the stream held another List type,
        // because later code calls add and remove on it.
        imports = (imp instanceof ArrayList ? (List) imp :
                (imp != null ? new ArrayList<MIBImport>((List) imp) : null));
        lastChange = (Date) fields.get("lastChange", null);
        lastUpdated = (String) fields.get("lastUpdated", null);
        moduleName = (String) fields.get("moduleName", null);
        organization = (String) fields.get("organization", null);
        parseMode = fields.get("parseMode", 0);
        pathName = (String) fields.get("pathName", null);
        Object rev = fields.get("revisions", null);
        revisions = (rev instanceof ArrayList ? (List) rev :
                (rev != null ? new ArrayList<MIBRevision>((List) rev) : null));
        // The transient objects map is never restored here, so after deserialization it stays null
        // and isInitialized() returns false until reinit() or setObjectsVector() runs.
        smiVersion = fields.get("smiVersion", 1);
    }
}

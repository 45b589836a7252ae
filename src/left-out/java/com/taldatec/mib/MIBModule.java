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
import java.util.Calendar;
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

/**
 * A MIB module defines a set of MIB Objects
 * (@see com.taldatec.mib.MIBObject) for commonly used protocols.
 */
public class MIBModule
        extends MIBObject
        implements SMIModule, Serializable {

    public static final long serialVersionUID = 1000L;

    /**
     * The ISO 8601 date format yyyy-MM-dd HH:mm:ss in human-readable 24-hour clock format.
     */
    public static final SimpleDateFormat ISO_DATE_FORMAT_HUMAN =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);

    /**
     * The MIB file of this module.
     */
    protected String pathName = null;

    /**
     * The name of this module as used in the "MIBModule ::= " clause.
     */
    protected String moduleName;

    /**
     * The revisions defined in this module.
     */
    protected List<MIBRevision> revisions = null;

    /**
     * Import definitions for this module.
     */
    protected List<MIBImport> imports = null;

    /**
     * The organization of this module.
     */
    protected String organization;

    /**
     * The last changed date in human-readable UTC format.
     */
    protected String lastUpdated;

    /**
     * The contact information of this MIB module.
     */
    protected String contactInfo;

    /**
     * The last change of any concrete object in this module.
     */
    protected Date lastChange = null;

    /**
     * The SMI version this module is described in.
     */
    protected int smiVersion = 1;

    /**
     * Module copyright comment.
     */
    protected String copyrightComment;

    /**
     * Module copyright comment at the <b>end</b> of the MIB module.
     */
    protected String copyrightCommentEnd;

    /**
     * The objects defined within this module.
     */
    protected transient Map<String, MIBObject> objects = null;

    /**
     * The parse mode of this module.
     *
     * @see #getParseMode
     * @see #setParseMode
     */
    protected int parseMode = 0;

    /**
     * The position in from where this module has been parsed.
     *
     * @see #getStartPosition
     * @see #setStartPosition
     */
    protected transient int startPosition = 0;

    /**
     * Modules that define the SMI macros themselves and therefore get no automatic imports.
     */
    private static final String[] STANDARD_MIBS = {"SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "RFC1155-SMI", "RFC1215"};

    /**
     * Creates a MIB module.
     */
    public MIBModule() {
        objects = new ConcurrentHashMap<>();
    }

    /**
     * Creates a MIB module with name newModuleName and ID newModuleID.
     *
     * @param newModuleName a String
     * @param newModuleID   an Integer
     */
    public MIBModule(String newModuleName, Integer newModuleID) {
        this();
        moduleName = newModuleName;
        moduleID = newModuleID;
    }

    /**
     * Creates a module for a given name and oid.
     *
     * @param oid      an OID.
     * @param name     a String.
     */
    public MIBModule(ObjectID oid, String name) {
        super(oid, name);
        objects = new ConcurrentHashMap<>();
    }

    /**
     * Create a MIB module from another module representation.
     *
     * @param other another module representation
     */
    public MIBModule(IModule other) {
        super(other);
        this.moduleName = other.getModuleName();
        IRevision[] revisions = other.getRevisions();
        this.revisions = new ArrayList<>();
        if (revisions != null) {
            for (IRevision revision : revisions) {
                // The cast assumes every IRevision is a MIBRevision. Any other implementation
                // throws ClassCastException.
                this.revisions.add((MIBRevision) revision);
            }
        }
        if (other.hasImports()) {
            for (IImport ii : other.getImports()) {
                addImport(
                        new MIBImport(ii.getSource(),
                                new ArrayList(Arrays.asList(ii.getImports())),
                                ii.getComment()));
            }
        }
        this.organization = other.getOrganization();
        // lastChange is set to the time of construction, not taken from other.
        this.lastChange = new Date();
        this.lastUpdated = other.getLastUpdated();
        this.contactInfo = other.getContactInfo();
        this.smiVersion = other.getSMIVersion();
        this.moduleID = other.getModuleID();
        this.copyrightComment = other.getCopyrightComment();
        this.copyrightCommentEnd = other.getCopyrightCommentEnd();
        this.parseMode = other.getParseMode();
        this.objects = new ConcurrentHashMap<>();
        Iterator iterator = other.objects();
        while (iterator.hasNext()) {
            IObject object;
            // Objects that are not MIBObjects are silently dropped.
            if ((object = (IObject) iterator.next()) instanceof MIBObject) {
                this.objects.put(object.getName(), (MIBObject) object);
            }
        }
        // The copied map may hold the source module under its own name. That entry is swapped for
        // this new instance so the module's self-entry points at the copy, not at the original.
        // The self-entry is what isValid looks for.
        if (this.objects.containsKey(other.getName())) {
            this.objects.remove(other.getName());
            this.add(this);
        }
    }

    /**
     * Create a MIB module from another module.
     *
     * @param other another module
     */
    public MIBModule(MIBModule other) {
        super(other);
        this.pathName = other.pathName;
        this.moduleName = other.moduleName;
        // The revisions list is copied, so adding a revision to either module does not change the
        // other; the MIBRevision instances themselves are shared.
        this.revisions = (other.revisions == null) ? null : new ArrayList<>(other.revisions);
        if (other.hasImports()) {
            for (MIBImport imp : other.imports) {
                addImport(new MIBImport(imp));
            }
        }
        this.organization = other.organization;
        // The date is copied because Date is mutable and would otherwise be shared with other.
        this.lastChange = (other.lastChange == null) ? null : new Date(other.lastChange.getTime());
        this.lastUpdated = other.lastUpdated;
        this.contactInfo = other.contactInfo;
        this.smiVersion = other.smiVersion;
        this.moduleID = other.moduleID;
        this.copyrightComment = other.copyrightComment;
        this.copyrightCommentEnd = other.copyrightCommentEnd;
        this.parseMode = other.parseMode;
        // This is a shallow copy: the map is new, but the contained MIBObjects are the same
        // instances as in other.
        this.objects = new ConcurrentHashMap<>(other.objects);
        // Same self-entry swap as in the IModule constructor: the copied map would otherwise still
        // point at other.
        if (this.objects.containsKey(other.getName())) {
            this.objects.remove(other.getName());
            this.add(this);
        }
    }

    /**
     * Clone a MIB module.
     *
     * @return the cloned module
     */
    @Override
    public MIBObject getClone() {
        return new MIBModule(this);
    }

    /**
     * Compare this module to another one.
     *
     * @param o a Module.
     * @return an int.
     */
    @Override
    public int compareTo(Object o) {
        MIBObject object;
        // The cast throws ClassCastException for any argument that is not a MIBObject. Two modules
        // compare by name, which throws NullPointerException when this module's name is null.
        if ((object = (MIBObject) o) instanceof MIBModule) {
            return getModuleName().compareTo(((MIBModule) object).getModuleName());
        }
        return super.compareTo(o);
    }

    /**
     * Get the number of objects in this module.
     *
     * @return the number of contained objects
     */
    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Returns the module entry type string.
     *
     * @return a String.
     * @see SMI#ENTRY_TYPES
     */
    @Override
    public String getTypeString() {
        return SMI.ENTRY_TYPES[5];
    }

    /**
     * Removes alls objects from this module.
     */
    public void reinit() {
        objects = new ConcurrentHashMap<>();
    }

    /**
     * Adds an object to this module.
     *
     * @param o the MIB object
     */
    public void add(MIBObject o) {
        // Objects are keyed by name, so adding a second object with the same name replaces the
        // first. A null name or null object throws NullPointerException in ConcurrentHashMap.
        objects.put(o.getName(), o);
    }

    /**
     * Remove an object from this module.
     *
     * @param o the object to be removed.
     * @return true if successfully removed
     */
    public boolean remove(MIBObject o) {
        // An object is removed by name, so any object with the same name is removed, even a
        // different instance.
        if (objects.remove(o.getName()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Get an object by its OID.
     *
     * @param oid Object ID of the searched object.
     * @return The object with the given Object ID or null if not found.
     */
    public MIBObject get(ObjectID oid) {
        // This is a linear scan. With duplicate OIDs, an arbitrary match is returned, because
        // ConcurrentHashMap iteration order is unspecified.
        for (MIBObject object : objects.values()) {
            MIBObject mibObject;
            if ((mibObject = object).getOid().equals(oid)) {
                return mibObject;
            }
        }
        return null;
    }

    /**
     * Get a MIB object by name from this module.
     *
     * @param objectName the name of the object
     * @return the MIB object or null, if it does not exist
     */
    @Override
    public IObject getObject(String objectName) {
        return getObjectByName(objectName);
    }

    @Override
    public IObject getObjectByOID(String oid) {
        return get(new ObjectID(oid));
    }

    /**
     * Get an object by its name.
     *
     * @param objectName Object name of the searched object.
     * @return The object with the given object name or null if not found.
     */
    public MIBObject getObjectByName(String objectName) {
        return objects.get(objectName);
    }

    @Override
    public int hashCode() {
        // The hash uses only moduleID, which is null after the no-argument or ObjectID
        // constructors unless set elsewhere, and then is 0. compareTo uses moduleName instead.
        return (moduleID == null) ? 0 : moduleID.hashCode();
    }

    /**
     * Get all object of this module as an <code>Iterator</code>.
     *
     * @return a Iterator.
     */
    @Override
    public Iterator<MIBObject> objects() {
        return objects.values().iterator();
    }

    /**
     * Get an ordered map of this modules objects with the OIDs as the key (sorted
     * lexicographical).
     *
     * @return a TreeMap with all objects sorted by OID.
     */
    @Override
    public OrderedMap<ObjectID, MIBObject> objectsByOid() {
        return objectsByOid(false);
    }

    /**
     * Get an ordered map of this modules objects with the OIDs as the key (sorted
     * lexicographical).
     * Objects without an OID (their OID is "empty") are NOT contained in this
     * TreeMap.
     *
     * @param returnDuplicates If <CODE>true</CODE>, multiple objects with the same
     *                         OID can be return matching the same key in the order specified.
     * @return a TreeMap with all objects sorted by OID.
     */
    public OrderedMap<ObjectID, MIBObject> objectsByOid(boolean returnDuplicates) {
        // Objects with an empty OID are excluded. Without returnDuplicates, objects sharing an OID
        // keep only one entry.
        OrderedMap<ObjectID, MIBObject> map = new OrderedMap<>(ObjectIDComparator.instance, returnDuplicates);
        for (MIBObject object : objects.values()) {
            MIBObject mibObject;
            if (!(mibObject = object).getOid().isEmpty()) {
                map.put(mibObject.getOid(), mibObject);
            }
        }
        return map;
    }

    /**
     * Gets an ordered map of this modules objects with the name/label as the key
     * (sorted lexicographical).
     * <p>
     * Note: When using this method use an <code>Iterator</code> to iterate over the
     * map, because if you use
     * the method <code>get(Object)</code> you will get only the first object with
     * the name that you are looking
     * for. There can be more than one object in this map with the same name. Keep
     * in mind that objects can be
     * overwritten or removed. For a given MIB repository or module it is also
     * possible to have exact duplicates
     * using different comments.
     * </p>
     *
     * @return TreeMap with all objects sorted by name/label.
     */
    @Override
    public OrderedMap<String, MIBObject> objectsByName() {
        OrderedMap<String, MIBObject> map = new OrderedMap<>(new LexicographicPredicate());
        for (MIBObject object : objects.values()) {
            map.put(object.getName(), object);
        }
        return map;
    }

    /**
     * Gets all objects as an <code>Vector</code> of MIB Objects.
     *
     * @return a Vector with all objects, conatining Objects (the MIBObjects).
     */
    @Override
    public List<MIBObject> getObjectsList() {
        ArrayList<MIBObject> list;
        (list = new ArrayList<>(objects.size())).addAll(objects.values());
        return list;
    }

    /**
     * Returns an array of all objects in this module.
     *
     * @return Array of MIB objects.
     */
    public MIBObject[] getObjects() {
        List objectsList;
        MIBObject[] objects = new MIBObject[(objectsList = getObjectsList()).size()];
        objectsList.toArray(objects);
        return objects;
    }

    /**
     * Sets all objects of this module.
     *
     * @param objs List of objects (must be instances of MIBObject else no error or
     *             warning will occur)
     */
    public void setObjectsVector(List objs) {
        // Every element must be a MIBObject, or a ClassCastException is thrown partway through,
        // leaving the map partly filled.
        objects = new ConcurrentHashMap<>(objs.size());
        for (Object o : objs) {
            Object obj;
            add((MIBObject) (obj = o));
        }
    }

    /**
     * Is this object part of a group?
     *
     * @param objectName the object name
     * @return the list of MIBGroup instances this object is part of
     */
    public List<MIBGroup> getMemberGroups(String objectName) {
        ArrayList<MIBGroup> list = new ArrayList<>();
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            MIBGroup group;
            if ((object = (MIBObject) iterator.next()) instanceof MIBGroup && (group = (MIBGroup) object).contains(objectName)) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * Set the name of the module this object represents.
     *
     * @param newModuleName the module name
     */
    @Override
    public void setModuleName(String newModuleName) {
        moduleName = newModuleName;
    }

    /**
     * Get the name of the module this object represents.
     *
     * @return the module name
     */
    @Override
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Sets the file name of this module.
     *
     * @param name The file or path name of this module.
     */
    public void setFileName(String name) {
        pathName = name;
    }

    /**
     * Gets the file name of this module.
     *
     * @return the file name.
     */
    public String getFileName() {
        return pathName;
    }

    /**
     * Adds an entry from which objects are imported to this module.
     *
     * @param imp the MIBImport instance
     */
    public void addImport(MIBImport imp) {
        if (imports == null) {
            imports = new ArrayList<>(5);
        }
        imports.add(imp);
    }

    /**
     * Gets an array of all import definitions (@see MIBImport ).
     *
     * @return an array of all imports
     */
    @Override
    public IImport[] getImports() {
        // This returns null rather than an empty array when no import list exists.
        // getImportSources returns an empty array in that case.
        if (imports == null) {
            return null;
        }
        MIBImport[] ret = new MIBImport[imports.size()];
        imports.toArray(ret);
        return ret;
    }

    /**
     * Tests if a given identifier is imported by this object.
     *
     * @param objectName an identifier
     * @return true if imported.
     */
    @Override
    public boolean imports(String objectName) {
        if (!hasImports()) {
            return false;
        }
        for (MIBImport mibImport : imports) {
            MIBImport mibImportRef;
            if ((mibImportRef = mibImport).imports(objectName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests if a given identifier is imported by this object from a given source
     * MIB.
     *
     * @param objectName an object identifier
     * @param moduleName a module name
     * @return true if objectName is an import of this object from MIB
     * with MIB name moduleName
     */
    public boolean imports(String objectName, String moduleName) {
        if (!hasImports()) {
            return false;
        }
        for (MIBImport mibImport : imports) {
            MIBImport mibImportRef;
            if ((mibImportRef = mibImport).imports(objectName) && mibImportRef.getSource().equals(moduleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets an array with the sources (module names) of the import objects from this
     * object. @see com.taldatec.smi.IModule#getImportSources() *
     *
     * @return String[]
     */
    @Override
    public String[] getImportSources() {
        if (imports == null) {
            return new String[0];
        }
        String[] ss = new String[imports.size()];
        int i = 0;
        for (MIBImport mibImport : imports) {
            ss[i++] = mibImport.getSource();
        }
        return ss;
    }

    /**
     * Does this module import from the specified module?
     *
     * @param moduleName the module name
     * @return <code>true</code> if such an import exists
     */
    public boolean importsFrom(String moduleName) {
        if (imports == null) {
            return false;
        }
        for (MIBImport mibImport : imports) {
            if (moduleName.equals(mibImport.getSource())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the whole list of import definitions in this module.
     *
     * @param imports an array of MIBImport's
     */
    public void setImports(MIBImport[] imports) {
        // The array is copied so that later changes to the caller's array do not affect this
        // module. setImportsVector, by contrast, keeps the caller's list.
        this.imports = (imports == null) ? null : new ArrayList<>(Arrays.asList(imports));
    }

    /**
     * Sets all imports of the <code>refs</code> of this module.
     *
     * @param v an array of MIBImport's to set.
     */
    public void setImportsVector(List<MIBImport> v) {
        imports = v;
    }

    /**
     * Gets all imports.
     *
     * @return Vector
     */
    public List<MIBImport> getImportsList() {
        return imports;
    }

    /**
     * Test if there are any imports.
     *
     * @return true if there exists one import at least, false otherwise
     */
    @Override
    public boolean hasImports() {
        return imports != null && !imports.isEmpty();
    }

    /**
     * Gets the module name. @see com.taldatec.smi.IModule#getModuleName()
     */
    @Override
    public String toString() {
        return moduleName;
    }

    /**
     * Checks if the given text conventions is used as syntax in this module.
     *
     * @param tc a MIBTextualConvention object.
     * @return true if <code>tc</code> is used in this module, false otherwise.
     */
    public boolean isUsedSyntax(MIBTextualConvention tc) {
        for (MIBObject object : objects.values()) {
            MIBObject mibObject;
            if ((mibObject = object) instanceof MIBObjectType) {
                MIBObjectType type;
                if ((type = (MIBObjectType) mibObject).getSyntax().getSyntax().equals(tc.getName())) {
                    return true;
                }
            } else {
                MIBTextualConvention convention;
                if (mibObject instanceof MIBTextualConvention && (convention = (MIBTextualConvention) mibObject).getSyntax().getSyntax().equals(tc.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the given syntax is used in this module.
     *
     * @param syntax a String.
     * @return true if <code>syntax</code> is used in this module,
     * false otherwise.
     */
    public boolean isUsedSyntax(String syntax) {
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            // This first test already covers the type checks below it, so the later branches never
            // add a match.
            if ((object = (MIBObject) iterator.next()).getTypeString().equals(syntax) || object instanceof MIBObjectType && ((MIBObjectType) object).getSyntax().getSyntax().equals(syntax) || object instanceof MIBTextualConvention && ((MIBTextualConvention) object).getSyntax().getSyntax().equals(syntax)) {
                return true;
            }
            if (object instanceof MIBObjectType) {
                MIBObjectType type;
                if ((type = (MIBObjectType) object).getSyntax().getSyntax().equals(syntax)) {
                    return true;
                }
            } else {
                MIBTextualConvention convention;
                if (object instanceof MIBTextualConvention && (convention = (MIBTextualConvention) object).getSyntax().getSyntax().equals(syntax)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return a string representation of this object in SMI Syntax.
     *
     * @param mode      a MODE_ constant.
     * @param smiversion the SMI version of the SMI string.
     * @param rep       the repository we have the search objects for
     *                  comments/mismatches.
     * @param lineSeparator line seperator
     * @return a String.
     */
    @Override
    public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator) {
        // module is the version to compare against for the selected mode, or null. It is passed as
        // the second value to addText, and its revisions are paired with this module's revisions.
        MIBModule module = (MIBModule) comparable(mode);
        StringBuffer sb = new StringBuffer();
        addNavigationLinks(this, mode, sb, rep, lineSeparator);
        if (hasComment()) {
            addComment(mode, sb, asn1Comment, lineSeparator);
            sb.append(lineSeparator);
        }
        // The MODULE-IDENTITY is written only for non-v1 modules that have an OID, or always in
        // mode 8. Mode 8 writes empty strings in place of every text clause.
        if (smiVersion != 1 && !oid.isEmpty() || mode == 8) {
            addObjectRef(null, mode, sb, name,
                    (module == null) ? null : module.
                            name);
            addKeyWord(mode, sb, " MODULE-IDENTITY");
            sb.append(lineSeparator);
            sb.append(toPIB(mode, smiversion));
            sb.append("\t");
            addKeyWord(mode, sb, "LAST-UPDATED ");
            if (mode == 8) {
                addText(lineSeparator, mode, sb, "\"\"");
            } else {
                addText(lineSeparator, mode, sb, lastUpdated,
                        (module == null) ? null : module.lastUpdated);
                String timeFromUTC;
                // Bit 0x20 adds a readable date comment after LAST-UPDATED. The comment is skipped
                // when the string does not parse as a UTC time.
                if ((mode & 0x20) > 0 && (timeFromUTC = getTimeFromUTC(getUnquotedString(lastUpdated))) != null) {
                    sb.append("\t");
                    addComment(mode, sb, "-- " + timeFromUTC, lineSeparator);
                }
            }
            sb.append(lineSeparator);
            sb.append("\t");
            addKeyWord(mode, sb, "ORGANIZATION ");
            if (mode == 8) {
                addText(lineSeparator, mode, sb, "\"\"");
            } else {
                addText(lineSeparator, mode, sb, organization, (module == null) ? null : module.organization);
            }
            sb.append(lineSeparator);
            sb.append("\t");
            addKeyWord(mode, sb, "CONTACT-INFO");
            sb.append(lineSeparator);
            if (mode == 8) {
                sb.append("\t\t");
                addText(lineSeparator, mode, sb, "\"\"");
            } else {
                addText(lineSeparator, mode, sb, formatLines("\t\t", contactInfo), (module == null) ? null : formatLines("\t\t", module.contactInfo));
            }
            sb.append(lineSeparator);
            sb.append("\t");
            addKeyWord(mode, sb, "DESCRIPTION");
            sb.append(lineSeparator);
            if (mode == 8) {
                sb.append("\t\t");
                addText(lineSeparator, mode, sb, "\"\"");
            } else {
                addText(lineSeparator, mode, sb, formatLines("\t\t", descr), (module == null) ? null : formatLines("\t\t", module.descr));
            }
            sb.append(lineSeparator);
            if (hasRevisions()) {
                Iterator iterator = null;
                if (module != null) {
                    if (module.hasRevisions()) {
                        iterator = module.revisions.iterator();
                    } else {
                        iterator = Collections.emptyList().iterator();
                    }
                }
                // Revisions are paired by position. When the comparison module has fewer
                // revisions, the extra ones are compared against an empty MIBRevision. With no
                // comparison module, revision1 stays null.
                for (MIBRevision revision : revisions) {
                    MIBRevision revision1 = null;
                    if (iterator != null) {
                        if (iterator.hasNext()) {
                            revision1 = (MIBRevision) iterator.next();
                        } else {
                            revision1 = new MIBRevision("", "");
                        }
                    }
                    sb.append(revision.toSMI(mode, revision1, lineSeparator));
                }
            }
            sb.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));
            sb.append(lineSeparator);
        }
        return sb.toString();
    }

    protected String toPIB(int mode, int smiversion) {
        return "";
    }

    /**
     * Get the SMI string of this module without recursion up to size
     * <code>maxBytes</code>.
     *
     * @param mode     MODE_ constant.
     * @param rep      a repository.
     * @param maxBytes maximum number of bytes to convert.
     * @param lineSeparator line separator
     * @return an OrderedMapEntry instance or null if the whole module was converted
     * within the given number of bytes. The OrderedMap returned contains the
     * object the recursion stopped with and the result that was added last
     * while <code>maxBytes</code> bytes was exceeded.
     */
    public OrderedMapEntry toSMI(int mode, MIBRepository rep, int maxBytes, String lineSeparator) {
        // When output stops early, the returned entry holds the object being written when maxBytes
        // was reached and the buffer offset at which that object's text began. Offset 0 means the
        // limit was reached in the module header. The built text itself is not returned.
        StringBuffer sb = new StringBuffer(65535);
        if (hasCopyrightComment()) {
            addComment(mode, sb, copyrightComment, lineSeparator);
            sb.append(lineSeparator);
        }
        sb.append(getModuleName());
        // The limit is checked only between whole pieces, so the buffer can grow past maxBytes
        // before the check fires.
        if (sb.length() >= maxBytes) {
            return new OrderedMapEntry<>(this, Integer.valueOf(0));
        }
        toSMIDefinitionsBegin(mode, sb);
        sb.append(lineSeparator);
        sb.append(lineSeparator);
        if (sb.length() >= maxBytes) {
            return new OrderedMapEntry<>(this, Integer.valueOf(0));
        }
        if (hasImports()) {
            addKeyWord(mode, sb, "IMPORTS");
            for (int i = 0; i < imports.size(); i++) {
                sb.append(lineSeparator);
                MIBImport mibImport = imports.get(i);
                sb.append(mibImport.toSMI(rep, mode, lineSeparator));
                if (i == imports.size() - 1 && mibImport.hasComment()) {
                    sb.append(lineSeparator);
                }
            }
            sb.append(";");
            sb.append(lineSeparator);
            sb.append(lineSeparator);
        }
        int length = sb.length();
        sb.append(toSMI(mode, smiVersion, rep, lineSeparator));
        if (sb.length() >= maxBytes) {
            return new OrderedMapEntry<>(this, Integer.valueOf(length));
        }
        // Textual conventions come first, in map order, followed by all other objects in OID
        // order, so that types are defined before they are used. Objects without an OID are left
        // out of the second loop.
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            if ((object = (MIBObject) iterator.next()) instanceof MIBTextualConvention) {
                sb.append(lineSeparator);
                int length1 = sb.length();
                sb.append(object.toSMI(mode, smiVersion, rep, lineSeparator));
                if (sb.length() >= maxBytes) {
                    return new OrderedMapEntry<>(object, Integer.valueOf(length1));
                }
            }
        }
        for (MIBObject object : objectsByOid().values()) {
            MIBObject mibObject;
            if (!((mibObject = object) instanceof MIBModule) && !(mibObject instanceof MIBTextualConvention)) {
                sb.append(lineSeparator);
                int length1 = sb.length();
                sb.append(mibObject.toSMI(mode, smiVersion, rep, lineSeparator));
                if (sb.length() >= maxBytes) {
                    return new OrderedMapEntry<>(mibObject, Integer.valueOf(length1));
                }
            } else if (mibObject instanceof MIBModule) {
                if (smiVersion == 1 && mibObject.getOid().isValid()) {
                    sb.append(lineSeparator);
                    int length1 = sb.length();
                    // super.toSMI writes this module's own definition as a plain OID object,
                    // because SMIv1 has no MODULE-IDENTITY. It is written once for each MIBModule
                    // entry that has a valid OID.
                    sb.append(super.toSMI(mode, smiVersion, rep, lineSeparator));
                    if (sb.length() >= maxBytes) {
                        return new OrderedMapEntry<>(this, Integer.valueOf(length1));
                    }
                }
            }
        }
        sb.append(lineSeparator);
        addKeyWord(mode, sb, "END");
        sb.append(lineSeparator);
        return null;
    }

    /**
     * Appends the " DEFINITIONS ::= BEGIN" clause that follows the module name.
     */
    protected void toSMIDefinitionsBegin(int mode, StringBuffer buf) {
        addKeyWord(mode, buf, " DEFINITIONS ::= BEGIN");
    }

    /**
     * Returns all objects in this modules sorted by their occurrence in the MIB
     * module.
     *
     * @return a collection
     */
    @Override
    public Collection<MIBObject> objectsOrderedByOccurance() {
        // The fixed mode 128 is one of the 0x180 bits used by objectsToSMI, so the order matches
        // the occurrence order used for output.
        TreeMap<MIBObject, MIBObject> tmap = new TreeMap<>(new MIBObjectOrderComparator(128));
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object = (MIBObject) iterator.next();
            tmap.put(object, object);
        }
        return tmap.values();
    }

    private void objectsToSMI(int mode, StringBuffer buf, MIBRepository rep, String lineSeparator) {
        TreeMap<MIBObject, MIBObject> tmap = new TreeMap<>(new MIBObjectOrderComparator(mode));
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object = (MIBObject) iterator.next();
            tmap.put(object, object);
        }
        for (MIBObject object : tmap.values()) {
            MIBObject mibObject;
            if (!((mibObject = object) instanceof MIBModule)) {
                buf.append(lineSeparator);
                buf.append(mibObject.toSMI(mode, smiVersion, rep, lineSeparator));
                if (!(mibObject instanceof MIBTextualConvention)) {
                    MIBObject[] objectsByOid = rep.getObjectsByOid(mibObject.getOid());
                    MIBObject[] oidObjects = objectsByOid;
                    MIBObject[] oidObjectsCopy = objectsByOid;
                    int length = objectsByOid.length;
                    for (int i = 0; i < length; i++) {
                        MIBObject otherObject = oidObjectsCopy[i];
                        if (mibObject != otherObject && mibObject.getModuleID().equals(otherObject.getModuleID())) {
                            buf.append(lineSeparator);
                            buf.append(otherObject.toSMI(mode, smiVersion, rep, lineSeparator));
                        }
                    }
                }
            } else if (smiVersion == 1 && mibObject.getOid().isValid()) {
                buf.append(lineSeparator);
                buf.append(super.toSMI(mode, smiVersion, rep, lineSeparator));
            }
        }
    }

    /**
     * Returns the SMI string for this module using "Object Definitions" as
     * objects comment.
     *
     * @param mode      the format mode @see SMI.MODE
     * @param rep       a repository.
     * @param lineSeparator line separator
     * @return the SMI string
     */
    public String toSMI(int mode, MIBRepository rep, String lineSeparator) {
        return toSMI(mode, rep, lineSeparator, "Object Definitions");
    }

    /**
     * Returns the SMI string for this module, including its imports, module
     * identity and object definitions.
     *
     * @param mode              the format mode @see SMI.MODE
     * @param rep               the repository to retrieve all needed modules
     * @param lineSeparator     the line separator
     * @param objectsComment    the comment used instead of the object definitions
     *                          when the objects are omitted
     * @return the SMI string
     */
    public String toSMI(int mode, MIBRepository rep, String lineSeparator, String objectsComment) {
        StringBuffer sb = new StringBuffer(65535);
        if (hasCopyrightComment()) {
            addComment(mode, sb, copyrightComment, lineSeparator);
            sb.append(lineSeparator);
        }
        sb.append(getModuleName());
        toSMIDefinitionsBegin(mode, sb);
        sb.append(lineSeparator);
        sb.append(lineSeparator);
        if (hasImports()) {
            addKeyWord(mode, sb, "IMPORTS");
            for (int i = 0; i < imports.size(); i++) {
                sb.append(lineSeparator);
                MIBImport mibImport = imports.get(i);
                sb.append(mibImport.toSMI(rep, mode, lineSeparator));
                if (i == imports.size() - 1 && mibImport.hasComment()) {
                    sb.append(lineSeparator);
                }
            }
            sb.append(";");
            sb.append(lineSeparator);
            sb.append(lineSeparator);
        }
        sb.append(toSMI(mode, smiVersion, rep, lineSeparator));
        // Bit 0x40 omits every object definition and writes a comment block with objectsComment in
        // its place. Either bit in 0x180 selects occurrence order through objectsToSMI. Otherwise
        // textual conventions are written first and then the other objects in OID order.
        if ((mode & 0x40) == 0) {
            if ((mode & 0x180) > 0) {
                objectsToSMI(mode, sb, rep, lineSeparator);
            } else {
                Iterator iterator = objects();
                while (iterator.hasNext()) {
                    MIBObject object;
                    if ((object = (MIBObject) iterator.next()) instanceof MIBTextualConvention) {
                        sb.append(lineSeparator);
                        sb.append(object.toSMI(mode, smiVersion, rep, lineSeparator));
                    }
                }
                for (MIBObject object : objectsByOid().values()) {
                    MIBObject mibObject;
                    if (!((mibObject = object) instanceof MIBModule) && !(mibObject instanceof MIBTextualConvention)) {
                        sb.append(lineSeparator);
                        sb.append(mibObject.toSMI(mode, smiVersion, rep, lineSeparator));
                        // Other objects in the repository with the same OID and module ID are
                        // written directly after this object, so duplicates defined in this module
                        // are not lost. rep must not be null here.
                        MIBObject[] objectsByOid = rep.getObjectsByOid(mibObject.getOid());
                        MIBObject[] oidObjects = objectsByOid;
                        MIBObject[] oidObjectsCopy = objectsByOid;
                        int length = objectsByOid.length;
                        for (int i = 0; i < length; i++) {
                            MIBObject otherObject = oidObjectsCopy[i];
                            // An object is skipped by identity only, so the duplicates are also
                            // written in their own turn of the loop if they are in this module's
                            // map, and may be written twice.
                            if (mibObject != otherObject && mibObject.getModuleID().equals(otherObject.getModuleID())) {
                                sb.append(lineSeparator);
                                sb.append(otherObject.toSMI(mode, smiVersion, rep, lineSeparator));
                            }
                        }
                    } else if (mibObject instanceof MIBModule) {
                        if (smiVersion == 1 && mibObject.getOid().isValid()) {
                            sb.append(lineSeparator);
                            sb.append(super.toSMI(mode, smiVersion, rep, lineSeparator));
                        }
                    }
                }
            }
        } else {
            addComment(mode, sb, "-- " + lineSeparator + "-- " + objectsComment + lineSeparator + "-- " + lineSeparator, lineSeparator);
        }
        sb.append(lineSeparator);
        addKeyWord(mode, sb, "END");
        sb.append(lineSeparator);
        if (hasCopyrightCommentEnd()) {
            addComment(mode, sb, copyrightCommentEnd, lineSeparator);
            sb.append(lineSeparator);
        }
        return sb.toString();
    }

    public void setOrganization(String newOrganization) {
        organization = newOrganization;
    }

    @Override
    public String getOrganization() {
        return organization;
    }

    public void setLastUpdated(String newLastUpdated) {
        lastUpdated = newLastUpdated;
    }

    @Override
    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setContactInfo(String newContactInfo) {
        contactInfo = newContactInfo;
    }

    @Override
    public String getContactInfo() {
        return contactInfo;
    }

    /**
     * Sets the SMI version this module.
     *
     * @param newSmiVersion the SMI version
     */
    @Override
    public void setSMIVersion(int newSmiVersion) {
        smiVersion = newSmiVersion;
    }

    /**
     * Gets the SMI version of this module.
     *
     * @return the SMI version
     */
    @Override
    public int getSMIVersion() {
        return smiVersion;
    }

    public void addRevision(MIBRevision revision) {
        if (revisions == null) {
            revisions = new ArrayList<>(2);
        }
        revisions.add(revision);
    }

    public void setRevisions(MIBRevision[] refs) {
        revisions = (refs == null) ? null : new ArrayList<>(Arrays.asList(refs));
    }

    @Override
    public boolean hasCopyrightComment() {
        return copyrightComment != null && !copyrightComment.isEmpty();
    }

    public void setCopyrightComment(String copyrightComment) {
        this.copyrightComment = copyrightComment;
    }

    /**
     * Returns the copyrightCommentEnd.
     *
     * @return String
     */
    @Override
    public String getCopyrightCommentEnd() {
        return copyrightCommentEnd;
    }

    /**
     * Returns if there is a copyright comment at the end of the MIB module.
     *
     * @return true if there is such a comment, false otherwise.
     */
    @Override
    public boolean hasCopyrightCommentEnd() {
        return copyrightCommentEnd != null && !copyrightCommentEnd.isEmpty();
    }

    /**
     * Sets the copyrightCommentEnd.
     *
     * @param copyrightCommentEnd the copyright info at the end
     */
    public void setCopyrightCommentEnd(String copyrightCommentEnd) {
        this.copyrightCommentEnd = copyrightCommentEnd;
    }

    /**
     * Returns the copyrightComment.
     *
     * @return String
     */
    @Override
    public String getCopyrightComment() {
        return copyrightComment;
    }

    /**
     * Gets the revision history @see MIBRevision @see #getRevisionsList.
     *
     * @return MIBRevision[]
     */
    @Override
    public IRevision[] getRevisions() {
        if (this.revisions == null) {
            return null;
        }
        MIBRevision[] revisions = new MIBRevision[this.revisions.size()];
        this.revisions.toArray(revisions);
        return revisions;
    }

    /**
     * Sets the whole history of revisions.
     *
     * @param v a Vector with MIBRevision's.
     */
    public void setRevisionsVector(List v) {
        revisions = v;
    }

    /**
     * Gets the history of revisions of this module.
     *
     * @return an array of MIBRevision's
     */
    public List<MIBRevision> getRevisionsList() {
        return revisions;
    }

    /**
     * Returns if there are any revisions.
     *
     * @return true if there is one revision at least, false otherwise
     */
    @Override
    public boolean hasRevisions() {
        return revisions != null && !revisions.isEmpty();
    }

    /**
     * Returns the last change date.
     *
     * @return a Date object.
     */
    public Date getLastChange() {
        return lastChange;
    }

    /**
     * Get the parse mode that the SMIv2Parser used to create this module.
     * The mode is only valid if this module was returned while parsing a SMI file.
     *
     * @return one of the mode constants defined in SMI
     */
    @Override
    public int getParseMode() {
        return parseMode;
    }

    /**
     * Gets the startposition of this module in the parsed file.
     *
     * @return the start position as an int
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Sets the date of change.
     *
     * @param d the data of last change
     */
    public void setLastChange(Date d) {
        lastChange = d;
    }

    /**
     * Sets the parse mode of this module.
     * Normaly this field is set while parsing.
     * The mode is only valid if this module was returned while parsing a SMI file.
     *
     * @param parseMode the parseMode to set
     */
    public void setParseMode(int parseMode) {
        this.parseMode = parseMode;
    }

    /**
     * Sets the start position of this module as it was found in the SMI file.
     *
     * @param startPosition the startPosition to set
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Checks if this module has already been fully initialized or only a stub exists.
     *
     * @return true if objects exist, false otherwise.
     */
    public boolean isInitialized() {
        // The objects map is null only after deserialization, because every constructor creates
        // it.
        return objects != null;
    }

    /**
     * Gets a list of all textual conventions defined in rhis module.
     *
     * @return a new List instance
     */
    public List<MIBTextualConvention> getTextualConventions() {
        // The capacity guess assumes about one textual convention per 50 objects. This is only a
        // sizing hint and does not limit the result.
        ArrayList<MIBTextualConvention> list = new ArrayList<>(objects.size() / 50);
        for (MIBObject object : objects.values()) {
            MIBObject mibObject;
            if ((mibObject = object) instanceof MIBTextualConvention) {
                list.add((MIBTextualConvention) mibObject);
            }
        }
        return list;
    }

    /**
     * Is this module valid?
     *
     * @return true for a valid module. SMIv2 modules require an OID.
     */
    public boolean isValid() {
        boolean valid;
        // SMIv1 modules are always valid. SMIv2 modules need a non-empty OID and must contain
        // themselves as an object, that is, an entry equal to this module.
        if (valid = (smiVersion == 1)) {
            return true;
        }
        if (getOid() == null || getOid().isEmpty()) {
            return false;
        } else {
            Iterator iterator = objects();
            while (iterator.hasNext()) {
                MIBObject object;
                // The loop does not stop at the first match, so the result depends only on whether
                // some entry equals this module.
                if ((object = (MIBObject) iterator.next()) instanceof MIBModule && object.equals(this)) {
                    valid = true;
                }
            }
            return valid;
        }
    }

    /**
     * Gets the source of object identified by objectName. S. com.taldatec.mib.MIBImports.getSource(objectName)
     *
     * @param objectName a String.
     */
    @Override
    public String getImportSource(String objectName) {
        if (!hasImports()) {
            return null;
        }
        for (MIBImport mibImport : imports) {
            MIBImport mibImportRef;
            if ((mibImportRef = mibImport).imports(objectName)) {
                return mibImportRef.getSource();
            }
        }
        return null;
    }

    /**
     * Gets all sources of object by objectName. S. com.taldatec.mib.MIBImports.getSources(objectName)
     *
     * @param objectName a String.
     */
    @Override
    public List<String> getImportSources(String objectName) {
        if (!hasImports()) {
            return new ArrayList<>(1);
        }
        ArrayList<String> list = new ArrayList<>(2);
        for (MIBImport mibImport : imports) {
            MIBImport mibImportRef;
            if ((mibImportRef = mibImport).imports(objectName)) {
                list.add(mibImportRef.getSource());
            }
        }
        return list;
    }

    /**
     * Gets an import from this object using the given source MIB module name.
     *
     * @param source a String.
     * @return null if this object has no import from source otherwise
     * a MIBImport concerning the given source.
     */
    public MIBImport getImports(String source) {
        if (imports == null) {
            return null;
        }
        for (MIBImport mibImport : imports) {
            MIBImport mibImportRef;
            if ((mibImportRef = mibImport).getSource().equals(source)) {
                return mibImportRef;
            }
        }
        return null;
    }

    /**
     * Marks all objects that are not released yet with the specified release.
     *
     * @param releaseNumber the version of the change
     * @see #setReleased
     */
    public void releaseChangedObjects(int releaseNumber) {
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            if (!(object = (MIBObject) iterator.next()).isReleased()) {
                object.setReleased(releaseNumber);
            }
        }
    }

    /**
     * Unreleases all objects of this module that are released after
     * <code>releasedNumber</code>.
     *
     * @param releasedNumber a number
     */
    public void unreleaseObjects(int releasedNumber) {
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            // Objects released at releasedNumber or later are reset to 0. Unreleased objects (0)
            // are affected only when releasedNumber is 0 or below.
            if ((object = (MIBObject) iterator.next()).getReleased() >= releasedNumber) {
                object.setReleased(0);
            }
        }
    }

    /**
     * Converts a UTC string to a GregorianCalendar class.
     *
     * @param utc the UTC time in yyMMddHHmmZ or yyyyMMddHHmmZ ASN.1 format
     * @return the GregorianCalendar representation of the UTC time
     * @see #getDateFromUTC
     */
    public static GregorianCalendar getDateAndTimeFromUTC(String utc) {
        // Only 11 or 13 characters are accepted, meaning yyMMddHHmmZ or yyyyMMddHHmmZ with a
        // trailing zone letter that is never read. Two-digit years are taken as 19yy. Example:
        // "9901011200Z" gives 1999-01-01 12:00 and "200101011200Z" gives 2001-01-01 12:00.
        // Non-digit characters throw NumberFormatException, and any other length returns null.
        int baseYear = 0;
        if (utc.length() != 11 && utc.length() != 13) {
            return null;
        }
        int yearLength = 2;
        if (utc.length() == 13) {
            yearLength = 4;
        } else {
            baseYear = 1900;
        }
        int year = baseYear + Integer.parseInt(utc.substring(0, yearLength));
        // GregorianCalendar months start at 0, so "01" becomes 0 (January).
        int month = Integer.parseInt(utc.substring(yearLength, yearLength + 2)) - 1;
        int day = Integer.parseInt(utc.substring(yearLength + 2,
                yearLength + 4));
        int hour = Integer.parseInt(utc.substring(yearLength + 4,
                yearLength + 6));
        int minute = Integer.parseInt(utc.substring(yearLength + 6,
                yearLength + 8));
        // The calendar uses the default time zone, so the fields are read as local time even
        // though the input marks UTC.
        return new GregorianCalendar(year, month, day, hour, minute);
    }

    /**
     * Converts a UTC string ( yyyyMMddhhmmZ or yyyyMMddhhmmZ) to a Date object.
     *
     * @param utc the UTC time in yyMMddHHmmZ or yyyyMMddHHmmZ ASN1 format
     * @return a valid Date or null
     */
    public static Date getDateFromUTC(String utc) {
        GregorianCalendar dateAndTimeFromUTC;
        if ((dateAndTimeFromUTC = getDateAndTimeFromUTC(utc)) == null) {
            return null;
        }
        return dateAndTimeFromUTC.getTime();
    }

    /**
     * Converts a UTC string to a human readable date string (per ISO 8601: yyyy-MM-dd HH:mm:ss in 24-hour clock).
     *
     * @param utc the UTC time in yyMMddHHmmz or yyyyMMddHHmmz ASN.1 format
     * @return the human-readable string representation of the UTC time
     */
    public static String getTimeFromUTC(String utc) {
        GregorianCalendar dateAndTimeFromUTC;
        if ((dateAndTimeFromUTC = getDateAndTimeFromUTC(utc)) == null) {
            return null;
        }
        // ISO_DATE_FORMAT_HUMAN is a shared SimpleDateFormat, which is not thread-safe, so
        // concurrent calls can corrupt each other's output.
        return ISO_DATE_FORMAT_HUMAN.format(dateAndTimeFromUTC.getTime());
    }

    /**
     * Change an object reference
     *
     * @param oldObjectName the old object name
     * @param newObjectName the new object name
     */
    public void changeObjectReferences(String oldObjectName, String newObjectName) {
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            if ((object = (MIBObject) iterator.next()) instanceof MIBGroup) {
                MIBGroup group = (MIBGroup) object;
                for (int i = 0; i < group.getObjectsList().size(); i++) {
                    String s;
                    if ((s = (String) group.getObjectsList().get(i)).equals(oldObjectName)) {
                        group.getObjectsList().set(i, newObjectName);
                    }
                }
            } else if (object instanceof MIBNotifyType) {
                MIBNotifyType type;
                if ((type = (MIBNotifyType) object).hasVariables()) {
                    for (int i = 0; i < type.getVariablesList().size(); i++) {
                        String s;
                        if ((s = (String) type.getVariablesList().get(i)).equals(oldObjectName)) {
                            type.getVariablesList().set(i, newObjectName);
                        }
                    }
                }
            } else if (object instanceof MIBObjectType) {
                MIBObjectType type;
                if ((type = (MIBObjectType) object).isTable()) {
                    for (int i = 0; i < type.getTableEntriesList().size(); i++) {
                        String s;
                        if ((s = (String) type.getTableEntriesList().get(i)).equals(oldObjectName)) {
                            type.getTableEntriesList().set(i, newObjectName);
                        }
                    }
                }
                if (type.hasIndexPart()) {
                    for (int i = 0; i < type.getIndexPart().getIndexPartList().size(); i++) {
                        String s;
                        if ((s = (String) type.getIndexPart().getIndexPartList().get(i)).equals(oldObjectName)) {
                            type.getIndexPart().getIndexPartList().set(i, newObjectName);
                        }
                    }
                }
            } else if (object instanceof MIBAgentCaps) {
                MIBAgentCaps caps;
                for (MIBSupportedModule module : (caps = (MIBAgentCaps) object).getModules()) {
                    for (int i = 0; i < module.includes.size(); i++) {
                        String s;
                        if ((s = module.includes.get(i)).equals(oldObjectName)) {
                            module.includes.set(i, newObjectName);
                        }
                    }
                    if (module.hasVariations()) {
                        for (int i = 0; i < module.getVariationsList().size(); i++) {
                            MIBVariation variation;
                            if ((variation = (MIBVariation) module.getVariationsList().get(i)).getVariation().equals(oldObjectName)) {
                                variation.setVariation(newObjectName);
                            }
                        }
                    }
                }
            } else if (object instanceof MIBCompliance) {
                MIBCompliance compliance;
                for (Object o : (compliance = (MIBCompliance) object).getModules()) {
                    Object obj;
                    MIBComplianceModule module;
                    if ((module = (MIBComplianceModule) (obj = o)).hasMandatory()) {
                        for (int i = 0; i < module.getMandatoryList().size(); i++) {
                            String s;
                            if ((s = (String) module.getMandatoryList().get(i)).equals(oldObjectName)) {
                                module.getMandatoryList().set(i, newObjectName);
                            }
                        }
                    }
                    if (module.hasVariations()) {
                        for (int i = 0; i < module.getVariationsList().size(); i++) {
                            MIBVariation variation;
                            // Compliance variations may have a null name, so null is checked
                            // before comparing. The agent-capabilities branch above does not check
                            // for null.
                            if ((variation = (MIBVariation) module.getVariationsList().get(i)).getVariation() != null && variation.getVariation().equals(oldObjectName)) {
                                variation.setVariation(newObjectName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts any SMIv2 module into SMIv1.
     *
     * @param rep a MIBRepository with all modules
     */
    public void convertToSMIv1(MIBRepository rep) {
        if (getSMIVersion() == 1) {
            return;
        }
        setSMIVersion(1);
        // The MODULE-IDENTITY OID moves to a plain MIBObject with the same name and module ID,
        // because an SMIv1 module carries no OID.
        MIBObject object = new MIBObject(getOid(), getName(), getModuleID());
        add(object);
        // The module is removed from the repository before its OID is cleared and added back
        // afterwards, so the repository indexes it under the new empty OID rather than the old
        // one.
        rep.removeObject(this);
        oid = new ObjectID();
        rep.addObject(this);
        rep.addObject(object);
        rep.structureChanged();
        // Groups, compliances and agent capabilities are gathered first and removed after the
        // loop, so the objects map is not changed while it is being iterated.
        ArrayList<MIBObject> list = new ArrayList<>();
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject mibObject;
            if ((mibObject = (MIBObject) iterator.next()).getStatus() != null && mibObject.getStatus().equals(SMI.STATUS[5])) {
                mibObject.setStatus(SMI.STATUS[1]);
            }
            MIBSyntax syntax = null;
            if (mibObject instanceof MIBObjectType) {
                MIBObjectType type;
                MIBObject otherObject;
                // For an AUGMENTS clause, the index is copied from the augmented entry, which is
                // found by the first name in the index part. The copy is made only when that entry
                // is a MIBObjectType.
                if ((type = (MIBObjectType) mibObject).hasIndexPart() && type.getIndexPart().isAugment() && type.getIndexPart().getIndexPart() != null && (otherObject = rep.getObject(type.getIndexPart().getIndexPart()[0])) instanceof MIBObjectType) {
                    type.setIndexPart(new MIBIndexPart(((MIBObjectType) otherObject).getIndexPart()));
                }
                type.setUnits(null);
                // This only reads the access value, so an object type with null access throws
                // NullPointerException.
                if (type.getAccess().equals(SMI.ACCESS[3])) {
                    type.setAccess(SMI.ACCESS[2]);
                }
                syntax = type.getSyntax();
            }
            if (mibObject instanceof MIBTextualConvention) {
                syntax = ((MIBTextualConvention) mibObject).getSyntax();
                ((MIBTextualConvention) mibObject).setStatus(null);
            }
            if (syntax != null) {
                if (syntax.getSyntax().equals(SMI.SMI_SYNTAX[5]) || syntax.getSyntax().equals(SMI.SMI_SYNTAX[6])) {
                    syntax.setSyntax(SMI.SMI_SYNTAX[3]);
                }
                if (syntax.getSyntax().equals(SMI.SMI_SYNTAX[7])) {
                    syntax.setSyntax(SMI.SMI_SYNTAX[4]);
                }
                if (syntax.getSyntax().equals(SMI.SMI_SYNTAX[13])) {
                    syntax.setSyntax(SMI.SMI_SYNTAX[4]);
                }
                if (syntax.getSyntax().equals(SMI.SMI_SYNTAX[8])) {
                    syntax.setSyntax(SMI.SMI_SYNTAX[0]);
                }
                // BITS cannot be kept as is. The enum labels are kept as comment lines, a default
                // value is rewritten as a hex string, and the enums are cleared.
                if (syntax.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
                    syntax.setSyntax(SMI.SMI_SYNTAX[1]);
                    if (syntax.hasEnums()) {
                        StringBuilder builder = new StringBuilder();
                        for (MIBEnum mibEnum : syntax.getEnumsList()) {
                            builder.append("-- ").append(mibEnum.toString()).append("\n");
                        }
                        String s = "";
                        if (mibObject.hasComment()) {
                            s = mibObject.getComment();
                        }
                        mibObject.setComment(s + "\n-- BITS: \n" + builder.toString());
                        MIBObjectType type;
                        if (mibObject instanceof MIBObjectType && (type = (MIBObjectType) mibObject).hasDefaultValue()) {
                            byte[] bitsEnum = syntax.getBitsEnum(type.getDefaultValue());
                            StringBuilder builder1 = new StringBuilder("'");
                            if (bitsEnum != null) {
                                for (byte value : bitsEnum) {
                                    builder1.append(String.format("%02x", value & 0xff));
                                }
                            }
                            builder1.append("'h");
                            type.setDefaultValue(builder1.toString());
                        }
                        syntax.setEnumsVector(null);
                    }
                }
            }
            if (mibObject instanceof MIBNotifyType) {
                ((MIBNotifyType) mibObject).setTrapType(2);
                try {
                    MIBObject otherObject;
                    // The enterprise is looked up as the OID with its last two arcs removed. It is
                    // set to the found object's name, or, if no object exists there, to the dotted
                    // OID. For OIDs too short to cut two arcs, the ObjectIDFormatException is
                    // swallowed and no enterprise is set.
                    if ((otherObject = rep.getObject(mibObject.getOid().getPrefix(mibObject.getOid().size() - 2))) != null) {
                        ((MIBNotifyType) mibObject).setEnterprise(otherObject.getName());
                    } else {
                        ((MIBNotifyType) mibObject).setEnterprise(mibObject.getOid().getPrefix(mibObject.getOid().size() - 2).toString());
                    }
                } catch (ObjectIDFormatException exc) {
                    // nothing to do here
                }
            }
            if (mibObject instanceof MIBGroup || mibObject instanceof MIBCompliance || mibObject instanceof MIBAgentCaps) {
                list.add(mibObject);
            }
        }
        for (MIBObject mibObject : list) {
            rep.removeObject(mibObject);
            remove(mibObject);
        }
        // This runs after the smiVersion change, so the imports are rebuilt for SMIv1 constructs.
        autoImportSMIMacros();
    }

    private void autoImportSMIMacros() {
        String[] ss;
        int length = (ss = STANDARD_MIBS).length;
        for (int i = 0; i < length; i++) {
            String s = ss[i];
            // Modules that define the SMI macros themselves are left untouched.
            if (getModuleName().equals(s)) {
                return;
            }
        }
        int smiVersion = getSMIVersion();
        if (imports == null) {
            imports = new ArrayList<>(5);
        }
        for (MIBImport mibImport : getImportsList()) {
            for (int i = 0; i < mibImport.getImportsList().size(); i++) {
                String s = (String) mibImport.getImportsList().get(i);
                // Any name that is a keyword in SMIv1 or SMIv2 (version 1 or 2) is dropped, so
                // that the imports needed by the current version can be added back below.
                if (SMI.getKeyWordType(1, s) >= 0) {
                    // The index is decremented after each removal so that the element moved into
                    // position i is still checked.
                    mibImport.getImportsList().remove(i);
                    i--;
                } else if (SMI.getKeyWordType(2, s) >= 0) {
                    mibImport.getImportsList().remove(i);
                    i--;
                }
                // When the earlier branches have already removed the entry, this test still reads
                // the same name, and a second removal is possible. This can only happen for
                // negative (PIB) versions.
                if (smiVersion < 0 && SMI.getKeyWordType(smiVersion, s) >= 0) {
                    mibImport.getImportsList().remove(i);
                    i--;
                }
            }
        }
        // Positive versions index the SMI tables from 1. Negative versions index the PIB tables by
        // their absolute value. A version of 0 throws ArrayIndexOutOfBoundsException.
        String[][] ss1 = (smiVersion > 0) ? SMI.smiConstructs[smiVersion - 1] : SMI.pibConstructs[Math.abs(smiVersion) - 1];
        String[] ss2 = (smiVersion > 0) ? SMI.smiMIBs[smiVersion - 1] : SMI.pibMIBs[Math.abs(smiVersion) - 1];
        for (int i = 0; i < ss1.length; i++) {
            for (int i1 = 0; i1 < ss1[i].length; i1++) {
                Iterator iterator = objects();
                while (iterator.hasNext()) {
                    MIBObject object;
                    // A construct is imported from its defining module as soon as one object uses
                    // it as its type string, as an object type syntax, or as a textual convention
                    // syntax. The break stops the search after the first use, so each construct is
                    // added once.
                    if (!(object = (MIBObject) iterator.next()).getTypeString().equals(ss1[i][i1])) {
                        if (!(object instanceof MIBObjectType) || !((MIBObjectType) object).getSyntax().getSyntax().equals(ss1[i][i1])) {
                            if (object instanceof MIBTextualConvention && ((MIBTextualConvention) object).getSyntax().getSyntax().equals(ss1[i][i1])) {
                                MIBImport imports;
                                if ((imports = getImports(ss2[i])) == null) {
                                    imports = new MIBImport(ss2[i]);
                                    getImportsList().add(imports);
                                }
                                imports.addImport(ss1[i][i1]);
                                break;
                            }
                        } else {
                            MIBImport imports;
                            if ((imports = getImports(ss2[i])) == null) {
                                imports = new MIBImport(ss2[i]);
                                getImportsList().add(imports);
                            }
                            imports.addImport(ss1[i][i1]);
                            break;
                        }
                    } else {
                        MIBImport imports;
                        if ((imports = getImports(ss2[i])) == null) {
                            imports = new MIBImport(ss2[i]);
                            getImportsList().add(imports);
                        }
                        imports.addImport(ss1[i][i1]);
                        break;
                    }
                }
            }
        }
        // Import clauses left empty by the removals are dropped. The index is stepped back after
        // each removal so that no entry is skipped.
        for (int i = 0; i < getImportsList().size(); i++) {
            MIBImport mibImport;
            if ((mibImport = (MIBImport) getImportsList().get(i)).getImportsList().isEmpty()) {
                getImportsList().remove(i);
                i--;
            }
        }
    }

    /**
     * Returns all MIB module identifiers that start with an lower case.
     *
     * @return a set with all names
     */
    public Collection<String> getLowerCaseNames() {
        HashSet<String> set = new HashSet<>();
        if (this.imports != null) {
            for (MIBImport mibImport : this.imports) {
                MIBImport mibImportRef;
                String[] names = (mibImportRef = mibImport).getImports();
                String[] namesCopy = names;
                String[] namesCopy1 = names;
                int length = names.length;
                for (int i = 0; i < length; i++) {
                    String s;
                    // Empty names are skipped so that charAt(0) does not throw. Imported names and
                    // defined names go into the same set, so duplicates collapse.
                    if (!(s = namesCopy1[i]).isEmpty() && Character.isLowerCase(s.charAt(0))) {
                        set.add(s);
                    }
                }
            }
        }
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            if (!(object = (MIBObject) iterator.next()).getName().isEmpty() && Character.isLowerCase(object.getName().charAt(0))) {
                set.add(object.getName());
            }
        }
        return set;
    }

    /**
     * Returns all MIB module identifiers that start with an upper case.
     *
     * @return a set with all names
     */
    public Collection<String> getUpperCaseNames() {
        HashSet<String> set = new HashSet<>();
        if (this.imports != null) {
            for (MIBImport mibImport : this.imports) {
                MIBImport mibImportRef;
                String[] names = (mibImportRef = mibImport).getImports();
                String[] namesCopy = names;
                String[] namesCopy1 = names;
                int length = names.length;
                for (int i = 0; i < length; i++) {
                    String s;
                    if (!(s = namesCopy1[i]).isEmpty() && Character.isUpperCase(s.charAt(0))) {
                        set.add(s);
                    }
                }
            }
        }
        Iterator iterator = objects();
        while (iterator.hasNext()) {
            MIBObject object;
            if (!(object = (MIBObject) iterator.next()).getName().isEmpty() && Character.isUpperCase(object.getName().charAt(0))) {
                set.add(object.getName());
            }
        }
        return set;
    }

    /**
     * Gets the current time difference in milliseconds from GMT.
     *
     * @return the system time difference from GMT.
     */
    private static int getTimezoneOffsetGMT() {
        GregorianCalendar calendar = new GregorianCalendar();
        // The arguments are today's year, month, day and day of week. The last argument is the
        // millisecond field only, not milliseconds of the day, so it can return the wrong offset
        // on a day when the zone changes offset.
        return TimeZone.getDefault().
                getOffset(GregorianCalendar.AD, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.DAY_OF_WEEK),
                        calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Get a UTC time string in yyyyMMddHHmmZ format from <code>dateFromIn</code>.
     *
     * @param dateFromIn a long.
     * @return a String.
     */
    public static String getUTCTime(long dateFromIn) {
        SimpleDateFormat dateFormat;
        String s;
        String result;
        // Formats in UTC, so the digits come out as UTC wall-clock time. Example: at UTC+2, 12:00
        // local is printed as 10:00 with a trailing Z.
        dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return result = (s = dateFormat.format(new Date(dateFromIn))) + "Z";
    }

    /**
     * Read a MIB module.
     *
     * @param in ObjectInputStream
     * @throws IOException on IO errors
     * @throws ClassNotFoundException on class not found error
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // readFields is used instead of defaultReadObject so that stored list fields of any List
        // type are accepted and copied into an ArrayList. Fields missing from the stream keep the
        // defaults given here: smiVersion 1, parseMode 0, everything else null. The transient
        // objects map is not restored, so it stays null after reading, isInitialized reports
        // false, and any method that touches objects throws until reinit or setObjectsVector is
        // called.
        ObjectInputStream.GetField field = in.readFields();
        contactInfo = (String) field.get("contactInfo", null);
        copyrightComment = (String) field.get("copyrightComment", null);
        copyrightCommentEnd = (String) field.get("copyrightCommentEnd", null);
        Object importsValue = field.get("imports", null);
        // A stored ArrayList is kept as is. Any other List is copied into a new ArrayList, and
        // null stays null.
        imports = (importsValue instanceof ArrayList) ? (List) importsValue : (importsValue != null) ? new ArrayList<>((List) importsValue) : null;
        lastChange = (Date) field.get("lastChange", null);
        lastUpdated = (String) field.get("lastUpdated", null);
        moduleName = (String) field.get("moduleName", null);
        organization = (String) field.get("organization", null);
        parseMode = (int) field.get("parseMode", 0);
        pathName = (String) field.get("pathName", null);
        Object revisionsValue = field.get("revisions", null);
        revisions = (revisionsValue instanceof ArrayList) ? (List) revisionsValue : (revisionsValue != null) ? new ArrayList<>((List) revisionsValue) : null;
        // The default of 1 matches the field initializer, for streams that hold no smiVersion.
        smiVersion = (int) field.get("smiVersion", 1);
    }

}

package com.taldatec.mib;

import com.taldatec.smi.ext.SMIGroup;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The <code>MIBGroup</code> class represents an object group or a
 * notification group of a MIB module.
 *
 * @see SMIGroup
 */
public class MIBGroup extends MIBObject implements SMIGroup, Serializable {

    public static final long serialVersionUID = 1000L;

    /**
     * The list of object identifier names assigned to this group.
     * @serial
     */
    protected ArrayList<String> objects = new ArrayList<String>();

    /**
     * The macro identifier fo an object group.
     */
    public final static int ID = 6;

    /** The type of this group: 6 for an object group, 7 for a notification group. */
    protected int groupType = 6;

    /**
     * Default constructor.
     */
    public MIBGroup() {
        super();
        groupType = 6;
    }

    /**
     * Constructor. Creates a MIBGroup object with the specified
     * type passed as an argument.
     */
    public MIBGroup(int t) {
        super();

        // Any value other than 6 is stored as 7, so the constructors only ever produce an object
        // group or a notification group.
        groupType = (t == 6) ? 6 : 7;
    }

    /**
     * Contructor. Creates a group instance with the specified name and object
     * identifier. The OBJECTS clause is not filled.
     * @param oi the object identifier for this group.
     * @param n String instance identifying this object.
     * @param modId Identifier of the MIB module the group belongs to.
     * @param t the type of this group; any type other than an object group
     * results in a notification group.
     */
    public MIBGroup(ObjectID oi, String n, Integer modId, int t) {
        super(oi, n, modId);
        // Same normalization as the one-argument constructor: anything but 6 becomes 7.
        groupType = (t == 6) ? 6 : 7;
    }

    /**
     * Copy constructor.
     * Creates a deep copy of the specified MIBGroup instance.
     */
    public MIBGroup(MIBGroup g) {
        super(g);

        this.groupType = g.groupType;
        // The source list is copied element by element, so later edits to either group's list do
        // not affect the other.
        if (g.objects != null) {
            this.objects.addAll(g.objects);
        }
    }


    /**
     * Creates a clone of the object.
     * @see MIBObject#getClone
     */
    public MIBObject getClone() {
        return new MIBGroup(this);
    }



    /**
     * Returns MIBGroup type string.
     */
    public final String getTypeString() {
        // groupType indexes SMI.ENTRY_TYPES directly; a value set through setType must be a valid
        // index into that array or this throws.
        return SMI.ENTRY_TYPES[groupType];
    }

    /**
     * Returns <b>true</b> if this is a group of objects. Use
     * <code>getType()</code> to determine the appropriate group type.
     */
    public final boolean isObjectGroup() {
        return (groupType == 6);
    }

    /**
     * Returns <b>true</b> if this is a group of notifications. Use
     * <code>getType()</code> to determine the appropriate group type.
     */
    public final boolean isNotificationGroup() {
        // Any type other than 6 counts as a notification group, including values set through
        // setType that the constructors would have normalized to 7.
        return (groupType != 6);
    }


    /**
     * Checks if this group contains the specified variable name.
     * @param var the variable to check for
     * @return <b>true</b> if the group contains the specified variable.
     */
    public final boolean contains(String var) {
        return objects.contains(var);
    }

    /**
     * Gets the type of this group.
     * @return int the group type as defined in SMI.
     */
    public final int getType() {
        return groupType;
    }

    /**
     * Sets the type of this group.
     * @param t int the group type for this group as defined in SMI.
     */
    public final void setType(int t) {
        // Unlike the constructors, no normalization is done here; the value is stored as given and
        // used as an array index by getTypeString and toSMI.
        groupType = t;
    }

    /**
     * Sets the OBJECTS clause. Replaces all existing objects.
     * @param objs an array of argument names.
     */
    public final void setObjects(String[] objs) {
        // The list returned by buildVector becomes the new backing list; any list previously
        // handed out by getObjectsList stops reflecting this group.
        objects = MIBRepository.buildVector(objs);
    }

    /**
     * Adds an object to this group. Use this method to fill the OBJECTS part
     * of the MIB module object group.
     * <br>WARNING: Adds an object to the list of elements.
     * Does not check if this oid is already included.
     * @see #setObjects
     */
    public void addObject(String oi) {
        // The list can be null after setObjectsVector or setObjects replaced it, so it is created
        // lazily here.
        if (objects == null) {
            objects = new ArrayList<String>(5);
        }
        objects.add(oi);
    }

    /**
     * Removes an object from the group
     *
     * @param objectName - the object to remove
     * @return true if object was in the group
     */
    public boolean removeObject(String objectName) {
        if (objects == null) {
            return false;
        } else {
            return objects.remove(objectName);
        }
    }

    /**
     * Gets the object list in the OBJECTS clause of this group.
     * @return <code>null</code> if no object list is set.
     */
    public String[] getObjects() {
        if (objects == null) {
            return null;
        }
        String[] n = new String[objects.size()];
        objects.toArray(n);
        return n;
    }

    /**
     *
     * Returns a list containing String instances that represent the list of OBJECTS defined in the SMI definition of this group.
     * The ordering of the list is first object gets the first position etc.
     * @return a list object.
     */
    public List<String> getObjectsList() {
        // Returns the live backing list, not a copy; changes made through it change this group's
        // OBJECTS clause and its equality.
        return objects;
    }


    /**
     * Sets the object list. Replaces all currently assigned OBJECTS with the given ones.
     * @param v the list of String instances.
     */
    public void setObjectsVector(List<String> v) {
        // Copies the argument, so the caller's list stays independent; a null argument throws
        // NullPointerException.
        objects = new ArrayList<String>(v);
    }

    public String toSMI(int output, int smiversion, MIBRepository rep, String crlf) {
        // go is the object to diff against in the given output mode, or null when there is none;
        // it selects whether addString emits a plain or a compared text.
        MIBGroup go = (MIBGroup) comparable(output);
        StringBuffer str = new StringBuffer();
        addNavigationLinks(this, output, str, rep, crlf);
        if (hasComment()) {
            addComment(output, str, asn1Comment, crlf);
            str.append(crlf);
        }

        addObjectRef(null, output, str, name);
        str.append(' ');
        addKeyWord(output, str, SMI.ENTRY_TYPES[groupType]);
        str.append(crlf);

        // Only type 7 writes NOTIFICATIONS; every other value, including ones set through setType,
        // writes OBJECTS.
        if (groupType == 7) {
            str.append('\t');
            addKeyWord(output, str, "NOTIFICATIONS");
            str.append(" {");
            str.append(crlf);
        } else {
            str.append('\t');
            addKeyWord(output, str, "OBJECTS");
            str.append(" {");
            str.append(crlf);
        }

        // objects must be non-null here; unlike getObjects, this method has no null check.
        addString(output, str, formatObjectRefs(output, "\t\t", objects.iterator(), crlf),
                (go == null) ? null :
                        formatObjectRefs(output, "\t\t", go.objects.iterator(), crlf)
        );

        // An empty list puts the closing brace on its own indented line; otherwise it follows the
        // last reference on the same line.
        if (objects.size() == 0) {
            str.append("\t}");
        } else {
            str.append(" }");
        }
        str.append(crlf);
        str.append(getSMIDefBegin(output, crlf));
        str.append(getSMIDefEnd(output, rep, asn1CommentInline, crlf));
        return str.toString();
    }

    /**
     * Compares two <code>MIBGroup</code> objects.
     * @param obj the object to compare with
     * @return true if the specified object represents the same group
     * as this group object.
     */
    public boolean equals(Object obj) {
        if (obj instanceof MIBGroup && super.equals(obj)) {
            MIBGroup g = (MIBGroup) obj;
            if (groupType == g.groupType) {
                if (saveCompare(objects, g.objects)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the reading of the object schema.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        ObjectInputStream.GetField fields = in.readFields();
        // A stream without groupType yields the object-group default 6.
        groupType = fields.get("groupType", 6);

        Object v = fields.get("objects", null);
        // Older streams may hold another List implementation; it is copied into an ArrayList so
        // the field type stays valid, and a missing list becomes empty rather than null.
        if (v instanceof ArrayList) {
            objects = (ArrayList) v;
        } else if (v != null) {
            objects = new ArrayList<String>((List) v);
        } else {
            objects = new ArrayList<String>();
        }
    }
}

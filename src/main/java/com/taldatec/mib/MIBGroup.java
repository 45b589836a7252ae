package com.taldatec.mib;

import com.taldatec.smi.ext.SMIGroup;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Implements the content definitions of a SMI object group or notification group. In addition to
 * the group name, object group definitions contain the following value components:
 * <ul>
 *   <li><b>objects</b>&nbsp;- A collection of objects from the information model
 *   that are to be included in an SNMP object group, to provide necessary collateral information to accompany
 *   the reporting of some compound event. Note that the INDEX objects need not be present in the OBJECTS clause;
 *   it is recommended that they be excluded to avoid redundancy.</p>
 *   <li><b>notifications</b>&nbsp;- A collection of objects from the information model that
 *   are to be included in an SNMP notification group, to provide necessary collateral information to
 *   accompany the reporting of some compound event.</p>
 * </ul>
 * <p>MIBGroup objects can be created directly by Java code. Likewise, a formatter can
 * generate SMI object/notification group definitions from a MIBGroup definitions.
 *
 */
public class MIBGroup
    extends MIBObject
    implements Serializable, SMIGroup
{

  public static final long serialVersionUID = 1000L;

  // list with object names (not ObjectID's)
  protected ArrayList<String> objects = new ArrayList<>();

  /**
   * this is the default type ID for this MIB module type
   */
  public final static int ID = 6;

  /**
   * this attribute holds the type ID of this object; it can be
   * set by the defining parser
   */
  protected int groupType = ID;

  public MIBGroup()
  {
    super();
    groupType = ID;
  }

  public MIBGroup(int type)
  {
    super();
    // Any type other than ID becomes 7, so only two group types can come from the constructor.
    groupType = (type == ID) ? type
        : 7;
  }

  public MIBGroup(ObjectID oid, String name, Integer moduleID, int type)
  {
    super(oid, name, moduleID);
    groupType = (type == ID) ? type
        : 7;
  }

  public MIBGroup(MIBGroup other)
  {
    super(other);
    this.groupType = other.groupType;
    if (other.objects != null)
    {
      this.objects.addAll(other.objects);
    }
  }

  @Override
  public MIBObject getClone()
  {
    return new MIBGroup(this);
  }

  /**
   * Returns the type of this module type (instance).
   */
  @Override
  public final String getTypeString()
  {
    // The type must be a valid index into SMI.ENTRY_TYPES; setType and readObject do not check
    // this.
    return SMI.ENTRY_TYPES[groupType];
  }

  /**
   * Returns true if group is OBJECT-GROUP
   */
  @Override
  public final boolean isObjectGroup()
  {
    return groupType == ID;
  }

  /**
   * Returns true if group is NOTIFICATION-GROUP
   */
  @Override
  public final boolean isNotificationGroup()
  {
    // Any value other than ID counts as a notification group, even one that is not 7 after
    // setType.
    return groupType != ID;
  }

  /**
   * Returns true if object group or notification group contains the specified object.
   */
  @Override
  public final boolean contains(String name)
  {
    return objects.contains(name);
  }

  /**
   * Returns the SMI type as a constant from ObjectID
   */
  @Override
  public final int getType()
  {
    return groupType;
  }

  /**
   * Unlike the constructors, this stores any value unchecked, which affects getTypeString and the
   * keywords that toSMI writes.
   */
  public final void setType(int type)
  {
    groupType = type;
  }

  /**
   * Sets a string array of objects to be contained within this OBJECT-GROUP or NOTIFICATION-GROUP.
   *
   * @see #getObjects
   */
  @Override
  public final void setObjects(String[] objects)
  {
    this.objects = MIBRepository.buildVector(objects);
  }

  /**
   * Adds an object to be contained within this OBJECT-GROUP or NOTIFICATION-GROUP.
   */
  public void addObject(String object)
  {
    // objects can be null after setObjects or setObjectsVector; getObjects returns null in that
    // case.
    if (objects == null)
    {
      objects = new ArrayList<>(5);
    }
    objects.add(object);
  }

  /**
   * Removes an object to be contained within this OBJECT-GROUP or NOTIFICATION-GROUP.
   *
   * @return true if object name was removed
   */
  public boolean removeObject(String objectName)
  {
    if (objects == null)
    {
      return false;
    }
    return objects.remove(objectName);
  }

  /**
   * Returns a string array of object names within this OBJECT-GROUP or NOTIFICATION-GROUP.
   *
   * @see #setObjects
   */
  @Override
  public String[] getObjects()
  {
    // Gives null rather than an empty array when objects is null.
    if (objects == null)
    {
      return null;
    }
    String[] s = new String[objects.size()];
    objects.toArray(s);
    return s;
  }

  /**
   * Returns the list of object names within this OBJECT-GROUP or NOTIFICATION-GROUP.
   *
   * @see #setObjects
   */
  public List<String> getObjectsList()
  {
    return objects;
  }

  /**
   * Sets an object vector as the objects.
   */
  public void setObjectsVector(List<String> v)
  {
    this.objects = new ArrayList<>(v);
  }

  /**
   * Converts a <code>MIBGroup</code> into the corresponding SMI<sup>1.1</sup>, SMIng</sup>1.2</sup>, or
   * PIB</sup>1.3</sup> representation.
   *
   * @param mode      defines which type of comparsion to use; see class constants MODE_* for details.
   * @param smiversion defines which dialect to be applied; see class constants PIB_* for details.
   * @param rep         a reference to the object repository; used to access type definition of the object.
   * @param lineSeparator the line separator to be used.
   *
   * @return the resulting SMI or PIB string
   */
  @Override
  public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator)
  {
    MIBGroup c = (MIBGroup) comparable(mode);
    StringBuffer buf = new StringBuffer();
    addNavigationLinks(this, mode, buf, rep, lineSeparator);
    if (hasComment())
    {
      addComment(mode, buf, asn1Comment, lineSeparator);
      buf.append(lineSeparator);
    }
    addObjectRef(null, mode, buf, name);
    buf.append(' ');
    addKeyWord(mode, buf, SMI.ENTRY_TYPES[groupType]);
    buf.append(lineSeparator);
    // Only type 7 writes a NOTIFICATIONS clause; any other type, even one that is not ID, writes
    // OBJECTS.
    if (groupType == 7)
    {
      buf.append('\t');
      addKeyWord(mode, buf, "NOTIFICATIONS");
      buf.append(" {");
      buf.append(lineSeparator);
    }
    else
    {
      buf.append('\t');
      addKeyWord(mode, buf, "OBJECTS");
      buf.append(" {");
      buf.append(lineSeparator);
    }
    // objects and c.objects are read without a null check, so toSMI throws when either is null.
    addString(mode, buf, formatObjectRefs(mode, "\t\t", objects.iterator(), lineSeparator),
              (c == null) ? null
                          : formatObjectRefs(mode, "\t\t", c.objects.iterator(), lineSeparator));
    // With no entries the closing brace gets its own tab-indented line; otherwise it follows the
    // last reference on the same line.
    if (objects.size() == 0)
    {
      buf.append("\t}");
    }
    else
    {
      buf.append(" }");
    }
    buf.append(lineSeparator);
    buf.append(getSMIDefBegin(mode, lineSeparator));
    buf.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));
    return buf.toString();
  }

  /**
   * Returns true if two MIB* objects are equal, i.e.
   * they contain the same name, OID, value, and the
   * value constructor attributes.
   *
   * @param o a MIB* object.
   *
   * @return boolean equals result
   */
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof MIBGroup && super.equals(o))
    {
      MIBGroup other = (MIBGroup) o;
      return (groupType == other.groupType) &&
          (saveCompare(objects, other.objects));
    }
    return false;
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // read object from stream

    // process the serial data
    java.io.ObjectInputStream.GetField fields = in.readFields();
    // A stream without groupType gives ID.
    groupType = fields.get("groupType", ID);
    Object o = fields.get("objects", null);
    // A missing or null objects field becomes an empty list, and any non-ArrayList List is copied
    // into one.
    objects = (o instanceof ArrayList)
              ? (ArrayList<String>) o
              : (o != null)
                ? new ArrayList<String>((List<String>) o)
                : new ArrayList<String>();
  }

}

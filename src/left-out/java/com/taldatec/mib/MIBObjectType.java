package com.taldatec.mib;

import com.taldatec.smi.IIndexPart;
import com.taldatec.smi.ISyntax;
import com.taldatec.smi.ext.SMIIndexPart;
import com.taldatec.smi.ext.SMIObjectType;
import com.taldatec.smi.ext.SMISyntax;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The <code>MIBObjectType</code> is the MIB object type implementation
 * for scalar and columnar objects.
 *
 */
public class MIBObjectType extends MIBObject implements SMIObjectType,
    Serializable
{

  public final static long serialVersionUID = 1000;

  protected String    access = null;
  protected String        defValue = null;
  protected MIBSyntax syntax      = null;
  protected String        units = null;
  protected MIBIndexPart  indexPart = null;
  protected List<String> entries  = null;
  protected boolean       columnarObject = false;


  /**
   * The default contructor.
   */
  public MIBObjectType()
  {
    columnarObject = false;
  }

  /**
   * Create a new <code>MIBObjectType</code>.
   *
   * @param oid <code>ObjectID</code> - the object ID
   *
   * @param name String - the object name
   *
   * @param moduleID Integer - the module ID of the module, of which this
   * object will be a member.
   */
  public MIBObjectType(ObjectID oid, String name, Integer moduleID)
  {
    super(oid, name, moduleID);
    columnarObject = false;
  }

  /**
   * The copy constructor.
   * @param obj MIBObjectType
   * The cloned value.
   */
  public MIBObjectType(MIBObjectType obj)
  {
    // Syntax and index part are copied through their copy constructors. Table entries go into a
    // new list through the array from getTableEntries.
    super(obj);
    access = obj.access;
    if (obj.hasDefaultValue()) {
      defValue = obj.defValue;
    }
    syntax = (obj.getSyntax() == null) ? null : new MIBSyntax(obj.getSyntax());
    if (obj.hasUnits()) {
      units = obj.units;
    }
    if (obj.hasIndexPart()) {
      indexPart = new MIBIndexPart(obj.indexPart);
    }
    // Entries are copied only when isTable() is true, so an empty but non-null list becomes null
    // in the copy.
    if (obj.isTable()) {
      setTableEntries(obj.getTableEntries());
    }
    columnarObject = obj.columnarObject;
  }

  public MIBObject getClone()
  {
    return new MIBObjectType(this);
  }

  /**
   * Get the string representation of the <code>MIBObject</code> type.
   *
   * @return String - the string representation of the type.
   */
  public final String getTypeString()
  {
    return SMI.ENTRY_TYPES[1];
  }

  /**
   * Get the <code>MIBObject</code> type.
   *
   * @return int - the type code of object types.
   */
  public final int getType()
  {
    return 1;
  }

  /**
   * Get the sub-type of the <code>MIBObject</code> type as string.
   * @return String
   * One of Scalar, Column, Table, TableEntry.
   */
  public final String getSubTypeString()
  {
    // The checks run in this order. An object that fails all of them, such as a non-accessible
    // structural node, also reports "Scalar".
    if (isScalar()) {
      return "Scalar";
    }
    if (isTable()) {
      return "TableEntry";
    }
    if (isColumnarObject()) {
      return "Column";
    }
    if ((getSyntax() != null) && (getSyntax().getType() == 2)) {
      return "Table";
    }
    return "Scalar";
  }

  /**
   * Set the access string.
   *
   * @param access String - the access can be one of the following stings:
   * read-write, read-create, read-only, any-access, write-only, read-fetch
   */
  public final void setAccess(String access)
  {
    this.access = access;
  }

  /**
   * Get the access as string.
   *
   * @return String
   */
  public final String getAccess()
  {
    return access;
  }

  /**
   * Set the SMI type of this object.
   *
   * @param syntax MIBSyntax - the MIB type of this object was defined by
   */
  public final void setSyntax(MIBSyntax syntax)
  {
    this.syntax = syntax;

  }

  public final void setSyntax(SMISyntax syntax)
  {
    // Throws ClassCastException unless the argument is a MIBSyntax.
    this.syntax = (MIBSyntax)syntax;
  }



  /**
   * Get the SMI type of this object.
   *
   * @return MIBSyntax - the MIB type of this object was defined by
   */
  public final MIBSyntax getSyntax()
  {
    return syntax;
  }

  /**
   * Get the SMI type of this object.
   *
   * @return ISyntax - the MIB type of this object was defined by
   */
  public ISyntax getSyntaxDef()
  {
    return syntax;
  }


  /**
   * Can this <code>MIBObject</code> have a default value?
   *
   * @return boolean true if a default value has been set.
   */
  public final boolean hasDefaultValue()
  {
    if (defValue != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Get the default value.
   *
   * @return String
   */
  public final java.lang.String getDefaultValue()
  {
    return (java.lang.String)defValue;
  }

  /**
   * Gets the default value of this object as <code>Object</code>
   * that is of the proper type.
   * @param rep MIBRepository
   * @return Object
   * A <code>ObjectID</code> if this object has an <code>OBJECT IDENTIFIER</code>
   * or <code>OBJECT-IDENTITY</code> syntax.
   * A <code>Number</code> if this object has an INTEGER like syntax.
   * A <code>String</code> if this object has an IpAddress, NetworkAddress,
   * Opaque or OCTET STRING syntax. Otherwise the defval as defined.
   * If the value could not be parsed correctly, <code>null</code> is returned.
   */
  public Object getDefaultValueAsObject(MIBRepository rep)
  {
    try {
      if (!hasDefaultValue()) {
        return null;
      }
      // The syntax is resolved through the repository, so a derived type is judged by its
      // effective syntax. A null repository throws here.
      MIBSyntax s = rep.getEffectiveSyntax(syntax).getSyntax();
      if (s.hasEnums()) {
        // An unknown enum label gives null. For SMI.SMI_SYNTAX[12] the mapped string is returned
        // unchanged; otherwise it is parsed as a long.
        String v = s.getEnum(getDefaultValue());
        if (v == null) {
          return null;
        }
        else {
          if (!s.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
            return SMI.parseLongConstant(v);
          }
          else {
            return v;
          }
        }
      }
      else {
        // Every integer-like syntax goes through parseLongConstant. A malformed constant ends in
        // the catch below and gives null.
        if (s.getSyntax().equals("INTEGER") ||
            s.getSyntax().equals("Integer32") ||
            s.getSyntax().equals("Counter") ||
            s.getSyntax().equals("Counter32") ||
            s.getSyntax().equals("UInteger32") ||
            s.getSyntax().equals("Unsigned32") ||
            s.getSyntax().equals("Gauge") ||
            s.getSyntax().equals("Gauge32") ||
            s.getSyntax().equals("Counter64") ||
            s.getSyntax().equals("TimeTicks")) {
          return SMI.parseLongConstant(defValue);
        }
        else if (s.getSyntax().equals("IpAddress")) {
          byte[] ipOctets = SMI.stringConstantToByteArray(defValue);
          if (ipOctets == null) {
            return "0.0.0.0";
          }
          StringBuilder sb = new StringBuilder();
          for (int i=0; ((i < 4) && (i < ipOctets.length)); i++) {
            // Masking prints octets as 0..255; a byte of -64 prints 192.
            sb.append(ipOctets[i] & 0xFF);
            if (i < 3) {
              sb.append(".");
            }
          }
          return sb.toString();
        }
        else if (s.getSyntax().equals("NetworkAddress") ||
                 s.getSyntax().equals("Opaque") ||
                 s.getSyntax().startsWith("OCTET STRING")) {
          return SMI.parseStringConstant(defValue);
        }
        else if (s.getSyntax().equals("OBJECT-IDENTITY") ||
                 s.getSyntax().equals("OBJECT IDENTIFIER")) {
          // The brace form is split on braces and spaces and joined with dots, so "{ 1 3 6 }"
          // becomes "1.3.6".
          if (defValue.indexOf('{') >= 0) {
            StringTokenizer st = new StringTokenizer(defValue, "{ }", false);
            StringBuilder sb = new StringBuilder();
            while (st.hasMoreTokens()) {
              sb.append(st.nextToken());
              if (st.hasMoreTokens()) {
                sb.append('.');
              }
            }
            return new ObjectID(sb.toString());
          }
          else {
            // A bare name is resolved in the repository. An unknown name gives an empty ObjectID
            // here, whereas the static variant returns null.
            ObjectID oid = rep.getObjectID(defValue);
            if (oid != null) {
              return oid;
            }
            else {
              return new ObjectID();
            }
          }
        }
        // Any other syntax returns the raw DEFVAL text.
        return defValue;
      }
    }
    catch (NumberFormatException nfex) {
      return null;
    }
  }

  /**
   * Gets the default value from the textual representation as <code>Object</code>
   * that is of the proper type.
   * @param rep MIBRepository
   * @param syntax MIBSyntax
   * @param defaultValue String
   * @return Object
   * A <code>ObjectID</code> if this object has an <code>OBJECT IDENTIFIER</code>
   * or <code>OBJECT-IDENTITY</code> syntax.
   * A <code>Number</code> if this object has an INTEGER like syntax or
   * enumerated values.
   * The bits value if this object has a BITS syntax.
   * A byte array if this object has an IpAddress, NetworkAddress, Opaque
   * or OCTET STRING syntax. Otherwise <code>null</code>.
   * If the value could not be parsed correctly, <code>null</code> is returned.
   */
  public static Object getDefaultValue(MIBRepository rep, MIBSyntax syntax,
                                       String defaultValue)
  {
    // Unlike getDefaultValueAsObject, this returns byte arrays for address and octet syntaxes and
    // null for unlisted syntaxes. For SMI.SMI_SYNTAX[12] it returns getBitsEnum.
    if (defaultValue == null) {
      return null;
    }
    try {
      MIBSyntax s = rep.getEffectiveSyntax(syntax).getSyntax();
      if (s.hasEnums()) {
        if (s.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
          return s.getBitsEnum(defaultValue);
        }
        else {
          String v = s.getEnum(defaultValue);
          if (v == null) {
            return null;
          }
          else {
            return SMI.parseLongConstant(v);
          }
        }
      }
      else {
        if (s.getSyntax().equals("INTEGER") ||
            s.getSyntax().equals("Integer32") ||
            s.getSyntax().equals("Counter") ||
            s.getSyntax().equals("Counter32") ||
            s.getSyntax().equals("UInteger32") ||
            s.getSyntax().equals("Unsigned32") ||
            s.getSyntax().equals("Gauge") ||
            s.getSyntax().equals("Gauge32") ||
            s.getSyntax().equals("Counter64") ||
            s.getSyntax().equals("TimeTicks")) {
          return SMI.parseLongConstant(defaultValue);
        }
        else if (s.getSyntax().equals("IpAddress") ||
                 s.getSyntax().equals("NetworkAddress") ||
                 s.getSyntax().equals("Opaque") ||
                 s.getSyntax().startsWith("OCTET STRING")) {
          return SMI.stringConstantToByteArray(defaultValue);
        }
        else if (s.getSyntax().equals("OBJECT-IDENTITY") ||
                 s.getSyntax().equals("OBJECT IDENTIFIER")) {
          if (defaultValue.indexOf('{') >= 0) {
            StringTokenizer st = new StringTokenizer(defaultValue, "{ }", false);
            StringBuilder sb = new StringBuilder();
            while (st.hasMoreTokens()) {
              sb.append(st.nextToken());
              if (st.hasMoreTokens()) {
                sb.append('.');
              }
            }
            return new ObjectID(sb.toString());
          }
          else {
            ObjectID oid = rep.getObjectID(defaultValue);
            return oid;
          }
        }
        return null;
      }
    }
    catch (NumberFormatException nfex) {
      return null;
    }
  }


  /**
   * Gets the default value of this object from the textual value
   * as <code>Object</code>
   * that is of the proper type.
   * @param rep MIBRepository
   * @return Object
   * See {@link #getDefaultValue(MIBRepository, MIBSyntax, String)}.
   */
  public Object getDefaultValue(MIBRepository rep)
  {
    return getDefaultValue(rep, getSyntax(), getDefaultValue());
  }

  /**
   * set the default value.
   *
   * @param value String
   */
  public final void setDefaultValue(java.lang.String value)
  {
    defValue = value;
  }

  /**
   * Is there an index part for this object?
   *
   * @return boolean true if the object has an index part.
   */
  public final boolean hasIndexPart()
  {
    if (indexPart != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Get the index part.
   *
   * @return MIBIndexPart - null if the object is not part of table.
   */
  public final MIBIndexPart getIndexPart()
  {
    return indexPart;
  }

  /**
   * Get the index. The same as {@link #getIndexPart}.
   * @return MIBIndexPart
   * null if the object is not part of a conceptual table.
   */
  public IIndexPart getIndex()
  {
    return getIndexPart();
  }

  /**
   * Set the index part.
   *
   * @param indexPart MIBIndexPart
   * A index part is needed to use MIB compilers and similar tools
   * efficiently.
   */
  public final void setIndexPart(MIBIndexPart indexPart)
  {
    this.indexPart = indexPart;
  }

  /**
   * Set the index part.
   *
   * @param indexPart MIBIndexPart
   * A index part is needed to use MIB compilers and similar tools
   * efficiently.
   */
  public final void setIndexPart(SMIIndexPart indexPart)
  {
    // Throws ClassCastException unless the argument is a MIBIndexPart.
    this.indexPart = (MIBIndexPart)indexPart;
  }


  /**
   * Is this object member of a table?
   *
   * @return boolean true if the object is a table entry object
   */
  public final boolean isTable()
  {
    // An empty entries list counts as no table. At least one column name is required.
    if ((entries == null) || (entries.isEmpty())) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Is this a sequence object?
   *
   * @return boolean true if the object is a table object
   */
  public final boolean isTableSequence()
  {
    if ((syntax != null) && (syntax.getType() == 2)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * add a table entry name (a column to the table)
   *
   * @param name String
   */
  public void addTableEntry(java.lang.String name)
  {
    if (entries == null) {
      // The list is created on the first add.
      entries = new ArrayList<String>(5);
    }
    entries.add(name);
  }

  /**
   * set the vector of table entries (columns)
   *
   * @param v List of column names
   */
  public final void setTableEntriesVector(java.util.List<String> v)
  {
    // An ArrayList argument is stored by reference, so later changes by the caller show up here.
    // Other lists are copied, and null clears the entries.
    entries = (v instanceof ArrayList)?(ArrayList<String>)v:
      ((v != null)?new ArrayList<String>(v):null);
  }

  /**
   * set the table entries (columns)
   *
   * @param array String[] - a string array with the names of all table
   * columns/entries.
   */
  public final void setTableEntries(java.lang.String[] array)
  {
    entries = MIBRepository.buildVector(array);
  }

  /**
   * Returns the live list, or null. Changes made through it alter this object.
   */
  public final List<String> getTableEntriesList()
  {
    return entries;
  }

  /**
   * Get all table entries of the "TableEntry" object.
   *
   * @return String[]
   */
  public java.lang.String[] getTableEntries()
  {
    // Returns a new array, so changing it leaves the entries untouched. Returns null when no
    // entries were ever set.
    if (entries == null) {
      return null;
    }
    String[] rval = new String[entries.size()];
    entries.toArray(rval);
    return rval;
  }

  /**
   * Change the name of a table column in the TableEntry
   * @param oldName String
   * @param newName String
   * @return boolean
   * true if the name has been changed
   */
  public boolean renameTableEntry(String oldName, String newName)
  {
    // Requires both entries and an index part; otherwise a NullPointerException follows. The old
    // name is replaced in both lists.
    int index = getTableEntriesList().indexOf(oldName);
    if (index < 0) {
      return false;
    }
    getTableEntriesList().set(index, newName);
    index = getIndexPart().getIndexPartList().indexOf(oldName);
    if (index >= 0) {
      getIndexPart().getIndexPartList().set(index, newName);
    }
    // The syntax is rebuilt from this object's own name with the first letter upper-cased, e.g.
    // "ifEntry" gives "IfEntry"; newName is not used here.
    String oName = getName();
    if (!oName.isEmpty()) {
      getSyntax().setSyntax(oName.substring(0, 1).toUpperCase() + oName.substring(1));
    }
    return true;
  }

  /**
   * Get a table entry at the specified index
   *
   * @return String
   *
   * @param index int
   */
  public final String getTableEntry(int index)
  {
    // Throws if entries is null or the index is out of range.
    return (String)entries.get(index);
  }

  /**
   * Get the number of table entries
   *
   * @return int
   */
  public final int getTableLength()
  {
    // Throws NullPointerException when no entries were set.
    return entries.size();
  }

  /**
   * Is this object member of a table, but it is not the table-entry object.
   *
   * @param co boolean
   */
  public final void setColumnarObject(boolean co)
  {
    columnarObject = co;
  }

  /**
   * Is this a columnar object?
   *
   * @return boolean true if this object is a member of a table but
   * not the table-entry object - that is a columnar object...
   */
  public final boolean isColumnarObject()
  {
    return columnarObject;
  }

  /**
   * Set the units.
   *
   * @param units String - the optinal units as string.
   */
  public final void setUnits(java.lang.String units)
  {
    this.units = units;
  }

  /**
   * Get the units.
   *
   * @return String - the units or null if none has been set.
   */
  public final java.lang.String getUnits()
  {
    return (java.lang.String)units;
  }

  /**
   * Are there units for this object.
   *
   * @return boolean true if units have been defined.
   */
  public final boolean hasUnits()
  {
    if (units != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public String toSMI(int mode, int smiversion, MIBRepository rep,
                      String lineSeparator)
  {
    // For each clause, the reference side receives the value of o. It receives "" when o lacks the
    // clause, or null when there is no reference object.
    MIBObjectType o = (MIBObjectType)comparable(mode);
    StringBuffer b = new StringBuffer();
    addNavigationLinks(this, mode, b, rep, lineSeparator);

    if (hasComment()) {
      addComment(mode, b, asn1Comment, lineSeparator);
      b.append(lineSeparator);
    }
    addObjectRef(null, mode, b, name, (o == null) ? null : o.name);
    addKeyWord(mode, b, " OBJECT-TYPE");
    b.append(lineSeparator);
    b.append("\t");
    addKeyWord(mode, b, "SYNTAX  ");
    if (syntax != null) {
      b.append(syntax.toSMI(mode, rep, (o == null) ? null : o.syntax,
                            lineSeparator));
    }
    // Mode 16 omits UNITS. Units that contain a line separator start on a new line with a two-tab
    // indent.
    if ((mode != 16) &&
        hasUnits()) {
      b.append('\t');
      addKeyWord(mode, b, "UNITS");
      boolean newline = false;
      if (getUnits().contains(lineSeparator)) {
        b.append(lineSeparator);
        newline = true;
      }
      else {
        b.append("\t");
      }
      String refUnits = null;
      if (o != null) {
        if (o.hasUnits()) {
          refUnits = o.units;
        }
        else {
          refUnits = "";
        }
      }
      String indent = (newline) ? "\t\t" : "";
      addText(lineSeparator, mode, b,
              formatLines(indent, getUnits()),
              (refUnits == null) ? null : formatLines(indent, refUnits));
      b.append(lineSeparator);
    }

    // These appends emit the clauses in output order; reordering them changes the generated SMI
    // text.
    toSmiAccess(mode, smiversion, lineSeparator, o, b);

    b.append(getSMIDefBegin(mode, lineSeparator));

    // append index part
    toSMIIndexPart(mode, lineSeparator, o, b);

    // DEFVAL is written only when mode has bit 1 or bit 2 set.
    if (((mode & 1) > 0) ||
        ((mode & 2) > 0)) {
      if (defValue != null) {
        b.append('\t');
        addKeyWord(mode, b, "DEFVAL ");
        b.append("{ ");
        String refValue = null;
        if (o != null) {
          if (o.hasDefaultValue()) {
            refValue = o.getDefaultValue();
          }
          else {
            refValue = "";
          }
        }
        addString(mode, b, defValue, refValue);
        b.append(" }");
        b.append(lineSeparator);
      }
    }

    b.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));

    b.append(lineSeparator);

    // process table here
    if ((rep != null) && (entries != null)) {
      b.append(lineSeparator);
      b.append(syntax.getSyntax());
      b.append(" ::= ");
      addKeyWord(mode, b, "SEQUENCE");
      b.append(" {");
      b.append(lineSeparator);
      // Column names are padded to the longest name plus one space, so their types line up.
      int max = MIBObject.getMaxLength(entries.iterator());
      Iterator<String> oIter = null;
      // Reference columns are paired by position. Once o runs out of columns, each remaining one
      // is compared against "".
      if (o != null) {
        if (o.isTable()) {
          oIter = o.entries.iterator();
        }
        else {
          oIter = Collections.emptyIterator();
        }
      }
      // An empty entries list is closed at once, because the loop below emits nothing.
      if (entries.isEmpty()) {
        b.append(" }");
      }
      b.append(lineSeparator);
      for (int i=0; i<entries.size(); i++) {
        String entrie = entries.get(i);
        String refEntrie = null;
        if (oIter != null) {
          if (oIter.hasNext()) {
            refEntrie = oIter.next();
          }
          else {
            refEntrie = "";
          }
        }
        b.append("\t");
        addObjectLink(mode, b, entrie, refEntrie);
        b.append(MIBObject.space(max - entrie.length() + 1));
        MIBObject object = (MIBObject)rep.getObject(entrie);
        // A column missing from the repository is written as "?" instead of a type.
        if (object == null) {
          b.append("?");
          if (i < entries.size()-1) {
            b.append(",");
            b.append(lineSeparator);
          }
          else {
            b.append(" }");
            b.append(lineSeparator);
          }
        }
        else {
          // Assumes every resolved column is a MIBObjectType; any other object throws
          // ClassCastException.
          if (((MIBObjectType)object).getSyntax() != null) {
           b.append(((MIBObjectType)object).getSyntax().getSyntax());
          }
          if (i < entries.size()-1) {
            b.append(",");
            b.append(lineSeparator);
          }
          else {
            b.append(" }");
            b.append(lineSeparator);
          }
        }
      }
      b.append(lineSeparator);
    }
    return b.toString();
  }

  protected void toSMIIndexPart(int mode, String lineSeparator,
                                MIBObjectType o, StringBuffer b)
  {
    if (indexPart != null) {
      b.append('\t');
      String refIndex = null;
      if (o != null) {
        if (o.hasIndexPart()) {
          refIndex = o.getIndexPart().toSMI(mode, lineSeparator);
        }
        else {
          refIndex = "";
        }
      }
      addString(mode, b, indexPart.toSMI(mode, lineSeparator), refIndex);
    }
  }

  protected void toSmiAccess(int mode, int smiversion, String lineSeparator,
                          MIBObjectType o, StringBuffer b)
  {
    // SMIv1 always writes ACCESS, even when it is null. Other versions write MAX-ACCESS only when
    // access is set.
    if (smiversion == 1) {
      b.append('\t');
      addKeyWord(mode, b, "ACCESS  ");
      addString(mode, b, access, (o == null) ? null : o.access);
      b.append(lineSeparator);
    }
    else {
      if (this.getAccess() != null) {
        b.append('\t');
        addKeyWord(mode, b, "MAX-ACCESS ");
        addString(mode, b, access, (o == null) ? null : o.access);
        b.append(lineSeparator);
      }
    }
  }

  /**
   * Checks if the row is a scalar object.
   * @return boolean
   */
  public boolean isScalar()
  {
    // Only an accessible object that is neither a table entry nor a column counts as scalar.
    if (!isTable() && !isColumnarObject() && SMI.isAccessible(getAccess())) {
      return true;
    }
    return false;
  }

  /**
   * Is this object types has structural semantics.
   * @return boolean
   * true if this object has no scalar or table semantics.
   */
  public boolean isStructural()
  {
    // True for an object that is neither a table entry, a column, nor an accessible scalar.
    if (!isTable() && !isColumnarObject() && !isScalar()) {
      return true;
    }
    return false;
  }

  /**
   * Units and columnarObject take no part in equality.
   */
  public boolean equals(Object obj)
  {
    if ((obj instanceof MIBObjectType) && super.equals(obj)) {
      MIBObjectType o = (MIBObjectType)obj;
      if (!saveCompare(syntax, o.syntax) ||
          !saveCompare(access, o.access) ||
          !saveCompare(defValue, o.defValue) ||
          !saveCompare(entries, o.entries) ||
          !saveCompare(indexPart, o.indexPart)) {
        return false;
      }
      else {
        return true;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Clears all user objects for this and all subordinate objects.
   * This method is not thread safe.
   */
  public void freeUserObjects()
  {
    super.freeUserObjects();
    if (syntax != null) {
      // The syntax's user object is cleared too, because the superclass does not reach it.
      syntax.userObject = null;
    }
  }

  // backward compatibility assurance for serialized MIB repositories
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // Fields are read by name, so a stream lacking one gets the default. Access is normalised
    // through getCommonIdentifier.
    ObjectInputStream.GetField f = in.readFields();
    access = SMI.getCommonIdentifier((String)f.get("access", null));
    columnarObject = f.get("columnarObject", false);
    defValue = (String)f.get("defValue", null);
    Object o = f.get("entries", null);
    // Any stored List type is converted to an ArrayList, so setTableEntriesVector's handling of
    // the field type still holds.
    entries = (o instanceof ArrayList)?(ArrayList)o:(o != null)?new ArrayList((List)o):null;
    indexPart = (MIBIndexPart)f.get("indexPart", null);
    syntax = (MIBSyntax)f.get("syntax", null);
    units = (String)f.get("units", null);
  }

}

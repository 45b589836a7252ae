package com.taldatec.mib;

import com.taldatec.smi.ext.SMINotificationType;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The NOTIFICATION-TYPE macro is used to define the ASN.1 type notification. 
 * Instances of this type are referred to as <code>MIBNotifyType</code> objects.
 * SMIv1 TRAP-TYPE definitions are represented by this class too.
 */
public class MIBNotifyType 
	extends MIBObject 
  implements Serializable, SMINotificationType
{

	/**
	 * A version identifier for Java Serialization. 
	 */
	public static final long serialVersionUID = 1000L;

	/**
	 * The enterprise of an SMIv1 trap.
   * @serial
	 */
	protected String enterprise;

	/**
	 * The list of varbindings (MIBObjects) of this trap.
   * @serial
	 */
	protected List<String> variables = null;

	/**
	 * A trap/notification has an identifier which is unique within an ASN.1
	 * module.
	 */
	public final static int ID = 0x0003;

	/**
	 * 2 (SMIv1 TRAP-TYPE) or 3 (SMIv2 NOTIFICATION-TYPE).
	 * @serial
	 */
	protected int trapType = 3;

	/**
	 * Constructor. Creates a v2 trap (NOTIFY-TYPE).
	 */
	public MIBNotifyType()
	{
		this(3);
	}

	/**
	 * Constructor. Creates a notification_type either v1 trap or v2 
	 * notification type (depending on type).
	 * @param type either 2 (v1 trap) or 3 (v2 notification)
	 */
	public MIBNotifyType(int type)
	{
		// Any value other than 2 is stored as 3, so the constructors only ever produce a v1 trap
		// or a v2 notification.
		trapType = (type == 2 ? 2 : 3);
		enterprise = null;
	}

	/**
	 * Constructor.
	 * @param oid the object ID of this trap object
	 * @param name the name of this object
	 * @param moduleID the module ID
	 * @param type either 2 (v1 trap) or 3 (v2 notification)
	 */
	public MIBNotifyType(ObjectID oid, String name, Integer moduleID, int type)
	{
		super(oid, name, moduleID);
		trapType = (type == 2 ? 2 : 3);
	}
	
	/**
	 * Copy constructor.
	 */
	public MIBNotifyType(MIBNotifyType other)
	{
		super(other);
		this.enterprise = other.enterprise;
		if (other.hasVariables()) {
			// Each varbind is copied into a list owned by this object. A non-null but empty list
			// stays null in the copy, which hasVariables treats the same way.
			for (String variable : other.variables) {
				addVariable(variable);
			}
		}
		trapType = other.trapType;
	}
	
	/**
	 * Gets a copy of this object.
	 */
	public MIBObject getClone()
	{
	  return new MIBNotifyType(this);
	}

	/**
	 * Returns the type of this node as String, either
	 * <p>
	 * <ul>
	 * <li>2: "TRAP-TYPE"
	 * <li>3: "NOTIFICATION-TYPE"
	 * </ul>
	 * @return type as a String
	 */
	public final String getTypeString()
	{
		// Indexes a shared type table. setTrapType does not check its argument, so any value other
		// than 2 or 3 may fail or give the wrong type name here.
		return SMI.ENTRY_TYPES[trapType];
	}
	
	/**
	 * Get the type of this node.
	 * @return int either
	 * <ul>
	 * <li>2 (SMIv1 TRAP-TYPE) 
	 * <li>3 (SMIv2 NOTIFICATION-TYPE)
	 * </ul>
	 */
	public final int getType()
	{
		return trapType;
	}
  
  /**
   * Checks if this notification type is SMIv1 'TRAP-TYPE'.
   * @return <code>true</code> if a trap type, <code>false</code> otherwise
   */
  public final boolean isV1Trap()
  {
    return (trapType == 2);
  }

	/**
	 * Gets the type of the trap.
	 * @return either 2 (v1 trap) or 3 (v2 notification)
	 * @see #getType()
	 */
	public final int getTrapType()
	{
		return trapType;
	}

	/**
	 * Sets the type of the trap.
	 * @param trapType a node type, either 2 (v1 trap) or 3 (v2 notification)
	 */
	public final void setTrapType(int trapType)
	{
		// Unlike the constructors, this stores the value unchecked.
		this.trapType = trapType;
	}
	
  /**
   * Checks whether this notification has at least one varbind.
   * @return <code>true</code> if there are variables
   */
  public boolean hasVariables()
  {
    return (variables != null  && variables.size() > 0);
  }

  /**
   * Sets a list of varbinds for this notification.
   * @param objects a list of MIB objects
   */
  public void setVariables(String[] objects)
  {
    this.variables = MIBRepository.buildVector(objects);
  }

  /**
   * Adds a variable to the varbindings.
   * @param variable a reference to a variable in the repository
   */
  public void addVariable(String variable)
  {
    if (variables == null) {
      variables = new ArrayList(2);
    }
    variables.add(variable);
  }

  /**
   * Gets a list of varbinds for this notification.
   * @return String[] an array of MIB object references
   */
  public String[] getVariables()
  {
  	if(variables == null) 
  		return null; 
    String[] s = new String[variables.size()];
    variables.toArray(s);
    return s;
  }
  
  /**
   * Sets the varbinds vector of this module.
   * @param v the vector with MIB object references
   */
  public final void setVariablesVector(List<String> v)
  {
    variables = 
      (v instanceof ArrayList) ? (ArrayList)v : new ArrayList(v);
  }

  /**
   * Gets a list of varbinds for this notification.
   * @return List an array of MIB object references
   */
  public final List<String> getVariablesList()
  {
    return variables;
  }

  /**
   * Gets the base enterprise OID.
   * @return a String representing an object ID.
   */
  public final String getEnterprise()
  {
    return enterprise;
  }

  /**
   * Sets the base enterprise OID.
   * @param enterprise a String representing an object ID.
   */
  public final void setEnterprise(String enterprise)
  {
    this.enterprise = enterprise;
  }
  
  /**
   * Get a list of only the variables as a string.
   * @return variables separated by comma as a single string.
   */
  public String getVariableList()
  {
    if (!hasVariables()) {
      return "";
    }
    StringBuffer buf = new StringBuffer();
    for (int i=0; i < variables.size(); i++) {
      buf.append( variables.get(i) );
      if (i < variables.size() - 1)
        buf.append(", ");
    }
    return buf.toString();
  }
	
	/**
	 * Returns a string representing this notification as SMI string.
	 * @param smiversion the subversion of fomat
	 * @param lineSeparator String
	 * @return a string in SMI format.
	 */
	public String toSMI(int mode, int smiversion, MIBRepository rep, 
			String lineSeparator)
  {
    // When a comparable object exists, each part is written together with its counterpart from it.
    // A null c means plain output.
    MIBNotifyType c = (MIBNotifyType)comparable(mode);
    StringBuffer buf = new StringBuffer(lineSeparator);
    
    addNavigationLinks(this, mode, buf, rep, lineSeparator);

    if (hasComment()) {
      addComment(mode, buf, asn1Comment, lineSeparator);
      buf.append(lineSeparator);
    }
    
    addObjectRef(null, mode, buf, name,
    		(c == null) ? null : c.name);
		// Mode 16 forces TRAP-TYPE syntax even for v2 notifications. Mode 8 writes v1 traps in
		// NOTIFICATION-TYPE syntax.
		if ((isV1Trap() && mode != 8) || 
		    mode == 16) {
		  addKeyWord(mode, buf, " TRAP-TYPE");
		  buf.append(lineSeparator + "\t");
      addKeyWord(mode, buf, "ENTERPRISE ");
      addString(mode, buf, enterprise, (c == null) ? null : c.enterprise);
      buf.append(lineSeparator);
			if (hasVariables()) {
			  buf.append('\t');
        addKeyWord(mode, buf, "VARIABLES");
        buf.append(" {" + lineSeparator);

        String cs = null;
        if (c != null) {
          if (c.hasVariables()) {
            cs = formatObjectRefs(mode, "\t\t", c.getVariablesList().iterator(),
                lineSeparator);
          } else {
            // An empty counterpart string means the compared object had no varbinds, which is
            // different from null (nothing to compare).
            cs = "";
          }
        }
        addString(mode, buf, 
            formatObjectRefs(mode, "\t\t", getVariablesList().iterator(),
                lineSeparator), cs);
        buf.append("}");
			  buf.append(lineSeparator);
			}
      if (descr != null) {
        buf.append('\t');
        addKeyWord(mode, buf, "DESCRIPTION ");
        buf.append(lineSeparator);
        String cs = null;
        if (c != null) {
          if (c.descr != null) {
            cs = formatLines("\t\t", c.descr);
          } else {
            cs = "";
          }
        }
        addText(lineSeparator, mode, buf, 
            formatLines("\t\t", descr), cs);
        buf.append(lineSeparator);
      }
		} else {
		  addKeyWord(mode, buf, " NOTIFICATION-TYPE");
			buf.append(lineSeparator);
			if (hasVariables()) {
			  buf.append('\t');
        addKeyWord(mode, buf, "OBJECTS");
        buf.append(" {");
        buf.append(lineSeparator);

        String cs = null;
        if (c != null) {
          if (c.hasVariables()) {
            cs = formatObjectRefs(mode, "\t\t", 
                c.getVariablesList().iterator(), lineSeparator);
          } else {
            cs = "";
          }
        }
        addString(mode, buf, 
            formatObjectRefs(mode, "\t\t", getVariablesList().iterator(),
                lineSeparator), cs);
        buf.append("}");
			  buf.append(lineSeparator);
			}
			buf.append(getSMIDefBegin(mode, lineSeparator));
		}
    
		if ((isV1Trap() && mode != 8) || 
		    mode == 16) {
			try {
        // A TRAP-TYPE is numbered only by its last sub-identifier. If the OID cannot supply one,
        // the assignment is left out entirely.
        buf.append(" ::= " + oid.getLastSubID() + lineSeparator);
      }
			catch (ObjectIDFormatException e) {}
		} else {
		  buf.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));
		}
    
		return buf.toString();
	}
	
  /**
   * Returns always <code>false</code>.
   * @return <code>false</code> - a notification type is never a structural
   * type.
   */
  public boolean isStructural()
  {
    return false;
  }

	/**
	 * Sets this serializable's members by reading from storage.
	 * @param in an ObjectInputStream (the storage)
	 * @exception IOException
	 * @exception ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    ObjectInputStream.GetField fields = in.readFields();
    
    enterprise = (String)fields.get("enterprise", null);
    // A missing field defaults to 3, the v2 notification type.
    trapType = fields.get("trapType", 3);
    Object v = fields.get("variables", null);
		// check always to be ArrayList
    variables = 
    	((v instanceof ArrayList) ? (List)v : 
    	 (v != null) ?  new ArrayList((List)v) : null);		
  }

	/**
	 * Compare two notification types.
	 *
	 * @return boolean a value of true if both are equal.
	 */
	public boolean equals(Object o)
	{
	  // invoke super first, does type checks too
	  if (!(o instanceof MIBNotifyType) || !super.equals(o))
	    return false;
	  
	  MIBNotifyType other = (MIBNotifyType)o;
	  // Null-tolerant comparison is used because variables and enterprise may each be null.
	  return saveCompare(variables, other.variables) &&
		  saveCompare(enterprise, other.enterprise) &&
	    trapType == other.trapType;
	}

}

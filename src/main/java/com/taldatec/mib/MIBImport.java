package com.taldatec.mib;

import com.taldatec.smi.ext.SMIImport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An IMPORTS clause of a MIB module: the descriptors imported 
 * from one source module. 
 */
public class MIBImport 
	implements Serializable, SMIImport
{

	/**
	 * Version identifier for Java serialization.
	 */
	public static final long serialVersionUID = 1000L;

	/**
	 * Vector of import descriptors.
	 * @serial
	 */
	protected List<String> imports = null;

	/**
	 * One MIB module (source).
	 * @serial
	 */
	protected String source = null;

	/**
	 * A comment.
	 * @serial
	 */
	protected String comment = null;
	
	/**
	 * A generic object to be stored with this import. 
	 * This object will NOT be serialized.
	 */
	protected transient Object userObject;

	/**
	 * Constructor.
	 */
	public MIBImport()
	{
	}

	/**
	 * Constructor.
	 * @param source String
	 */
	public MIBImport(String source)
	{
		this.source = source;
	}

	/**
	 * Constructor.
	 * @param source String
	 * @param imports List
	 */
	public MIBImport(String source, List imports)
	{
		this.source = source;
		// An ArrayList argument is kept as is and shared with the caller, so later changes to it
		// show through here; any other list is copied. A null list throws NullPointerException
		// when it is copied.
		this.imports = 
			(imports instanceof ArrayList) ? 
		  (ArrayList)imports : new ArrayList(imports);
	}
	
	/**
	 * Constructor.
	 * @param source String
	 * @param imports List
	 * @param comment A comment.
	 */
	public MIBImport(String source, List imports, String comment)
	{
		this(source,imports);
		this.comment = comment;
	}
	
	/**
	 * Copy constructor.
	 */
	public MIBImport(MIBImport other)
	{
		super();
		// The source and comment strings are shared, but the import names go into a fresh list
		// through addImport, so changes to one copy's list never reach the other.
		this.source = other.source;
		this.comment = other.comment;
		if (other.imports != null) {
			for (String imp : other.imports) {
				addImport(imp);
			}
		}
	}
	
	/**
	 * Sets the source of this import.
	 */
	public void setSource(String source)
	{
		this.source = source;
	}

	/**
	 * Has this asn1 obj a comment?
	 */
	public boolean hasComment()
	{
		return comment != null;
	}

	/**
	 * Sets a comment for this asn1 obj.
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	/**
	 * Gets the source of this import.
	 */
	public String getSource()
	{
		return source;
	}

	/**
	 * Gets the comment for this asn1 obj.
	 */
	public String getComment()
	{
		return comment;
	}
	
	/**
	 * Gets a generic object stored with this import.
	 * @return an object or <code>null</code> if not set
	 */
	public Object getUserObject()
	{
		return userObject;
	}

	/**
	 * Stores a generic object with this import. The object is not serialized.
	 * @param uo the object to be stored
	 */
	public void setUserObject(Object uo)
	{
		this.userObject = uo;
	}
	
	/**
	 * Sets the imports list.
	 * @param imports the imports to set
	 */
	public void setImports(String[] imports)
	{
	  // Replaces the whole list, so earlier addImport calls are lost.
	  this.imports = MIBRepository.buildVector(imports);
	}
	
	/**
	 * Get a list of imports this import descriptor holds.
	 */
	public String[] getImports()
	{
		// Returns null rather than an empty array when no list was ever set, so callers have to
		// check for null.
		if(imports == null) 
			return null; 
		String[] s = new String[imports.size()];
		imports.toArray(s);
		return s;
	}
  
  /**
   * Adds an import.
   * @param anImport an import
   */
  public void addImport(String anImport)
  {
    if (imports == null) {
      // The list is created on the first add, so a default-constructed import has no list until
      // then.
      imports = new ArrayList(5);
    }
    imports.add(anImport);
  }
	
	/**
	 * Sets the imports vector of this module.
	 * @param v the vector with the imported descriptors
	 */
	public void setImportsVector(List<String> v)
	{
	  // As in the constructor, an ArrayList is shared rather than copied, and a null argument
	  // throws.
	  imports = 
	    (v instanceof ArrayList) ? (ArrayList)v : new ArrayList(v);
	}
	
	/**
	 * Get a list of imports this import descriptor holds.
	 */
	public List<String> getImportsList()
	{
		// Returns the live list, or null; changes made through it change this import and its
		// equality.
		return imports;
	}
  
  /**
   * Does this module imports a specific object name?
   * @param objectName an object name
   * @return <code>true</code> if <code>objectName</code> is imported 
   */
  public boolean imports(String objectName)
  {
    // Throws NullPointerException while no import list is set.
    return imports.contains(objectName);
  }
  
  /**
   * Deserialize this object.
   * @param in ObjectInputStream
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Reading by name lets streams that lack a field fall back to null. It also lets a stored list
    // of any List type be turned into an ArrayList.
    ObjectInputStream.GetField fields = in.readFields();
    
    // the order of reading fields is non-important
    comment = (String)fields.get("comment", null);
    Object imp = fields.get("imports", null);
    imports = 
    	((imp instanceof ArrayList) ? (List)imp : 
    	  (imp != null) ?  new ArrayList((List)imp) : null);
    source = (String)fields.get("source", null);
  }

	/**
	 * Returns this import as SMI string.
	 *
	 * @return this import as SMI string.
	 */

	public String toSMI(MIBRepository rep, int mode, String lineSeparator)
	{
	  StringBuffer buf = new StringBuffer();
		// Throws NullPointerException when no import list is set; an empty list still writes the
		// FROM line.
		for (int idx = 0; idx < imports.size(); idx++) {
		  buf.append("\t");
		  String name = (String)imports.get(idx);
		  MIBObject[] o = rep.getObjectsByName(name);
		  // A name that resolves to more than one object in the repository is written qualified by
		  // this source module. A unique name, or one that is not found, is written bare.
		  if (o != null && o.length > 1) {
		    MIBObject.addObjectRef(source, mode, buf, name);
		  } else {
        MIBObject.addObjectRef(null, mode, buf, name);
		  }
		  // Commas go between entries only, never after the last one.
		  if (idx < (imports.size() - 1)) {
		    buf.append(",");
		    buf.append(lineSeparator);
		  }
		}
		buf.append(lineSeparator);
		buf.append("\t\t");
    MIBObject.addKeyWord(mode, buf, "FROM ");
    buf.append(source);
		if (hasComment()) {
			buf.append("\t\t");
			MIBObject.addComment(mode, buf, getComment(), lineSeparator);
		}
	  return buf.toString();
	}

	/**
	 * Returns the source module of this import.
	 *
	 * @return the source module name.
	 */

	public String toString()
	{
	  return source;
	}

	/**
	 * Checks for equality.
	 * @param obj an object
	 * @return <code>true</code> if the source, imports, and comment are equal
	 */
	public boolean equals(Object obj)
	{
	  if (obj instanceof MIBImport) {
	    MIBImport other = (MIBImport)obj;
	    // A null source, list or comment equals only another null one, so two empty imports
	    // compare equal.
	    return ((source == null) ? other.getSource() == null : source.equals(other.getSource())) &&
	      ((getImportsList() == null) ? (other.getImportsList() == null) : 
	      		getImportsList().equals(other.getImportsList())) && 
	      	((!hasComment()) ? (!other.hasComment()) : 
	      			getComment().equals(other.getComment()));
	  }
	  else
	    return false;
	}
	
	/**
	 * Returns the hashcode for this object.
	 * @return an int
	 */
	public int hashCode()
	{
	  // Equal imports share a source, so hashing only the source stays consistent with equals.
	  // With a null source zero is used, so equal imports with null sources hash alike.
	  if (source != null)
	    return source.hashCode();
	  else
	    return 0;
	}
	
}

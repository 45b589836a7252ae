package com.taldatec.mib;

import com.taldatec.smi.ext.SMIIndexPart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The INDEX and AUGMENTS part of conceptual tables in an SMI MIB module. 
 * I.e. the following ASN.1 snippets:
 * <pre>
 * INDEX    { alarmIndex }
 * AUGMENTS { interfaceEntry }
 * </pre>
 */
public class MIBIndexPart 
	implements Serializable, SMIIndexPart
{

	/**
	 * Version identifier for Java serialization.
	 */
	public static final long serialVersionUID = 1000L;

	/**
	 * Vector of indecies.
	 * @serial
	 */
	protected ArrayList<String> indecies = new ArrayList<String>(1);

	/**
	 * Can be INDEX or AUGMENT.
	 * @serial
	 */
	protected int type = INDEX;

	/**
	 * Is the last "IMPLIED" index part used?
	 * @serial
	 */
	protected boolean implied = false;

	/**
	 * Type of an INDEX clause.
	 */
	public static final int INDEX = 1;

	/**
	 * Type of an AUGMENTS clause.
	 */
	public static final int AUGMENT = 2;

	/**
	 * Default constructor. 
	 */
	public MIBIndexPart()
	{
	  setType(INDEX);
	}

	/**
	 * Constructor.
	 * @param f int INDEX | AUGMENT
   */
	public MIBIndexPart(int f)
	{
	  setType(f);
	}
	
	/**
	 * Constructor.
	 * @param f int INDEX | AUGMENT
	 * @param indexes the indexes
	 */
	public MIBIndexPart(int f, List<String> indexes)
	{
	  setType(f);
	  // An ArrayList argument is shared with the caller, not copied; any other list is copied.
	  this.indecies = (indexes instanceof ArrayList) ? (ArrayList)indexes : new ArrayList(indexes);
	}
	
	/**
	 * Copy constructor.
	 * @param other MIBIndexPart
	 */
	public MIBIndexPart(MIBIndexPart other)
	{
	  super();
	  // Goes through an array, so the copy owns a separate list. If the other part's list is null,
	  // the copy gets whatever buildVector returns for a null array.
	  this.setIndexPart(other.getIndexPart());
	  implied = other.implied;
	  type = other.type;
	}

  /**
   * Gets the type of index. 
   * @return INDEX | AUGMENT
   */
  public int getType()
  {
    return type;
  }

  /**
   * Is the type type is AUGMENT?
   * @return boolean
   */
  public boolean isAugment() 
  {
    return (type == AUGMENT);
  }
	
	/**
	 * Sets the type.
	 * @param type INDEX | AUGMENT
     */
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Adds an index to this table. The index shall be a reference to 
	 * an object (MIBObject/MIBObjectType).
	 * @param index String a reference to an object
	 */
	public void addIndexPart(String index)
	{
		if (indecies == null) {
			indecies = new ArrayList<String>(3);
		}
		indecies.add(index);
	}
	
	/**
	 * Sets the indecies of this index part.
	 * @param indexes the indecies to set
	 */
	public void setIndexPart(String[] indexes)
	{
	  // Replaces every index added so far.
	  indecies = MIBRepository.buildVector(indexes);
	}

	/**
	 * Any object which can be used as index.
	 * @see #getIndexPart()
	 */
	public String[] getIndexObjects() 
	{
	  return getIndexPart();
	}
	
	/**
	 * Get the indecies of this index part.
	 * @return String[] the indecies (a reference to an object) 
	 * or <code>null</code>.
	 */
	public String[] getIndexPart()
	{
		if(indecies == null) 
			return null; 
		String[] s = new String[indecies.size()];
		indecies.toArray(s);
		return s;
	}
	
	/**
	 * Get a list of indecies.
	 * @return List a vector with String refs to objects
	 */
	public List<String> getIndexPartList()
	{
	  return indecies;
	}

	
	/**
	 * Sets the index vector for this index part.
	 * @param v the vector with String objects
	 */
	public void setIndexPartVector(List<String> v)
	{
	  indecies = (v instanceof ArrayList) ? (ArrayList)v : new ArrayList(v);
	}
	
	/**
	 * This table has implied indices ?
	 */
	public boolean isImplied()
	{
		return implied;
	}

	/**
	 * Sets the implied indecies flag of this table.
	 */
	public void setImplied(boolean implied)
	{
		this.implied = implied;
	}
  
  /**
   * Gets the implied flag.
   * @return boolean
   * @see #isImplied()
   */
  public boolean getImplied()
  {
    return isImplied();
  }
	
	/**
	 * Returns this index part as SMI string.
	 *
	 * @param mode the output mode
   * @param lineSeparator String
	 * @return this index part as SMI string.
	 */
	public String toSMI(int mode, String lineSeparator)
	{
	  StringBuffer buf = new StringBuffer();
	  switch (getType()) {
		case INDEX:
      MIBObject.addKeyWord(mode, buf, "INDEX ");
			break;
		case AUGMENT:
      MIBObject.addKeyWord(mode, buf, "AUGMENTS ");
			break;
	  }

    buf.append("{");
    buf.append(lineSeparator);
	  // Works on a copy so that the IMPLIED entry can be removed for formatting without touching
	  // the stored list. When the list is empty and implied is set, the removal throws.
	  ArrayList<String> v = new ArrayList<String>(indecies);
	  if (implied) {
			// remove last index
			v.remove(v.size() - 1);
		}
    buf.append(MIBObject.formatObjectRefs(mode, "\t\t", v.iterator(), 
        lineSeparator));
		if (implied) {
			// When IMPLIED is the only index, a space replaces the comma and line break, giving "{
			// ... IMPLIED x }".
			if (!v.isEmpty()) {
	      buf.append(",");
	      buf.append(lineSeparator);
			} else {
				buf.append(" ");
			}
			buf.append("\t\t");
      MIBObject.addKeyWord(mode, buf, "IMPLIED ");
			buf.append(indecies.get(indecies.size() - 1));
		}
		buf.append(" }");
    buf.append(lineSeparator);
	  return buf.toString();
	}

	/**
	 * Returns an ASN.1 string representing this index part.
	 * @return an ASN.1 string.
	 */
	public String toString()
	{
	  // Mode 1 is passed as a fixed output mode for plain text.
	  return toSMI(1, "\n");
	}

	/**
	 * Is this object equal to the other.
	 * @param o Object
	 * @return boolean
	 */
	public boolean equals(Object o)
	{
		if (o == null || getClass() != o.getClass())
			return false;

		MIBIndexPart that = (MIBIndexPart) o;

		return (type == that.type) && (implied == that.implied)
				&& (Objects.equals(indecies, that.indecies));
	}

	/**
	 * Gets the hashcode of this object.
	 * @return int
	 */
	public int hashCode()
	{
		return Objects.hash(indecies, type, implied);
	}
	
	/**
	 * Deserializes this instance.
	 * @param in ObjectInputStream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(final ObjectInputStream in)
			throws IOException, ClassNotFoundException
	{
		ObjectInputStream.GetField fields = in.readFields();
		// the order of reading fields is non-important
		implied = fields.get("implied", false);
		Object idx = fields.get("indecies", null);
		// check always to be ArrayList
		indecies = (idx instanceof ArrayList) ? ((ArrayList) idx)
				: (idx != null ? new ArrayList<String>((List<String>) idx) : new ArrayList<String>(1));
		type = fields.get("type", INDEX);
	}

	public IndexStruct[] getIndexStruct(MIBRepository repository)
	{
		// Results are cached in the repository per index part. A null result is not cached and is
		// recomputed on every call.
		IndexStruct[] result = repository.getIndexStructFromCache(this);
		if (result != null) return result;
		boolean isImplied = isImplied();
		String[] ind = getIndexPart();
		if (getType() == AUGMENT) {
			// get reference to augmented object
			MIBObjectType o = (MIBObjectType) repository.getObject(ind[0]);
			if (o == null) return null;
			ind = o.getIndexPart().getIndexPart();
			isImplied = o.getIndexPart().isImplied();
		}
		IndexStruct[] r = new IndexStruct[ind.length];
		// minlen counts the sub-identifiers fixed so far and bounds the maximum length of later
		// variable-length parts against 128. For example, an integer followed by an IpAddress
		// leaves 128 - 5 = 123 for a following OCTET STRING.
		int minlen = 0;
		for (int i = 0; i < ind.length; i++) {
			MIBObjectType ot = (MIBObjectType) repository.getObject(ind[i]);
			if (ot == null || ot.getSyntax() == null) {
				// Any index object that is unknown, or has no syntax, makes the whole result null.
				return null;
			}
			MIBTextualConvention tc = repository.getEffectiveSyntax(ot.getSyntax());
			MIBSyntax s = tc.getSyntax(); // base type
			if (s == null) s = ot.getSyntax();
			if (s.getSyntax().equals("INTEGER") ||
					s.getSyntax().equals("TruthValue") ||
					s.getSyntax().equals("Integer32") ||
					s.getSyntax().equals("Counter") ||
					s.getSyntax().equals("Counter32") ||
					s.getSyntax().equals("UInteger32") ||
					s.getSyntax().equals("Unsigned32") ||
					s.getSyntax().equals("Gauge") ||
					s.getSyntax().equals("Gauge32") ||
					s.getSyntax().equals("TimeTicks") ||
					s.getSyntax().equals("TimeStamp")) {
				r[i] = new IndexStruct(ind[i], 0, false, 1, 1);
				minlen++;
			} else if (s.getSyntax().equals("IpAddress")) {
				r[i] = new IndexStruct(ind[i], 5, false, 4, 4);
				minlen += 4;
			} else if (s.getSyntax().equals("NetworkAddress")) {
				r[i] = new IndexStruct(ind[i], 12, false, 5, 5);
				minlen += 5;
			} else if (s.getSyntax().startsWith("OBJECT IDENTIFIER")) {
				// The length of an OID index does not add to minlen, so later bounds ignore it.
				r[i] = new IndexStruct(ind[i], 3, 
						(isImplied && ((i+1) == ind.length)), 2, 128 - minlen);
			} else if (s.getSyntax().startsWith("OCTET") ||
					s.getSyntax().startsWith("BITS") ||
					s.getSyntax().startsWith("Opaque")) {
				if (!s.hasRanges() || s.getRanges().length < 1) {
					r[i] = new IndexStruct(ind[i], 1, 
							(isImplied && ((i+1) == ind.length)), 0, 128 - minlen);
				}
				else if (s.hasRanges() && s.getRanges().length >= 1) {
					try {
						int lower = (int) s.getMinOfRanges();
						int upper = (int) s.getMaxOfRanges();
						// Only the lower bound adds to minlen. The upper bound is clipped to what
						// remains of 128.
						if (isImplied && ((i+1) == ind.length)) {
			        // last index in implied list has no length byte
			        // so this invalidate remaining index parts
							r[i] = new IndexStruct(ind[i], 1, 
									true, lower, Math.min(upper, 128 - minlen));
						} else {
							r[i] = new IndexStruct(ind[i], 1, 
									false, lower, Math.min(upper, 128 - minlen));
						}
						minlen += lower;
					}
					catch (NumberFormatException nfe) {
						// unable to parse ranges as usual
						r[i] = null;
					}
				}
			} else if (s.getSyntax().equals("Counter64")) {
				// Counter64 index parts are not mapped
			}
		}
		repository.addIndexStrutToCache(this, r);
		return r;
	}
	
}

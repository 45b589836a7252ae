package com.taldatec.mib;

import com.taldatec.smi.IObjectID;
import com.taldatec.smi.ext.SMIObjectID;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>ObjectID</code> class implements a set of operations
 * on SNMP OBJECT IDENTIFIERs in dotted decimal notation.
 * In particular, an object identifier instance supports converting itself
 * to a Java <code>long</code> array, a Java String, and a string in SMI
 * notation.
 */
public class ObjectID implements java.io.Serializable, SMIObjectID, Comparable
{
	/**
	 * Changing this value breaks deserialization of previously serialized instances.
	 */
	public static final long serialVersionUID = 1000L;

	/**
	 * The string is the primary form; subIDs, hash and size are derived from it on demand.
	 */
	protected String oid;
	/**
	 * -1 marks hash and size as not yet computed; a computed hash is never negative.
	 */
	protected int hash = -1;
	protected int size = -1;

	/**
	 * Stores the sub-identifiers of the OID as long values.
	 * They are computed from the string form on first use
	 * and reset when a new OID string is set.
	 */
	protected long[] subIDs = null;

	/**
	 * Constructs new un-initialized ObjectID instance.
	 *
	 */
	public ObjectID()
	{
		// 0 matches intHashCode of the empty string, so nothing needs computing later.
		oid = "";
		size = 0;
		hash = 0;
	}

	/**
	 * Constructs new ObjectID instance by using <code>s</code> as the OID string
	 * @param s OID string
	 */
	public ObjectID(String s)
	{
		// Since hash starts at -1, set() computes and caches the hash right away.
		this.set(s);
	}

	/**
	 * Constructs new ObjectID instance by cloning <code>oid</code>.
	 * @param oid the object identifier to clone
	 */
	public ObjectID(ObjectID oid)
	{
		// The array is copied so that setSubID on one instance does not change the other. Without
		// a cached array, size and hash stay -1 and are computed on demand.
		this.oid = oid.oid;
		if (oid.subIDs != null)
		{
			subIDs = new long[oid.subIDs.length];
			System.arraycopy(oid.subIDs, 0, subIDs, 0, oid.subIDs.length);
			size = subIDs.length;
			hash = oid.hash;
		}
	}

	/**
	 * Constructs new ObjectID instance by cloning <code>oid</code>.
	 * @param oid the object identifier to clone
	 */
	public ObjectID(IObjectID oid)
	{
		// Built from the string form only, so the sub IDs are parsed again when needed.
		this(oid.toString());
	}

	/**
	 * Constructor for an ObjectID for a long array.
	 * Just uses the long array as internal sub-identifier array
	 * and creates the according string value for it.
	 *
	 * @param subIdentifiers long array of sub-identifier
	 */
	public ObjectID(long[] subIdentifiers)
	{
		// The caller's array is kept, not copied: setSubID(int, long) writes into it, and the
		// caller must not change it since the string would not follow.
		subIDs = subIdentifiers;
		oid = fromLongArray(subIdentifiers);
		size = subIdentifiers.length;
	}

	/**
	 * Constructor for an ObjectID for an int array.
	 *
	 * @param subIdentifiers int array of 32Bit sub-identifiers
	 */
	public ObjectID(int[] subIdentifiers)
	{
		// An int of -1 is stored as 4294967295.
		subIDs = new long[subIdentifiers.length];
		for (int i = 0; i < subIdentifiers.length; i++)
		{
			// interpret the int values as unsigned 32-bit sub-identifiers
			subIDs[i] = 0xFFFFFFFFL & subIdentifiers[i];
		}
		oid = fromLongArray(subIDs);
		size = subIdentifiers.length;
	}

	/** 
	 * Gets the string representation.
	 * @return the compact string representation 
	 */
	public String get()
	{
		return oid;
	}

	/**
	 * Sets a new OID string.
	 * @param oid OID string (like ".1.3.6.3.222")
	 */
	public void set(String oid)
	{
		if (oid == null)
		{
			this.oid = "";
		}
		else
		{
			this.oid = oid;
		}
		hash = -1;
		hashCode();
		size = -1;
		subIDs = null; // triggers re-computation of long[] when needed again
	}

	/**
	 * Gets the number of sub ids.
	 * @return number of sub ids
	 */
	public int size()
	{
		if (size == -1)
		{
			// Dots only separate and empty tokens are skipped, so ".1.3" and "1..3" both count 2.
			// A quoted part counts per token here; needLongArray replaces size with the parsed
			// length.
			size = new StringTokenizer(oid, ".", false).countTokens();
		}
		return size;
	}



	/**
	 * Determines if we have an internal long array representation of the
	 * OID. Leaves if already available otherwise creates it.
	 * @throws ObjectIDFormatException on errornous OIDS
	 */
	private void needLongArray() throws ObjectIDFormatException
	{
		if (subIDs == null)
		{
			// From here on size equals the parsed array length.
			subIDs = toLongArray(oid);
			size = subIDs.length;
		}
	}

	/**
	 * This method appends a sub ID to this OID (the sub ID gets merged,
	 * separated by a dot "."). After append, the OID looks like:
	 * <pre>
	 * 1.3.6.1.3.6.1.1...<code>l</code>
	 * </pre>
	 *
	 *
	 * @param l a long sub ID to append
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public void append(long l) throws ObjectIDFormatException
	{
		// Parsing first makes size equal the array length before it grows; example: [1, 3] becomes
		// length 3 with l last.
		needLongArray();
		if (subIDs != null)
		{
			long[] tmp = new long[++size];
			System.arraycopy(subIDs, 0, tmp, 0, size - 1);
			tmp[size - 1] = l;
			subIDs = tmp;
		}
		// An empty OID gets no leading dot.
		if (oid.length() == 0)
		{
			oid = "" + l;

		}
		else
		{
			oid += ("." + l);
		}
		hash = -1;
	}

	/**
	 * This method appends a an ID to this OID.
	 * <pre>
	 * 1.3.6.1.3.6.1.1...append.oid
	 * </pre>
	 *
	 * @param oid the oid to append
	 */
	public void append(ObjectID oid)
	{
		// A null or empty argument leaves this OID unchanged.
		if ((oid == null) || (oid.size() == 0))
		{
			return;
		}
		if ((subIDs != null) && (oid.subIDs != null))
		{
			long[] tmp = new long[size + oid.subIDs.length];
			System.arraycopy(subIDs, 0, tmp, 0, subIDs.length);
			System.arraycopy(oid.subIDs, 0, tmp, subIDs.length, oid.subIDs.length);
			subIDs = tmp;
			size = tmp.length;
		}
		else
		{
			subIDs = null;
			size = -1;
		}
		if (this.oid.length() == 0)
		{
			this.oid = oid.oid;
		}
		else
		{
			this.oid += ("." + oid.oid);
		}
		hash = -1;
	}

	/**
	 * Gets a prefix of this oid. For the OID 1.3.6.1 this looks like:
	 * <pre>
	 * getPrefix(3) ==&gt; 1.3.6
	 * </pre>
	 *
	 * @param length length of the prefix
	 * @exception ObjectIDFormatException on errornous OIDS
	 * @return ObjectID object ObjectID object prefix 
	 */
	public ObjectID getPrefix(int length) throws ObjectIDFormatException
	{

		// Zero or negative lengths give an empty OID without parsing; a length above the sub ID
		// count makes arraycopy throw IndexOutOfBoundsException.
		if (length <= 0)
		{
			return new ObjectID();
		}
		needLongArray();
		long[] prefix = new long[length];
		System.arraycopy(subIDs, 0, prefix, 0, length);
		return new ObjectID(prefix);
	}

	/**
	 * Gets a suffix of this oid. For the OID 1.3.6.1 this looks like:
	 * <pre>
	 * getSuffix(2) ==&gt; 6.1
	 * </pre>
	 * An empty OID is returned if <code>l</code> is not smaller than
	 * the number of sub IDs.
	 *
	 * @param l length of the suffix
	 * @exception ObjectIDFormatException on errornous OIDS
	 * @return ObjectID object newly created ObjectID object containing the suffix
	 */
	public ObjectID getSuffix(int l) throws ObjectIDFormatException
	{
		needLongArray();
		if ((subIDs.length - l) <= 0)
		{
			return new ObjectID();
		}
		long[] suffix = new long[l];
		System.arraycopy(subIDs, (subIDs.length - l), suffix, 0, l);
		return new ObjectID(suffix);
	}

	/**
	 * This method sets a sinlge sub id within the oid at a given
	 * position. The position 0 is the first position followed by
	 * position 1.
	 *
	 * @param pos position (0-based) of the sub id
	 * @param subId the value of the new sub id
	 */
	public void setSubID(int pos, String subId)
	{
		StringBuffer newVal = new StringBuffer();
		StringTokenizer st = new StringTokenizer(oid, ".", false);
		String pre[] = new String[st.countTokens()];
		// The array only supplies the token count; a pos beyond the last sub ID leaves the OID
		// unchanged.
		if (pos >= pre.length)
		{
			return;
		}
		// Tokens are rejoined with single dots, so a leading dot is dropped: ".1.3" with pos 1 and
		// "5" becomes "1.5".
		for (int startPos = 0; startPos < pos && startPos < pre.length; startPos++)
		{
			newVal.append(st.nextToken()).append(".");
		}
		newVal.append(subId);
		st.nextToken();
		while (st.hasMoreTokens())
		{
			newVal.append(".").append(st.nextToken());
		}
		oid = newVal.toString();
		hash = -1;
		size = -1;
		subIDs = null;
	}

	/**
	 * Sets a single sub ID at <code>pos</code>.
	 *
	 * @param pos position or the sub-ID array
	 * @param subId the sub ID to set
	 */
	public void setSubID(int pos, long subId)
	{
		// With a cached array the value is written in place, which also changes any array handed
		// to the long[] constructor; the string is then rebuilt without a leading dot.
		if (subIDs != null)
		{
			subIDs[pos] = subId;
			oid = fromLongArray(subIDs);
		}
		else
		{
			setSubID(pos, ("" + subId));
		}
	}


	/**
	 * This method returns the sub ID located at <code>pos</code> (with
	 * the first position at 0 and the second at 1 accordingly).
	 *
	 * @param pos position of the searched sub ID
	 * @return String the sub ID at the given position
	 */
	public String getSubID(int pos)
	{
		StringTokenizer st = new StringTokenizer(oid, ".", false);
		// Returns null past the end; the token is returned as written and need not be numeric.
		if (pos >= st.countTokens())
		{
			return null;
		}
		for (int i = 0; i < pos; i++)
		{
			st.nextToken();
		}
		return st.nextToken();
	}


	/**
	 * Converts the sub ID located at position <code>pos</code> (first sub ID 0) to a long.
	 *
	 * @param pos position of the searched sub ID
	 * @return long representation of the sub ID at the given position
	 * @exception ObjectIDFormatException on errornous OIDS	 
	 */
	public long getSubIDAsLong(int pos)
			throws ObjectIDFormatException
	{
		needLongArray();
		// Positions outside the array throw ArrayIndexOutOfBoundsException.
		return subIDs[pos];
	}

	/**
	 * Returns the string representation of an array of sub IDs.
	 * @param subIDs array to convert
	 * @return string representation of <code>subIDs</code>
	 */
	public static String fromArray(String[] subIDs)
	{
		StringBuffer buf = new StringBuffer(64);
		for (int i = 0; i < subIDs.length; i++)
		{
			buf.append(subIDs[i]);
			if (i + 1 < subIDs.length)
			{
				buf.append(".");
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the string representation of an array of sub IDs.
	 * @param subIDs array to convert
	 * @return string representation of <code>subIDs</code>
	 */
	public static String fromArrayToSMI(String[] subIDs)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < subIDs.length; i++)
		{
			buf.append(subIDs[i]);
			if (i + 1 < subIDs.length)
			{
				buf.append(" ");
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the string representation of a long[] sub IDs.
	 * @param subIDs array to convert
	 * @return string representation of <code>subIDs</code>
	 */
	public static String fromLongArray(long[] subIDs)
	{
		// Capacity assumes about three characters per sub ID; an empty array yields "".
		StringBuffer buf = new StringBuffer(subIDs.length * 3);
		for (int i = 0; i < subIDs.length; i++)
		{
			buf.append(subIDs[i]);
			if (i + 1 < subIDs.length)
			{
				buf.append(".");
			}
		}
		return buf.toString();
	}

	/**
	 * Converts the string representatiom to a long[] array.
	 *
	 * @return long[] array (depending on the string value)
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public long[] toLongArray()
			throws ObjectIDFormatException
	{
		// Parses the string anew, so the caller gets its own array, never the cached one.
		return toLongArray(oid);
	}

	/**
	 * Converts the string representatiom to a long[] array. Does NOT throw.
	 *
	 * @return long[] array (depending on the string value) or null on errornous OIDS
	 */
	public long[] getLongArray()
	{
		// Same fresh array as toLongArray(), but format errors become null.
		try
		{
			return toLongArray();
		}
		catch (ObjectIDFormatException e)
		{
			return null;
		}
	}

	/**
	 * Returns the string in the array.
	 *
	 * @param s name of the ObjectID
	 * @return array of string sub IDs
	 */
	public static String[] toArray(String s)
	{
		StringTokenizer st = new StringTokenizer(s, ".", false);
		String[] ids = new String[st.countTokens()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = st.nextToken();
		}
		return ids;
	}

	/**
	 * Converts an OID string to a long array. Parts enclosed in apostrophes
	 * (') are converted character by character into sub IDs.
	 *
	 * @param s name of the ObjectID
	 * @return array of long sub IDs
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public static long[] toLongArray(String s)
			throws ObjectIDFormatException
	{
		StringTokenizer st = new StringTokenizer(s, ".", true);
		int pos = 0;
		// Tokens include the "." delimiters, so this count over-estimates the result; the surplus
		// is cut off after the loop.
		long[] ids = new long[st.countTokens()];
		StringBuffer oct = null;
		while (st.hasMoreTokens())
		{
			String idStr = st.nextToken();
			if (oct == null)
			{
				// A token starting with an apostrophe opens a quoted part; its text, dots
				// included, is collected until a token ending with an apostrophe.
				if (idStr.startsWith("'"))
				{
					oct = new StringBuffer();
					idStr = idStr.substring(1);
				}
			}
			if ((oct != null) && idStr.endsWith("'"))
			{
				oct.append(idStr.substring(0, idStr.length() - 1));
				// Each quoted character becomes one sub ID of its low 8 bits, so "1.'ab'" yields 1
				// followed by the two character codes.
				ObjectID ex = asOID(oct.toString());
				long[] tmp = ids;
				// Regrow so the array still holds every remaining token plus the quoted sub IDs
				// already produced.
				ids = new long[st.countTokens() + tmp.length + ex.size()];
				System.arraycopy(tmp, 0, ids, 0, pos);
				System.arraycopy(ex.getLongArray(), 0, ids, pos, ex.size());
				pos += ex.size();
				oct = null;
			}
			else if (oct != null)
			{
				// Dot tokens are appended too, so "'a.b'" yields three sub IDs; without a closing
				// apostrophe the rest of the string adds nothing.
				oct.append(idStr);
				continue;
			}
			else
			{
				if (".".equals(idStr)) continue;
				try
				{
					// Non-numeric tokens throw ObjectIDFormatException; a sign is accepted, so
					// "-1" parses.
					ids[pos++] = Long.parseLong(idStr);
				}
				catch (NumberFormatException nfex)
				{
					throw new ObjectIDFormatException();
				}
			}
		}
		// Shrink to the sub IDs actually written; an empty string gives an empty array.
		if (pos < ids.length)
		{
			long[] tmp = ids;
			ids = new long[pos];
			System.arraycopy(tmp, 0, ids, 0, pos);
		}
		return ids;
	}

	/**
	 * This method removes the last sub ID from the OID value.
	 *
	 * @param oid the oid to trim
	 * @return String trimmed oid string
	 */
	public static String trim(String oid)
	{
		// Without a dot the single sub ID is removed entirely, giving "".
		int index = oid.lastIndexOf(".");
		if (index >= 0)
		{
			return oid.substring(0, index);
		}
		return "";
	}

	/**
	 * This method removes the last sub ID from the OID value.
	 *
	 * @param oid the oid to trim
	 * @return String trimmed oid
	 */
	public static ObjectID trim(ObjectID oid)
	{
		int index = oid.toString().lastIndexOf('.');
		if (index >= 0)
		{
			return new ObjectID(oid.toString().substring(0, index));
		}
		return new ObjectID();
	}

	/**
	 * This method removes the last sub ID from the OID value.
	 *
	 * @return IObjectID trimmed oid
	 */
	public IObjectID trim()
	{
		return trim(this);
	}

	/**
	 * This method replaces the '.' with '0' to create a
	 * sequence of numeric values
	 *
	 * @param oid the oid to create a sequence
	 * @return String numeric sequence
	 */
	public static String toNumSeq(String oid)
	{
		// Each dot becomes a 0 digit: "1.3.6" gives "10306".
		return new String(oid).replace('.', '0');
	}

	/**
	 * This method returns the last sub ID of the OID string
	 *
	 * @return long the last sub ID
	 * @exception ObjectIDFormatException on errornous OIDS	 
	 */
	public long getLastSubID()
			throws ObjectIDFormatException
	{
		needLongArray();
		return subIDs[subIDs.length - 1];
	}

	/**
	 * This method returns the last sub ID from the OID string
	 *
	 * @param oid the string to get the last sub ID
	 * @return String the last sub ID
	 */
	public static String getLastSubID(String oid)
	{
		int index = oid.lastIndexOf(".");
		if (index >= 0)
		{
			return oid.substring(index + 1);
		}
		// Without a dot the whole string is the last sub ID.
		return oid;
	}

	/**
	 * This method returns the last sub ID of the OID
	 *
	 * @param oid the ObjectID to get the last sub ID
	 * @return ObjectID last sub ID
	 */
	public static ObjectID getLastSubID(ObjectID oid)
	{
		int index = oid.toString().lastIndexOf(".");
		if (index >= 0)
		{
			return new ObjectID(oid.toString().substring(index + 1));
		}
		// Without a dot the argument itself is returned, not a copy.
		return oid;
	}

	/**
	 * This method return a longHashCode of the oid value.
	 *
	 * @param oid the oid to create the hashCode
	 * @return long longHash Code of the oid
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public static long longHashCode(String oid)
			throws ObjectIDFormatException
	{
		// The digit string is read as one decimal number, so "100.3" and "1.0.3" both give 10003
		// and hash alike. Any non-digit except a leading sign makes BigInteger throw, reported as
		// ObjectIDFormatException.
		if (toNumSeq(oid).length() == 0)
		{
			return 0;
		}
		BigInteger oidValue;
		try
		{
			oidValue = new BigInteger(ObjectID.toNumSeq(oid));
		}
		catch (NumberFormatException nfex)
		{
			throw new ObjectIDFormatException();
		}
		// BigInteger.mod is never negative, so the result lies in 0 to Long.MAX_VALUE - 1.
		return oidValue.mod(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
	}

	/**
	 * This method return a intHashCode (maximum 32 bits) of the oid value.
	 *
	 * @param oid the oid to create the hashCode
	 * @return int hash code of the oid
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public static int intHashCode(String oid)
			throws ObjectIDFormatException
	{
		if (toNumSeq(oid).length() == 0)
		{
			return 0;
		}
		BigInteger oidValue;
		try
		{
			oidValue = new BigInteger(ObjectID.toNumSeq(oid));
		}
		catch (NumberFormatException nfex)
		{
			throw new ObjectIDFormatException();
		}
		// The result lies in 0 to Integer.MAX_VALUE - 1, which lets hashCode use -1 as its "not
		// computed" mark.
		return (int) oidValue.mod(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
	}

	/**
	 * This method return a hashcode of the oid (same as
	 * ObjectID.intHashCode(myObjectID);
	 *
	 * @return int hashcode
	 */
	@Override
	public int hashCode()
	{
		if (hash >= 0)
		{
			return hash;
		}
		try
		{
			hash = intHashCode(oid);
		}
		catch (ObjectIDFormatException e)
		{
			// The error result is not cached: hash stays -1 and each later call parses again.
			return 0;
		}
		return hash;
	}

	/**
	 * This method compares two ObjectID for equality.
	 * @param otherObject ObjectID to compare with
	 * @return true if equal
	 */
	@Override
	public boolean equals(Object otherObject)
	{
		if (otherObject instanceof ObjectID)
		{
			// Equality is textual, so "1.3" and ".1.3" are not equal.
			return oid.equals(((ObjectID) otherObject).oid);
		}
		else
		{
			return false;
		}
	}

	/**
	 * This method compares the lexicographical order
	 *
	 * @param in ObjectID to compare it with
	 * @return boolean the comparison of the two ObjectID's
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public boolean isLessThan(ObjectID in)
			throws ObjectIDFormatException
	{
		needLongArray();
		in.needLongArray();
		// Sub IDs compare numerically, so 1.9 is less than 1.10; when one OID is a prefix of the
		// other, the shorter is less.
		int maxIndex = subIDs.length > in.subIDs.length ? in.subIDs.length : subIDs.length;
		for (int i = 0; i < maxIndex; i++)
		{
			if (subIDs[i] != in.subIDs[i])
			{
				return (subIDs[i] < in.subIDs[i]);
			}
		}
		return (subIDs.length < in.subIDs.length);
	}

	/**
	 * The isLessThan method compares for inheritance order.
	 *
	 * @param in IObjectID to compare it with
	 * @return boolean the comparison of the two ObjectID's
	 */
	public boolean isLessThan(IObjectID in)
	{
		try
		{
			// Any failure, including a ClassCastException for another IObjectID implementation or
			// a format error, yields false.
			return isLessThan((ObjectID) in);
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * This method is true if the oid string is empty
	 *
	 * @return boolean true if empty
	 */
	public boolean isEmpty()
	{
		// A lone "." counts as empty as well.
		return ((oid.length() == 0) || oid.equals("."));
	}

	/**
	 * Checks whether this OID is a direct parent OID of <code>root</code>.
	 *
	 * @param root OID to check
	 * @return true if <code>root</code> is a direct subordinate of this OID
	 */
	public boolean isParentOf(IObjectID root)
	{
		// The trailing "." keeps 1.3 from matching 1.30; both OIDs must be written alike, with or
		// without a leading dot, for the prefix test to match.
		return (root.size() - 1 == size() &&
				root.toString().startsWith(oid + "."));
	}

	/**
	 * Checks whether this OID is a prefix of <code>root</code>.
	 *
	 * @param root IObjectID the object to test
	 * @return boolean true if <code>root</code> lies below this OID
	 */
	public boolean isRootOf(IObjectID root)
	{
		// Matches descendants at any depth but not the OID itself.
		return (root.toString().startsWith(oid + "."));
	}

	/**
	 * Checks whether this OID lies exactly <code>difference</code> levels
	 * below <code>root</code>.
	 *
	 * @param root IObjectID the object to test
	 * @param difference number of sub IDs this OID has more than root
	 * @return boolean true if this OID is such a descendant
	 */
	public boolean isDescendantOf(IObjectID root, int difference)
	{
		return (root.size() + difference == this.size() &&
				oid.startsWith(root.toString() + "."));
	}

	/**
	 * Checks whether this OID is a direct child of <code>root</code>.
	 *
	 * @param root IObjectID the object to test
	 * @return boolean true if this OID is a direct child of root
	 */
	public boolean isChildOf(IObjectID root)
	{
		return isDescendantOf(root, 1);
	}

	/**
	 * This method compare the lexicographical order
	 *
	 * @param a ObjectID to compare
	 * @param b ObjectID to compare
	 * @return boolean the comparison of the two ObjectID's
	 */
	public static boolean compare(ObjectID a, ObjectID b)
	{
		// Errors inside the predicate make this return false.
		return ObjectIDPredicate.instance.execute(a, b);
	}

	/**
	 * This method compare the lexicographical order
	 *
	 * @param obj object to compare with
	 * @return int 0 if equal, -1 if this OID is less or obj is no ObjectID, 1 otherwise
	 */
	public int compareTo(Object obj)
	{
		if (obj instanceof ObjectID)
		{
			// Textual equality is checked first, then numeric order; anything neither textually
			// equal nor less, including a failed comparison, gives 1.
			if (oid.equals(((ObjectID) obj).oid))
			{
				return 0;
			}
			else if (compare(this, (ObjectID) obj))
			{
				return -1;
			}
			return 1;
		}
		// This OID orders before any object that is not an ObjectID, including null.
		return -1;
	}

	/**
	 * This method returns an OID which would be the next peer of
	 * this OID with common parent OID.
	 *
	 * @return ObjectID the next peer with common parent OID
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public ObjectID nextPeer()
			throws ObjectIDFormatException
	{
		return nextPeer(1);
	}

	/**
	 * This method returns an OID which would be the next peer of
	 * this OID but instead of incmenting last sub ID by #1 it
	 * uses the parameter as increment.
	 *
	 * @param increment increment to use on the last subID
	 * @return ObjectID the next peer with common parent OID
	 * @exception ObjectIDFormatException on errornous OIDS
	 */
	public ObjectID nextPeer(int increment)
			throws ObjectIDFormatException
	{
		needLongArray();
		// A fresh array is built, so this OID is unchanged; example: 1.3.6 with increment 2 gives
		// 1.3.8. An empty OID throws ArrayIndexOutOfBoundsException.
		long[] peer = new long[subIDs.length];
		System.arraycopy(subIDs, 0, peer, 0, subIDs.length);
		peer[subIDs.length - 1] = peer[subIDs.length - 1] + increment;
		return new ObjectID(peer);
	}

	/**
	 * This method is true if all sub IDs contain only
	 * digits and no other alpha charcater
	 *
	 * @return boolean true if ObjectID contains no alpha characters
	 */
	public boolean isValid()
	{
		// Blank strings are invalid; empty tokens such as in "1..3" are not rejected.
		if ((oid == null) || (oid.trim().length() == 0))
		{
			return false;
		}
		for (int i = 0; i < oid.length(); i++)
		{
			if (!(Character.isDigit(oid.charAt(i)) || oid.charAt(i) == '.'))
			{
				// Characters other than digits and dots pass only if an apostrophe is present and
				// the whole OID parses; a successful parse also fills the cache.
				if (oid.indexOf('\'') >= 0)
				{
					try
					{
						needLongArray();
						return true;
					}
					catch (ObjectIDFormatException ofex)
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the first sub ID that does not start with a digit.
	 *
	 * @return String unresolved sub id or null if none found
	 */
	public String getFirstUnresolvedSubId()
	{
		StringTokenizer st = new StringTokenizer(oid, ".", false);
		while (st.hasMoreTokens())
		{
			String nextToken = st.nextToken();
			if (nextToken.length() > 0)
			{
				// Only the first character is checked, so "1.3x" reports nothing while "1.foo.3"
				// reports "foo".
				if (!Character.isDigit(nextToken.charAt(0)))
				{
					return nextToken;
				}
			}
		}
		return null;
	}

	/**
	 * This method returns a OID prefix of this ObjectID
	 * which consists of numeric sub IDs
	 *
	 * @return ObjectID valid ObjectID prefix
	 */
	public ObjectID getValidPrefix()
	{
		StringTokenizer st = new StringTokenizer(oid, ".", false);
		java.util.Vector v = new java.util.Vector();
		while (st.hasMoreTokens())
		{
			String nextToken = st.nextToken();
			int length = nextToken.length();
			for (int i = 0; i < nextToken.length(); i++)
			{
				if (!Character.isDigit(nextToken.charAt(i)))
				{
					length = i;
					break;
				}
			}
			try
			{
				// Stops at the first token Long.parseLong rejects: "1.3.foo.4" yields 1.3.
				long id = Long.parseLong(nextToken);
				v.addElement(new Long(id));
			}
			catch (NumberFormatException nfe)
			{
				break;
			}
		}
		long[] prefixArray = new long[v.size()];
		for (int i = 0; i < prefixArray.length; i++)
		{
			prefixArray[i] = ((Long) v.elementAt(i)).longValue();
		}
		return new ObjectID(prefixArray);
	}

	/**
	 * This method returns a String in an array list format for this OID.
	 *
	 * @return the array list string
	 */
	public String toSMI()
	{
		StringBuffer s = new StringBuffer("{");
		StringTokenizer st = new StringTokenizer(oid, ".", false);
		while (st.hasMoreTokens())
		{
			// Each token is padded on both sides, so "1.3" becomes "{ 1  3 }" with two spaces
			// between.
			s.append(" " + st.nextToken() + " ");
		}
		s.append("}");
		return s.toString();
	}

	/**
	 * This method returns a String in an array list format for this OID.
	 * It replaces all sub IDs but the last one with the string symbol.
	 *
	 * @param symbol the symbol to put before the last sub ID
	 * @return the array list string
	 */
	public String toSMI(String symbol)
	{
		StringBuffer s = new StringBuffer("{ ");
		s.append(symbol + " ");
		// Keeps only the last sub ID: "1.3.6" with symbol "x" gives "{ x 6 }"; without a dot the
		// whole string is used.
		s.append(oid.substring(oid.lastIndexOf(".") + 1));
		s.append(" }");
		return s.toString();
	}


	/**
	 * This method returns a String in an array list format for this OID.
	 * It replaces the sub IDs located on the leftmost side by the sysmbol
	 * of the MIBObjects which matches the sub IDs of the table OID of the
	 * MIBTableObject objects. If the row oid, e.g.
	 * <pre>
	 * myIfEntry.2
	 * </pre>
	 * is specified, we re-calculate this to
	 * <pre>
	 * { ifDescr 2 } or { ifOperStatus 2 }
	 * </pre>
	 * depending on the column object specified.
	 *
	 * @param style mark-up style
	 * @param column referenced MIB object
	 * @param module referencing module or null
	 * @param repository repository for lookups
	 * @return the array list string
	 */
	public String toSMI(MIBRepository repository, int style, MIBObject column, String module)
	{
		try
		{
			needLongArray();
			// now find all sub IDs that are not represented by the column object
			int instanceLength = size - column.getOid().size();
			StringBuffer s = new StringBuffer("{ ");
			if (module != null)
			{
				MIBObject.addObjectLink(style, s, module + "." + column.getName());
			}
			else
			{
				MIBObject.addObjectLink(style, s, column.getName());
			}
			s.append(' ');
			// Example: for 1.3.6.1.2 and a column with OID 1.3.6, the sub IDs 1 and 2 follow the
			// column name; if this OID is shorter than the column, nothing follows.
			for (int i = size - instanceLength; i < size; i++)
			{
				String symbol = null;
				if (i + 1 < size)
				{
					symbol = repository.getObjectName(getPrefix(i + 1));
				}
				if (symbol != null)
				{
					s.append(symbol);
					s.append('(');
					s.append(subIDs[i]);
					s.append(')');
				}
				else
				{
					s.append(subIDs[i]);
				}
				s.append(' ');
			}
			s.append('}');
			return s.toString();
		}
		catch (ObjectIDFormatException oidfex)
		{
			// An OID that does not parse is printed as written inside braces.
			return "{ " + oid + " }";
		}
	}

	/**
	 * This method returns a String in an array list format for this OID.
	 * It replaces the sub IDs located on the leftmost side by the sysmbol
	 * of the MIBObjects which matches the sub IDs of the table OID of the
	 * MIBTableObject objects. If the row oid, e.g.
	 * <pre>
	 * myIfEntry.2
	 * </pre>
	 * is specified, we re-calculate this to
	 * <pre>
	 * { ifDescr 2 } or { ifOperStatus 2 }
	 * </pre>
	 * depending on the column object specified.
	 *
	 * @param style mark-up style
	 * @param column referenced MIB object
	 * @param module referencing module or null
	 * @return the array list string
	 */
	public String toSMI(int style, MIBObject column, String module)
	{
		try
		{
			needLongArray();
			// now find all sub IDs that are not represented by the column object
			int instanceLength = size - column.getOid().size();
			StringBuffer s = new StringBuffer("{ ");
			if (module != null)
			{
				MIBObject.addObjectLink(style, s, module + "." + column.getName());
			}
			else
			{
				MIBObject.addObjectLink(style, s, column.getName());
			}
			s.append(' ');
			for (int i = size - instanceLength; i < size; i++)
			{
				s.append(subIDs[i]);
				s.append(' ');
			}
			s.append('}');
			return s.toString();
		}
		catch (ObjectIDFormatException oidfex)
		{
			return "{ " + oid + " }";
		}
	}

	/**
	 * This method converts the ObjectID to a string
	 *
	 * @return the oid string
	 */
	@Override
	public String toString()
	{
		return oid;
	}

	/**
	 * Check, if the specified string is an identifier (starting with a letter
	 * and containing only letters, digits and single hyphens).
	 * @param id potential identifier to be checked
	 * @return true, if id is an identifier
	 */
	public static boolean isIdentifier(String id)
	{
		// Must start with a letter and contain no "--": "a-b" passes, "a--b" and "1a" fail; a
		// trailing hyphen is accepted.
		if ((id.length() <= 0) || !Character.isLetter(id.charAt(0)) ||
				(id.indexOf("--") >= 0))
		{
			return false;
		}
		char[] chars = id.toCharArray();
		for (int i = 1; i < chars.length; i++)
		{
			if (!(Character.isLetterOrDigit(chars[i]) ||
					(i < chars.length && chars[i] == '-')))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes a string and returns it as ObjectID. It basically
	 * interprets the characters as numeric values.
	 *
	 * @param s string to convert
	 * @return ObjectID as ObjectID
	 */
	public static ObjectID asOID(String s)
	{
		long[] l = new long[s.length()];
		for (int i = 0; i < s.length(); i++)
		{
			// Only the low 8 bits of each character are kept, so characters above 255 are not
			// preserved.
			l[i] = 0xFF & s.charAt(i);
		}
		return new ObjectID(l);
	}

	/**
	 * Takes a byte array and returns it as ObjectID. It basically
	 * interprets the (unsigned) bytes as numeric values.
	 *
	 * @param b the bytes to convert
	 * @return ObjectID as ObjectID
	 */
	public static ObjectID asOID(byte[] b)
	{
		long[] l = new long[b.length];
		for (int i = 0; i < b.length; i++)
		{
			// Masking reads bytes as unsigned: (byte) -1 becomes 255.
			l[i] = 0xFF & b[i];
		}
		return new ObjectID(l);
	}

	/**
	 * Takes this ObjectID interprets the OID as string and returns it.
	 * @return String as a string
	 * @throws ObjectIDFormatException on errornous OIDS
	 */
	public String asString() throws ObjectIDFormatException
	{
		needLongArray();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < subIDs.length; i++)
		{
			// The cast keeps the low 16 bits of each sub ID.
			b.append((char) subIDs[i]);
		}
		return b.toString();
	}

	/**
	 * Takes this ObjectID interprets the OID as byte array and returns it.
	 * @return the sub IDs as bytes
	 * @throws ObjectIDFormatException on errornous OIDS
	 */
	public byte[] asByteArray() throws ObjectIDFormatException
	{
		needLongArray();
		byte[] b = new byte[subIDs.length];
		for (int i = 0; i < subIDs.length; i++)
		{
			// The cast keeps the low 8 bits: 255 becomes -1 and 256 becomes 0.
			b[i] = (byte) subIDs[i];
		}
		return b;
	}

	/**
	 * Takes this ObjectID interprets the OID as int array and returns it.
	 * Sub-IDs greater than {@link Integer#MAX_VALUE} are returned as
	 * negative values.
	 * @return ObjectID as an int array
	 * @throws ObjectIDFormatException on errornous OIDS
	 */
	public int[] asIntArray() throws ObjectIDFormatException
	{
		needLongArray();
		int[] result = new int[subIDs.length];
		for (int i = 0; i < subIDs.length; i++)
		{
			// The cast keeps the low 32 bits: 4294967295 becomes -1.
			result[i] = ((int) subIDs[i]) & 0xFFFFFFFF;
		}
		return result;
	}

	/**
	 * Checks whether this OID and <code>oid</code> are peers. Two OIDs are peers
	 * if they have the same length and have the same prefix beside the last
	 * sub-identifier.
	 *
	 * @param oid the other OID
	 * @return true if both OIDs are peers, false otherwise
	 */
	public boolean isPeerOf(ObjectID oid)
	{
		if (size() == oid.size())
		{
			// Equal-length OIDs of at most one sub ID, including two empty ones, always count as
			// peers.
			if (size <= 1)
			{
				return true;
			}
			try
			{
				needLongArray();
				oid.needLongArray();
			}
			catch (ObjectIDFormatException ofex)
			{
				return false;
			}
			// compare prefix
			for (int i = 0; i < size - 1; i++)
			{
				// The last sub ID is left out of the comparison.
				if (subIDs[i] != oid.subIDs[i])
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}


	public List getSubIdentifiers()
	{
		// Sub IDs are returned as written strings, not parsed.
		StringTokenizer st = new StringTokenizer(oid, ".");
		List result = new Vector(st.countTokens() + 1);
		while (st.hasMoreTokens())
		{
			result.add(st.nextToken());
		}
		return result;
	}

	public String getLastSubIdentifier()
	{
		// Prefers the cached numeric array; any exception there, such as an empty array, gives
		// null.
		if (subIDs != null)
		{
			try
			{
				return "" + getLastSubID();
			}
			catch (Exception ex)
			{
				return null;
			}
		}
		// Otherwise the text after the last dot, or null for an empty OID.
		if (size() > 0)
		{
			return getLastSubID(oid);
		}
		return null;
	}
}

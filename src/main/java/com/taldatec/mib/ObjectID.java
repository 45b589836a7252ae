package com.taldatec.mib;

import com.taldatec.smi.IObjectID;
import com.taldatec.smi.ext.SMIObjectID;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * ObjectID represents a decimal object identifier as defined in
 * SNMP SMI. It provides basic decimal OID operations like append, retrieve, etc.
 *
 */
public class ObjectID implements Serializable, SMIObjectID, Comparable
{
    /**
     * Serial version number
     */
    public static final long serialVersionUID = 1000;

    /**
     * The dotted string is the primary state; subIDs and size are caches derived from it, with -1
     * and null meaning "not computed yet".
     */
    protected String oid;
    /**
     * -1 marks the hash as not yet computed; intHashCode only yields values from 0 up, so any
     * non-negative value is a cached hash.
     */
    protected int hash = -1;
    protected int size = -1;
    protected long[] subIDs = null;

    /**
     * Constructs an empty ObjectID with size 0.
     */
    public ObjectID()
    {
        // The empty OID has a known size of 0 and hash 0, so no lazy computation is needed for it.
        oid = "";
        size = 0;
        hash = 0;
    }

    /**
     * Constructs an ObjectID from a string.
     *
     * @param oid
     *         an SMI OID decimal string, optionally including border quotes (').
     */
    public ObjectID(String oid)
    {
        set(oid);
    }

    /**
     * Copy constructor.
     * @param other
     *          the ObjectID to copy from.
     */
    public ObjectID(ObjectID other)
    {
        oid = other.oid;
        // If the source has not parsed its array yet, size and hash keep their -1 defaults and are
        // recomputed lazily from the shared string.
        if (other.subIDs != null) {
            subIDs = new long[ other.subIDs.length ];
            System.arraycopy( other.subIDs, 0, subIDs, 0, other.subIDs.length );
            size = subIDs.length;
            hash = other.hash;
        }
    }

    /**
     * Constructs an ObjectID from the specified argument.
     * @param other
     *          the IObjectID implementation to copy from.
     */
    public ObjectID(IObjectID other)
    {
        this( other.toString() );
    }

    /**
     * Constructs an ObjectID from an array of numeric sub-identifier.
     * @param newOid
     *         the array containing the decimal sub-identifiers.
     */
    public ObjectID(long[] newOid)
    {
        // The caller's array is kept without copying, so later changes to it also change this
        // OID's sub-identifiers but not its string.
        subIDs = newOid;
        oid = fromLongArray(newOid);
        size = newOid.length;
    }

    /**
     * Constructs an ObjectID from an array of numeric sub-identifier.
     * @param newOid
     *         the array containing the decimal sub-identifiers.
     */
    public ObjectID(int[] newOid)
    {
        subIDs = new long[newOid.length];
        for (int i = 0; i < newOid.length; i++) {
            // Masking treats each int as unsigned, so -1 becomes 4294967295 instead of a negative
            // sub-identifier.
            subIDs[i] = 0xFFFFFFFFL & (long) newOid[i];
        }
        oid = fromLongArray( subIDs );
        size = newOid.length;
    }

    public String get()
    {
        return oid;
    }

    /**
     * Sets the string representation of this ObjectID.
     * @param oid
     *         a ObjectID string representation.
     */
    @Override
    public void set( String oid )
    {
        if (oid == null) this.oid = "";
        else this.oid = oid;
        // The hash is reset and computed from the new string here.
        hash = -1;
        hashCode(); // re-initialize
        // Both caches are cleared so size() and needLongArray() recompute them from the new
        // string.
        size = -1;
        subIDs = null;
    }

    /**
     * Gets the number of sub-identifiers.
     * @return
     *         the number of decimal sub-identifiers in this
     *         ObjectID is returned.
     */
    @Override
    public int size()
    {
        if (size==-1) {
            // Empty tokens are skipped, so "1..2" counts as 2 and quoted text containing dots
            // counts each part separately.
            StringTokenizer st = new StringTokenizer(oid, ".", false);
            size = st.countTokens();
        }
        return size;
    }

    /**
     * Parses the string once and caches the result; afterwards size reflects the parsed length,
     * which can differ from the token count for quoted parts.
     */
    private void needLongArray() throws ObjectIDFormatException
    {
        if (subIDs == null) {
            subIDs = toLongArray(oid);
            size = subIDs.length;
        }
    }

    /**
     * Appends the specified sub-identifier to the end of this
     * ObjectID and set the corresponding OID string.
     * @param subid
     *         a numeric sub-identifier.
     * @exception ObjectIDFormatException
     *             if this ObjectID contains an invalid OID string.
     */
    public void append( long subid )
        throws ObjectIDFormatException
    {
        needLongArray();
        if (subIDs!=null) {
            // Pre-increment grows size before allocation, so size-1 is the old length and the new
            // last slot.
            long[] copy = new long[++size];
            System.arraycopy( subIDs, 0, copy, 0, size-1 );
            copy[size-1] = subid;
            subIDs = copy;
        }
        // Both the array and the string are extended so they stay in sync; the cached hash is
        // cleared.
        if (oid.isEmpty()) {
            oid = "" + subid;
        }
        else {
            oid += "." + subid;
        }
        hash = -1;
    }

    /**
     * Append the sub-identifiers from the specified ObjectID and set
     * the corresponding OID string.
     *
     * @param other
     *         an ObjectID.
     */
    public void append( ObjectID other )
    {
        if ((other == null) || (other.size() == 0)) return;
        // The arrays are merged only when both are already parsed; otherwise the cached array and
        // size are cleared and recomputed from the string.
        if ((subIDs!=null) && (other.subIDs != null)) {
            long[] copy = new long[size+other.subIDs.length];
            System.arraycopy( subIDs, 0, copy, 0, subIDs.length);
            System.arraycopy( other.subIDs, 0, copy, subIDs.length, other.subIDs.length );
            subIDs = copy;
            size = copy.length;
        }
        else {
            subIDs = null;
            size = -1;
        }
        if (oid.isEmpty()) {
            oid = other.oid;
        }
        else {
            oid += "." + other.oid;
        }
        hash = -1;
    }

    /**
     * Gets an ObjectID prefix consisting of the first <code>len</code>
     * decimal sub-identifier.
     *
     * @param len
     *         an integer value between zero and the return value of
     *         the <code>size</code> method.
     * @return
     *         an ObjectID representing the first <code>len</code> sub-identifier of this ObjectID.
     * @exception ObjectIDFormatException
     *             if this ObjectID contains an invalid OID string.
     */
    public ObjectID getPrefix( int len )
        throws ObjectIDFormatException
    {
        // Asking for zero or a negative length yields an empty OID. A length above size() makes
        // arraycopy throw IndexOutOfBoundsException.
        if (len <= 0) {
            return new ObjectID();
        }
        needLongArray();
        long[] array = new long[ len ];
        System.arraycopy( subIDs , 0, array, 0, len );
        return new ObjectID(array);
    }

    /**
     * Creates an ObjectID-suffix of length <code>len</code>.
     *
     * @param len
     *         an integer value between zero and the return value of
     *         the <code>size</code> method.
     * @return
     *         an ObjectID representing the last <code>len</code> sub-identifier of this ObjectID.
     * @exception ObjectIDFormatException
     *             if this ObjectID contains an invalid OID string.
     */
    public ObjectID getSuffix( int len )
        throws ObjectIDFormatException
    {
        needLongArray();
        // A length larger than the size returns an empty OID.
        if ((subIDs.length - len) < 0) {
            return new ObjectID();
        }
        long[] array = new long[ len ];
        System.arraycopy( subIDs , subIDs.length - len, array, 0, len );
        return new ObjectID(array);
    }

    /**
     * Sets the <code>n</code>'s sub-identifier of this ObjectID to the
     * given string.
     *
     * @param n
     *         the zero-based index to access the sub-identifiers.
     * @param subid
     *         the new sub-identifier as string.
     */
    public void setSubID( int n, String subid )
    {
        // Works on the raw string; subIDs, size and the cached hash are cleared afterwards.
        StringTokenizer st = new StringTokenizer( oid, ".", false);
        String[] id = new String[st.countTokens()];
        // An index past the end leaves the OID unchanged; the tokens are read only through the
        // tokenizer, and the array is used for its length alone.
        if (n >= id.length) return;
        StringBuilder newValue = new StringBuilder();
        for (int i = 0; i < n; i++) {
            newValue.append( st.nextToken());
            newValue.append(".");
        }
        newValue.append( subid );
        // Skips the token being replaced.
        st.nextToken();
        while (st.hasMoreTokens()) {
            newValue.append(".");
            newValue.append( st.nextToken());
        }
        oid = newValue.toString();
        subIDs = null;
        size = -1;
        hash = -1;
    }

    /**
     * Sets the <code>n</code>'s sub-identifier of this ObjectID as
     * string.
     *
     * @param n
     *         the zero-based index to access the sub-identifiers.
     * @param id
     *         the decimal sub-identifier as long.
     */
    @Override
    public void setSubID( int n, long id )
    {
        // Once the array exists, the index is not range-checked here, so an out-of-range n throws
        // ArrayIndexOutOfBoundsException.
        if (subIDs != null) {
            subIDs[n] = id;
            oid = fromLongArray(subIDs);
        }
        else {
            setSubID(n, "" + id );
        }
    }

    /**
     * Gets the <code>n</code>'s sub-identifier of this ObjectID as
     * string.
     *
     * @param n
     *         the zero-based index to access the sub-identifiers.
     * @return
     *         the <code>n</code>'s decimal sub-identifier as string.
     */
    @Override
    public String getSubID( int n )
    {
        StringTokenizer st = new StringTokenizer( oid, ".", false);
        // Returns null instead of throwing when n is past the last token.
        if (n >= st.countTokens()) return null;
        for (int i = 0; i < n; i++) {
            st.nextToken();
        }
        return st.nextToken();
    }

    /**
     * Gets the <code>n</code>'s sub-identifier of this ObjectID as long.
     *
     * @param n
     *         the zero-based index to access the sub-identifiers.
     * @return
     *         the <code>n</code>'s decimal sub-identifier as long.
     */
    public long getSubIDAsLong( int n )
        throws ObjectIDFormatException
    {
        needLongArray();
        return subIDs[n];
    }

    /**
     * Gets the string representation of the given OID contained in
     * the string array using dot notation.
     * @param array
     *          the OID as string array, e.g. { "1", "2", "3", "4" },
     *          which will be translated into "1.2.3.4".
     * @return
     *          the OID string in dot notation.
     */
    public static String fromArray(String[] array)
    {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            buf.append(array[i]);
            if (i + 1 < array.length) {
                buf.append(".");
            }
        }
        return buf.toString();
    }

    /**
     * Gets the SMI representation of the given string array.
     * @param array
     *          an OID string array, e.g. { "internet", "mgmt", "private" }
     * @return
     *          a SMI string, e.g. "internet mgmt private".
     */
    public static String fromArrayToSMI(String[] array)
    {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            buf.append(array[i]);
            if (i + 1 < array.length) {
                buf.append(" ");
            }
        }
        return buf.toString();
    }

    /**
     * Gets the string representation of the given long array
     * of OIDs.
     * @param array
     *          the OID as long array, e.g. { 1, 2, 3, 4 },
     *          which will be translated into "1.2.3.4".
     * @return
     *          the OID string in dot notation.
     */
    public static String fromLongArray(long[] array)
    {
        // The capacity guess is about three characters per sub-identifier, e.g. 4 ids give an
        // initial capacity of 12.
        StringBuilder buf = new StringBuilder(array.length*3);
        for (int i = 0; i < array.length; i++) {
            buf.append(array[i]);
            if (i + 1 < array.length) {
                buf.append(".");
            }
        }
        return buf.toString();
    }

    /**
     * Gets the long array for this object's OID string.
     *
     * @return
     *          an array of long values.
     */
    public long[] toLongArray()
        throws ObjectIDFormatException
    {
        return toLongArray(oid);
    }

    /**
     * Hides format errors by returning null, which callers must handle.
     */
    @Override
    public long[] getLongArray() {
        try {
            return toLongArray();
        } catch (ObjectIDFormatException ex) {
            return null;
        }
    }

    /**
     * Gets the string array for this object's OID.
     * @param s the OID string, e.g. "1.2.3.4".
     * @return
     *          an array of string OIDs.
     */
    public static String[] toArray(String s) {
        StringTokenizer st = new StringTokenizer(s, ".", false);
        String[] id = new String[st.countTokens()];
        for (int i = 0; i < id.length; i++) {
            id[i] = st.nextToken();
        }
        return id;
    }

    /**
     * Gets the long array for this object's OID.
     *
     * @param s the OID string, e.g. "1.2.3.4".
     * @return
     *          an array of long values.
     */
    public static long[] toLongArray(String s)
        throws ObjectIDFormatException
    {
        // Delimiters are returned as tokens so that dots inside a quoted part can be put back into
        // the quoted text.
        StringTokenizer st = new StringTokenizer(s, ".", true);
        int size = st.countTokens();
        // The token count, dots included, is an upper bound on the number of values; the array is
        // trimmed at the end.
        long[] value = new long[size];
        size = 0;
        StringBuilder buf = null;
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            // A token starting with a quote opens a quoted segment; the quote itself is dropped.
            if (buf==null && t.startsWith("'")) {
                buf = new StringBuilder();
                t = t.substring(1);
            }
            // When the closing quote arrives, each character of the quoted text becomes one
            // sub-identifier (its low 8 bits), e.g. 'ab' adds two values.
            if (buf!=null && t.endsWith("'")) {
                buf.append( t.substring(0, t.length()-1) );
                ObjectID o = asOID(buf.toString());
                long[] h = value;
                // The array is enlarged to hold the remaining tokens plus the decoded characters,
                // because a quoted part can yield more values than it used tokens.
                value = new long[st.countTokens() + h.length + o.size()];
                System.arraycopy( h, 0, value, 0, size);
                System.arraycopy(o.getLongArray(), 0, value, size, o.size());
                size += o.size();
                buf = null;
            }
            else if (buf != null) {
                buf.append(t);
            }
            else if (!".".equals(t)) {
                try {
                    value[size++] = Long.parseLong(t);
                } catch (NumberFormatException e) {
                    throw new ObjectIDFormatException();
                }
            }
        }
        // Trims the unused slots left from the delimiter-inclusive estimate.
        if (size < value.length) {
            long[] h = value;
            value = new long[size];
            System.arraycopy( h, 0, value, 0, size );
        }
        return value;
    }

    /**
     * Gets the parent OID of the given OID.
     *
     * @param s the OID string, e.g. "1.2.3.4".
     * @return
     *          the parent OID of the given OID, i.e. "1.2.3" for "1.2.3.4".
     */
    public static String trim(String s)
    {
        // With no dot, the parent of a single sub-identifier is the empty OID.
        int index = s.lastIndexOf(".");
        if (index >= 0) {
            return s.substring(0, index);
        }
        return "";
    }

    /**
     * Gets the parent OID of the given OID.
     *
     * @param id the OID, e.g. "1.2.3.4".
     * @return
     *          the parent OID of the given OID, i.e. "1.2.3" for "1.2.3.4".
     */
    public static ObjectID trim(ObjectID id)
    {
        int index = id.toString().lastIndexOf('.');
        if (index >= 0) {
            return new ObjectID(id.toString().substring(0, index));
        }
        return new ObjectID();
    }

    /**
     * @see IObjectID#trim
     */
    @Override
    public IObjectID trim()
    {
        return trim(this);
    }

    /**
     * Gets a numerical sequence of this OID.
     *
     * @param oid
     *         the ObjectID, e.g. "1.2.3.4".
     * @return
     *         the numerical sequence of the specified dot-decimal formatted OID, i.e. "1020304".
     */
    public static String toNumSeq(String oid)
    {
        // Each dot becomes the digit 0, e.g. "1.3.6" becomes "10306"; different OIDs can therefore
        // give the same sequence.
        return oid.replace('.','0');
    }

    /**
     * Gets the last decimal sub-identifier of the ObjectID.
     *
     * @return
     *         the last sub-identifier as long value.
     * @throws ObjectIDFormatException
     *             if this ObjectID contains an invalid OID string.
     */
    public long getLastSubID()
        throws ObjectIDFormatException
    {
        needLongArray();
        return subIDs[subIDs.length-1];
    }

    /**
     * Gets the last decimal sub-identifier of the specified ObjectID.
     *
     * @return
     *         the last sub-identifier.
     */
    public static String getLastSubID(String oid)
    {
        int index = oid.lastIndexOf(".");
        if (index >= 0) {
            return oid.substring(index+1);
        }
        return oid;
    }

    /**
     * Gets the last decimal sub-identifier of the specified ObjectID.
     *
     * @return
     *         the last sub-identifier.
     */
    public static ObjectID getLastSubID(ObjectID oid)
    {
        int index = oid.toString().lastIndexOf(".");
        if (index >= 0) {
            return new ObjectID(oid.toString().substring(index + 1));
        }
        return oid;
    }

    /**
     * Computes a 64 bit integer hash code for the specified string OID.
     *
     * @param oid
     *         the ObjectID to be hashed.
     * @return
     *          a numerical value between 0 and Long.MAX_VALUE.
     * @throws ObjectIDFormatException
     *             if the specified oid argument contains an invalid OID string, e.g. "1.3.a.5".
     */
    public static long longHashCode(String oid)
        throws ObjectIDFormatException
    {
        String seq = toNumSeq(oid);
        // An empty OID hashes to 0 and is not treated as a format error.
        if (seq.isEmpty()) return 0L;
        BigInteger big;
        try {
            big = new BigInteger( toNumSeq(oid) );
        }
        catch (NumberFormatException nfe) {
            throw new ObjectIDFormatException();
        }
        // The result lies in 0 to Long.MAX_VALUE-1, so it is never negative.
        return big.mod(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
    }

    /**
     * Computes a 32 bit integer hash code for the specified string OID.
     *
     * @param oid
     *         the ObjectID to be hashed.
     * @return
     *          a numerical value between 0 and Integer.MAX_VALUE.
     * @throws ObjectIDFormatException
     *             if the specified oid argument contains an invalid OID string, e.g. "1.3.a.5".
     */
    public static int intHashCode(String oid)
        throws ObjectIDFormatException
    {
        String seq = toNumSeq(oid);
        if (seq.isEmpty()) return 0;
        BigInteger big;
        try {
            big = new BigInteger( toNumSeq(oid) );
        }
        catch (NumberFormatException nfe) {
            throw new ObjectIDFormatException();
        }
        // The result lies in 0 to Integer.MAX_VALUE-1; staying non-negative is what lets hashCode
        // use -1 as "not cached".
        return big.mod(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
    }

    /**
     * Gets an 32 bit integer hash code of this OID.
     *
     * @return
     *          a 32 bit hash code.
     */
    @Override
    public int hashCode() {
        // On a format error 0 is returned but not cached, so invalid strings are re-parsed on each
        // call.
        if (hash >= 0) {
            return hash;
        }
        try {
            hash = intHashCode(oid);
        } catch (ObjectIDFormatException e) {
            return 0;
        }
        return hash;
    }

    /**
     * Compares this ObjectID to the specified object. The result is
     * <code>true</code> only if the the String representations of this
     * ObjectID is the same as the arguments String representation.
     * @param o
     *         ObjectID to compare with.
     * @return
     *          <code>true</code> if the given object is an ObjectID
     *          and both String representations are equal, otherwise
     *          <code>false</code> is returned.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ObjectID) {
            // Equality is by string, so "1.2" and "'...'" forms of the same values, or "1..2" and
            // "1.2", are not equal, although compareTo can return 0 for them.
            return oid.equals( ((ObjectID) o).oid );
        }
        return false;
    }

    /**
     * Is this OID lexicographically less than the specified OID.
     * @param o
     *         the OID to compare with.
     * @return
     *         true if this OID sorts before the specified OID.
     * @throws ObjectIDFormatException
     *         if the specified OID contains invalid characters.
     */
    public boolean isLessThan( ObjectID o )
        throws ObjectIDFormatException
    {
        // Both sides are parsed first; a format error in either one propagates to the caller.
        needLongArray();
        o.needLongArray();
        int min = Math.min( subIDs.length, o.subIDs.length);
        for (int i = 0; i < min; i++) {
            if ((subIDs[i]) != (o.subIDs[i])) {
                return (subIDs[i]) < (o.subIDs[i]);
            }
        }
        // When one OID is a prefix of the other, the shorter one sorts first.
        return (subIDs.length < o.subIDs.length);
    }

    /**
     * Is this OID lexicographically less than the specified OID.
     * @param oid
     *         the OID to compare with.
     * @return
     *         true if this OID sorts before the given OID, false
     *         otherwise or if the comparison fails.
     */
    @Override
    public boolean isLessThan( IObjectID oid )
    {
        // A non-ObjectID argument raises ClassCastException, which is swallowed here and reported
        // as false.
        try {
            return isLessThan( (ObjectID) oid );
        }
        catch (Exception ex) {
        }
        return false;
    }

    /**
     * Checks whether this OID has length 0.
     * @return
     *          <code>true</code> if this OID has length 0,
     *          otherwise <code>false</code> is returned.
     */
    @Override
    public boolean isEmpty()
    {
        // A lone dot is also treated as empty.
        return oid.isEmpty() || oid.equals(".");
    }

    /**
     * Checks whether a given OID is a direct subtree of this OID.
     *
     * @param child
     *    an OID.
     * @return
     *    <code>true</code> if the given OID is a direct subtree of this
     *    OID, otherwise <code>false</code>.
     */
    @Override
    public boolean isParentOf(IObjectID child)
    {
        // The trailing dot in the prefix keeps "1.2" from matching "1.20.5"; the size check limits
        // the match to direct children.
        return ((child.size() - 1) == size()) &&
            child.toString().startsWith(oid + ".");
    }

    /**
     * Checks whether a given OID is a subtree of this OID.
     *
     * @param descendant
     *    an OID.
     * @return
     *    <code>true</code> if the given OID is a subtree of this
     *    OID, otherwise <code>false</code>.
     */
    @Override
    public boolean isRootOf(IObjectID descendant)
    {
        return descendant.toString().startsWith(oid + ".");
    }

    /**
     * Checks whether a given OID is a subtree of this OID at a given
     * level.
     *
     * @param parent
     *    the OID of the root node in the tree.
     * @param level
     *    the level of this OID within the tree (root parentID of this OID is
     *    1 level up, etc.)
     * @return
     *    <code>true</code> if the given OID <code>parent</code> is a
     *    <code>level</code> parents above this OID.
     */
    @Override
    public boolean isDescendantOf(IObjectID parent, int level)
    {
        // level counts how many sub-identifiers this OID has beyond parent, so level 1 means a
        // direct child.
        return ((parent.size() + level) == size()) &&
            oid.startsWith(parent.toString() + ".");
    }

    /**
     * Checks whether a given OID is a direct subtree of this OID.
     *
     * @param parent
     *    an OID.
     * @return
     *    <code>true</code> if the given OID is a direct parent of this
     *    OID, otherwise <code>false</code>.
     */
    @Override
    public boolean isChildOf(IObjectID parent)
    {
        return isDescendantOf(parent, 1);
    }

    /**
     * Compare function for binary predicate applications.
     * @param a an OID
     * @param b an OID
     * @return true if a &lt; b, otherwise false
     */
    public static boolean compare(ObjectID a, ObjectID b)
    {
        return ObjectIDPredicate.instance.execute(a, b);
    }

    /**
     * Compare function required by {@link Comparable} to determine the order
     * of {@link ObjectID}s.
     * @param o
     *    as {@link Object} (which has to be a {@link ObjectID}).
     * @return
     *    &lt;0 if this ObjectID is smaller,
     *    0 if equal and
     *    &gt;0 if greater than the specified <code>o</code> argument.
     */
    @Override
    public int compareTo(Object o)
    {
        if (o instanceof ObjectID) {
            ObjectID other = (ObjectID) o;
            try {
                needLongArray();
                other.needLongArray();
                int min = Math.min( subIDs.length, other.subIDs.length);
                for (int i = 0; i < min; i++) {
                    if ((subIDs[i]) != (other.subIDs[i])) {
                        // Compares as signed longs, so values above Long.MAX_VALUE would sort
                        // before small ones.
                        return (subIDs[i]) < (other.subIDs[i]) ? -1 : 1;
                    }
                }
                if (subIDs.length == other.subIDs.length) return 0;
                return (subIDs.length < other.subIDs.length) ? -1 : 1;
            } catch (ObjectIDFormatException e) {
                // Comparable cannot throw checked exceptions, so format errors are wrapped in an
                // unchecked exception.
                throw new RuntimeException(e);
            }
        }
        // Anything that is not an ObjectID always sorts after this one, whichever side compareTo
        // is called from.
        return -1;
    }

    /**
     * Increments the value of this OID's last sub-identifier by one.
     *
     * @return
     *            next OID, e.g. for "1.2.3" returns "1.2.4".
     * @throws ObjectIDFormatException
     *             if the specified oid argument contains an invalid OID string, e.g. "1.3.a.5".
     */
    public ObjectID nextPeer()
        throws ObjectIDFormatException
    {
        return nextPeer(1);
    }

    /**
     * Increments the value of this OID's last sub-identifier by the given value.
     *
     * @param increment
     *    the amount to increment the last sub-identifier.
     * @return
     *    next OID, e.g. for "1.2.3" with increment=2 returns "1.2.5".
     * @throws ObjectIDFormatException
     *             if the specified oid argument contains an invalid OID string, e.g. "1.3.a.5".
     */
    public ObjectID nextPeer(int increment)
        throws ObjectIDFormatException
    {
        needLongArray();
        // Works on a copy so this OID stays unchanged; an empty OID makes the index -1 and throws.
        long[] o = new long[subIDs.length];
        System.arraycopy(subIDs, 0, o, 0, subIDs.length);
        o[subIDs.length-1] += increment;
        return new ObjectID(o);
    }

    /**
     * Validates the OID string.
     * @return
     *       <code>true</code> if the validated OID
     *       is not an empty OID and contains only non alphabetic
     *       characters or the dot notification to separate sub-identifiers or
     *       sub-identifiers that are encapsulated in quotes.
     */
    @Override
    public boolean isValid()
    {
        if ((oid == null) || oid.trim().isEmpty()) return false;
        for (int i = 0; i < oid.length(); i++) {
            // Any non-digit other than a dot fails, unless the string contains a quote and then
            // parses as a whole.
            if (!Character.isDigit(oid.charAt(i)) && (oid.charAt(i) != '.')) {
                if (oid.indexOf('\'') >= 0) {
                    try {
                        needLongArray();
                        return true;
                    } catch (ObjectIDFormatException oidfe) {
                        return false;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Finds and returns the first unresolved, i.e. not numeric subidentifier of this ObjectID.
     *
     * @return
     *    an unresolved subidentifier or <code>null</code> if none is found.
     */
    public String getFirstUnresolvedSubId()
    {
        StringTokenizer st = new StringTokenizer(oid, ".", false);
        while (st.hasMoreTokens()) {
            String sid = st.nextToken();
            if (!sid.isEmpty() && !Character.isDigit(sid.charAt(0))) {
                return sid;
            }
        }
        return null;
    }

    /**
     * Gets the longest prefix that is fully numeric.
     *
     * @return
     *    the longest numeric ObjectID prefix of a potentially unresolved or incompletely resolved ObjectID.
     */
    public ObjectID getValidPrefix()
    {
        StringTokenizer st = new StringTokenizer(oid, ".", false);
        ArrayList<Long> v = new ArrayList<>();
        while (st.hasMoreTokens()) {
            String sid = st.nextToken();
            int i = 0;
            while (i < sid.length() && Character.isDigit(sid.charAt(i))) i++;
            try {
                long l = Long.parseLong(sid);
                v.add(l);
            }
            catch (NumberFormatException nfe) {
                // Stops at the first non-numeric token, so later numeric tokens are not included.
                break;
            }
       }
       long[] ll = new long[v.size()];
       for (int i = 0; i < ll.length; i++) {
           ll[i] = v.get(i);
       }
       return new ObjectID( ll );
    }

    /**
     * Gets the SMI representation of the given long array
     * of OIDs, i.e. { 1, 2, 3, 4 }.
     * @return
     *          the OID in SMI string notation.
     */
    public String toSMI()
    {
        StringBuilder buf = new StringBuilder("{");
        StringTokenizer st = new StringTokenizer(oid, ".", false);
        while (st.hasMoreTokens()) {
            buf.append( " " + st.nextToken() + " ");
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Gets the SMI representation of the given long array
     * of OIDs, i.e. { 1, 2, 3, 4 }.
     * @param parent
     *          the parent name.
     * @return
     *          the OID in SMI string notation.
     */
    public String toSMI(String parent)
    {
        StringBuilder buf = new StringBuilder("{ ");
        buf.append( parent + " ");
        // Only the last sub-identifier follows the parent name, e.g. "1.3.6" with "org" gives "{
        // org 6 }".
        buf.append( oid.substring(oid.lastIndexOf(".")+1) );
        buf.append(" }");
        return buf.toString();
    }

    public String toSMI(MIBRepository rep, int mode, MIBObject parent, String qualified)
    {
        try {
            needLongArray();
            // diff is how many sub-identifiers this OID has beyond the parent's OID; the loop
            // prints only those trailing ones.
            int diff = size - parent.getOid().size();
            StringBuffer buf  = new StringBuffer("{ ");
            if (qualified != null) {
                MIBObject.addObjectLink(mode, buf, qualified + "." + parent.getName());
            }
            else {
                MIBObject.addObjectLink(mode, buf, parent.getName());
            }
            buf.append(' ');
            for (int i = size - diff; i < size; i++) {
                String oname = null;
                if (i + 1 < size) {
                    // The name of each intermediate node is looked up and printed when found.
                    oname = rep.getObjectName(getPrefix(i + 1));
                }
                if (oname != null) {
                    buf.append(oname);
                    buf.append('(');
                    buf.append(subIDs[i]);
                    buf.append(')');
                }
                else {
                    buf.append(subIDs[i]);
                }
                buf.append(' ');
            }
            buf.append('}');
            return buf.toString();
        } catch (ObjectIDFormatException ex) {
            // On a format error the raw string is printed between braces.
            return "{ " + oid + " }";
        }
    }

    /**
     * Gets the SMI representation of the given long array
     * of OIDs, i.e. { 1, 2, 3, 4 }.
     * @param parent
     *          the parent object.
     * @return
     *          the OID in SMI string notation.
     */
    public String toSMI(int mode, MIBObject parent, String qualified)
    {
        try {
            needLongArray();
            int diff = size - parent.getOid().size();
            StringBuffer buf  = new StringBuffer("{ ");
            if (qualified != null) {
                MIBObject.addObjectLink(mode, buf, qualified + "." + parent.getName());
            }
            else {
                MIBObject.addObjectLink(mode, buf, parent.getName());
            }
            buf.append(' ');
            for (int i = size - diff; i < size; i++) {
                buf.append(subIDs[i]);
                buf.append(' ');
            }
            buf.append('}');
            return buf.toString();
        } catch (ObjectIDFormatException ex) {
            return "{ " + oid + " }";
        }
    }

    /**
     * Gets the string representation of this ObjectID.
     * @return
     *          a string in dot notation is returned.
     */
    @Override
    public String toString()
    {
        return oid;
    }

    /**
     * Checks the specified String to be a valid SNMP identifier.
     * @param lastName
     *          the String representation (do not pass null).
     * @return
     *          true if the specified String is a syntactically valid identifier.
     */
    public static boolean isIdentifier(String lastName)
    {
        if (lastName.length() == 0) return false;
        if (!Character.isLetter(lastName.charAt(0))) return false;
        if (lastName.indexOf("--") >= 0) return false;
        char[] a = lastName.toCharArray();
        for (int i = 1; i < a.length; i++) {
            // The i < a.length check is always true inside the loop; hyphens are allowed anywhere
            // after the first letter, even at the end.
            if (!Character.isLetterOrDigit(a[i]) && !(i < a.length && a[i]=='-')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets an OID instance from a string.
     * @param aString
     *         the string to be encoded as OID.
     * @return
     *         the newly constructed OID.
     */
    public static ObjectID asOID(String aString)
    {
        long[] l = new long[aString.length()];
        for (int i = 0; i < aString.length(); i++) {
            // Only the low 8 bits of each char are kept, so characters above 255 lose information.
            l[i] = aString.charAt(i) & 0xFF;
        }
        return new ObjectID(l);
    }

    /**
     * Gets an OID instance from a byte array.
     * @param aString
     *         the byte array to be encoded as OID.
     * @return
     *         the newly constructed OID.
     */
    public static ObjectID asOID(byte[] aString)
    {
        long[] l = new long[aString.length];
        for (int i = 0; i < aString.length; i++) {
            l[i] = aString[i] & 0xFF;
        }
        return new ObjectID(l);
    }

    /**
     * Gets the string representation of an OID instance.
     *
     * @return
     *    a string containing each character of the ObjectID.
     */

    public String asString()
        throws ObjectIDFormatException
    {
        needLongArray();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < subIDs.length; i++) {
            // Each sub-identifier is cast to char, so values above 65535 are truncated.
            buf.append((char) subIDs[i]);
        }
        return buf.toString();
    }

    /**
     * Gets the byte representation of this OID.
     * @return
     *          the byte array representation.
     * @throws ObjectIDFormatException
     *             if the specified oid argument contains an invalid OID string, e.g. "1.3.a.5".
     */
    public byte[] asByteArray()
        throws ObjectIDFormatException
    {
        needLongArray();
        byte[] b = new byte[subIDs.length];
        for (int i = 0; i < subIDs.length; i++) {
            // The byte cast keeps only the low 8 bits, e.g. 300 becomes 44.
            b[i] = (byte) subIDs[i];
        }
        return b;
    }

    /**
     * Gets the int[] representation of this OID.
     * @return
     *          the int array representation.
     * @throws ObjectIDFormatException
     *             if the specified oid argument contains an invalid OID string, e.g. "1.3.a.5".
     */
    public int[] asIntArray()
        throws ObjectIDFormatException
    {
        needLongArray();
        int[] b = new int[subIDs.length];
        for (int i = 0; i < subIDs.length; i++) {
            // The mask has no effect on an int; values above Integer.MAX_VALUE come out negative,
            // which reverses the masking in the int[] constructor.
            b[i] = (int) subIDs[i] & 0xFFFFFFFF;
        }
        return b;
    }

    /**
     * Is this ObjectID and the specified argument peers? That is, they
     * differer only in the last sub-identifier.
     *
     * @param other
     *          an ObjectID to check with.
     * @return
     *          returns <code>true</code> if the lengths of this ObjectID and the specified ObjectID
     *          match and they differ only in the last sub-identifier. A <code>true</code> is also
     *          returned if the lengths match and the length is less or equal one (1).
     */
    public boolean isPeerOf(ObjectID other)
    {
        if (this.size() == other.size()) {
            // Uses the size field, which the size() calls just above have filled in.
            if (this.size <= 1) return true;
            try {
                needLongArray();
                other.needLongArray();
            } catch (ObjectIDFormatException ex) {
                return false;
            }
            for (int i = 0; i < this.size-1; i++) {
                if (this.subIDs[i] != other.subIDs[i]) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Gets a list of all subidentifiers.
     * @return
     *         a <code>List</code> consisting of the decimal sub-identifiers.
     * @see IObjectID#getSubIdentifiers()
     */
    @Override
    public List<String> getSubIdentifiers()
    {
        StringTokenizer st = new StringTokenizer(oid, ".");
        ArrayList<String> v = new ArrayList<String>(st.countTokens()+1);
        while (st.hasMoreTokens()) {
            v.add(st.nextToken());
        }
        return v;
    }

    /**
     * Gets the last subidentifier of the ObjectID.
     *
     * @return
     *         the last sub-identifier.
     */
    @Override
    public String getLastSubIdentifier()
    {
        // A parsed array is preferred, so quoted parts report their decoded last value instead of
        // the raw token.
        if (subIDs != null) {
            try {
                return ""+getLastSubID();
            } catch (Exception ex) {
                return null;
            }
        }
        if (size() > 0) {
            return getLastSubID(oid);
        }
        return null;
    }

}

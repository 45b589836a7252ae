package com.taldatec.mib;

import com.taldatec.smi.ext.SMIIndexPart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The <code>MIBIndexPart</code> class represents the <code>INDEX</code>
 * or <code>AUGMENTS</code> clause of a row object, optionally with the
 * last index object being <code>IMPLIED</code>.
 *
 * @see MIBAgentCapabilities
 */
public class MIBIndexPart implements SMIIndexPart, Serializable {

    public static final long serialVersionUID = 1000L;

    /**
     * The index objects of an extended MIB object type.
     * @serial
     */
    protected ArrayList<String> indecies = new ArrayList< String>(1);

    /** Type of index expression, either INDEX or AUGMENT */
    protected int type = INDEX;

    /** True if the last index object is implied as well */
    protected boolean implied = false;

    /**
     * An INDEX clause expressed for a row object. For details see getType.
     */
    public static final int INDEX = 1;
    /**
     * AN AUGMENT clause expressed for a row object. For details see getType.
     */
    public static final int AUGMENT = 2;

    /**
     * Constructor.
     */
    public MIBIndexPart() {
        super();
        setType(INDEX);
    }

    /**
     * Constructor. Creates a MIBIndexPart object with the specified type.
     */
    public MIBIndexPart(int t) {
        super();
        setType(t);
    }

    /**
     * Constructor. Creates a MIBIndexPart object with the specified
     * type and index part object list.
     */
    public MIBIndexPart(int t, List<String> v) {
        super();
        setType(t);
        // An ArrayList argument is shared with the caller; others are copied. A null list throws
        // NullPointerException.
        indecies = (v instanceof ArrayList) ?
                (ArrayList) v : new ArrayList<String>(v);
    }

    /**
     * Copy constructor. Creates a deep copy of the specified
     * <code>MIBIndexPart</code>.
     */
    public MIBIndexPart(MIBIndexPart ip) {
        super();
        // Going through the String array gives the copy its own list; a null list in the source
        // stays null.
        setIndexPart(ip.getIndexPart());
        implied = ip.implied;
        type = ip.type;
    }

    /**
     * Gets the type of index expression that is
     * represented by this MIBIndexPart object. To get the detected
     * index objects use <code>getIndexPart()</code>.
     * @return one either INDEX or AUGMENT indicating the type.
     */
    public int getType() {
        return type;
    }

    /**
     * Checks if the type of this index part is AUGMENT.
     * @return <code>true</code> if the current type of this index part
     * is AUGMENT.
     */
    public boolean isAugment() {
        return (type == AUGMENT);
    }

    /**
     * Sets the type of index part for this object.
     * @param t one of INDEX if the index objects are enlisted
     * in an INDEX clause or AUGMENT if the index objects are
     * enlisted in an AUGMENTS statement.
     */
    public void setType(int t) {
        type = t;
    }

    /**
     * Adds an object to this index part. Use this method to fill the INDEX or AUGMENT
     * <br>WARNING: Adds an object to the list of elements.
     * Does not check if this OID is already included.
     */
    public void addIndexPart(String oi) {
        // indecies can be null after setIndexPart or the copy constructor received a null list, so
        // it is recreated here.
        if (indecies == null) {
            indecies = new ArrayList<String>(3);
        }
        indecies.add(oi);
    }

    /**
     * Sets the index or augment clause. Replaces all existing objects.
     * @param objs an array of argument names.
     */
    public void setIndexPart(String[] objs) {
        indecies = MIBRepository.buildVector(objs);
    }

    /**
     * Gets the index part as a String array.
     * This is the same as calling {@link #getIndexPart()}
     * @return String[]
     */
    public String[] getIndexObjects() {
        return getIndexPart();
    }

    /**
     * Gets the index part as a String array.
     * @return the index part object array.
     */
    public String[] getIndexPart() {
        if (indecies == null) {
            return null;
        }
        String[] n = new String[indecies.size()];
        indecies.toArray(n);
        return n;
    }

    /**
     * Gets the list of objects that are part of this index expression
     * @return the list of objects as a <code>List<String></code>.
     */
    public List<String> getIndexPartList() {
        return indecies;
    }

    /**
     * Sets the index part list. Replaces all currently assigned INDEX/AUGMENTS indecies
     * with the given ones.
     */
    public void setIndexPartVector(List<String> v) {
        // Same sharing rule as the constructor: an ArrayList is adopted, anything else copied.
        indecies = (v instanceof ArrayList) ?
                (ArrayList) v : new ArrayList<String>(v);
    }

    /**
     * Checks whether this MIBIndexPart entry uses the implied
     * expression. For more details see {@link #setImplied(boolean)}.
     * @return <code>true</code> if the index is IMPLIED.
     */
    public boolean isImplied() {
        return implied;
    }

    /**
     * Sets a flag whether this index part should be written
     * in implied style or not. This flag is checked
     * when writing the object to output.
     * @param implyIt a boolean indicating whether the index should
     * be written in implied style.
     */
    public void setImplied(boolean implyIt) {
        implied = implyIt;
    }

    /**
     * Gets a flag whether this index part should be written
     * in implied style or not. This flag is checked
     * when writing the object to output.
     * @return a boolean indicating whether the index should
     * be written in implied style.
     */
    public boolean getImplied() {
        return isImplied();
    }

    /**
     * Returns the SMI text of this INDEX or AUGMENTS clause.
     */
    public String toSMI(int style, String crlf) {
        StringBuffer buffer = new StringBuffer();
        switch (getType()) {
            case AUGMENT:
                MIBObject.addKeyWord(style, buffer, "AUGMENTS ");
                break;
            case INDEX:
                MIBObject.addKeyWord(style, buffer, "INDEX ");
                break;
        }
        buffer.append("{");
        buffer.append(crlf);
        // A working copy is used so dropping the IMPLIED entry does not alter the stored list.
        ArrayList<String> temp = new ArrayList<String>(indecies);
        // With implied set, the last index is written separately after the IMPLIED keyword; an
        // empty list then throws IndexOutOfBoundsException.
        if (implied) {
            temp.remove(temp.size() - 1);
        }
        buffer.append(MIBObject.formatObjectRefs(style, "\t\t", temp.iterator(), crlf));
        if (implied) {
            // A comma is needed only when other indexes precede the implied one; otherwise a space
            // follows the opening brace.
            if (!temp.isEmpty()) {
                buffer.append(",");
                buffer.append(crlf);
            } else {
                buffer.append(" ");
            }
            buffer.append("\t\t");
            MIBObject.addKeyWord(style, buffer, "IMPLIED ");
            buffer.append(indecies.get(indecies.size() - 1));
        }
        buffer.append(" }");
        buffer.append(crlf);
        return buffer.toString();
    }

    /**
     * Returns a string representation of this <code>MIBIndexPart</code>
     * instance.
     * @see MIBObject#toString
     */
    public String toString() {
        // Style 1 and a bare newline give a fixed text form independent of the output settings.
        return toSMI(1, "\n");
    }

    /**
     * Compares two index expression objects.
     * @return true if the index expression of the specified index part
     * equal.
     */
    public boolean equals(Object obj) {
        // Exact class comparison keeps equality symmetric with subclasses.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MIBIndexPart ip = (MIBIndexPart) obj;
        return this.type == ip.type &&
                this.implied == ip.implied &&
                Objects.equals(indecies, ip.indecies);
    }

    @Override
    public int hashCode() {
        return Objects.hash(indecies, type, implied);
    }

    /**
     * Handles the reading of the object schema.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        ObjectInputStream.GetField fields = in.readFields();
        // A stream without the type field falls back to INDEX, and a missing list becomes an empty
        // list rather than null.
        implied = fields.get("implied", false);
        Object v = fields.get("indecies", null);
        indecies = (v instanceof ArrayList) ?
                (ArrayList) v : (v != null) ?
                new ArrayList<String>((List) v) :
                new ArrayList<String>(1);
        type = fields.get("type", INDEX);
    }

    /**
     * Gets the structure of the index objects described by this
     * INDEX or AUGMENTS clause.
     * @param rep The MIBRepository to resolve the index clause with.
     * @return The IndexStruct[] describing the index, or <code>null</code>
     * if an index object or its syntax cannot be resolved.
     */
    public IndexStruct[] getIndexStruct(MIBRepository rep) {
        IndexStruct[] is;
        // Results are cached per index part in the repository; a cached array is returned without
        // rechecking the referenced objects.
        if ((is = rep.getIndexStructFromCache(this)) != null) {
            return is;
        }
        boolean implied = isImplied();
        // AUGMENT structures are represented by INDEX structures
        String[] indexIDs = getIndexPart();
        // AUGMENTS names the augmented row; its own INDEX clause and IMPLIED flag are used
        // instead, so the augmented row must resolve to a MIBObjectType with an index part.
        if (getType() == AUGMENT) {
            MIBObjectType ot = (MIBObjectType) rep.getObject(indexIDs[0]);
            if (ot == null) {
                return null;
            }
            // get the real one
            indexIDs = ot.getIndexPart().getIndexPart();
            implied = ot.getIndexPart().isImplied();
        }
        is = new IndexStruct[indexIDs.length];
        // length counts the fixed sub-identifiers used so far; variable parts get a maximum of 128
        // minus this count. For example, after an Integer32 and an IpAddress length is 5, so a
        // following string may have at most 123.
        int length = 0;
        for (int i = 0; i < indexIDs.length; i++) {
            MIBObjectType ot = (MIBObjectType) rep.getObject(indexIDs[i]);
            // One unresolvable index object or syntax makes the whole result null, and that null
            // result is not cached.
            if ((ot == null) || (ot.getSyntax() == null)) {
                return null;
            }
            MIBTextualConvention tc = rep.getEffectiveSyntax(ot.getSyntax());
            MIBSyntax indexSyntax = tc.getSyntax();
            if (indexSyntax == null) {
                indexSyntax = ot.getSyntax();
            }
            if ((indexSyntax.getSyntax().equals("INTEGER")) ||
                    (indexSyntax.getSyntax().equals("TruthValue")) ||
                    (indexSyntax.getSyntax().equals("Integer32"))) {
                // single one byte index
                is[i] = new IndexStruct(indexIDs[i], 0, false, 1, 1);
                length++;
            } else if ((indexSyntax.getSyntax().equals("Counter")) ||
                    (indexSyntax.getSyntax().equals("Counter32")) ||
                    (indexSyntax.getSyntax().equals("UInteger32")) ||
                    (indexSyntax.getSyntax().equals("Unsigned32")) ||
                    (indexSyntax.getSyntax().equals("Gauge")) ||
                    (indexSyntax.getSyntax().equals("Gauge32")) ||
                    (indexSyntax.getSyntax().equals("TimeTicks")) ||
                    (indexSyntax.getSyntax().equals("TimeStamp"))
            ) {
                is[i] = new IndexStruct(indexIDs[i], 0, false, 1, 1);
                length++;
            } else if (indexSyntax.getSyntax().equals("IpAddress")) {
                // index with IpAddress has 4 bytes
                is[i] = new IndexStruct(indexIDs[i], 5, false, 4, 4);
                length += 4;
            } else if (indexSyntax.getSyntax().equals("NetworkAddress")) {
                // index with IpAddress has 4 bytes + 1 byte type
                is[i] = new IndexStruct(indexIDs[i], 12, false, 5, 5);
                length += 5;
            } else if (indexSyntax.getSyntax().startsWith("OBJECT IDENTIFIER")) {
                // Object identifier indexes get a maximum but do not add to length, so later
                // maxima ignore them.
                is[i] = new IndexStruct(indexIDs[i], 3,
                        (implied && (i + 1 == indexIDs.length)), 2, 128 - length);
            } else if (indexSyntax.getSyntax().startsWith("OCTET") ||
                    indexSyntax.getSyntax().startsWith("BITS") ||
                    indexSyntax.getSyntax().startsWith("Opaque")) {
                // With a size constraint, the maximum is capped by what the earlier indexes leave of
                // 128, and then the minimum size counts toward length.
                if ((indexSyntax.hasRanges()) && (indexSyntax.getRanges().length > 0)) {
                    // string with size restrictions
                    try {
                        int lowerB = (int) indexSyntax.getMinOfRanges();
                        int upperB = (int) indexSyntax.getMaxOfRanges();
                        // Only the last index can be implied; earlier strings keep a length
                        // prefix.
                        if ((implied && (i + 1 == indexIDs.length))) {
                            // implied has no length byte
                            is[i] = new IndexStruct(indexIDs[i], 1, true,
                                    lowerB, Math.min(upperB, 128 - length));
                        } else {
                            is[i] = new IndexStruct(indexIDs[i], 1, false,
                                    lowerB, Math.min(upperB, 128 - length));
                        }
                        length += lowerB;
                    } catch (NumberFormatException nfe) {
                        // wrong format
                        is[i] = null;
                    }
                } else {
                    // variable length string
                    is[i] = new IndexStruct(indexIDs[i], 1,
                            (implied && (i + 1 == indexIDs.length)), 0,
                            128 - length);
                }
            } else if (indexSyntax.getSyntax().equals("Counter64")) {
                // no index structure is built for Counter64 or other syntaxes
            }
        }
        // Counter64 and unknown syntaxes leave their slot null in the cached array, so callers
        // must expect null entries.
        rep.addIndexStrutToCache(this, is);
        return is;
    }
}

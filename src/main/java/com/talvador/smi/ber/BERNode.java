package com.talvador.smi.ber;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Representation of an element in a Abstract Syntax Notation One (ASN.1) tree.
 *
 */
public class BERNode {

    /**
     * Display names keyed by the unsigned low byte of a tag (0..255). Lookups mask with 0xff, and
     * a tag with no entry falls back to its hex form.
     */
    private static final Map<Integer, String> TAG_NAMES = Map.ofEntries(
            Map.entry(0x02, "INTEGER"),
            Map.entry(0x04, "OCTET STRING"),
            Map.entry(0x06, "OID"),
            Map.entry(0x30, "SEQUENCE"),
            Map.entry(0x40, "IpAddress"),
            Map.entry(0x41, "Counter32"),
            Map.entry(0x42, "Gauge32"),
            Map.entry(0x43, "TimeTicks"),
            Map.entry(0x44, "Opaque"),
            Map.entry(0x46, "Counter64"),
            Map.entry(0x80, "noSuchObject"),
            Map.entry(0x81, "noSuchInstance"),
            Map.entry(0x82, "endOfMibView"),
            Map.entry(0xa0, "GetRequest-PDU"),
            Map.entry(0xa1, "GetNextRequest-PDU"),
            Map.entry(0xa2, "GetResponse-PDU"),
            Map.entry(0xa3, "SetRequest-PDU"),
            Map.entry(0xa4, "Trap-PDU"),
            Map.entry(0xa5, "GetBulkRequest-PDU"),
            Map.entry(0xa6, "InformRequest-PDU"),
            Map.entry(0xa7, "SNMPv2-Trap-PDU"),
            Map.entry(0xa8, "Report-PDU")
    );

    /**
     * The tag, position and total length are fixed at construction. The sequence length,
     * description, formatted value and oid may be set later.
     */
    private final int tag;
    private final int position;
    private final int totalLength;
    private int sequenceLength;
    private String description;
    private String formattedValue;
    private OID oid;
    private final Variable variable;
    private boolean decrypted;
    /**
     * Children keep insertion order. getChildren returns this live list, so a caller that changes
     * that list changes the node.
     */
    private final List<BERNode> children = new ArrayList<>();
    /**
     * Holds null rather than an empty list when no tags are expected (see setExpectedTags).
     */
    private List<Integer> expectedTags;

    /**
     * Constructs a new BERNode with the specified ASN.1 tag, its location
     * in the byte array, and its length.
     *
     * @param tag         ASN.1 byte of the element
     * @param position    location of the tag in the byte array of the SNMP
     *                    packet. The index starts at 0
     * @param totalLength the total length of the element (from ASN.1 tag to the
     *                    end of the element)
     * @param variable    a Variable object containing the data
     */
    public BERNode(int tag, int position, int totalLength, Variable variable) {
        this.tag = tag;
        this.position = position;
        this.totalLength = totalLength;
        this.variable = variable;

        // A value that is itself an OID also becomes the node's object identifier, and setOid can
        // replace it later. Any other variable type, or null, leaves oid null.
        if (variable instanceof OID o) {
            this.oid = o;
        }
    }

    /**
     * Constructs a new BERNode with the specified ASN.1 tag, its location
     * in the byte array, its length and a description.
     *
     * @param tag         ASN.1 byte of the element
     * @param position    location of the tag in the byte array of the SNMP
     *                    packet. The index starts at 0
     * @param totalLength the total length of the element (from ASN.1 tag to the
     *                    end of the element)
     * @param variable    a Variable object containing the data
     * @param description a useful description of the element (optional)
     * @see #BERNode(int, int, int,
     * org.snmp4j.smi.Variable)
     */
    public BERNode(int tag, int position, int totalLength, Variable variable, String description) {
        this(tag, position, totalLength, variable);
        this.description = description;
    }

    /**
     * Returns the ASN.1 tag of the element.
     *
     * @return a byte representing the ASN.1 tag of the element.
     */
    public int getTag() {
        return tag;
    }

    /**
     * Returns the location of the element in the byte array of the SNMP packet.
     *
     * @return int position in the byte array.
     */
    public int getPos() {
        return position;
    }

    /**
     * Returns the length of the entire element, from ASN.1 tag to the end of its
     * data.
     *
     * @return an integer representing the length of the element.
     */
    public int getTotalLength() {
        return totalLength;
    }

    /**
     * Returns the length of the content of the sequence, without its ASN.1 tag or its length
     * information.
     *
     * @return The length of the composite data.
     */
    public int getSequenceLength() {
        return sequenceLength;
    }

    /**
     * Returns a useful description of the element.
     *
     * @return String This may be a complete reference to an ASN.1 document or
     * simply a description.
     */
    public String getDescription() {
        return description;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    /**
     * Returns the object identifier of the element, if any.
     *
     * @return the object identifier, or null if none is set.
     */
    public OID getOid() {
        return oid;
    }

    /**
     * Returns the Variable object currently being held by the element. In the case
     * of a SEQUENCE, the Variable object will be null (use getChildren() instead).
     *
     * @return a Variable object containing the data of the element.
     */
    public Variable getData() {
        return variable;
    }

    public boolean isDecrypted() {
        return decrypted;
    }

    /**
     * Returns a list that may contain elements in children of this node. If the
     * list is empty, this element is a leaf.
     *
     * @return List a list of type BERNode.
     */
    public List<BERNode> getChildren() {
        return children;
    }

    /**
     * Returns a list of Tags expected for compositions.
     *
     * @return Returns a list of tags expected for compositions.
     */
    public List<Integer> getExpectedTags() {
        return expectedTags;
    }

    /**
     * Sets the length of the composite data.
     *
     * @param sequenceLength The length to set to data.
     */
    public void setSequenceLength(int sequenceLength) {
        this.sequenceLength = sequenceLength;
    }

    /**
     * Sets the value of the description field.
     *
     * @param description value of the description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormattedValue(String formattedValue) {
        this.formattedValue = formattedValue;
    }

    /**
     * Sets the object identifier.
     *
     * @param oid the object identifier.
     */
    public void setOid(OID oid) {
        this.oid = oid;
    }

    /**
     * Sets whether this object is decrypted data decode result.
     *
     * @param decrypted {@code true} if this object is decrypted, {@code false} otherwise.
     */
    public void setDecrypted(boolean decrypted) {
        this.decrypted = decrypted;
    }

    /**
     * Sets a list to contain the expected ASN.1 tags for this element.
     *
     * @param expectedTags value of the list of expected tags.
     */
    public void setExpectedTags(LinkedList<?> expectedTags) {
        // A null list and an empty list both store null, so getExpectedTags never returns an empty
        // list.
        if (expectedTags != null && !expectedTags.isEmpty()) {
            this.expectedTags = new ArrayList<>(expectedTags.size());
            for (Object t : expectedTags) {
                // Every element must be a Number, otherwise this throws ClassCastException. Each
                // element is narrowed to int, so a Long keeps only its low 32 bits.
                this.expectedTags.add(((Number) t).intValue());
            }
        } else {
            this.expectedTags = null;
        }
    }

    /**
     * Adds a BERNode, which is the child of the current node.
     *
     * @param child the BERNode to add
     */
    public void addChild(BERNode child) {
        children.add(child);
    }

    public String getTagHex() {
        // Masking keeps a negative tag to two hex digits, for example -1 becomes "0xff".
        return String.format("0x%02x", tag & 0xff);
    }

    public String getTagName() {
        // Only the low byte selects the name, as in getTagHex. A tag of -1 has no entry and yields
        // "0xff".
        return TAG_NAMES.getOrDefault(tag & 0xff, String.format("0x%02x", tag & 0xff));
    }

    /**
     * Returns a one-line description of this node with its tag name, optional
     * description and value, tag, position and length.
     *
     * @return A string representation of this node.
     */
    @Override
    public String toString() {
        final var sb = new StringBuilder();
        String label = description != null ? description : "";
        String tagName = getTagName();

        // A blank description is treated as absent, so only the tag name is written.
        if (!label.isBlank()) {
            sb.append(tagName).append(" (")
                    .append(label.stripTrailing().stripLeading())
                    .append(')');
        } else {
            sb.append(tagName);
        }

        // The value part appears only once a formatted value has been set. The raw Variable is
        // never printed here.
        if (formattedValue != null) {
            sb.append(" = ").append(formattedValue);
        }

        sb.append("  [tag=").append(getTagHex())
                .append(", pos=").append(position)
                .append(", len=").append(totalLength)
                .append(']');

        if (decrypted) {
            sb.append(" [decrypted]");
        }

        return sb.toString();
    }
}

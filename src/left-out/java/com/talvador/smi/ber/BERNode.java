/*
 * Models one decoded element of a BER-encoded SNMP message as a tree node. It holds the tag, the
 * node's byte offset and encoded length, an optional SNMP4J value, and child nodes, which whoever
 * walks the encoding adds in order. The tag, position, length and value are fixed at construction.
 * The description, formatted value, OID, sequence length, decrypted flag and expected tags are
 * filled in later through setters. TAG_NAMES turns the low byte of a tag into a readable name for
 * getTagName and toString, and an unknown tag falls back to its hex form.
 */
package com.talvador.smi.ber;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class BERNode {

    /**
     * Keyed by the tag's low byte only, because both lookups mask the tag with 0xFF before
     * searching; a tag of -1 masks to 0xff, which has no entry here.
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

    private final int tag;
    private final int position;
    private final int totalLength;
    private int sequenceLength;
    private String description;
    private String formattedValue;
    /**
     * Taken from data when data is an OID; otherwise it stays null until setOid is called.
     */
    private OID oid;
    private final Variable data;
    private boolean decrypted;
    private final List<BERNode> children = new ArrayList<>();
    /**
     * Null rather than empty when no expected tags were given; see setExpectedTags.
     */
    private List<Integer> expectedTags;

    public BERNode(int tag, int position, int totalLength, Variable data) {
        this.tag = tag;
        this.position = position;
        this.totalLength = totalLength;
        this.data = data;
        // The value is copied into oid only when it is an OID, so getOid works for OID nodes
        // without a separate setOid call.
        if (data instanceof OID o) {
            this.oid = o;
        }
    }

    public BERNode(int tag, int position, int totalLength, Variable data, String description) {
        this(tag, position, totalLength, data);
        this.description = description;
    }

    public int getTag() {
        return tag;
    }

    public int getPos() {
        return position;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getSequenceLength() {
        return sequenceLength;
    }

    public String getDescription() {
        return description;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public OID getOid() {
        return oid;
    }

    public Variable getData() {
        return data;
    }

    public boolean isDecrypted() {
        return decrypted;
    }

    /**
     * Returns the live list, so any change made through it changes this node's children.
     */
    public List<BERNode> getChildren() {
        return children;
    }

    public List<Integer> getExpectedTags() {
        return expectedTags;
    }

    public void setSequenceLength(int sequenceLength) {
        this.sequenceLength = sequenceLength;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormattedValue(String formattedValue) {
        this.formattedValue = formattedValue;
    }

    public void setOid(OID oid) {
        this.oid = oid;
    }

    public void setDecrypted(boolean decrypted) {
        this.decrypted = decrypted;
    }

    /**
     * Accepts a list of Number values and stores their int values in a new list, while a null or
     * empty list stores null. An element that is not a Number makes the cast throw
     * ClassCastException, and a long such as 5L becomes the int 5.
     */
    public void setExpectedTags(LinkedList<?> expectedTags) {
        if (expectedTags == null || expectedTags.isEmpty()) {
            this.expectedTags = null;
        } else {
            this.expectedTags = new ArrayList<>(expectedTags.size());
            for (Object t : expectedTags) {
                this.expectedTags.add(((Number) t).intValue());
            }
        }
    }

    public void addChild(BERNode child) {
        children.add(child);
    }

    public String getTagHex() {
        // Masks to one byte so a negative tag still prints two hex digits: tag -1 gives 0xff and
        // tag 0x30 gives 0x30.
        return String.format("0x%02x", tag & 0xFF);
    }

    public String getTagName() {
        // A known tag gives its name, e.g. 0xa2 gives GetResponse-PDU; any other tag gives the
        // same text as getTagHex.
        return TAG_NAMES.getOrDefault(tag & 0xFF,
                String.format("0x%02x", tag & 0xFF));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        String desc = (description != null) ? description : "";
        String tagName = getTagName();

        // A null or all-whitespace description leaves only the tag name; otherwise the trimmed
        // description follows in parentheses.
        if (!desc.isBlank()) {
            sb.append(tagName).append(" (").append(desc.stripTrailing().stripLeading()).append(')');
        } else {
            sb.append(tagName);
        }
        if (formattedValue != null) {
            sb.append(" = ").append(formattedValue);
        }
        // For example, a SEQUENCE at offset 0 with total length 42 and no description or value
        // prints SEQUENCE  [tag=0x30, pos=0, len=42].
        sb.append("  [tag=").append(getTagHex())
                .append(", pos=").append(position)
                .append(", len=").append(totalLength).append(']');

        if (decrypted) {
            sb.append(" [decrypted]");
        }
        return sb.toString();
    }
}

/*
 * Turns one BER-encoded SNMP message into a tree of BERNode objects, and can print that tree as
 * indented text or as JSON. Nodes get their names from a set of candidate message layouts. Layouts
 * are dropped as soon as a tag or a fixed value disagrees with the bytes, and the layouts that are
 * left label each node. For SNMPv3 the msgSecurityParameters element starts an authentication and
 * decryption attempt through USM. The attempt uses the process-wide SecurityModels registry and
 * this object's user-target maps, which it adds to. When decryption works, the decrypted scoped
 * PDU is spliced into the stream and parsed under an "Encrypted PDU" node.
 */
package com.talvador.smi.ber;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.snmp4j.DirectUserTarget;
import org.snmp4j.TransportStateReference;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.ByteArrayWindow;
import org.snmp4j.security.DecryptParams;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityParameters;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.SecurityStateReference;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmSecurityParameters;
import org.snmp4j.security.UsmSecurityStateReference;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserEntry;
import org.snmp4j.security.UsmUserTable;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * Create one instance with the credential targets, call buildTreeOfBER on the raw bytes, then pass
 * the returned node to formatAsText or formatAsJson.
 */
public class SnmpMessageTree {

    private static final LogAdapter logger = LogFactory.getLogger(SnmpMessageTree.class);

    /**
     * Tags allowed at row 3 of the version 1 request layout. A row whose tag is an array matches
     * when the unsigned tag byte equals any entry; for example the byte 0xA2 becomes 162 and
     * matches RESPONSE.
     */
    private static final Integer[] V1PDUs = {
            160, // GET
            163, // SET
            161, // GETNEXT
            162  // RESPONSE
    };

    /**
     * Tags allowed at the PDU row of the generic v2c layout. It adds GETBULK and the notification
     * tags to the version 1 set.
     */
    private static final Integer[] V2cPDUs = {
            160, // GET
            163, // SET
            161, // GETNEXT
            162, // RESPONSE
            165, // GETBULK
            167, // TRAP (v2)
            166  // INFORM
    };

    /**
     * Same as the v2c set plus 168, used at row 11 of the generic v3 layout, after the header and
     * context fields.
     */
    private static final Integer[] V3PDUs = {
            160, // GET
            163, // SET
            161, // GETNEXT
            162, // RESPONSE
            165, // GETBULK
            167, // TRAP (v2)
            166, // INFORM
            168  // REPORT
    };

    /**
     * Notification tags only. This set lets the trap and inform layouts, which also fix the first
     * two variable-binding OIDs, survive only for TrapV2 and INFORM PDUs.
     */
    private static final Integer[] V2cNOTIFY = {
            167, // TRAP (v2)
            166  // INFORM
    };

    // Tags: 48 = SEQUENCE, 2 = INTEGER, 4 = OCTET STRING, 6 = OID, 64 = IpAddress, 67 = TimeTicks, 164 = Trap (v1)
    private static final Object[][][] USM_SEC_PARAMS_STRUCTURE =
            {
                    {
                            {48, null, "USM Security Parameters"}, // [0]
                            {4, null, "msgAuthoritativeEngineID"}, // [1]
                            {2, null, "msgAuthoritativeEngineBoots"}, // [2]
                            {2, null, "msgAuthoritativeEngineTime"}, // [3]
                            {4, null, "msgUserName"}, // [4]
                            {4, null, "msgAuthenticationParameters"}, // [5]
                            {4, null, "msgPrivacyParameters"} // [6]
                    }
            };

    /**
     * Each layout lists rows as {tag or tag array, required value or null, description, optional
     * "Decrypter" marker}. The row index is the running preorder count n of every element,
     * sequences and leaves alike. Example for a v2c GET: at n=1 the decoded Integer32(1) fails the
     * version 1 and version 3 value checks. At n=3 tag 160 is not in V2cNOTIFY, which removes the
     * TrapV2 layout and leaves only the generic v2c layout. The last layout expects an OCTET
     * STRING (tag 4) at row 8, so it survives only when the scoped PDU is still encrypted.
     */
    private static final Object[][][] PDU_STRUCTURE =
            {
                    /*
                    SNMP Message
                          SNMP version v1
                        PDU
                     */
                    {
                            {48, null, "SNMP Message"}, // [0]
                            {2, new Integer32(0), "SNMP Version 1"}, // [1]
                            {4, null, "Community"}, // [2]
                            {V1PDUs, null, null}, // [3]
                            {2, null, "Request-ID"}, // [4]
                            {2, null, "Error-Status"}, // [5]
                            {2, null, "Error-Index"}, // [6]
                            {48, null, "Variable-Bindings"} // [7]
                    },
                    // TrapV1 ;
                    {
                            {48, null, "SNMP Message"}, // [0]
                            {2, new Integer32(0), "SNMP Version 1"}, // [1]
                            {4, null, "Community"}, // [2]
                            {164, null, null}, // [3]
                            {6, null, "Enterprise"}, // [4]
                            {64, null, "Agent-Address"}, // [5]
                            {2, null, "Generic-Trap"}, // [6]
                            {2, null, "Specific-Trap"}, // [7]
                            {67, null, "Time-Stamp"}, // [8]
                            {48, null, "Variable-Bindings"} // [9]
                    },
                    // TrapV2 | Inform ;
                    {
                            {48, null, "SNMP Message"}, // [0]
                            {2, new Integer32(1), "SNMP Version 2(c)"}, // [1]
                            {4, null, "Community"}, // [2]
                            {V2cNOTIFY, null, null}, // [3]
                            {2, null, "Request-ID"}, // [4]
                            {2, null, "Error-Status"}, // [5]
                            {2, null, "Error-Index"}, // [6]
                            {48, null, "Variable-Bindings"}, // [7]
                            {48, null, "Variable-Binding"}, // [8]
                            {6, SnmpConstants.sysUpTime, "Object-ID"}, // [9]
                            {67, null, "sysUpTime"}, // [10]
                            {48, null, "Variable-Binding"}, // [11]
                            {6, SnmpConstants.snmpTrapOID, "Object-ID"}, // [12]
                            {6, null, "snmpTrapOID"} // [13]
                    },
                    // getRequest | setRequest | getNextRequest | getResponse | getBulk | snmpV2Trap | informRequest ;
                    {
                            {48, null, "SNMP Message"}, // [0]
                            {2, new Integer32(1), "SNMP Version 2(c)"}, // [1]
                            {4, null, "Community"}, // [2]
                            {V2cPDUs, null, null}, // [3]
                            {2, null, "Request-ID"}, // [4]
                            {2, null, "Error-Status"}, // [5]
                            {2, null, "Error-Index"}, // [6]
                            {48, null, "Variable-Bindings"} // [7]
                    },
                    // TrapV3
                    {
                            {48, null, "SNMP Message"}, // [0]
                            {2, new Integer32(3), "SNMP Version 3"}, // [1]
                            {48, null, "Header-Data"}, // [2]
                            {2, null, "msgID"}, // [3]
                            {2, null, "msgMaxSize"}, // [4]
                            {4, null, "msgFlags"}, // [5]
                            {2, null, "msgSecurityModel"}, // [6]
                            {4, null, "msgSecurityParameters", "Decrypter"}, // [7]
                            {48, null, "Scoped-PDU"}, // [8] <-- Encrypted
                            {4, null, "contextEngineID"}, // [9]
                            {4, null, "contextName"}, // [10]
                            {V2cNOTIFY, null, null}, // [11]
                            {2, null, "Request-ID"}, // [12]
                            {2, null, "Error-Status"}, // [13]
                            {2, null, "Error-Index"}, // [14]
                            {48, null, "Variable-Bindings"}, // [15]
                            {48, null, "Variable-Binding"}, // [16]
                            {6, SnmpConstants.sysUpTime, "Object-ID"}, // [17]
                            {67, null, "sysUpTime"}, // [18]
                            {48, null, "Variable-Binding"}, // [19]
                            {6, SnmpConstants.snmpTrapOID, "Object-ID"}, // [20]
                            {6, null, "snmpTrapOID"} // [21]
                    },
                    // getRequest | setRequest | getNextRequest | getResponse | getBulk | snmpV2Trap | informRequest | report
                    {
                            {48, null, "SNMP Message"}, // [0]
                            {2, new Integer32(3), "SNMP Version 3"}, // [1]
                            {48, null, "Header-Data"}, // [2]
                            {2, null, "msgID"}, // [3]
                            {2, null, "msgMaxSize"}, // [4]
                            {4, null, "msgFlags"}, // [5]
                            {2, null, "msgSecurityModel"}, // [6]
                            {4, null, "msgSecurityParameters", "Decrypter"}, // [7]
                            {48, null, "Scoped-PDU"}, // [8] <-- Encrypted
                            {4, null, "contextEngineID"}, // [9]
                            {4, null, "contextName"}, // [10]
                            {V3PDUs, null, null}, // [11]
                            {2, null, "Request-ID"}, // [12]
                            {2, null, "Error-Status"}, // [13]
                            {2, null, "Error-Index"}, // [14]
                            {48, null, "Variable-Bindings"} // [15]
                    },
                    // Encrypted (not decryptable) scoped PDU
                    {
                            {48, null, "SNMP Message"}, // [0]
                            {2, new Integer32(3), "SNMP Version 3"}, // [1]
                            {48, null, "Header-Data"}, // [2]
                            {2, null, "msgID"}, // [3]
                            {2, null, "msgMaxSize"}, // [4]
                            {4, null, "msgFlags"}, // [5]
                            {2, null, "msgSecurityModel"}, // [6]
                            {4, null, "msgSecurityParameters"}, // [7]
                            {4, null, "Encrypted PDU"} // [8] <-- Encrypted
                    }
            };

    /**
     * Targets with a known engine ID, keyed by (engine ID, security name). The constructor fills
     * it, and getScopedPDU adds targets it has localized, so it grows while messages are parsed.
     */
    private final Map<UsmUserTable.UsmUserKey, DirectUserTarget<?>> directUsers = new HashMap<>();
    /**
     * Targets with a null or empty engine ID, keyed by security name only. Their passphrases are
     * localized against each packet's engine ID when needed. A later target with the same name
     * replaces the earlier one.
     */
    private final Map<OctetString, DirectUserTarget<?>> unlocalizedUsers = new HashMap<>();


    /**
     * A null list leaves both maps empty. Targets without a security name are skipped.
     */
    public SnmpMessageTree(List<? extends DirectUserTarget<?>> targets) {
        if (targets != null) {
            for (DirectUserTarget<?> t : targets) {
                if (t.getSecurityName() == null) {
                    logger.debug("Skipping target, because of null security name: " + t);
                    continue;
                }
                byte[] engineID = t.getAuthoritativeEngineID();
                if ((engineID == null) || (engineID.length <= 0)) {
                    unlocalizedUsers.put(t.getSecurityName(), t);
                } else {
                    directUsers.put(
                            new UsmUserTable.UsmUserKey(new OctetString(engineID), t.getSecurityName()), t);
                }
                // getScopedPDU looks up the message's security model by ID, and
                // mpv3ProcessIncomingMsg casts it to USM. The check sits inside the loop, so
                // registration happens only if at least one target got this far. After the first
                // registration the check finds the model and does nothing.
                if (SecurityModels.getInstance().getSecurityModel(new Integer32(3)) == null) {
                    SecurityModels.getInstance().addSecurityModel(new USM());
                    SecurityProtocols.getInstance().addDefaultProtocols();
                }
            }
        }
    }

    /**
     * The wrapper spans the whole input and collects top-level elements. If parsing added nothing,
     * the wrapper itself is returned; otherwise only its first child is returned.
     */
    public BERNode buildTreeOfBER(byte[] messageBytes) {
        BERNode wrapper = new BERNode(0, 0, messageBytes.length,
                null, "wrapper");
        BERInputStream is = new BERInputStream(ByteBuffer.wrap(messageBytes));
        // The candidate list is a fresh mutable copy because parse removes entries from it as tags
        // and values disagree.
        List<Object[][]> matchingStructures = new ArrayList<>(Arrays.asList(PDU_STRUCTURE));
        // The values map starts empty and collects leaf values by description for the decryption
        // step. The raw bytes are passed along so the security parameters can be re-read later.
        parse(wrapper, is, messageBytes.length, matchingStructures, 0, new HashMap<>(), false, messageBytes);
        return wrapper.getChildren().isEmpty() ? wrapper : wrapper.getChildren().get(0);
    }

    /**
     * The root line has no branch marker, and its children get an empty prefix.
     */
    public String formatAsText(BERNode root) {
        StringBuilder sb = new StringBuilder();
        formatTextNode(sb, root, "", true, true);
        return sb.toString();
    }

    public String formatAsJson(BERNode root) {
        return nodeToJson(root).toString(2);
    }

    /**
     * Returns "{}" when the classpath resource is absent or reading it fails.
     */
    public static String getBerNodeJsonSchema() {
        try {
            try (InputStream is = SnmpMessageTree.class
                    .getResourceAsStream("/com.talvador.smi.ber/BERNodeJsonSchema.json")) {
                if (is != null) {
                    return new String(is.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (java.io.IOException ignored) {
            // Resource reading failed
        }
        return "{}";
    }

    /**
     * The prefix grows by one column group per depth. Below a last child the column is four spaces
     * instead of a vertical bar, so finished branches don't keep drawing. For example, a root with
     * children A (not last) and B prints "├── A"; A's only child A1 then prints "│   └── A1".
     */
    private void formatTextNode(StringBuilder sb, BERNode node, String prefix,
                                boolean isLast, boolean isRoot) {
        if (isRoot) {
            sb.append(node).append('\n');
        } else {
            sb.append(prefix)
                    .append(isLast ? "└── " : "├── ")
                    .append(node).append('\n');
        }

        String childPrefix = isRoot ? "" : prefix + (isLast ? "    " : "│   ");
        List<BERNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            formatTextNode(sb, children.get(i), childPrefix, i == children.size() - 1, false);
        }
    }

    /**
     * Always includes tag, tagName, position, length and the decrypted flag. Description, value,
     * oid and children are written only when present. Error nodes also get error details.
     */
    private JSONObject nodeToJson(BERNode node) {
        JSONObject obj = new JSONObject();
        obj.put("tag", node.getTagHex());
        obj.put("tagName", node.getTagName());
        obj.put("position", node.getPos());
        obj.put("length", node.getTotalLength());
        if (node.getDescription() != null) {
            obj.put("description", node.getDescription().stripTrailing());
        }
        if (node.getFormattedValue() != null) {
            obj.put("value", node.getFormattedValue());
        }
        if (node.getOid() != null) {
            obj.put("oid", node.getOid().toString());
        }
        obj.put("decrypted", node.isDecrypted());
        // Offending bytes and expected tags are written only when non-empty.
        if (node instanceof BERNodeError err) {
            obj.put("error", true);
            obj.put("errorMessage", err.getErrorMessage());
            byte[] ob = err.getOffendingBytes();
            if (ob != null && ob.length > 0) {
                obj.put("offendingBytes",
                        OctetString.fromByteArray(ob).toHexString());
            }
            if (err.getErrorExpectedTags() != null && !err.getErrorExpectedTags().isEmpty()) {
                JSONArray expectedArr = new JSONArray();
                for (int t : err.getErrorExpectedTags()) {
                    // Only the low byte is shown as two hex digits, so 167 becomes "0xa7".
                    expectedArr.put(String.format("0x%02x", t & 0xFF));
                }
                obj.put("expectedTags", expectedArr);
            }
        }
        if (!node.getChildren().isEmpty()) {
            JSONArray children = new JSONArray();
            for (BERNode child : node.getChildren()) {
                children.put(nodeToJson(child));
            }
            obj.put("children", children);
        }
        return obj;
    }

    /**
     * Reads sibling elements from the current position until bytes have been consumed or n turns
     * negative. n indexes rows of the shared candidate layouts and is returned, so the caller
     * keeps numbering after a subtree. A return of -1 means decryption has taken over the rest of
     * the message. matchingStructures and values are shared and changed by every level of the
     * recursion.
     */
    private int parse(BERNode parent, BERInputStream is, int bytes,
                      List<Object[][]> matchingStructures, int n, Map<String, Object> values,
                      boolean decrypted, byte[] rawMessage) {
        long start = is.getPosition();
        // A nested call that returned -1 makes n negative, which ends this loop and, in turn, each
        // enclosing one.
        while ((n >= 0) && (is.getPosition() < start + bytes)) {
            try {
                BER.MutableByte type;
                int pos = n;
                // The mark lets a leaf re-read its element from the header. It is also where
                // getScopedPDU's reset returns, so the security parameters can be decoded again
                // from their header.
                is.mark(16);
                type = new BER.MutableByte();
                long startPos = is.getPosition();
                int length = BER.decodeHeader(is, type, false);
                // totalLength adds the header bytes to the content length. For example, 0x30 0x82
                // 0x01 0x00 gives length 256 and a 4-byte header, so the total is 260.
                int totalLength = length + (int) (is.getPosition() - startPos);
                BERNode child;
                // Collects the tags that dropped candidates expected at this index. They are
                // attached to the node only once no candidate is left.
                LinkedList<Integer> expectedTags = new LinkedList<>();
                // Layouts shorter than n are kept without any check. After each removal i is
                // decremented so the next entry isn't skipped.
                for (int i = 0; i < matchingStructures.size(); i++) {
                    Object[][] structure = matchingStructures.get(i);
                    if (n < structure.length) {
                        Object tag = structure[n][0];
                        if (tag instanceof Integer[]) {
                            boolean any = false;
                            LinkedList<Integer> notMatched = new LinkedList<>();
                            for (int t : (Integer[]) tag) {
                                // The decoded tag is a signed byte; masking turns 0xA0 from -96
                                // into 160 to match the table.
                                if ((type.getValue() & 0xFF) == t) {
                                    any = true;
                                    break;
                                } else {
                                    notMatched.add(t);
                                }
                            }
                            if (!any) {
                                expectedTags.addAll(notMatched);
                                matchingStructures.remove(i--);
                            }
                        } else {
                            if ((type.getValue() & 0xFF) != (Integer) tag) {
                                expectedTags.add((Integer) tag);
                                matchingStructures.remove(i--);
                            }
                        }
                    }
                }
                boolean subtreeAdded = false;
                // The case labels are the same tags as signed bytes: -96 is 0xA0 (160).
                // Constructed PDUs and SEQUENCE are descended into; every other tag is decoded as
                // a single value.
                switch (type.getValue()) {
                    case -96: // GET
                    case -95: // GETNEXT
                    case -94: // RESPONSE
                    case -93: // SET
                    case -92: // TRAP (v1)
                    case -91: // GETBULK
                    case -90: // INFORM
                    case -89: // TRAP (v2)
                    case -88: // REPORT
                    case BER.SEQUENCE:
                        // parse sub-tree
                        child = new BERNode(type.getValue(), (int) startPos,
                                totalLength, null);
                        // n is advanced before recursing, so the sequence keeps index pos and its
                        // first child gets pos+1. The nested call is limited to the content
                        // length.
                        child.setSequenceLength(length);
                        child.setDecrypted(decrypted);
                        n++;
                        n = parse(child, is, length, matchingStructures, n, values, decrypted, rawMessage);
                        subtreeAdded = true;
                        break;
                    default:
                        // parse leaf node from here
                        is.reset();
                        Variable v = AbstractVariable.createFromBER(is);
                        child = new BERNode(v.getSyntax(), (int) startPos,
                                totalLength, v);
                        child.setDecrypted(decrypted);
                        // OID leaves also keep the OID itself, which nodeToJson writes as "oid".
                        if (v instanceof OID o) {
                            child.setOid(o);
                            child.setFormattedValue(o.toString());
                        } else {
                            child.setFormattedValue(v.toString());
                        }
                        // Candidates whose row here demands a fixed value, such as the version
                        // number or a var-bind OID, are dropped when the decoded value differs.
                        for (int i = 0; i < matchingStructures.size(); i++) {
                            Object[][] structure = matchingStructures.get(i);
                            if ((n < structure.length) && (structure[n][1] != null) && !structure[n][1].equals(v)) {
                                matchingStructures.remove(i--);
                            }
                        }
                        n++;
                }
                // pos is the index this element had before n was advanced. For a sequence it
                // refers to the sequence's own row.
                parent.addChild(child);
                // When the candidates ran out at an earlier element, this list is empty.
                if (matchingStructures.isEmpty()) {
                    child.setExpectedTags(expectedTags);
                } else {
                    // Each surviving candidate with a row here sets the description in turn, so
                    // when several survive the last one wins. Its entry in values is overwritten
                    // the same way.
                    for (int i = 0; i < matchingStructures.size(); i++) {
                        Object[][] structure = matchingStructures.get(i);
                        if (structure.length > pos) {
                            if (structure[pos][2] != null) {
                                String id = (String) structure[pos][2];
                                child.setDescription(id);
                                // Sequences were built with no data, so only leaf values reach the
                                // map. getScopedPDU reads msgFlags, msgSecurityModel and
                                // msgMaxSize from it.
                                if (child.getData() != null) {
                                    values.put(id, child.getData());
                                }
                                // Decryption is tried only on a leaf row marked "Decrypter", and
                                // only before anything has been decrypted. Setting subtreeAdded
                                // also stops later candidates in this loop from trying again for
                                // the same node.
                                if (!subtreeAdded && !decrypted && (structure[pos].length >= 4) &&
                                        ("Decrypter".equals(structure[pos][3]))) {
                                    BERInputStream scopedPDUStream = getScopedPDU(child.getPos(),
                                            values, is, child, rawMessage);
                                    if (scopedPDUStream != null) {
                                        // Moves the decrypted scoped PDU to the front of its
                                        // buffer, so it can be copied from the array start; its
                                        // size is then taken from available().
                                        scopedPDUStream.getBuffer().compact().rewind();
                                        int oldLength = is.getBuffer().array().length;
                                        int endPos = (int) is.getPosition();
                                        int scopedPDULength = scopedPDUStream.available();
                                        // The rest of the original message after the security
                                        // parameters is the encrypted scoped PDU OCTET STRING. It
                                        // is decoded on its own to learn its header size.
                                        byte[] encryptedBytes = new byte[oldLength - endPos];
                                        System.arraycopy(is.getBuffer().array(), endPos,
                                                encryptedBytes, 0, oldLength - endPos);
                                        BERInputStream encStream = new BERInputStream(ByteBuffer.wrap(encryptedBytes));
                                        OctetString encryptedPDUString = new OctetString();
                                        encryptedPDUString.decodeBER(encStream);
                                        int encStartPos = endPos;
                                        // delta is the size of that OCTET STRING's header. For 104
                                        // remaining bytes starting 0x04 0x66 the payload is 102,
                                        // so delta is 2 and endPos moves past the header.
                                        int delta = encryptedBytes.length - encryptedPDUString.getBERPayloadLength();
                                        endPos += delta;
                                        // The new buffer holds the original bytes up to and
                                        // including the encrypted string's header, followed by the
                                        // decrypted scoped PDU. Skipping to endPos makes the next
                                        // read start at the decrypted bytes.
                                        byte[] decryptedMessage = new byte[endPos + scopedPDULength];
                                        System.arraycopy(is.getBuffer().array(), 0, decryptedMessage, 0, endPos);
                                        System.arraycopy(scopedPDUStream.getBuffer().array(),
                                                scopedPDUStream.getBuffer().arrayOffset(),
                                                decryptedMessage, endPos, scopedPDULength);
                                        is.setBuffer(ByteBuffer.wrap(decryptedMessage));
                                        is.skip(endPos);
                                        // Shrinks or grows the loop bound by the change in buffer
                                        // size. For example, an old size of 200 and a new size of
                                        // 190 lower bytes by 10.
                                        bytes -= (oldLength - decryptedMessage.length);
                                        // Prevents another decryption attempt anywhere below this
                                        // point.
                                        decrypted = true;
                                        // Stands for the encrypted OCTET STRING at its original
                                        // position and encoded length. The decrypted elements
                                        // become its children.
                                        BERNode encNode = new BERNode(BER.OCTETSTRING, encStartPos,
                                                encryptedPDUString.getBERLength(),
                                                encryptedPDUString, "Encrypted PDU");
                                        parent.addChild(encNode);
                                        // Reads only the length of the decrypted scoped PDU
                                        // header, then resets, so the nested parse decodes that
                                        // header itself.
                                        is.mark(16);
                                        BER.MutableByte mutableByte = new BER.MutableByte();
                                        int realScopedPDULength = BER.decodeHeader(is, mutableByte);
                                        is.reset();
                                        // n is passed on unchanged, so the decrypted sequence
                                        // takes the "Scoped-PDU" row 8 of the v3 layouts. The
                                        // caller then returns -1 because the original remaining
                                        // bytes have been replaced.
                                        n = parse(encNode, is, realScopedPDULength, matchingStructures, n, values,
                                                true, decryptedMessage);
                                        // finished here from parent
                                        return -1;
                                    } else {
                                        // Without decrypted bytes the scoped PDU is parsed in
                                        // place as the next sibling. For authPriv it is an OCTET
                                        // STRING, which only the "Encrypted PDU" layout accepts.
                                        subtreeAdded = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // The error node sits at the position where decoding stopped. Skipping all
                // remaining input leaves enclosing levels with nothing more to read.
                int errPos = (int) is.getPosition();
                BERNodeError errNode = new BERNodeError(errPos, ex.getMessage(), null, null);
                parent.addChild(errNode);
                if (logger.isDebugEnabled()) {
                    logger.debug("BER parse error at position " + errPos + ": " + ex);
                }
                // BER parse error — skip remaining data
                try {
                    is.skip(is.available());
                } catch (java.io.IOException ignored) {
                    // can't skip further
                }
                break;
            }
        }
        return n;
    }

    /**
     * Returns a stream over the decrypted scoped PDU only when the message is authPriv and
     * processing returned 0. In every other case, including any exception, it returns null. As a
     * side effect it always tries to expand the security parameters node with USM field children,
     * and it may cache a newly localized target.
     */
    private BERInputStream getScopedPDU(int nodePos, Map<String, Object> values, BERInputStream wholeMsg,
                                        BERNode secParamsNode, byte[] rawMessage) {
        try {
            // Only the first flags octet is used. A missing or wrongly typed value throws, and the
            // catch below turns that into null.
            int msgFlags = ((OctetString) values.get("msgFlags")).getValue()[0] & 0xFF;
            int secLevel;
            // msgFlags: bit 0 = auth, bit 1 = priv
            switch (msgFlags & 0x3) {
                case 1:
                    secLevel = 2;
                    break;
                case 3:
                    secLevel = 3;
                    break;
                default:
                    secLevel = 1;
                    break;
            }
            Integer32 securityModelId = (Integer32) values.get("msgSecurityModel");
            int maxMsgSize = ((Integer32) values.get("msgMaxSize")).getValue();
            if (logger.isDebugEnabled()) {
                logger.debug("getScopedPDU: msgFlags=0x" + Integer.toHexString(msgFlags) +
                        " secLevel=" + secLevel + " securityModel=" + securityModelId +
                        " maxMsgSize=" + maxMsgSize +
                        " directUsers=" + directUsers.size());
            }
            SecurityModel secModel = SecurityModels.getInstance().getSecurityModel(securityModelId);
            if (secModel == null) {
                logger.debug("getScopedPDU: no SecurityModel registered for ID " + securityModelId);
                return null;
            }
            // Returns to the mark parse set before this element's header, so the parameters are
            // decoded from their start.
            wholeMsg.reset();
            int secParametersPosition = (int) wholeMsg.getPosition();
            SecurityParameters secParameters = secModel.newSecurityParametersInstance();
            secParameters.decodeBER(wholeMsg);
            secParameters.setSecurityParametersPosition(secParametersPosition);
            // The position after decoding is the end offset of the parameters in the message. It
            // bounds the re-parse of these bytes further down.
            int secParametersLength = (int) wholeMsg.getPosition();
            // The duplicate has its own position and starts at byte 0. Processing sees the whole
            // message while the parse stream stays at the end of the parameters, which the caller
            // depends on.
            BERInputStream wholeMessage =
                    new BERInputStream(wholeMsg.getBuffer().duplicate().rewind());
            BEROutputStream scopedPDU = new BEROutputStream();
            OctetString engineID = new OctetString();
            OctetString secName = new OctetString();
            Integer32 maxSizeResponsePDU = new Integer32();
            StatusInformation statusInfo = new StatusInformation();
            statusInfo.setSecurityLevel(new Integer32(secLevel));
            TransportStateReference tsr =
                    new TransportStateReference(null, null, null, null, null, false, null);
            // The first pass passes a fresh state reference, so user keys come from the USM user
            // table.
            int ok = mpv3ProcessIncomingMsg(maxMsgSize, secParameters, secModel, secLevel,
                    wholeMessage, tsr, engineID, secName, scopedPDU, maxSizeResponsePDU,
                    secModel.newSecurityStateReference(), statusInfo);
            if (logger.isDebugEnabled()) {
                logger.debug("getScopedPDU: first mpv3ProcessIncomingMsg returned " + ok +
                        " engineID=" + OctetString.fromByteArray(engineID.getValue()).toHexString() +
                        " secName=" + secName);
            }
            // Second pass: if first pass failed and we have direct user targets,
            // try the one matching the packet's authoritativeEngineID.
            //
            // Lookup strategy (in order):
            // 1. Exact match by (packetEngineID, packetUserName)
            // 2. Match by packetUserName in unlocalizedUsers (deferred localization)
            if ((secModel.getID() == SecurityModel.SECURITY_MODEL_USM)
                    && (ok != 0)
                    && (!directUsers.isEmpty() || !unlocalizedUsers.isEmpty())) {
                UsmSecurityParameters usmParams = (UsmSecurityParameters) secParameters;
                OctetString packetEngineID = new OctetString(usmParams.getAuthoritativeEngineID());
                OctetString packetUserName = usmParams.getUserName();
                // 1) Exact match by (engineID, secName)
                UsmUserTable.UsmUserKey lookupKey =
                        new UsmUserTable.UsmUserKey(packetEngineID, packetUserName);
                DirectUserTarget<?> target = directUsers.get(lookupKey);
                // 2) Fallback: deferred localization matched by secName only
                if (target == null && !unlocalizedUsers.isEmpty()) {
                    DirectUserTarget<?> deferred = unlocalizedUsers.get(packetUserName);
                    if (deferred != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("getScopedPDU: found unlocalized target for secName=" +
                                    packetUserName + ", localizing with engineID=" +
                                    packetEngineID.toHexString());
                        }
                        // Eagerly localize keys with the packet's engineID
                        SecurityProtocols secProtos = SecurityProtocols.getInstance();
                        AuthenticationProtocol authProto = deferred.getAuthenticationProtocol();
                        PrivacyProtocol privProto = deferred.getPrivacyProtocol();
                        OctetString authPassphrase = deferred.getAuthenticationKey();
                        OctetString privPassphrase = deferred.getPrivacyKey();
                        OctetString authKey = null;
                        if ((authProto != null) && (authPassphrase != null)) {
                            byte[] raw = secProtos.passwordToKey(authProto.getID(),
                                    authPassphrase, packetEngineID.getValue());
                            authKey = raw != null ? new OctetString(raw) : null;
                        }
                        OctetString privKey = null;
                        // The privacy key is derived only when an authentication protocol is set,
                        // because its ID is passed into the derivation.
                        if ((privProto != null) && (authProto != null) && (privPassphrase != null)) {
                            byte[] raw = secProtos.passwordToKey(privProto.getID(),
                                    authProto.getID(), privPassphrase, packetEngineID.getValue());
                            privKey = raw != null ? new OctetString(raw) : null;
                        }
                        // For targets from unlocalizedUsers the stored keys are passphrases; the
                        // new target carries the localized keys and is cached so later packets
                        // from the same engine and user find it at step 1.
                        target = new DirectUserTarget<>(null, packetUserName,
                                packetEngineID.getValue(),
                                authProto, authKey, privProto, privKey);
                        // Cache the localized target under the packet's (engineID, secName) key
                        directUsers.put(lookupKey, target);
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("getScopedPDU: first pass failed (code=" + ok +
                            "), looking up DirectUserTarget for engineID=" + packetEngineID.toHexString() +
                            " userName=" + packetUserName +
                            " — " + (target != null ? "found" : "not found") +
                            "; localized keys: " + directUsers.keySet() +
                            "; deferred secNames: " + unlocalizedUsers.keySet());
                }
                if (target != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("getScopedPDU: applying DirectUserTarget credentials" +
                                " authProto=" + target.getAuthenticationProtocol() +
                                " authKeyLen=" + (target.getAuthenticationKey() != null ? target.getAuthenticationKey().length() : "null") +
                                " privProto=" + target.getPrivacyProtocol() +
                                " privKeyLen=" + (target.getPrivacyKey() != null ? target.getPrivacyKey().length() : "null"));
                    }
                    // Re-process from a fresh stream over the same buffer
                    wholeMessage = new BERInputStream(wholeMsg.getBuffer().duplicate().rewind());
                    // Apply target's credentials to the security parameters
                    usmParams.setAuthenticationProtocol(target.getAuthenticationProtocol());
                    usmParams.setPrivacyProtocol(target.getPrivacyProtocol());
                    usmParams.setAuthenticationKey(target.getAuthenticationKey() != null ? target.getAuthenticationKey().getValue() : null);
                    usmParams.setPrivacyKey(target.getPrivacyKey() != null ? target.getPrivacyKey().getValue() : null);
                    // Create a new USM state reference populated from the target's credentials
                    UsmSecurityStateReference usmRef =
                            (UsmSecurityStateReference) secModel.newSecurityStateReference();
                    DirectUserTarget<?> directTarget = new DirectUserTarget<>(null,
                            usmParams.getUserName(),
                            usmParams.getAuthoritativeEngineID(),
                            usmParams.getAuthenticationProtocol(),
                            target.getAuthenticationKey(),
                            usmParams.getPrivacyProtocol(),
                            target.getPrivacyKey());
                    usmRef.applyTargetSecurityInformation(directTarget);
                    TransportStateReference directTsr =
                            new TransportStateReference(null, null, usmParams.getUserName(),
                                    SecurityLevel.get(secLevel),
                                    SecurityLevel.get(secLevel),
                                    false, null, directTarget);
                    scopedPDU = new BEROutputStream();
                    statusInfo = new StatusInformation();
                    // This result replaces the first one and decides whether a stream is returned.
                    ok = mpv3ProcessIncomingMsg(maxMsgSize, usmParams, secModel, secLevel,
                            wholeMessage, directTsr,
                            engineID, secName, scopedPDU, maxSizeResponsePDU, usmRef, statusInfo);
                    if (logger.isDebugEnabled()) {
                        logger.debug("getScopedPDU: second mpv3ProcessIncomingMsg returned " + ok);
                    }
                }
            }
            // Re-parses the parameter bytes, starting at their sequence, with a separate candidate
            // list and values map. This adds USM field nodes under the security parameters node
            // whether or not decryption works.
            if (secParameters instanceof UsmSecurityParameters) {
                BERInputStream secParamsIS = new BERInputStream(ByteBuffer.wrap(rawMessage, 0, secParametersLength));
                int offset = ((UsmSecurityParameters) secParameters).getSequencePosition();
                secParamsIS.skip(offset);
                List<Object[][]> usmStructure = new ArrayList<>(Arrays.asList(USM_SEC_PARAMS_STRUCTURE));
                parse(secParamsNode, secParamsIS, secParametersLength - offset, usmStructure, 0,
                        new HashMap<>(), false, rawMessage);
            }
            // Below authPriv the scoped PDU is plaintext in the original bytes and is parsed
            // there, so no stream is returned.
            if (secLevel != SecurityLevel.AUTH_PRIV) {
                logger.debug("getScopedPDU: not AUTH_PRIV (secLevel=" + secLevel + "), skipping decryption");
                return null;
            }
            if (ok != 0) {
                logger.debug("getScopedPDU: decryption/auth failed, final status code=" + ok);
                return null;
            }
            if (scopedPDU.getBuffer() == null) {
                logger.debug("getScopedPDU: scopedPDU buffer is null after processing");
                return null;
            }
            logger.debug("getScopedPDU: decryption succeeded, returning decrypted ScopedPDU stream");
            return new BERInputStream(scopedPDU.rewind());
        } catch (Exception ex) {
            logger.warn("getScopedPDU failed: " + ex);
            if (logger.isDebugEnabled()) {
                logger.debug("getScopedPDU exception detail: " + ex.getMessage() +
                        " (" + ex.getClass().getSimpleName() + ")");
            }
            return null;
        }
    }

    /**
     * Process a received SNMPv3 message with the USM: authenticates and, if
     * required by the security level, decrypts the scoped PDU.
     *
     * @param maxMessageSize
     *              the currently configured maximum message size.
     * @param securityParameters
     *              the decoded security parameters of the message
     *              (an instance of {@link UsmSecurityParameters}).
     * @param securityModel
     *              the securityModel to be used.
     * @param securityLevel
     *              the securityLevel requested for processing.
     * @param wholeMsg
     *              the whole SNMPv3 message as received.
     * @param tmStateReference
     *              the transport state reference.
     * @param securityEngineID
     *              the authoritative snmpEngineID will be returned here.
     * @param securityName
     *              the securityName will be returned here.
     * @param scopedPDU
     *              will be returned with the scopedPDU of the processed message.
     * @param maxSizeResponseScopedPDU
     *              will be returned with the maximum scopedPDU size.
     * @param stateReference
     *              the security state reference
     * @param statusInfo
     *              the StatusInformation.
     * @return returnCode
     *              a SNMPv3MP conform return code (0 on success).
     * @throws IOException
     *              if an error occurs.
     */
    private int mpv3ProcessIncomingMsg(int maxMessageSize,
                                       SecurityParameters securityParameters,
                                       SecurityModel securityModel,
                                       int securityLevel,
                                       BERInputStream wholeMsg,
                                       TransportStateReference tmStateReference,
                                       OctetString securityEngineID,
                                       OctetString securityName,
                                       BEROutputStream scopedPDU,
                                       Integer32 maxSizeResponseScopedPDU,
                                       SecurityStateReference stateReference,
                                       StatusInformation statusInfo)
            throws IOException {

        // Only USM parameters and state references are accepted; any other type throws.
        UsmSecurityParameters usmSecParams = (UsmSecurityParameters) securityParameters;
        UsmSecurityStateReference usmSecRef = (UsmSecurityStateReference) stateReference;
        securityEngineID.setValue(usmSecParams.getAuthoritativeEngineID());
        // Copies the full top-level element from the stream's current position, which is byte 0
        // for both callers, so the buffer covers the whole message.
        byte[] message = buildMessageBuffer(wholeMsg);
        securityName.setValue(usmSecParams.getUserName().getValue());
        // The scoped PDU offset was recorded while the security parameters were decoded.
        int scopedPDUPosition = usmSecParams.getScopedPduPosition();
        // authentic and decrypt
        if ((usmSecParams.getUserName().length() <= 0) && (securityLevel <= SecurityLevel.NOAUTH_NOPRIV)) {
            // discovery?
            int len = message.length - scopedPDUPosition;
            // An empty user name at noAuthNoPriv takes the scoped PDU as plaintext with no key
            // lookup.
            scopedPDU.setFilledBuffer(ByteBuffer.wrap(message, scopedPDUPosition, len));
        } else {
            AuthenticationProtocol auth;
            PrivacyProtocol priv;
            byte[] authKey;
            byte[] privKey;
            // Reuses credentials already in the state reference. A differing security name returns
            // 1404 without touching the user table.
            if ((usmSecRef.getSecurityName() != null) && (usmSecRef.getSecurityEngineID() != null)) {
                // Security state reference cached
                if (!Arrays.equals(usmSecRef.getSecurityName(), securityName.getValue())) {
                    // Corrupt security name?
                    return 1404;
                }
                auth = usmSecRef.getAuthenticationProtocol();
                priv = usmSecRef.getPrivacyProtocol();
                authKey = usmSecRef.getAuthenticationKey();
                privKey = usmSecRef.getPrivacyKey();
            } else {
                // Without cached credentials the user is looked up by engine ID and name. The
                // found protocols and keys are stored in the reference for later use.
                usmSecRef.setSecurityName(securityName.getValue());
                USM usm = (USM) securityModel;
                UsmUserEntry user =
                        usm.getUser(securityEngineID,
                                securityName,
                                UsmUser.LocalizationGrant.any, true);
                if (user == null) {
                    logger.debug("mpv3ProcessIncomingMsg: USM user not found for engineID=" +
                            securityEngineID.toHexString() + " secName=" + securityName);
                    return 1404;
                }
                auth = usm.getSecurityProtocols().getAuthenticationProtocol(user.getUsmUser().getAuthenticationProtocol());
                priv = usm.getSecurityProtocols().getPrivacyProtocol(user.getUsmUser().getPrivacyProtocol());
                authKey = user.getAuthenticationKey();
                privKey = user.getPrivacyKey();
                // cache results
                usmSecRef.setAuthenticationKey(authKey);
                usmSecRef.setPrivacyKey(privKey);
                usmSecRef.setAuthenticationProtocol(auth);
                usmSecRef.setPrivacyProtocol(priv);
            }
            // Returns 1403 when the level needs a protocol the user lacks, for example authPriv
            // with no privacy protocol.
            if (((securityLevel >= SecurityLevel.AUTH_NOPRIV) && (auth == null)) ||

                    ((securityLevel >= SecurityLevel.AUTH_PRIV) && (priv == null))) {
                logger.debug("mpv3ProcessIncomingMsg: unsupported security level=" + securityLevel +
                        " auth=" + auth + " priv=" + priv);
                return 1403;
            }
            if (securityLevel >= SecurityLevel.AUTH_NOPRIV) {
                // authenticate
                int authParamsPos = usmSecParams.getAuthParametersPosition() + usmSecParams.getSecurityParametersPosition();
                // Authentication is skipped when statusInfo is null; both callers pass a non-null
                // one.
                if (statusInfo != null) {
                    boolean authentic =
                            auth.isAuthentic(authKey,
                                    message,
                                    0,
                                    message.length,
                                    new ByteArrayWindow(message, authParamsPos, auth.getAuthenticationCodeLength()));
                    if (!authentic) {
                        logger.debug("mpv3ProcessIncomingMsg: authentication failed for secName=" + securityName +
                                " authProto=" + auth.getClass().getSimpleName() +
                                " authKeyLen=" + (authKey != null ? authKey.length : 0));
                        return 1408;
                    }
                }
                // decrypt
                if (securityLevel >= SecurityLevel.AUTH_PRIV) {
                    OctetString privParams = usmSecParams.getPrivacyParameters();
                    DecryptParams decryptParams = new DecryptParams(privParams.getValue(), 0, privParams.length());
                    try {
                        // Finds the encrypted payload after the OCTET STRING header. For example,
                        // a scoped PDU at 60 with header 0x04 0x81 0x90 gives payloadPos 63 and
                        // length 144.
                        int scopedPDUHeaderLength = message.length - scopedPDUPosition;
                        ByteBuffer bis = ByteBuffer.wrap(message, scopedPDUPosition, scopedPDUHeaderLength);
                        BERInputStream scopedPDUHeader = new BERInputStream(bis);
                        long headerStartPos = scopedPDUHeader.getPosition();
                        BER.MutableByte mutableByte = new BER.MutableByte();
                        int scopedPDULength = BER.decodeHeader(scopedPDUHeader, mutableByte);
                        int payloadPos = scopedPDUPosition + (int) (scopedPDUHeader.getPosition() - headerStartPos);
                        scopedPDUHeader.close();
                        byte[] scopedPduBytes = priv.decrypt(message, payloadPos, scopedPDULength, privKey,
                                usmSecParams.getAuthoritativeEngineBoots(),
                                usmSecParams.getAuthoritativeEngineTime(),
                                decryptParams);
                        scopedPDU.setFilledBuffer(ByteBuffer.wrap(scopedPduBytes));
                    } catch (Exception ex) {
                        logger.debug("mpv3ProcessIncomingMsg: decryption failed for secName=" + securityName +
                                " privProto=" + (priv != null ? priv.getClass().getSimpleName() : "null") +
                                " privKeyLen=" + (privKey != null ? privKey.length : 0) + ": " + ex);
                        // Any exception during header decoding or decryption returns 1406.
                        return 1406;
                    }
                } else {
                    // authNoPriv: after a successful authentication the plaintext scoped PDU runs
                    // from its position to the end of the message.
                    int len = message.length - scopedPDUPosition;
                    scopedPDU.setFilledBuffer(ByteBuffer.wrap(message, scopedPDUPosition, len));
                }
            } else {
                int len = message.length - scopedPDUPosition;
                scopedPDU.setFilledBuffer(ByteBuffer.wrap(message, scopedPDUPosition, len));
            }
        }
        // The response size limit is the maximum message size minus the largest encoded size of
        // the security parameters at this level.
        int maxSecParamsOverhead = usmSecParams.getBERMaxLength(securityLevel);
        maxSizeResponseScopedPDU.setValue(maxMessageSize - maxSecParamsOverhead);

        usmSecRef.setSecurityName(securityName.getValue());
        // Every path that did not return early ends here with 0.
        return 0;
    }


    /**
     * Reads one complete element, header plus content, from the current position into a new array.
     * For example, header 0x30 0x81 0xC8 gives length 200 and 3 header bytes, so the array holds
     * 203 bytes. The mark and reset make the header part of the copy.
     */
    static byte[] buildMessageBuffer(BERInputStream scopedPDU) throws IOException {
        scopedPDU.mark(16);
        int readLengthBytes = (int)scopedPDU.getPosition();
        BER.MutableByte mutableByte = new BER.MutableByte();
        int length = BER.decodeHeader(scopedPDU, mutableByte);
        readLengthBytes = (int)scopedPDU.getPosition() - readLengthBytes;
        byte[] buf = new byte[length+readLengthBytes];
        scopedPDU.reset();
        int avail = scopedPDU.available();
        // Stops when the array is full or read reports the end. avail is checked only once, so
        // bytes the stream cannot supply stay zero.
        for (int offset=0, read; (offset < buf.length) &&
                ((avail > 0)); ) {
            read = scopedPDU.read(buf, offset, buf.length-offset);
            if (read < 0) { break; }
            offset += read;
        }
        return buf;
    }

}

/*
 * Decodes a raw SNMP message into a tree of BERNode objects and renders the tree as indented text
 * or JSON. Parsing recurses through the BER stream while a shared list of message templates is
 * pruned by each node's tag and fixed value. Surviving templates label the nodes, and each
 * labelled node's value is stored under its label. At an SNMPv3 security parameters field,
 * decryption is tried through the registered USM, then with the DirectUserTargets given to the
 * constructor, whose keys are localized per engine ID and cached. On success the plaintext scoped
 * PDU is spliced into the stream and parsed under an Encrypted PDU node.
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
 * The template arrays are static and each parse works on its own list copy, so parsing never
 * alters them. decryptScopedPdu adds entries to localizedUsers during parsing, so one parse can
 * change the state that later parses see.
 */
public class SnmpMessageTree {

    private static final LogAdapter logger = LogFactory.getLogger(SnmpMessageTree.class);

    // Tag values are unsigned (0xA0 = 160 ...)
    private static final Integer[] requestPduTags = {
            160,
            163,
            161,
            162
    };

    /**
     * Extends the request tags with 0xA5, 0xA7 and 0xA6, so the SNMPv2c request template also
     * matches a message carrying one of them, notification tags included.
     */
    private static final Integer[] requestAndBulkPduTags = {
            160,
            163,
            161,
            162,
            165,
            167,
            166
    };

    /**
     * Every tag from 0xA0 to 0xA8 except 0xA4, the SNMPv1 trap tag, which only the v1 trap
     * template accepts; used by the SNMPv3 request template.
     */
    private static final Integer[] allPduTags = {
            160,
            163,
            161,
            162,
            165,
            167,
            166,
            168
    };

    /**
     * 0xA7 and 0xA6 are accepted at the PDU row of both notification templates, which then also
     * require the first two variable bindings to name sysUpTime and snmpTrapOID.
     */
    private static final Integer[] notificationPduTags = {
            167,
            166,
    };

    /**
     * A one-template list for labelling the children of a USM security parameters SEQUENCE. Row 0
     * is the SEQUENCE and rows 1 to 6 are its fields in order, because decodeNodes advances the
     * row index once per node in document order.
     */
    private static final Object[][][] usmSecurityParamsLayout = new Object[][][]{
            new Object[][]{
                    new Object[]{48, null, "USM Security Parameters"},
                    new Object[]{4, null, "msgAuthoritativeEngineID"},
                    new Object[]{2, null, "msgAuthoritativeEngineBoots"},
                    new Object[]{2, null, "msgAuthoritativeEngineTime"},
                    new Object[]{4, null, "msgUserName"},
                    new Object[]{4, null, "msgAuthenticationParameters"},
                    new Object[]{4, null, "msgPrivacyParameters"}
            }
    };


    /**
     * Rows are {tag, required value, label} plus an optional "Decrypter" marker. A row's index is
     * the node's place in a depth-first pre-order walk, not its depth, so a SEQUENCE and its first
     * child take consecutive rows. A tag is an Integer or an Integer[] of alternatives, a non-null
     * value must equal the decoded Variable, and a null label leaves the node unlabelled. Nodes
     * past a template's last row neither prune it nor take labels from it. The v3 Encrypted
     * template labels an undecrypted scoped PDU, an OCTET STRING where the other v3 templates
     * expect a SEQUENCE.
     */
    private static final Object[][][] messageTemplates = {
            //SNMP v1 Request
            {
                    {48, null, "SNMP Message"},
                    {2, new Integer32(0), "SNMP Version 1"},
                    {4, null, "Community"},
                    {requestPduTags, null, null},
                    {2, null, "Request-ID"},
                    {2, null, "Error-Status"},
                    {2, null, "Error-Index"},
                    {48, null, "Variable-Bindings"},
            },
            //SNMP v1 Trap
            {
                    {48, null, "SNMP Message"},
                    {2, new Integer32(0), "SNMP Version 1"},
                    {4, null, "Community"},
                    {164, null, null},
                    {6, null, "Enterprise"},
                    {64, null, "Agent-Address"},
                    {2, null, "Generic-Trap"},
                    {2, null, "Specific-Trap"},
                    {67, null, "Time-Stamp"},
                    {48, null, "Variable-Bindings"},
            },
            //SNMP v2 Trap
            {
                    {48, null, "SNMP Message"},
                    {2, new Integer32(1), "SNMP Version 2(c)"},
                    {4, null, "Community"},
                    {notificationPduTags, null, null},
                    {2, null, "Request-ID"},
                    {2, null, "Error-Status"},
                    {2, null, "Error-Index"},
                    {48, null, "Variable-Bindings"},
                    {48, null, "Variable-Binding"},
                    {6, SnmpConstants.sysUpTime, "Object-ID"},
                    {67, null, "sysUpTime"},

                    {48, null, "Variable-Binding"},
                    {6, SnmpConstants.snmpTrapOID, "Object-ID"},
                    {6, null, "snmpTrapOID"}
            },
            //SNMP v2 Request
            {
                    {48, null, "SNMP Message"},
                    {2, new Integer32(1), "SNMP Version 2(c)"},
                    {4, null, "Community"},
                    {requestAndBulkPduTags, null, null},
                    {2, null, "Request-ID"},
                    {2, null, "Error-Status"},
                    {2, null, "Error-Index"},
                    {48, null, "Variable-Bindings"}
            },

            //SNMP v3 Notification
            {
                    {48, null, "SNMP Message"},
                    {2, new Integer32(3), "SNMP Version 3"},
                    {48, null, "Header-Data"},
                    {2, null, "msgID"},
                    {2, null, "msgMaxSize"},
                    {4, null, "msgFlags"},
                    {2, null, "msgSecurityModel"},
                    {4, null, "msgSecurityParameters", "Decrypter"},
                    {48, null, "Scoped-PDU"},
                    {4, null, "contextEngineID"},
                    {4, null, "contextName"},
                    {notificationPduTags, null, null},
                    {2, null, "Request-ID"},
                    {2, null, "Error-Status"},
                    {2, null, "Error-Index"},
                    {48, null, "Variable-Bindings"},
                    {48, null, "Variable-Binding"},
                    {6, SnmpConstants.sysUpTime, "Object-ID"},
                    {67, null, "sysUpTime"},

                    {48, null, "Variable-Binding"},
                    {6, SnmpConstants.snmpTrapOID, "Object-ID"},
                    {6, null, "snmpTrapOID"}

            },

            //SNMP v3 Request
            {
                    {48, null, "SNMP Message"},
                    {2, new Integer32(3), "SNMP Version 3"},
                    {48, null, "Header-Data"},
                    {2, null, "msgID"},
                    {2, null, "msgMaxSize"},
                    {4, null, "msgFlags"},
                    {2, null, "msgSecurityModel"},
                    {4, null, "msgSecurityParameters", "Decrypter"},
                    {48, null, "Scoped-PDU"},
                    {4, null, "contextEngineID"},
                    {4, null, "contextName"},
                    {allPduTags, null, null},
                    {2, null, "Request-ID"},
                    {2, null, "Error-Status"},
                    {2, null, "Error-Index"},
                    {48, null, "Variable-Bindings"},
            },
            //SNMP v3 Encrypted
            {
                    {48, null, "SNMP Message"},
                    {2, new Integer32(3), "SNMP Version 3"},
                    {48, null, "Header-Data"},
                    {2, null, "msgID"},
                    {2, null, "msgMaxSize"},
                    {4, null, "msgFlags"},
                    {2, null, "msgSecurityModel"},
                    {4, null, "msgSecurityParameters"},
                    {4, null, "Encrypted PDU"},
            }
    };


    /**
     * Holds targets keyed by authoritative engine ID and security name, whose keys are used as
     * given. decryptScopedPdu also adds one entry for each engine ID at which an unlocalized
     * target gets localized.
     */
    private final Map<UsmUserTable.UsmUserKey, DirectUserTarget<?>> localizedUsers = new HashMap<>();
    /**
     * Holds targets without an engine ID, keyed by security name. Their authentication and privacy
     * keys are treated as passwords and localized with passwordToKey once a message supplies the
     * engine ID. A later target with the same name replaces an earlier one, as in localizedUsers.
     */
    private final Map<OctetString, DirectUserTarget<?>> unlocalizedTargets = new HashMap<>();


    /**
     * A null or empty list leaves both maps empty and registers nothing, so only a USM already
     * present in the global registry can decrypt.
     */
    public SnmpMessageTree(List<? extends DirectUserTarget<?>> targets) {
        // If targets are defined, prepare localized users for symmetric decryption of incoming messages
        // from any of the specified targets.
        // Targets without an authoritative engine ID are kept by security name and localized on demand
        // during BER tree parsing (buildTreeOfBER), once the engineID of a message is known.
        if (targets != null) {
            for (DirectUserTarget<?> target : targets) {
                DirectUserTarget<?> userTarget;
                // A target without a security name cannot be matched against a message's user
                // name, so it is dropped.
                if ((userTarget = target).getSecurityName() == null) {
                    logger.debug("Skipping target, because of null security name: " + userTarget);
                    continue;
                }
                byte[] authoritativeEngineID;
                // An empty engine ID counts as missing, so such a target goes to the deferred map.
                if ((authoritativeEngineID = userTarget.getAuthoritativeEngineID()) != null
                        && authoritativeEngineID.length > 0) {
                    localizedUsers.put(new UsmUserTable.UsmUserKey(new OctetString(authoritativeEngineID),
                            userTarget.getSecurityName()), userTarget);
                } else {
                    unlocalizedTargets.put(userTarget.getSecurityName(), userTarget);
                }
                // Registers a USM and the default protocols in the process-wide singletons if no
                // USM is present yet; decryptScopedPdu looks up the model and passwordToKey there.
                // The check runs for each target, but after the first registration it finds the
                // USM and does nothing.
                if (SecurityModels.getInstance().getSecurityModel(new Integer32(SecurityModel.SECURITY_MODEL_USM)) == null) {
                    SecurityModels.getInstance().addSecurityModel(new USM());
                    SecurityProtocols.getInstance().addDefaultProtocols();
                }
            }
        }
    }

    /**
     * Builds a tree of {@link BERNode} objects from the given raw byte array.
     *
     * This method parses the byte array using BER (Basic Encoding Rules),
     * constructing a hierarchical structure of {@link BERNode} elements
     * that represent the decoded data.
     *
     * @param bytes the byte array containing the BER-encoded data to be parsed.
     * @return the root {@link BERNode} representing the parsed tree structure.
     */
    public BERNode buildTreeOfBER(final byte[] bytes) {
        // The wrapper spans all bytes, so the top-level loop reads until the end of the array.
        final BERNode root = new BERNode(0, 0, bytes.length, null, "wrapper");
        final BERInputStream is = new BERInputStream(ByteBuffer.wrap(bytes));

        // decodeNodes removes mismatching templates from the list it is given, so each parse works
        // on a fresh mutable copy.
        List<Object[][]> templates = new ArrayList<>(Arrays.asList(messageTemplates));
        // Starts at row 0 with an empty label-to-value map and the not-decrypted flag. The
        // original bytes are passed along because the USM parameters are later re-decoded from
        // them.
        decodeNodes(root, is, bytes.length, templates, 0, new HashMap<>(), false, bytes);
        // Only the first top-level node is returned, so bytes after the first complete message, or
        // an error node that follows it, are not in the result. An empty array yields the bare
        // wrapper.
        return root.getChildren().isEmpty() ? root : root.getChildren().get(0);
    }

    /**
     * Converts the given BER node tree to a human-readable ASCII tree representation.
     *
     * @param root the root node of the tree.
     * @return a string containing the ASCII tree representation.
     */
    public String formatAsText(BERNode root) {
        StringBuilder sb = new StringBuilder();
        // The root is printed without a connector and its children get an empty prefix, so the
        // first level starts at the left margin.
        appendTree(sb, root, "", true, true);
        return sb.toString();
    }

    /**
     * Converts the given BER node tree to a JSON string representation.
     *
     * @param root the root node of the tree.
     * @return a JSON string representing the tree.
     */
    public String formatAsJson(BERNode root) {
        // Indented by two spaces per nesting level.
        return toJsonObject(root).toString(2);
    }

    /**
     * Returns the JSON Schema that describes the JSON representation produced by
     * {@link #formatAsJson(BERNode)}.
     *
     * @return the JSON Schema as a string
     */
    public static String getBerNodeJsonSchema() {
        // Read from the classpath; a missing resource and a read failure both fall back to the
        // schema "{}".
        try (InputStream is = SnmpMessageTree.class.getResourceAsStream("/com.talvador.smi.ber/BERNodeJsonSchema.json")) {
            if (is != null) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException ignored) {
        }
        return "{}";
    }

    /**
     * Each child line is its parent's child prefix plus a connector. A last child extends the
     * prefix with spaces and any other child with a vertical bar. Example: a root A with children
     * B and C, where B has child D, prints A, ├── B, │   └── D and └── C on four lines.
     */
    private void appendTree(StringBuilder sb, BERNode node, String prefix, boolean isLast, boolean isRoot) {
        if (isRoot) {
            sb.append(node).append('\n');
        } else {
            sb.append(prefix).append(isLast ? "└── " : "├── ").append(node).append('\n');
        }

        String childPrefix = isRoot ? "" : prefix + (isLast ? "    " : "│   ");
        List<BERNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            appendTree(sb, children.get(i), childPrefix, i == children.size() - 1, false);
        }
    }

    /**
     * Recursively maps a node to JSON. Optional fields (description, value, oid, error details,
     * children) are left out rather than written as null.
     */
    private JSONObject toJsonObject(BERNode node) {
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

        // Error node details
        if (node instanceof BERNodeError errorNode) {
            obj.put("error", true);
            obj.put("errorMessage", errorNode.getErrorMessage());
            byte[] bytes = errorNode.getOffendingBytes();
            if (bytes != null && bytes.length > 0) {
                obj.put("offendingBytes", OctetString.fromByteArray(bytes).toHexString());
            }
            if (errorNode.getErrorExpectedTags() != null && !errorNode.getErrorExpectedTags().isEmpty()) {
                JSONArray expectedTags = new JSONArray();
                for (int tag : errorNode.getErrorExpectedTags()) {
                    // Only the low byte of each tag is shown, as two lowercase hex digits; 160
                    // becomes "0xa0".
                    expectedTags.put(String.format("0x%02x", tag & 0xFF));
                }
                obj.put("expectedTags", expectedTags);
            }
        }

        if (!node.getChildren().isEmpty()) {
            JSONArray children = new JSONArray();
            for (BERNode child : node.getChildren()) {
                children.put(toJsonObject(child));
            }
            obj.put("children", children);
        }

        return obj;
    }

    /**
     * Decodes the TLVs in the next length bytes of is as children of parent. It returns the
     * template row index after the last node, or -1 once a decrypted scoped PDU has been parsed;
     * each caller assigns the result to its own level, so -1 ends every enclosing loop. templates
     * and values are shared across the whole recursion: pruning at any depth is seen everywhere,
     * and values maps labels such as msgFlags to decoded Variables for decryptScopedPdu.
     */
    private int decodeNodes(final BERNode parent, final BERInputStream is, final int length, List<Object[][]> templates
            , int level, Map<String, Object> values, boolean decrypted,
                            byte[] originalMessageBytes) {
        // Start of this parent's content; the loop ends once the position reaches the start plus
        // length.
        final long pos = is.getPosition();
        while (level >= 0) {
            try {
                // Row index of the current node, kept because level is advanced before labels are
                // assigned below.
                final int l = level;
                if (is.getPosition() >= (pos + length)) {
                    break;
                }
                BER.MutableByte mb = new BER.MutableByte();
                // The mark lets the primitive branch rewind and re-read the whole TLV. It also
                // lets decryptScopedPdu rewind to the start of the security parameters.
                is.mark(16);
                long start = is.getPosition();
                int contentLength = BER.decodeHeader(is, mb, false);
                // Header bytes plus content. For 30 82 01 00 the header is 4 bytes and the content
                // 256, so the total is 260.
                int totalLength = (int) (contentLength + (is.getPosition() - start));

                // Tags of the templates dropped at this node; they are recorded on the node only
                // when no template survives.
                LinkedList<Integer> expectedTagsAtSyntaxError = new LinkedList<>();
                for (int i = 0; i < templates.size(); i++) {
                    final Object[][] template = templates.get(i);
                    // Templates shorter than the current row are kept without checking.
                    if (level < template.length) {
                        Object tag = template[level][0];
                        if (tag instanceof Integer[]) {
                            boolean found = false;

                            LinkedList<Integer> expectedTags = new LinkedList<>();
                            for (int oneTag : (Integer[]) tag) {
                                // The tag byte is signed, so it is masked; byte -96 becomes 160
                                // (0xA0).
                                if ((mb.getValue() & 0xFF) == oneTag) {
                                    found = true;
                                    break;
                                }
                                expectedTags.add(oneTag);
                            }
                            if (!found) {
                                expectedTagsAtSyntaxError.addAll(expectedTags);
                                // Stepping i back keeps the template that slides into this slot
                                // from being skipped.
                                templates.remove(i--);
                            }
                        } else if ((mb.getValue() & 0xFF) != (int) tag) {
                            expectedTagsAtSyntaxError.add((Integer) tag);
                            templates.remove(i--);
                        }
                    }
                }

                BERNode node;
                boolean compound;
                // Only these tags are treated as containers. Any other tag is decoded as a single
                // Variable, and an exception from that decode becomes an error node.
                switch (mb.getValue()) {
                    // PDU types 0xA0..0xA8 and SEQUENCE
                    case -96:
                    case -95:
                    case -94:
                    case -93:
                    case -92:
                    case -91:
                    case -90:
                    case -89:
                    case -88:
                    case 48: {
                        node = new BERNode(mb.getValue(), (int) start, totalLength, null);
                        node.setSequenceLength(contentLength);
                        node.setDecrypted(decrypted);
                        // The row index is advanced before recursing, so the first child takes the
                        // next row. The recursion returns the index after the whole subtree.
                        level++;
                        level = decodeNodes(node, is, contentLength, templates, level, values,
                                decrypted, originalMessageBytes);
                        compound = true;
                        break;
                    }
                    default: {
                        // Rewinds to the header so createFromBER reads tag, length and value
                        // together.
                        is.reset();
                        Variable variable = AbstractVariable.createFromBER(is);
                        node = new BERNode(variable.getSyntax(), (int) start, totalLength, variable);
                        node.setDecrypted(decrypted);
                        if (variable instanceof OID) {
                            node.setOid((OID) variable);
                            node.setFormattedValue(((OID) variable).toString());
                        } else {
                            node.setFormattedValue(variable.toString());
                        }
                        for (int i = 0; i < templates.size(); i++) {
                            final Object[][] template = templates.get(i);
                            if (level < template.length) {
                                Object[] tagDesc = template[level];
                                // A fixed value prunes templates whose row demands another; a
                                // version INTEGER of 0 removes every v2c and v3 template.
                                if ((tagDesc[1] != null) &&
                                        !tagDesc[1].equals(variable)) {
                                    templates.remove(i--);
                                }
                            }
                        }
                        level++;
                        compound = false;
                    }
                }
                parent.addChild(node);
                // With no template left, the node records the tags rejected at its own step. The
                // list is empty when the last template fell to a value mismatch or was already
                // gone.
                if (templates.isEmpty()) {
                    node.setExpectedTags(expectedTagsAtSyntaxError);
                }
                // Each surviving template with a label at this row sets it, so the last one in
                // list order wins. Only primitive nodes carry data, so only their values are
                // stored, and a repeated label such as Object-ID keeps only its latest value.
                for (int i = 0; i < templates.size(); i++) {
                    final Object[][] template = templates.get(i);
                    if (template.length > l) {
                        Object[] tagDescription = template[l];
                        if (tagDescription[2] != null) {
                            String description = (String) tagDescription[2];
                            node.setDescription(description);
                            if (node.getData() != null) {
                                values.put(description, node.getData());
                            }
                            // Decryption is tried only at a primitive node outside a decrypted
                            // region whose row is marked Decrypter, which is msgSecurityParameters
                            // in the v3 Notification and v3 Request templates. Both templates mark
                            // the same row, so the flag set after the attempt stops the second one
                            // from retrying.
                            if (!compound && !decrypted &&
                                    (tagDescription.length >= 4) && "Decrypter".equals(tagDescription[3])) {
                                BERInputStream decryptedPdu = decryptScopedPdu(values, is, node, originalMessageBytes);
                                // A null result leaves the stream just after the security
                                // parameters. The loop then goes on and parses the following
                                // scoped PDU as it stands: plaintext, or the OCTET STRING that
                                // only the v3 Encrypted template accepts.
                                if (decryptedPdu != null) {
                                    // replace rest of stream with scoped pdu
                                    decryptedPdu.getBuffer().compact().rewind();
                                    int oldLen = is.getBuffer().array().length;
                                    // Offset of the encrypted OCTET STRING, because
                                    // decryptScopedPdu leaves the stream just after the security
                                    // parameters TLV.
                                    int oldScopedPduLen = (int) is.getPosition();
                                    int serializedPduLen = decryptedPdu.available();
                                    byte[] encryptedPdu = new byte[oldLen - oldScopedPduLen];
                                    System.arraycopy(is.getBuffer().array(), oldScopedPduLen, encryptedPdu, 0, oldLen - oldScopedPduLen);
                                    BERInputStream encryptedPduStream =
                                            new BERInputStream(ByteBuffer.wrap(encryptedPdu));
                                    OctetString encryptedScopedPdu = new OctetString();
                                    encryptedScopedPdu.decodeBER(encryptedPduStream);
                                    // Length of the prefix kept from the old buffer, which runs up
                                    // to the end of the OCTET STRING header. Example: at offset 60
                                    // with 04 81 90 and 144 payload bytes running to the end, 147
                                    // bytes remain, so the prefix is 60 + 3 = 63 bytes and the
                                    // plaintext starts at 63.
                                    int newPdusLen = oldScopedPduLen + (encryptedPdu.length -
                                            encryptedScopedPdu.getBERPayloadLength());
                                    byte[] newTotalPdu = new byte[newPdusLen + serializedPduLen];
                                    System.arraycopy(is.getBuffer().array(), 0, newTotalPdu, 0, newPdusLen);
                                    System.arraycopy(decryptedPdu.getBuffer().array(), decryptedPdu.getBuffer().arrayOffset(), newTotalPdu, newPdusLen, serializedPduLen);
                                    // The stream now continues with the plaintext. Nodes decoded
                                    // from here get offsets in this rebuilt buffer, which match
                                    // the original only up to the splice point.
                                    is.setBuffer(ByteBuffer.wrap(newTotalPdu));
                                    is.skip(newPdusLen);

                                    // Create node for encrypted payload and decode scopedPDU within this node
                                    BERNode encryptedPayLoadNode = new BERNode(4, oldScopedPduLen,
                                            encryptedScopedPdu.getBERLength(), encryptedScopedPdu, "Encrypted PDU");
                                    // The encrypted node is added directly and takes no template
                                    // row. The plaintext SEQUENCE therefore takes the Scoped-PDU
                                    // row, which prunes the v3 Encrypted template because it
                                    // expects an OCTET STRING there.
                                    parent.addChild(encryptedPayLoadNode);
                                    is.mark(16);
                                    // read the length of the decrypted scoped PDU
                                    int plainPduLength = BER.decodeHeader(is, new BER.MutableByte());
                                    is.reset();
                                    // Decoding with the decrypted flag set marks all new nodes and
                                    // blocks a second decryption. The content length from the
                                    // header bounds the loop, and the first iteration consumes the
                                    // whole SEQUENCE through recursion. Returning -1 stops every
                                    // enclosing loop, since the outer SEQUENCE lengths no longer
                                    // fit the rebuilt buffer.
                                    level = decodeNodes(encryptedPayLoadNode, is, plainPduLength, templates, level, values,
                                            true, newTotalPdu);
                                    return -1;
                                }
                                // try decrypting only once per node
                                compound = true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An error node carrying the exception message is added at the position where
                // reading stopped.
                int errorPos = (int) is.getPosition();
                parent.addChild(new BERNodeError(errorPos, ex.getMessage(), null, null));
                if (logger.isDebugEnabled()) {
                    logger.debug("BER parse error at position " + errorPos + ": " + ex);
                }
                try {
                    // Skipping all remaining bytes puts the position at the buffer end, so every
                    // enclosing loop exits at its length check and no node follows the error.
                    is.skip(is.available());
                } catch (IOException ioEx) {
                    // ignore
                }
                break;
            }
        }
        return level;
    }

    /**
     * Runs USM incoming processing over the whole message and returns a stream over the decrypted
     * scoped PDU. It returns null when the level is not authPriv, when processing fails, or when
     * anything throws. It tries the USM user table first and then a DirectUserTarget, and it also
     * decodes the USM parameters as children of node. Unless decoding the parameters throws, is
     * ends just after the security parameters TLV, where decodeNodes resumes.
     */
    private BERInputStream decryptScopedPdu(Map<String, Object> values, BERInputStream is, BERNode node, byte[] originalMessageBytes) {
        try {
            // extracting the header fields
            int msgFlags = ((OctetString) values.get("msgFlags")).getValue()[0] & 0xFF;
            // auth and priv flag bits of msgFlags
            int securityLevel = switch (msgFlags & 3) {
                // Bit 0 alone gives authNoPriv and both bits give authPriv. For example 0x07 & 3 =
                // 3 is authPriv, while 0x02 (privacy without authentication) falls to
                // noAuthNoPriv.
                case 1 -> SecurityLevel.AUTH_NOPRIV;
                case 3 -> SecurityLevel.AUTH_PRIV;
                default -> SecurityLevel.NOAUTH_NOPRIV;
            };
            Integer32 securityModelId = (Integer32) values.get("msgSecurityModel");
            int maxMsgSize = ((Integer32) values.get("msgMaxSize")).getValue();

            if (logger.isDebugEnabled()) {
                logger.debug("getScopedPDU: msgFlags=0x" + Integer.toHexString(msgFlags)
                        + " secLevel=" + securityLevel
                        + " securityModel=" + securityModelId
                        + " maxMsgSize=" + maxMsgSize
                        + " directUsers=" + localizedUsers.size());
            }

            // The model comes from the process-wide registry. Without a registered model for the
            // message's ID, nothing is decoded or decrypted here.
            SecurityModel securityModel = SecurityModels.getInstance().getSecurityModel(securityModelId);
            if (securityModel == null) {
                logger.debug("getScopedPDU: no SecurityModel registered for ID " + securityModelId);
                return null;
            }

            // Rewinds to the mark decodeNodes set at the start of the msgSecurityParameters TLV,
            // so the parameters are decoded from that OCTET STRING.
            is.reset();
            SecurityParameters secParams = securityModel.newSecurityParametersInstance();
            int secParamsStartPos = (int) is.getPosition();
            secParams.decodeBER(is);
            // The absolute start is stored so processIncomingMessage can locate the authentication
            // parameters inside the whole message.
            secParams.setSecurityParametersPosition(secParamsStartPos);
            int secParamsEndPos = (int) is.getPosition();

            // Prepare BER output streams for two-phase USM processing
            BERInputStream bis1 = new BERInputStream(is.getBuffer().duplicate().rewind());
            // bis1 shares the bytes of is but has its own position starting at 0, so a pass can
            // read the whole message without moving is; bos1 receives the scoped PDU.
            BEROutputStream bos1 = new BEROutputStream();
            OctetString secEngineID = new OctetString();
            OctetString secName = new OctetString();
            Integer32 maxSizeResponseScopedPDU = new Integer32();

            StatusInformation statusInfo = new StatusInformation();
            statusInfo.setSecurityLevel(new Integer32(securityLevel));

            new TransportStateReference(null, null, null, null, null, false, null);

            // First pass: with a new state reference, processIncomingMessage resolves the user
            // from the USM's own user table.
            int returnCode = processIncomingMessage(maxMsgSize, secParams, securityModel, securityLevel, bis1,
                    secEngineID, secName, bos1, maxSizeResponseScopedPDU, securityModel.newSecurityStateReference(), statusInfo);

            if (logger.isDebugEnabled()) {
                logger.debug("getScopedPDU: first mpv3ProcessIncomingMsg returned " + returnCode
                        + " engineID=" + OctetString.fromByteArray(secEngineID.getValue()).toHexString()
                        + " secName=" + secName);
            }

            // USM second pass with local key derivation: if first pass fails with USM and we have
            // DirectUserTargets (from constructor or from deferred secNames + known engineID),
            // retry using DirectUserTarget credentials.
            if (securityModel.getID() == SecurityModel.SECURITY_MODEL_USM
                    && returnCode != 0
                    && (!localizedUsers.isEmpty() || !unlocalizedTargets.isEmpty())) {
                UsmSecurityParameters usmParams = (UsmSecurityParameters) secParams;
                OctetString engineIDBytes = new OctetString(usmParams.getAuthoritativeEngineID());
                OctetString userNameBytes = usmParams.getUserName();
                UsmUserTable.UsmUserKey userKey = new UsmUserTable.UsmUserKey(engineIDBytes, userNameBytes);
                // Exact match on engine ID and user name. It finds both constructor targets that
                // had an engine ID and targets localized for earlier messages.
                DirectUserTarget<?> userTarget = localizedUsers.get(userKey);

                // If not found by engineID but we have a deferred target for this secName,
                // create a new DirectUserTarget for this engineID with localized keys.
                if (userTarget == null && !unlocalizedTargets.isEmpty()) {
                    DirectUserTarget<?> deferredTarget = unlocalizedTargets.get(userNameBytes);
                    if (deferredTarget != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("getScopedPDU: found unlocalized target for secName=" + userNameBytes
                                    + ", localizing with engineID=" + engineIDBytes.toHexString());
                        }
                        // Localize keys using the known engineID
                        SecurityProtocols sp = SecurityProtocols.getInstance();
                        AuthenticationProtocol tmplAuth = deferredTarget.getAuthenticationProtocol();
                        PrivacyProtocol tmplPriv = deferredTarget.getPrivacyProtocol();
                        OctetString rawAuthKey = deferredTarget.getAuthenticationKey();
                        OctetString rawPrivKey = deferredTarget.getPrivacyKey();

                        OctetString localAuthKey = null;
                        if (tmplAuth != null && rawAuthKey != null) {
                            // The authentication key is the target's password localized to this
                            // engine ID by passwordToKey for the target's authentication protocol.
                            byte[] kul = sp.passwordToKey(tmplAuth.getID(), rawAuthKey, engineIDBytes.getValue());
                            localAuthKey = kul != null ? new OctetString(kul) : null;
                        }
                        OctetString localPrivKey = null;
                        // The privacy key also needs the authentication protocol, so a target with
                        // privacy but no authentication protocol gets no privacy key.
                        if (tmplPriv != null && tmplAuth != null && rawPrivKey != null) {
                            byte[] kupl = sp.passwordToKey(tmplPriv.getID(), tmplAuth.getID(), rawPrivKey, engineIDBytes.getValue());
                            localPrivKey = kupl != null ? new OctetString(kupl) : null;
                        }

                        // Stored under the message's engine ID and user name, so later messages
                        // from the same engine find it directly. The deferred entry stays in place
                        // for other engines.
                        userTarget = new DirectUserTarget<>(null, userNameBytes, engineIDBytes.getValue(),
                                tmplAuth, localAuthKey, tmplPriv, localPrivKey);
                        // Register for future use
                        localizedUsers.put(userKey, userTarget);
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("getScopedPDU: first pass failed (code=" + returnCode
                            + "), looking up DirectUserTarget for engineID=" + engineIDBytes.toHexString()
                            + " userName=" + userNameBytes
                            + " — " + (userTarget != null ? "found" : "not found")
                            + "; localized keys: " + localizedUsers.keySet()
                            + "; deferred secNames: " + unlocalizedTargets.keySet());
                }

                // Second pass. It is skipped when no target matches, and then the first pass's
                // code stands.
                if (userTarget != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("getScopedPDU: applying DirectUserTarget credentials"
                                + " authProto=" + userTarget.getAuthenticationProtocol()
                                + " authKeyLen=" + (userTarget.getAuthenticationKey() != null ? userTarget.getAuthenticationKey().length() : "null")
                                + " privProto=" + userTarget.getPrivacyProtocol()
                                + " privKeyLen=" + (userTarget.getPrivacyKey() != null ? userTarget.getPrivacyKey().length() : "null"));
                    }
                    // Duplicate the stream again for the second attempt
                    BERInputStream bis2 = new BERInputStream(is.getBuffer().duplicate().rewind());

                    // Directly set credentials from DirectUserTarget on the UsmSecurityParameters.
                    usmParams.setAuthenticationProtocol(userTarget.getAuthenticationProtocol());
                    usmParams.setPrivacyProtocol(userTarget.getPrivacyProtocol());
                    usmParams.setAuthenticationKey(userTarget.getAuthenticationKey() != null
                            ? userTarget.getAuthenticationKey().getValue() : null);
                    usmParams.setPrivacyKey(userTarget.getPrivacyKey() != null
                            ? userTarget.getPrivacyKey().getValue() : null);

                    // Also pre-populate security state reference
                    UsmSecurityStateReference ssr = (UsmSecurityStateReference) securityModel.newSecurityStateReference();

                    DirectUserTarget<?> contextTarget = new DirectUserTarget<>(
                            null, usmParams.getUserName(), usmParams.getAuthoritativeEngineID(),
                            usmParams.getAuthenticationProtocol(), userTarget.getAuthenticationKey(),
                            usmParams.getPrivacyProtocol(), userTarget.getPrivacyKey());

                    // processIncomingMessage takes protocols and keys from the state reference,
                    // not from the user table, when the reference already holds both a security
                    // name and an engine ID. The reference is filled from this target, which is
                    // built from the message's user name and engine ID with the target's keys.
                    ssr.applyTargetSecurityInformation(contextTarget);

                    new TransportStateReference(
                            null, null, usmParams.getUserName(),
                            SecurityLevel.get(securityLevel), SecurityLevel.get(securityLevel),
                            false, null, contextTarget);

                    BEROutputStream bos2 = new BEROutputStream();
                    StatusInformation statusInfo2 = new StatusInformation();
                    // bos1 is repointed so the result check below reads the second pass's output;
                    // secEngineID and secName are overwritten by that pass.
                    bos1 = bos2;
                    returnCode = processIncomingMessage(maxMsgSize, usmParams, securityModel, securityLevel, bis2,
                            secEngineID, secName, bos1, maxSizeResponseScopedPDU, ssr, statusInfo2);

                    if (logger.isDebugEnabled()) {
                        logger.debug("getScopedPDU: second mpv3ProcessIncomingMsg returned " + returnCode);
                    }
                }
            }

            // Structural nodes for the USM parameters are added for every USM message, whatever
            // the security level or outcome. They use a separate template list and value map, so
            // the main parse is untouched.
            if (secParams instanceof UsmSecurityParameters) {
                BERInputStream usmSecParamsPosStream = new BERInputStream(
                        ByteBuffer.wrap(originalMessageBytes, 0, secParamsEndPos));

                // Add structural nodes for the USM security parameters, decoded from the original
                // message bytes starting at the security parameters sequence.
                usmSecParamsPosStream.skip(((UsmSecurityParameters) secParams).getSequencePosition());
                // The length runs from the sequence start to the end of the security parameters,
                // so only that SEQUENCE is read; the returned level is not used.
                decodeNodes(node, usmSecParamsPosStream, secParamsEndPos - ((UsmSecurityParameters) secParams).getSequencePosition(),
                        new ArrayList<>(Arrays.asList(usmSecurityParamsLayout)), 0, new HashMap<>(),
                        false, originalMessageBytes);
            }

            // Check the decryption/authentication result
            if (securityLevel != SecurityLevel.AUTH_PRIV) {
                // Authenticated-only and unauthenticated messages return null, so decodeNodes
                // keeps parsing their scoped PDU from the original stream.
                logger.debug("getScopedPDU: not AUTH_PRIV (secLevel=" + securityLevel + "), skipping decryption");
                return null;
            }
            // Any code other than zero from the last pass counts as failure.
            if (returnCode != 0) {
                logger.debug("getScopedPDU: decryption/auth failed, final status code=" + returnCode);
                return null;
            }

            // Return the decrypted ScopedPDU stream
            if (bos1.getBuffer() != null) {
                logger.debug("getScopedPDU: decryption succeeded, returning decrypted ScopedPDU stream");
                return new BERInputStream(bos1.rewind());
            } else {
                logger.debug("getScopedPDU: scopedPDU buffer is null after processing");
            }
        } catch (Exception e) {
            // Every exception, class casts on unexpected value types included, is logged and
            // becomes the null result, so parsing continues on the original stream.
            logger.warn("getScopedPDU failed: " + e);
            if (logger.isDebugEnabled()) {
                logger.debug("getScopedPDU exception detail: " + e.getMessage() +
                        " (" + e.getClass().getSimpleName() + ")");
            }
        }
        return null;
    }

    /**
     * Performs USM incoming processing on wholeMsg. It reads the complete message, resolves the
     * user's protocols and keys, verifies authentication and, for authPriv, decrypts the scoped
     * PDU into scopedPDU. It returns an SNMPv3 USM status code and fills secEngineID, secName and
     * maxSizeResponseScopedPDU. secParams and securityStateReference must be the USM types, and
     * securityModel a USM when the reference lacks a name or engine ID, because all of these are
     * cast without a check.
     */
    private static int processIncomingMessage(int maxMessageSize,
                                              SecurityParameters secParams,
                                              SecurityModel securityModel,
                                              int securityLevel,
                                              BERInputStream wholeMsg,
                                              OctetString secEngineID,
                                              OctetString secName,
                                              BEROutputStream scopedPDU,
                                              Integer32 maxSizeResponseScopedPDU,
                                              SecurityStateReference securityStateReference,
                                              StatusInformation statusInformation) throws IOException {
        UsmSecurityParameters usmSecParams = (UsmSecurityParameters) secParams;
        UsmSecurityStateReference ssr = (UsmSecurityStateReference) securityStateReference;

        secEngineID.setValue(usmSecParams.getAuthoritativeEngineID());
        BERInputStream is = wholeMsg;
        wholeMsg.mark(16);
        long sPDUPos = is.getPosition();
        // whole message: content length plus header length
        byte[] message = new byte[BER.decodeHeader(is, new BER.MutableByte()) + (int) (is.getPosition() - sPDUPos)];
        // Example: 30 82 01 2c gives 300 + 4 = 304 bytes. The reset returns to the message start
        // so the read below copies the header too.
        wholeMsg.reset();
        final int min = message.length;
        int available = is.available();
        int offset = 0;
        int length;
        // Loops until the message array is full or read returns a negative count.
        while ((offset < min) && (available > 0) &&
                ((length = is.read(message, offset, min - offset)) >= 0)) {
            offset += length;
        }
        secName.setValue(usmSecParams.getUserName().getValue());
        // Offset of the scoped PDU, encrypted or plain, as recorded while the parameters were
        // decoded.
        int scopedPduPos = usmSecParams.getScopedPduPosition();
        // USM checks run when a user name is present or the level demands security. An empty name
        // at noAuthNoPriv goes straight to the plain scoped PDU.
        if (usmSecParams.getUserName().length() > 0 || (securityLevel > SecurityLevel.NOAUTH_NOPRIV)) {
            USM usm;
            boolean authentic;
            AuthenticationProtocol authProtocol;
            PrivacyProtocol privProtocol;
            byte[] authKey;
            byte[] privKey;
            DecryptParams decryptParams;
            // First pass: the user is resolved from the USM's table, with any localization
            // accepted, and its keys and protocols are cached in the reference.
            if ((ssr.getSecurityName() == null) || (ssr.getSecurityEngineID() == null)) {
                ssr.setSecurityName(secName.getValue());
                usm = (USM) securityModel;
                UsmUserEntry user = usm.getUser(secEngineID, secName, UsmUser.LocalizationGrant.any, true);
                if (user == null) {
                    logger.debug("mpv3ProcessIncomingMsg: USM user not found for engineID=" + secEngineID.toHexString()
                            + " secName=" + secName);
                    return SnmpConstants.SNMPv3_USM_UNKNOWN_SECURITY_NAME;
                }
                authProtocol = usm.getSecurityProtocols().getAuthenticationProtocol(
                        user.getUsmUser().getAuthenticationProtocol());
                privProtocol = usm.getSecurityProtocols().getPrivacyProtocol(
                        user.getUsmUser().getPrivacyProtocol());
                authKey = user.getAuthenticationKey();
                privKey = user.getPrivacyKey();
                ssr.setAuthenticationKey(authKey);
                ssr.setPrivacyKey(privKey);
                ssr.setAuthenticationProtocol(authProtocol);
                ssr.setPrivacyProtocol(privProtocol);
            } else {
                // Second pass: the message's user name must equal the reference's, and the
                // reference's protocols and keys are used.
                if (!Arrays.equals(ssr.getSecurityName(), secName.getValue())) {
                    return SnmpConstants.SNMPv3_USM_UNKNOWN_SECURITY_NAME;
                }
                authProtocol = ssr.getAuthenticationProtocol();
                privProtocol = ssr.getPrivacyProtocol();
                authKey = ssr.getAuthenticationKey();
                privKey = ssr.getPrivacyKey();
            }
            // authNoPriv needs an authentication protocol, and authPriv also needs a privacy
            // protocol; a missing one gives the unsupported-security-level code. Operator
            // precedence groups this as two && terms joined by ||.
            if ((securityLevel >= SecurityLevel.AUTH_NOPRIV) && (authProtocol == null) ||
                    (securityLevel >= SecurityLevel.AUTH_PRIV) && (privProtocol == null)) {
                logger.debug("mpv3ProcessIncomingMsg: unsupported security level=" + securityLevel
                        + " auth=" + authProtocol + " priv=" + privProtocol);
                return SnmpConstants.SNMPv3_USM_UNSUPPORTED_SECURITY_LEVEL;
            }
            if (securityLevel >= SecurityLevel.AUTH_NOPRIV) {
                // The authentication parameters' offset within the security parameters plus their
                // absolute start gives the MAC's offset in message; the window there covers the
                // authentication code length.
                int msgSecurityParametersPos = usmSecParams.getAuthParametersPosition() +
                        secParams.getSecurityParametersPosition();
                authentic = authProtocol.isAuthentic(authKey, message, 0, message.length,
                        new ByteArrayWindow(message, msgSecurityParametersPos,
                                authProtocol.getAuthenticationCodeLength()));
                if (!authentic) {
                    logger.debug("mpv3ProcessIncomingMsg: authentication failed for secName=" + secName
                            + " authProto=" + authProtocol.getClass().getSimpleName()
                            + " authKeyLen=" + (authKey != null ? authKey.length : 0));
                    return SnmpConstants.SNMPv3_USM_AUTHENTICATION_FAILURE;
                }
                if (securityLevel >= SecurityLevel.AUTH_PRIV) {
                    // The privacy parameters are passed to the cipher as decryption parameters,
                    // along with engine boots and engine time.
                    OctetString priv = usmSecParams.getPrivacyParameters();
                    decryptParams = new DecryptParams(priv.getValue(), 0, priv.length());
                    try {
                        ByteBuffer buf = ByteBuffer.wrap(message, scopedPduPos, message.length - scopedPduPos);
                        BERInputStream bIS = new BERInputStream(buf);
                        sPDUPos = bIS.getPosition();
                        // Here the scoped PDU is an OCTET STRING. Its header is decoded to learn
                        // the ciphertext length, and scopedPduPos is moved past the header so only
                        // the payload is decrypted. Example: 04 81 90 at offset 60 moves it to 63
                        // with 144 bytes to decrypt.
                        int sPDULength = BER.decodeHeader(bIS, new BER.MutableByte());
                        scopedPduPos += (int) (bIS.getPosition() - sPDUPos);
                        bIS.close();
                        scopedPDU.setFilledBuffer(ByteBuffer.wrap(privProtocol.decrypt(message, scopedPduPos, sPDULength, privKey,
                                usmSecParams.getAuthoritativeEngineBoots(),
                                usmSecParams.getAuthoritativeEngineTime(),
                                decryptParams)));
                    } catch (Exception e) {
                        // Any exception during decryption becomes the decryption-error code
                        // instead of propagating.
                        logger.debug("mpv3ProcessIncomingMsg: decryption failed for secName=" + secName
                                + " privProto=" + (privProtocol != null ? privProtocol.getClass().getSimpleName() : "null")
                                + " privKeyLen=" + (privKey != null ? privKey.length : 0)
                                + ": " + e);
                        return SnmpConstants.SNMPv3_USM_DECRYPTION_ERROR;
                    }
                } else {
                    // authNoPriv: the plaintext scoped PDU is exposed in place, from its offset to
                    // the message end.
                    scopedPDU.setFilledBuffer(ByteBuffer.wrap(message, scopedPduPos, message.length - scopedPduPos));
                }
            } else {
                scopedPDU.setFilledBuffer(ByteBuffer.wrap(message, scopedPduPos, message.length - scopedPduPos));
            }
        } else {
            // If secParams contain no securityname and securitylevel is NO_AUTH_NO_PRIV the scoped pdu
            // is used as is.
            scopedPDU.setFilledBuffer(ByteBuffer.wrap(message, scopedPduPos, message.length - scopedPduPos));
        }

        // Room left for a response scoped PDU: maxMessageSize minus the largest encoding of the
        // security parameters at this level.
        maxSizeResponseScopedPDU.setValue(maxMessageSize -
                secParams.getBERMaxLength(securityLevel));

        // The reference keeps the resolved security name for the caller.
        ssr.setSecurityName(secName.getValue());
        return SnmpConstants.SNMPv3_USM_OK;

    }


}

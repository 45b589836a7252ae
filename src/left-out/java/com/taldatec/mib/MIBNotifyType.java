package com.taldatec.mib;

import com.taldatec.smi.ext.SMINotificationType;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The <code>MIBNotifyType</code> class represents an SMIv1
 * <code>TRAP-TYPE</code> or an SMIv2 <code>NOTIFICATION-TYPE</code>
 * definition.
 *
 * @see MIBObject
 * @see SMINotificationType
 */
public class MIBNotifyType extends MIBObject implements SMINotificationType, Serializable {

    public static final long serialVersionUID = 1000L;

    /**
     * The enterprise IA5String.
     * @serial
     */
    protected String enterprise;

    /**
     * The variable list of MIB object names.
     * @serial
     */
    protected List<String> variables = null;

    /**
     * The macro identifier for a trap type.
     */
    public static final int ID = 3;

    /**
     * The type of notification: 2 for an SMIv1 trap, 3 for a notification.
     */
    protected int trapType = 3;

    /**
     * Default constructor. Creates a MIBNotifyType of the
     * notification type.
     */
    public MIBNotifyType() {
        this(3);
    }

    /**
     * Creates an MIBNotifyType with the typ passed as a parameter.
     * @param tt the trap type; any type other than an SMIv1 trap results
     * in a notification.
     */
    public MIBNotifyType(int tt) {
        // Only 2 stays an SMIv1 trap; any other value becomes a notification, type 3.
        trapType = (tt == 2) ? 2 : 3;
        enterprise = null;
    }

    /**
     * Creates an MIBNotifyType instance with the specified name and object
     * identifier.
     * @param oi the object identifier of the trap.
     * @param name String instance identifying this object.
     * @param modId Identifier of the MIB module the macro belongs to.
     * @param tt int the type of this trap - TRAP or NOTIFICATION.
     */
    public MIBNotifyType(ObjectID oi, String name, Integer modId, int tt) {
        super(oi, name, modId);
        trapType = (tt == 2) ? 2 : 3;
    }

    /**
     * Copy constructor. Creates a deep copy from the
     * specified <code>MIBNotifyType</code> instance.
     */
    public MIBNotifyType(MIBNotifyType mt) {
        super(mt);
        this.enterprise = mt.enterprise;
        // The variables are copied one by one; an empty source list leaves this copy's list null
        // rather than empty.
        if (mt.hasVariables()) {
            for (String v : mt.variables) {
                addVariable(v);
            }
        }
        this.trapType = mt.trapType;
    }

    /**
     * Creates a clone of the object.
     * @see MIBObject#getClone
     */
    public MIBObject getClone() {
        return new MIBNotifyType(this);
    }

    /**
     * Returns MIBNotifyType type string.
     */
    public final String getTypeString() {
        // trapType indexes SMI.ENTRY_TYPES; values set through setTrapType are not normalized and
        // must be valid indexes.
        return SMI.ENTRY_TYPES[trapType];
    }

    /**
     * Gets the type of this MIBNotifyType. This is either <code>TRAP</code>
     * or <code>NOTIFICATION</code>.
     * @return one of the values defined by this class or <code>MIBObject</code>.
     */
    public final int getType() {
        return trapType;
    }

    /**
     * Returns <b>true</b> if this macro represents an SMIv1 TRAP-TYPE.
     */
    public final boolean isV1Trap() {
        return (trapType == 2);
    }

    /**
     * Gets the type of this trap. One of
     * <ul>
     * <li><code>PRIVATE_TRAP</code> or
     * <li><code>NOTIFICATION</code>
     * </ul>
     */
    public final int getTrapType() {
        return trapType;
    }

    /**
     * Sets the type of this trap. One of
     * <ul>
     * <li><code>PRIVATE_TRAP</code> or
     * <li><code>NOTIFICATION</code>
     * </ul>
     * <br>A NOTIFICATION is handled as an SNMPv2 trap, a PRIVATE_TRAP is
     * handled as SNMPv1 trap accordingly.
     */
    public final void setTrapType(int trType) {
        // No normalization here, unlike the constructors; isV1Trap is true only for exactly 2.
        trapType = trType;
    }


    /**
     * Checks if object list is not empty.
     * @return boolean <b>false</b> if the list is null or empty, <b>true</b> otherwise.
     */
    public boolean hasVariables() {
        if (variables == null) {
            return false;
        }
        if (variables.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Sets the complete object name list overwriting any already existing
     * objects.
     * @param objs an array of argument names.
     */
    public void setVariables(String[] objs) {
        variables = MIBRepository.buildVector(objs);
    }

    /**
     * Adds an object name to the object list.
     */
    public void addVariable(String name) {
        if (variables == null) {
            variables = new ArrayList<String>(2);
        }
        variables.add(name);
    }

    /**
     * Gets this MIBNotifyType instances' current VARIABLES descriptor as a String[]
     * @return the VARIABLES descriptor of the MIBNotifyType instance, or <code>null</code>, if not yet set.
     */
    public String[] getVariables() {
        if (variables == null) {
            return null;
        }
        String[] n = new String[variables.size()];
        variables.toArray(n);
        return n;
    }

    /**
     * Sets the VARIABLES list of this MIBNotifyType instance, replacing
     * all currently assigned objects.
     * @see #setVariables
     */
    public final void setVariablesVector(List<String> v) {
        // An ArrayList argument is adopted and shared with the caller; other lists are copied, and
        // null throws NullPointerException.
        variables = (v instanceof ArrayList) ?
                (ArrayList) v : new ArrayList<String>(v);
    }

    /**
     * Gets the object name list assigned to this MIBNotifyType instance.
     * Modification of the data structure referenced are reflected in the definition of the trap/
     * MIBNotifyType instance.
     * @return List a reference to the list
     * @see #setVariables
     */
    public final List<String> getVariablesList() {
        return variables;
    }

    /**
     * Gets the enterprise string for this MIBNotifyType instance.
     * @return String containing the enterprise string.
     */
    public final String getEnterprise() {
        return enterprise;
    }

    /**
     * Sets the enterprises string for this MIBNotifyType instance.
     */
    public final void setEnterprise(String ent) {
        enterprise = ent;
    }


    /**
     * Retrieves a beautified String representation of the object list assigned to this trap type.
     * @return the list of objects assigned to this macro type separated by commas.
     */
    public String getVariableList() {
        if (!hasVariables()) {
            return "";
        }
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < variables.size(); i++) {
            s.append(variables.get(i));
            if (i < variables.size() - 1) {
                s.append(", ");
            }
        }
        return s.toString();
    }

    public String toSMI(int style, int smiversion, MIBRepository rep, String crlf) {
        // trap is the object to diff against in this style, or null; a null diff text makes the
        // add methods write without comparison.
        MIBNotifyType trap = (MIBNotifyType) comparable(style);
        StringBuffer str = new StringBuffer(crlf);
        addNavigationLinks(this, style, str, rep, crlf);
        if (hasComment()) {
            addComment(style, str, asn1Comment, crlf);
            str.append(crlf);
        }
        addObjectRef(null, style, str, name,
                (trap == null) ? null : trap.name);

        // Style 8 writes even v1 traps as NOTIFICATION-TYPE, and style 16 writes every
        // notification as TRAP-TYPE; this test must match the one before the value assignment
        // below.
        if ((isV1Trap() && style != 8) ||
                style == 16) {
            addKeyWord(style, str, " TRAP-TYPE");
            str.append(crlf + "\t");
            addKeyWord(style, str, "ENTERPRISE ");

            addString(style, str, enterprise,
                    (trap == null) ? null : trap.enterprise);
            str.append(crlf);
            if (hasVariables()) {
                str.append('\t');
                addKeyWord(style, str, "VARIABLES");
                str.append(" {" + crlf);

                String diffAgainst = null;
                if (trap != null) {
                    if (trap.hasVariables()) {
                        diffAgainst = formatObjectRefs(style, "\t\t",
                                trap.getVariablesList().iterator(),
                                crlf);
                    } else {
                        // An empty string rather than null marks that the other trap has no
                        // variables, so the whole list shows as a difference.
                        diffAgainst = "";
                    }
                }

                addString(style, str,
                        formatObjectRefs(style, "\t\t",
                                getVariablesList().iterator(),
                                crlf),
                        diffAgainst
                );

                str.append("}");
                str.append(crlf);
            }

            if (descr != null) {
                str.append('\t');
                addKeyWord(style, str, "DESCRIPTION ");
                str.append(crlf);

                String diffAgainst = null;
                if (trap != null) {
                    if (trap.descr != null) {
                        diffAgainst = formatLines("\t\t", trap.descr);
                    } else {
                        diffAgainst = "";
                    }
                }
                addText(crlf, style, str,
                        formatLines("\t\t", descr),
                        diffAgainst);

                str.append(crlf);
            }
        } else {
            addKeyWord(style, str, " NOTIFICATION-TYPE");
            str.append(crlf);

            if (hasVariables()) {
                str.append('\t');
                addKeyWord(style, str, "OBJECTS");
                str.append(" {");
                str.append(crlf);

                String diffAgainst = null;
                if (trap != null) {
                    if (trap.hasVariables()) {
                        diffAgainst = formatObjectRefs(style, "\t\t",
                                trap.getVariablesList().iterator(),
                                crlf);
                    } else {
                        diffAgainst = "";
                    }
                }
                addString(style, str,
                        formatObjectRefs(style, "\t\t",
                                getVariablesList().iterator(),
                                crlf),
                        diffAgainst
                );
                str.append("}");
                str.append(crlf);
            }
            str.append(getSMIDefBegin(style, crlf));
        }

        // TRAP-TYPE values are only the last sub-identifier; if the OID cannot give one, the
        // assignment is left out entirely.
        if ((isV1Trap() && style != 8) ||
                style == 16) {
            try {
                str.append(" ::= " + oid.getLastSubID() + crlf);
            } catch (ObjectIDFormatException oidfex) {
            }
        } else {
            str.append(getSMIDefEnd(style, rep, asn1CommentInline, crlf));
        }
        return str.toString();
    }

    public boolean isStructural() {
        return false;
    }

    /**
     * Handles the reading of the object schema.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        ObjectInputStream.GetField fields = in.readFields();
        enterprise = (String) fields.get("enterprise", null);
        // A stream without trapType reads as a notification, matching the default constructor.
        trapType = fields.get("trapType", 3);
        Object v = fields.get("variables", null);
        // Non-ArrayList lists are copied into an ArrayList; a missing list stays null, as in a new
        // instance.
        variables = (v instanceof ArrayList) ?
                (List) v : (v != null) ? new ArrayList<String>((List) v) : null;
    }

    public boolean equals(Object obj) {
        if (obj instanceof MIBNotifyType && super.equals(obj)) {
            MIBNotifyType t = (MIBNotifyType) obj;
            if ((saveCompare(this.variables, t.variables)) &&
                    (saveCompare(this.enterprise, t.enterprise)) &&
                    (this.trapType == t.trapType)) {
                return true;
            }
        }
        return false;
    }
}

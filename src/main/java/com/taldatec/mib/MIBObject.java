/*
 * Models one named MIB node (OID, name, module ID, status, description, reference and ASN.1
 * comments) and renders it as an SMI definition, as plain text or HTML-marked text depending on
 * bits of an int mode. toSMI is the entry point: it adds optional navigation links and the block
 * comment, writes the name, adds an OBJECT-IDENTITY body through getSMIDefBegin when the node has
 * a status, and finishes with getSMIDefEnd, which asks a MIBRepository for the parent to build the
 * "::=" value. The static helpers (addKeyWord, addComment, addText, addObjectRef, addObjectLink,
 * addNum) all take the same mode, so one bit switches the whole output between plain text and HTML
 * markup. When a CompareResult is held in userObject, comparable() supplies the other object, and
 * fields that differ from it are underlined. Every instance takes an id from one class-wide
 * synchronized counter, and deserialization assigns a new one.
 */
package com.taldatec.mib;

import com.taldatec.smi.IObject;
import com.taldatec.smi.IObjectID;
import com.taldatec.smi.ext.SMIObject;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Serializable, but userObject is transient and is lost in a round trip, while readObject replaces
 * the stored id with a fresh one.
 */
public class MIBObject
        implements Serializable, SMIObject {

    // class variables

    public static final long serialVersionUID = 1000L;

    // instance variables
    public String name = null;
    protected String descr = null;
    protected String reference = null;
    protected String status = null;
    protected ObjectID oid = null;
    /**
     * -1 is below the threshold checked by hasValidModuleID (moduleID >= 0), so new objects have
     * no valid module until one is set.
     */
    public Integer moduleID = -1;
    /**
     * comparable() reads this as a CompareResult in HTML mode. Other code may keep any object
     * here, and freeUserObjects drops it.
     */
    public transient Object userObject = null;
    /**
     * Starts at 10. setStatus switches it to 0 for a non-empty status, toSMI emits OBJECT-IDENTITY
     * only for 0, and isStructural is true for every other value.
     */
    private int type = 10;

    protected String asn1Comment = null;
    protected int released = 0;
    protected Integer sequenceID = null;

    /**
     * Runs for each new instance. The copy constructor then overwrites it with the source's id, so
     * a clone reports the same getID as its original.
     */
    protected int id = nextID();


    protected String asn1CommentInline;

    /**
     * Falls back to "\n" when the property is absent. getFlatString splits on these characters.
     */
    protected static String lineSeparator = System.getProperty(
            "line.separator", "\n");

    // class methods

    public static final String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * The initializer calls nextID() while the field is still 0. The post-increment writes 1, but
     * the assignment then stores the returned 0, so the first instance receives id 0.
     */
    protected static int nextID = nextID();

    /**
     * Synchronized on the class, so instances constructed concurrently never draw the same value.
     */
    protected static synchronized int nextID() {
        return nextID++;
    }

    public MIBObject() {
        oid = new ObjectID();
    }

    /**
     * Copies from any IObject. The OID is rebuilt by parsing getPrintableOid() and only when
     * getObjectID() is non-null, and optional texts are copied only when their has-check passes,
     * so absent values stay null.
     */
    public MIBObject(IObject o) {
        if (o.getObjectID() != null) {
            oid = new ObjectID(o.getPrintableOid());
        }
        name = o.getName();
        if (o.hasDescription()) {
            descr = o.getDescription();
        }
        if (o.hasReference()) {
            reference = o.getReference();
        }
        if (o.hasStatus()) {
            status = o.getStatus();
        }
        moduleID = o.getModuleID();
        // Release state, sequence, id and userObject exist only on MIBObject, so other IObject
        // sources leave the defaults in place. A null userObject on the source keeps this one
        // null.
        if (o instanceof MIBObject) {
            MIBObject obj = (MIBObject) o;
            if (obj.userObject != null) {
                userObject = obj.userObject;
            }
            released = obj.released;
            sequenceID = obj.sequenceID;
            id = obj.id;
        }
        type = o.getType();
        asn1Comment = o.getComment();
        // Routed through the setter, so a blank inline comment becomes null rather than
        // whitespace.
        setInlineComment(o.getInlineComment());
    }

    public MIBObject(String name) {
        this(new ObjectID(), name, -1);
    }

    public MIBObject(Object moduleID) {
        this(new ObjectID(), null, -1);
    }

    public MIBObject(ObjectID oid, String name) {
        this(oid, name, -1);
    }

    public MIBObject(String name, Integer moduleID) {
        this(new ObjectID(), name, moduleID);
    }

    /**
     * Stores the given ObjectID reference itself, and status and descriptions stay null.
     */
    public MIBObject(ObjectID oid, String name, Integer moduleID) {
        this.moduleID = moduleID;
        this.oid = oid;
        this.name = name;
    }

    /**
     * Orders by OID whenever this object has one, and by name otherwise. The argument must be a
     * MIBObject, or the cast throws ClassCastException.
     */
    public int compareTo(Object o) {
        MIBObject compare = (MIBObject) o;
        if (getOid() != null) {
            return getOid().compareTo(compare.getOid());
        } else {
            return getName().compareTo(compare.getName());
        }
    }

    /**
     * Uses the copy constructor, so the clone gets a freshly parsed OID but shares the userObject
     * reference and the id.
     */
    public MIBObject getClone() {
        return new MIBObject(this);
    }

    public IObject getDeepClone() {
        return getClone();
    }

    /**
     * type is used directly as an index into SMI.ENTRY_TYPES.
     */
    public String getTypeString() {
        return SMI.ENTRY_TYPES[type];
    }

    public int getType() {
        return type;
    }

    /**
     * A non-empty status turns the node into type 0. Setting null or "" later leaves type
     * unchanged.
     */
    public void setStatus(String status) {
        this.status = status;
        if ((this.status != null) && (!this.status.isEmpty())) {
            type = 0;
        }
    }

    public String getStatus() {
        return status;
    }

    public boolean hasStatus() {
        return (status != null);
    }

    public final Integer getModuleID() {
        return moduleID;
    }

    public final void setModuleID(Integer id) {
        moduleID = id;
    }

    public final boolean hasValidModuleID() {
        // Unboxes moduleID, so it relies on moduleID being non-null.
        return (moduleID >= 0);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String descr) {
        this.descr = descr;
    }

    public String getDescription() {
        return descr;
    }

    /**
     * Unboxes each element, so every element must be non-null. A null array clears the
     * description.
     */
    public void setDescrAsChars(Character[] d) {
        if (d != null) {
            char[] c = new char[d.length];
            for (int i = 0; (i < d.length); i++) {
                c[i] = d[i].charValue();
            }
            descr = new String(c);
        } else {
            descr = null;
        }
    }

    public final boolean hasDescription() {
        return (descr != null);
    }

    public final boolean hasReference() {
        return (reference != null);
    }

    /**
     * Copies the characters out and boxes each one; a null description yields null, not an empty
     * array.
     */
    public Character[] getDescrAsChars() {
        if (descr == null) {
            return null;
        }
        char dest[] = new char[descr.length()];
        descr.getChars(0, descr.length(), dest, 0);
        Character r[] = new Character[dest.length];
        for (int i = 0; (i < r.length); i++) {
            r[i] = Character.valueOf(dest[i]);
        }
        return r;
    }

    public final void setReference(String ref) {
        reference = ref;
    }

    public final String getReference() {
        return reference;
    }

    public final void setOid(ObjectID oid) {
        this.oid = oid;
    }

    /**
     * Replaces the current OID with a new ObjectID parsed from the string.
     */
    public final void setOid(String oid_str) {
        oid = new ObjectID(oid_str);
    }

    public final ObjectID getOid() {
        return oid;
    }

    public final IObjectID getObjectID() {
        return oid;
    }

    /**
     * Requires a non-null oid.
     */
    public final String getPrintableOid() {
        return oid.toString();
    }

    public final Integer getSequenceID() {
        return sequenceID;
    }

    public final boolean hasSequenceID() {
        return (sequenceID != null);
    }

    public final void setSequenceID(Integer sequenceID) {
        this.sequenceID = sequenceID;
    }

    /**
     * Writes the STATUS and DESCRIPTION clauses, the subclass hook, and an optional REFERENCE
     * clause, each indented by a tab. Texts go through formatLines with two tabs, and the
     * comparable object's texts are formatted the same way so addText can compare them.
     */
    protected String getSMIDefBegin(int mode, String lineSeparator) {

        MIBObject c = comparable(mode);
        StringBuffer buf = new StringBuffer("\t");
        addKeyWord(mode, buf, "STATUS  ");
        // Exactly mode 8 converts the status through SMI.convertStatusToSMIv2. In any other mode
        // it is underlined only when a comparable object has a different non-null status. A
        // missing or empty status is written as "current".
        if ((status != null) && (!status.isEmpty())) {
            if (mode == 8) {
                buf.append(SMI.convertStatusToSMIv2(status));
            } else {
                if ((c != null) && (c.status != null) && (!c.status.equals(status))) {
                    buf.append("<u>");
                }
                buf.append(status);
                if ((c != null) && (c.status != null) && (!c.status.equals(status))) {
                    buf.append("</u>");
                }
            }
        } else {
            buf.append("current");
        }
        buf.append(lineSeparator);
        buf.append("\t");
        addKeyWord(mode, buf, "DESCRIPTION");
        // A null description still yields a DESCRIPTION clause, with the empty quoted string on
        // the keyword line.
        if (descr == null) {
            buf.append(" \"\"").append(lineSeparator);
        } else {
            buf.append(lineSeparator);
            addText(lineSeparator, mode, buf, formatLines("\t\t", descr),
                    (c == null) ? null : formatLines("\t\t", c.descr));
            buf.append(lineSeparator);
        }
        String s = getSMIBeforeReference(mode, lineSeparator, c);
        if (s != null) {
            buf.append(s);
        }
        if (reference != null) {
            buf.append("\t");
            addKeyWord(mode, buf, "REFERENCE");
            buf.append(lineSeparator);
            addText(lineSeparator, mode, buf, formatLines("\t\t", reference),
                    (c == null) ? null : formatLines("\t\t", c.reference));
            buf.append(lineSeparator);
        }
        return buf.toString();
    }

    /**
     * Hook between DESCRIPTION and REFERENCE. Returning null adds nothing, and subclasses can
     * return extra clauses here with the comparison object c.
     */
    protected String getSMIBeforeReference(int mode, String lineSeparator,
                                           MIBObject c) {
        // default implementation returns no string
        return null;
    }

    /**
     * Returns the smallest count of leading whitespace over the lines, skipping the first unless
     * countFirstLine is set. Example: "a\n   b\n  c" with false skips "a", then gets 3 and then 2,
     * returning 2. A line that is all whitespace and shorter than the current minimum never lowers
     * it, the loop stops early at 0, and with no qualifying line it returns Integer.MAX_VALUE.
     */
    public static int minWhiteSpacePrefix(String lines, boolean countFirstLine) {
        int min = Integer.MAX_VALUE;
        StringTokenizer st = new StringTokenizer(lines, "\r\n");
        // The tokenizer drops empty lines, since consecutive separators yield no token.
        if (st.hasMoreTokens() && !countFirstLine) {
            st.nextToken();
        }
        while ((min > 0) && st.hasMoreTokens()) {
            String s = st.nextToken();
            for (int i = 0; ((i < s.length()) && (i < min)); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    min = i;
                    break;
                }
            }
        }
        return min;
    }

    /**
     * Unquotes the text, trims the first line, cuts trailing blanks from the rest and strips the
     * common indent from them, then quotes the result again. Example: "\"Text\n    more\n
     * deeper\"" has indent 4 and becomes "\"Text\nmore\n  deeper\"". An empty result becomes null
     * because getQuotedString allows null.
     */
    public static String trimLines(String lines) {
        lines = getUnquotedString(lines);
        int min = MIBObject.minWhiteSpacePrefix(lines, false);
        StringTokenizer st = new StringTokenizer(lines, "\r\n", true);
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            // The helper turns "\r", "\n" or "\r\n" into "\n" in buf. A null return means nothing
            // is left for this step, so the loop continues.
            if ((s = addStringWithInternalLineSeparation(buf, s, st)) == null) {
                continue;
            }
            if (!first) {
                s = cutTrailingWhiteSpaces(s);
            }
            if (first) {
                buf.append(s.trim());
                first = false;
            } else if (s.length() > min) {
                // Lines no longer than the indent are kept whole rather than cut, which also
                // covers lines shortened by cutTrailingWhiteSpaces.
                buf.append(s.substring(min));
            } else {
                buf.append(s);
            }
        }
        return MIBObject.getQuotedString(buf.toString());
    }

    /**
     * Scans from the end for the last non-whitespace character, and returns "" when every
     * character is whitespace.
     */
    protected static String cutTrailingWhiteSpaces(String s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return s.substring(0, i + 1);
            }
        }
        return "";
    }

    /**
     * Prefixes every text run between "\n" tokens, so formatLines("\t\t", "a\nb") gives
     * "\t\ta\n\t\tb". Empty lines get no prefix, and null gives the prefix followed by "".
     */
    public static String formatLines(String prefix, String lines) {
        if (lines == null) {
            return prefix + "\"\"";
        }
        StringTokenizer st = new StringTokenizer(lines, "\n", true);
        StringBuilder buf = new StringBuilder();
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.equals("\n")) {
                buf.append(s);
            } else {
                buf.append(prefix + s);
            }
        }
        return buf.toString();
    }


    /**
     * Joins the iterator's toString values, one per line, with a comma before each line separator
     * and none after the last. Mode bit 4 turns each into an in-page "#name" link.
     */
    public static String
    formatObjectRefs(int mode,
                     String prefix,
                     Iterator en,
                     String lineSeparator) {
        StringBuilder buf = new StringBuilder();
        while (en.hasNext()) {
            String s = en.next().toString();
            buf.append(prefix);
            if ((mode & 4) > 0) {
                buf.append("<a href=\"#").append(s).append("\">").
                        append(s).append("</a>");
            } else {
                buf.append(s);
            }
            if (en.hasNext()) {
                buf.append(",");
                buf.append(lineSeparator);
            }
        }
        return buf.toString();
    }

    /**
     * Mode bit 0x20 gives "-- " plus the printable OID, and bit 0x400 also closes the comment with
     * " --". Otherwise the result is null.
     */
    public String getGeneratedInlineComment(int mode) {
        if ((mode & 0x20) > 0) {
            String c = "-- " + getPrintableOid();
            if ((mode & 0x400) > 0) {
                return c += " --";
            } else {
                return c;
            }

        } else {
            return null;
        }
    }

    /**
     * Writes the inline comment, an optional OID comment, and the "::= " clause. The OID value is
     * taken from the repository's parent of this object, so rep must know this object.
     */
    protected String getSMIDefEnd(int mode,
                                  MIBRepository rep,
                                  String inlineComment,
                                  String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        if (hasInlineComment()) {
            // Adds a separating line before the inline comment only for type 10 when no OID
            // comment is being generated.
            if ((getType() == 10) && ((mode & 0x20) <= 0)) {
                buf.append(lineSeparator);
            }
            addComment(mode,
                    buf,
                    MIBObject.formatLines("\t",
                            inlineComment.trim()),
                    lineSeparator);
            buf.append(lineSeparator);
        }
        if ((mode & 0x20) > 0) {
            String c = "-- " + getPrintableOid();
            // Without bit 0x400, the OID comment goes on its own line, and it is skipped when the
            // inline comment already ends with the same text so it is not printed twice.
            if ((mode & 0x400) <= 0) {
                if ((!hasInlineComment()) ||
                        (!inlineComment.trim().endsWith(c))) {
                    buf.append('\t');
                    addComment(mode, buf, c, lineSeparator);
                    buf.append(lineSeparator);
                    buf.append('\t');
                }
            } else if ((!hasInlineComment()) ||
                    ((!inlineComment.trim().endsWith(c)) &&
                            (!inlineComment.trim().endsWith(c + " --")))) {
                // With bit 0x400 the OID comment is closed by " --" and stays on the same line as
                // "::=". It is skipped when the inline comment already ends with either form.
                c += " --";
                addComment(mode, buf, c + " ", lineSeparator);
                buf.append(' ');
            } else {
                buf.append('\t');
            }
        } else {
            buf.append("\t");
        }
        addKeyWord(mode, buf, "::= ");
        // No parent in the repository means the value is written as the full OID through toSMI().
        MIBObject parent = rep.getParent(this);
        if (parent == null) {
            buf.append(getOid().toSMI());
        } else {
            // For a MIBModule, ancestors of the same module are skipped so the value refers to an
            // object of another module. If none is found, the full OID is used.
            if ((this instanceof MIBModule) &&
                    (Objects.equals(parent.getModuleID(),
                            getModuleID()))) {
                while ((parent != null) &&
                        (Objects.equals(parent.getModuleID(),
                                getModuleID()))) {
                    parent = rep.getParent(parent);
                }
                if (parent == null) {
                    buf.append(getOid().toSMI());
                } else {
                    buf.append(genSMIOidDef(mode, parent, rep));
                }
            } else {
                buf.append(genSMIOidDef(mode, parent, rep));
            }
        }
        buf.append(lineSeparator);
        return buf.toString();
    }

    /**
     * Qualifies the parent with its module name only when the repository holds more than one
     * object of that name and the module name is known.
     */
    private String genSMIOidDef(int mode, MIBObject parent, MIBRepository rep) {
        MIBObject parents[] = rep.getObjectsByName(parent.getName());
        if ((parents != null) && (parents.length > 1)) {
            // need full qualification
            String m = rep.getModuleName(parent.getModuleID());
            if (m == null) {
                return getOid().toSMI(rep, mode, parent, null);
            } else {
                return getOid().toSMI(rep, mode, parent, m);
            }
        } else {
            return getOid().toSMI(rep, mode, parent, null);
        }
    }

    /**
     * Writes s, and in mode bit 2 underlines it when a comparison value os is given and differs.
     */
    public static void addString(int mode, StringBuffer buf, String s,
                                 String os) {
        if ((mode & 2) > 0) {
            if ((os != null) && (!os.equals(s))) {
                buf.append("<u>");
            }
            buf.append(s);
            if ((os != null) && (!os.equals(s))) {
                buf.append("</u>");
            }
        } else {
            buf.append(s);
        }
    }

    public String getNavigationLink(int mode, MIBRepository rep,
                                    String lineSeparator) {
        StringBuffer buf = new StringBuffer();
        addNavigationLinks(this, mode, buf, rep, lineSeparator);
        return buf.toString();
    }


    /**
     * Returns the module name when the name is ambiguous, else null. getObjectsByName must return
     * a non-null array here.
     */
    private static String needsFullQualification(MIBRepository rep,
                                                 MIBObject o) {
        if (rep.getObjectsByName(o.getName()).length > 1) {
            return rep.getModuleName(o.getModuleID());
        }
        return null;
    }

    /**
     * Splits on dots and drops empty segments, so "A..b" gives ["A", "b"].
     */
    public static String[] getObjectNameParts(String name) {
        StringTokenizer st = new StringTokenizer(name, ".");
        String[] parts = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            parts[i] = st.nextToken();
            i++;
        }
        return parts;
    }

    /**
     * Only active with mode bit 0x200. Builds "--" comment lines naming the parent, the previous
     * object and the next object, adding the sibling when its name differs, and qualifies each
     * with its module when its name is ambiguous. The block is passed to addComment between two
     * line separators.
     */
    public static void addNavigationLinks(MIBObject o, int mode,
                                          StringBuffer buf,
                                          MIBRepository rep,
                                          String lineSeparator) {
        if ((mode & 0x200) > 0) {
            StringBuffer nbuf = new StringBuffer();
            MIBObject parent = rep.getParent(o);
            if (parent != null) {
                nbuf.append("-- ");
                nbuf.append("Parent:   ");
                String m = needsFullQualification(rep, parent);
                if (m != null) {
                    addObjectLink(mode, nbuf, m + "."
                            + parent.getName());
                } else {
                    addObjectLink(mode, nbuf, parent.getName());
                }
                nbuf.append(lineSeparator);
            }
            MIBObject prev = rep.getPrevObject(o.getOid());
            if (prev != null) {
                nbuf.append("-- Previous: ");
                String m = needsFullQualification(rep, prev);
                if (m != null) {
                    addObjectLink(mode, nbuf, m + "."
                            + prev.getName());
                } else {
                    addObjectLink(mode, nbuf, prev.getName());
                }
                MIBObject prevs = rep.getPrevSibblingObject(o.getOid());
                if ((prevs != null) && (!prevs.getName().equals(prev.getName()))) {
                    nbuf.append(" - Sibbling: ");
                    m = needsFullQualification(rep, prevs);
                    if (m != null) {
                        addObjectLink(mode, nbuf, m + "."
                                + prevs.getName());
                    } else {
                        addObjectLink(mode, nbuf, prevs.getName());
                    }
                }
                nbuf.append(lineSeparator);
            }
            MIBObject next = rep.getNextObject(o.getOid());
            if (next != null) {
                nbuf.append("-- Next:     ");
                String m = needsFullQualification(rep, next);
                if (m != null) {
                    addObjectLink(mode, nbuf, m + "."
                            + next.getName());
                } else {
                    addObjectLink(mode, nbuf, next.getName());
                }
                MIBObject nexts = rep.getNextSiblingObject(o.getOid());
                if ((nexts != null) && (!nexts.getName().equals(next.getName()))) {
                    nbuf.append(" - Sibbling: ");
                    m = needsFullQualification(rep, nexts);
                    if (m != null) {
                        addObjectLink(mode, nbuf, m + "."
                                + nexts.getName());
                    } else {
                        addObjectLink(mode, nbuf, nexts.getName());
                    }
                }
                nbuf.append(lineSeparator);
            }
            buf.append(lineSeparator);
            addComment(mode, buf, nbuf.toString(), lineSeparator);
            buf.append(lineSeparator);
        }
    }

    /**
     * Emits links, block comment, name, the type keyword and body, then the "::=" end. In HTML
     * mode the name becomes underlined when the comparable object's name differs.
     */
    public String
    toSMI(int mode, int smiversion, MIBRepository rep,
          String lineSeparator) {

        MIBObject c = comparable(mode);

        StringBuffer buf = new StringBuffer();

        // Navigation links
        addNavigationLinks(this, mode, buf, rep, lineSeparator);

        // object comment
        if (hasComment()) {
            addComment(mode, buf, asn1Comment, lineSeparator);
            buf.append(lineSeparator);
        }

        // name
        addObjectRef(null, mode, buf, name, (c == null) ? null : c.name);

        // Both conditions are needed: type 0 alone with a null status still produces the OBJECT
        // IDENTIFIER form.
        if ((type == 0) &&
                (status != null)) {
            addKeyWord(mode, buf, " OBJECT-IDENTITY");
            buf.append(lineSeparator);
            buf.append(getSMIDefBegin(mode, lineSeparator));
        } else {
            addKeyWord(mode, buf, " OBJECT IDENTIFIER ");
            // With bit 0x20 the OID comment from getSMIDefEnd starts on a new line after the
            // keyword.
            if ((mode & 0x20) > 0) {
                buf.append(lineSeparator);
            }
        }
        buf.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));
        return buf.toString();

    }

    public String toString() {
        return getName();
    }

    public void setComment(String comment) {
        asn1Comment = comment;
    }

    /**
     * Blank or null input is stored as null, so hasInlineComment is false for it.
     */
    public void setInlineComment(String comment) {
        if ((comment == null) || (comment.trim().length() == 0)) {
            asn1CommentInline = null;
        } else {
            asn1CommentInline = comment;
        }
    }

    public String getComment() {
        return asn1Comment;
    }

    public String getInlineComment() {
        return asn1CommentInline;
    }

    public boolean hasComment() {
        return (asn1Comment != null);
    }

    public boolean hasInlineComment() {
        return ((asn1CommentInline != null) && (!asn1CommentInline.trim().isEmpty()));
    }

    public int getReleased() {
        return released;
    }

    public boolean isReleased() {
        return (released > 0);
    }

    public void setReleased(int released) {
        this.released = released;
    }

    /**
     * Null and "\"\"" give "". Otherwise the result is the first run of characters between quote
     * marks, so "\"a\"b\"" gives "a", and a string made only of quotes is returned unchanged.
     */
    public static String getUnquotedString(String s) {
        if ((s != null) && (!s.equals("\"\""))) {
            StringTokenizer st = new StringTokenizer(s, "\"");
            if (st.hasMoreTokens()) {
                return st.nextToken();
            }
            return s;
        }
        return "";
    }

    public static String getQuotedString(String s) {
        return getQuotedString(s, true);
    }

    /**
     * A text token is returned unchanged. A "\r" or "\n" token appends "\n" and reads ahead:
     * "\r\n" followed by "b" appends one "\n" and returns "b", while "\n\n" appends two and
     * returns null, telling the caller nothing remains to append.
     */
    final private static String addStringWithInternalLineSeparation(StringBuffer buf,
                                                                    String s,
                                                                    StringTokenizer st) {
        int index = "\r\n".indexOf(s);
        if (index >= 0) {
            buf.append("\n");
            String skip = null;
            for (int i = index;
                 i < "\r\n".length() && st.hasMoreTokens(); i++) {
                s = st.nextToken();
                index = "\r\n".indexOf(s);
                if (index > i) {
                    index = i;
                    s = skip;
                    continue;
                } else if (index < 0) {
                    skip = s;
                    return s;
                } else if (index == i) {
                    buf.append("\n");
                    return null;
                } else {
                    s = skip;
                    continue;
                }
            }
            return s;
        }
        return s;
    }

    /**
     * Empty input gives null when allowNull is set, else "\"\"". Otherwise it wraps the text in
     * double quotes, normalizes line breaks through the helper and turns inner double quotes into
     * single quotes, so the result stays one quoted literal.
     */
    public static String getQuotedString(String s, boolean allowNull) {
        if (s.length() == 0) {
            if (allowNull) {
                return null;
            } else {
                return "\"\"";
            }
        }
        StringTokenizer st = new StringTokenizer(s, "\r\n", true);
        StringBuffer buf = new StringBuffer(s.length() + 2);
        buf.append('"');
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if ((token =
                    addStringWithInternalLineSeparation(buf,
                            token,
                            st)) == null) {
                continue;
            }
            buf.append(token.replace('"', '\''));
        }
        buf.append('"');
        return buf.toString();
    }

    public static void
    addText(String lineSeparator, int mode, StringBuffer buf, String text) {
        addText(lineSeparator, mode, buf, text, null);
    }

    /**
     * Mode bit 2 writes the text as gray italic HTML, unchanged and underlined when ctext differs.
     * Otherwise each "\n" is written as lineSeparator.
     */
    public static void
    addText(String lineSeparator, int mode, StringBuffer buf, String text,
            String ctext) {
        if ((mode & 2) > 0) {
            boolean diff = false;
            if ((ctext != null) && (!ctext.equals(text))) {
                diff = true;
                buf.append("<u>");
            }
            int firstNonTab = 0;
            buf.append("<I><font color=\"#666699\">");
            if (text != null) {
                buf.append(text.substring(firstNonTab));
            }
            buf.append("</font></I>");
            if (diff) {
                buf.append("</u>");
            }
        } else {
            addLines(buf, text, lineSeparator);
        }
    }

    public static void addObjectRef(String moduleName, int mode,
                                    StringBuffer buf, String objectName) {
        addObjectRef(moduleName, mode, buf, objectName, null);
    }

    /**
     * Mode bit 4 writes an anchor named "module.name" or "name", which the "#" links from
     * addObjectLink and formatObjectRefs target. The underline needs bit 2 and a differing
     * comparison name.
     */
    public static void addObjectRef(String moduleName, int mode,
                                    StringBuffer buf,
                                    String objectName,
                                    String cobjectName) {
        boolean diff = false;
        if ((cobjectName != null) && ((mode & 2) > 0) &&
                (!objectName.equals(cobjectName))) {
            diff = true;
            buf.append("<u>");
        }
        if ((mode & 4) > 0) {
            if (moduleName != null) {
                buf.append("<a name=\"" + moduleName + "." + objectName +
                        "\">" + objectName + "</a>");
            } else {
                buf.append("<a name=\"" + objectName +
                        "\">" + objectName + "</a>");
            }
        } else {
            buf.append(objectName);
        }
        if (diff) {
            buf.append("</u>");
        }
    }

    public static void addObjectLink(int mode, StringBuffer buf,
                                     String objectName) {
        addObjectLink(mode, buf, objectName, null);
    }

    /**
     * Uses the given name as both link target and text, so callers pass "module.name" to reach
     * qualified anchors.
     */
    public static void addObjectLink(int mode, StringBuffer buf,
                                     String objectName,
                                     String cobjectName) {
        boolean diff = false;
        if ((cobjectName != null) && ((mode & 2) > 0) &&
                (!objectName.equals(cobjectName))) {
            diff = true;
            buf.append("<u>");
        }
        if ((mode & 4) > 0) {
            buf.append("<a href=\"#" + objectName +
                    "\">" + objectName + "</a>");
        } else {
            buf.append(objectName);
        }
        if (diff) {
            buf.append("</u>");
        }
    }

    /**
     * Only "\n" is a delimiter, so "\r" characters stay inside the copied text. Null text adds
     * nothing.
     */
    private static void addLines(StringBuffer buf, String text,
                                 String lineSeparator) {
        if (text == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(text, "\n", true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("\n")) {
                buf.append(lineSeparator);
            } else {
                buf.append(token);
            }
        }
    }


    /**
     * Mode bit 2 wraps the comment unchanged in a colored font tag. Otherwise it converts "\n" to
     * the line separator like addLines.
     */
    public static void addComment(int mode, StringBuffer buf, String comment,
                                  String lineSeparator) {
        if ((mode & 2) > 0) {
            buf.append("<font color=\"#408080\">");
            buf.append(comment);
            buf.append("</font>");
        } else {
            addLines(buf, comment, lineSeparator);
        }
    }

    public static void addKeyWord(int mode, StringBuffer buf, String keyWord) {
        if ((mode & 2) > 0) {
            buf.append("<strong>");
            buf.append(keyWord);
            buf.append("</strong>");
        } else {
            buf.append(keyWord);
        }
    }

    public static void addNum(int mode, StringBuffer buf, String num) {
        addNum(mode, buf, num, null);
    }

    /**
     * Mode bit 2 shows the number in gray, underlined when cnum is given and differs.
     */
    public static void addNum(int mode, StringBuffer buf,
                              String num,
                              String cnum) {
        if ((mode & 2) > 0) {
            if ((cnum != null) && (!num.equals(cnum))) {
                buf.append("<u>");
            }
            buf.append("<font color=\"#999999\">");
            buf.append(num);
            buf.append("</font>");
            if ((cnum != null) && (!num.equals(cnum))) {
                buf.append("</u>");
            }
        } else {
            buf.append(num);
        }
    }

    public static void addNum(int mode, StringBuffer buf, long num) {
        addNum(mode, buf, "" + num);
    }

    /**
     * Consumes the iterator and returns the longest toString length, 0 when empty.
     */
    public static int getMaxLength(Iterator en) {
        int max = 0;
        while (en.hasNext()) {
            int l = en.next().toString().length();
            if (l > max) {
                max = l;
            }
        }
        return max;
    }

    /**
     * Each character of the line separator is a delimiter, so on a "\r\n" system "a\r\nb\tc"
     * becomes "a  bc": one space per separator character, with tabs dropped.
     */
    public static String getFlatString(String s) {
        StringTokenizer st = new StringTokenizer(s, getLineSeparator() + "\t", true);
        StringBuffer buf = new StringBuffer();
        while (st.hasMoreTokens()) {
            String nt = st.nextToken();
            if (getLineSeparator().indexOf(nt) >= 0) {
                buf.append(" ");
            } else if (!nt.equals("\t")) {
                buf.append(nt);
            }
        }
        return buf.toString();
    }

    /**
     * space(3) gives three blanks. A negative length throws NegativeArraySizeException from the
     * array allocation.
     */
    public static String space(int len) {
        char[] s = new char[len];
        for (int i = 0; i < len; i++) {
            s[i] = ' ';
        }
        return new String(s);
    }

    public static void beginDiff(int mode, StringBuffer buf) {
        buf.append("<strike>");
    }

    public static void endDiff(int mode, StringBuffer buf) {
        buf.append("</strike>");
    }

    /**
     * Returns the comparison object only in mode bit 2, when userObject is a CompareResult whose
     * other side has exactly this object's class. Otherwise null, which turns off every underline.
     */
    protected MIBObject comparable(int mode) {
        if (((mode & 2) > 0) &&
                (userObject != null) &&
                (userObject instanceof CompareResult) &&
                (((CompareResult) userObject).other != null) &&
                ((((CompareResult) userObject).other.getClass().
                        equals(this.getClass())))) {
            return ((CompareResult) userObject).other;
        }
        return null;
    }

    public boolean isStructural() {
        return getType() != 0;
    }


    /**
     * Prefixes "--" to each line that does not already start with "--" after trimming. "a\n-- b"
     * becomes "--a\n-- b", and null or blank input gives null.
     */
    public static String makeASN1Comment(String comment) {
        if ((comment != null) && (!comment.trim().isEmpty())) {
            StringTokenizer st = new StringTokenizer(comment, "\n", true);
            StringBuffer c = new StringBuffer();
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                if ((!s.equals("\n")) &&
                        (!s.trim().startsWith("--"))) {
                    c.append("--");
                    c.append(s);
                } else {
                    c.append(s);
                }
            }
            return c.toString();
        }
        return null;
    }

    /**
     * Compares module ID, OID, name, status, description and reference. Type, comments, release
     * state and id are ignored.
     */
    public boolean equals(Object o) {
        if (o instanceof MIBObject) {
            MIBObject other = (MIBObject) o;
            return (saveCompare(moduleID, other.moduleID) &&
                    saveCompare(oid, other.oid) &&
                    saveCompare(name, other.name) &&
                    saveCompare(status, other.status) &&
                    saveCompare(descr, other.descr) &&
                    saveCompare(reference, other.reference));
        }
        return false;
    }

    /**
     * Equal objects need equal OIDs, so hashing on the OID alone fits equals. It requires a
     * non-null oid.
     */
    public int hashCode() {
        return oid.hashCode();
    }

    /**
     * Two nulls are equal; a null and a non-null value are not.
     */
    protected static boolean saveCompare(Object a, Object b) {
        return ((a == null) && (b == null) ||
                (a != null) && (a.equals(b)));
    }

    public int getID() {
        return id;
    }

    /**
     * After the default read, the object takes a new id from this JVM's counter and its status is
     * passed through SMI.getCommonIdentifier.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        id = nextID();
        status = SMI.getCommonIdentifier(status);
    }

    /**
     * Releases the userObject. Afterwards comparable() returns null and no differences are
     * underlined.
     */
    public void freeUserObjects() {
        userObject = null;
    }

}

/*
 * Holds the shared data of a MIB entry (name, OID, module id, status, description, reference and
 * two kinds of comment) and renders it as SMI text, either plain or decorated with HTML depending
 * on bit flags in gen. toSMI builds the text in order: navigation links, the leading comment, the
 * name with its keyword, getSMIDefBegin for the STATUS, DESCRIPTION and REFERENCE clauses, then
 * getSMIDefEnd for the inline comment and the "::=" OID assignment, which asks a MIBRepository for
 * the parent. The static add* helpers all append to one StringBuffer, and they underline a value
 * that differs from the counterpart that comparable() takes from a CompareResult held in
 * userObject. A synchronized static counter gives out ids, and deserialization draws a fresh one.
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

public class MIBObject implements SMIObject, Serializable {

    public static final long serialVersionUID = 1000L;

    public String name = null;

    protected String descr = null;

    protected String reference = null;

    protected String status = null;

    protected ObjectID oid = null;

    public Integer moduleID = -1;

    /**
     * Not serialized, so it is null after reading. comparable() looks here for a CompareResult,
     * the copy constructor shares the same reference, and freeUserObjects drops it.
     */
    public transient Object userObject = null;

    /**
     * Starts at 10. setStatus switches it to 0 when given a non-empty status, toSMI emits
     * OBJECT-IDENTITY only for 0, isStructural is true for any other value, and getTypeString uses
     * it as an index into SMI.ENTRY_TYPES.
     */
    private int type = 10;

    protected String asn1Comment = null;

    /**
     * isReleased treats any value above 0 as released.
     */
    protected int released = 0;

    protected Integer sequenceID = null;

    /**
     * Each instance draws from the static counter, but the copy constructor overwrites this with
     * the source's id, so a clone keeps the id of its original.
     */
    protected int id = nextID();
    protected String asn1CommentInline;

    /**
     * Falls back to "\n" when the property is absent. getFlatString uses it to find the line
     * breaks it flattens.
     */
    protected static String lineSeparator = System.getProperty("line.separator", "\n");

    public static final String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * During class initialization nextID() returns 0 and its increment is then overwritten by this
     * assignment, so the first id handed out is 0.
     */
    protected static int nextID = nextID();

    /**
     * Synchronized so that concurrent constructions and readObject calls each receive a distinct
     * value. The post-increment returns the current value and then advances it.
     */
    protected static synchronized int nextID() {
        return nextID++;
    }

    public MIBObject(IObject other) {
        // Rebuilds the OID from its printable form. When the source has no OID, oid keeps its null
        // initializer.
        if (other.getObjectID() != null) {
            oid = new ObjectID(other.getPrintableOid());
        }
        name = other.getName();

        // Description, reference and status are copied only when the source reports them, so
        // absent values stay null here. Name, module id, type and both comments are copied
        // unconditionally.
        if (other.hasDescription()) {
            descr = other.getDescription();
        }

        if (other.hasReference()) {
            reference = other.getReference();
        }

        if (other.hasStatus()) {
            status = other.getStatus();
        }

        moduleID = other.getModuleID();

        // Only a MIBObject source carries the release counter, sequence id, id and user object.
        // Copying the id makes the clone equal in id to its original.
        if (other instanceof MIBObject) {
            MIBObject o = (MIBObject) other;
            if (o.userObject != null) {
                this.userObject = o.userObject;
            }
            this.released = o.released;
            this.sequenceID = o.sequenceID;
            this.id = o.id;
        }

        type = other.getType();
        asn1Comment = other.getComment();
        // Goes through the setter so that a blank inline comment is stored as null.
        setInlineComment(other.getInlineComment());
    }

    public MIBObject() {
        // The name stays null and moduleID keeps its initializer -1, so hasValidModuleID reports
        // false.
        oid = new ObjectID();
    }

    public MIBObject(String name) {
        this(new ObjectID(), name, Integer.valueOf(-1));
    }

    public MIBObject(Object moduleID) {
        this(new ObjectID(), null, Integer.valueOf(-1));
    }

    public MIBObject(ObjectID oid, String name) {
        this(oid, name, Integer.valueOf(-1));
    }

    public MIBObject(String name, Integer moduleID) {
        this(new ObjectID(), name, moduleID);
    }

    public MIBObject(ObjectID o, String name, Integer moduleID) {
        // Stores the given ObjectID reference as is. A moduleID of -1, which the shorter
        // constructors pass, marks the object as having no module.
        this.moduleID = moduleID;
        oid = o;
        this.name = name;
    }

    public int compareTo(Object other) {
        // Casts directly, so a non-MIBObject argument throws ClassCastException. Objects with an
        // OID are ordered by it; otherwise the names decide, which requires both names to be
        // non-null.
        MIBObject o = (MIBObject) other;
        if (getOid() != null) {
            return getOid().compareTo(o.getOid());
        }
        return getName().compareTo(o.getName());
    }

    public MIBObject getClone() {
        // Goes through the copy constructor, so the user object is shared rather than copied.
        // getDeepClone returns exactly this.
        return new MIBObject(this);
    }

    public IObject getDeepClone() {
        return getClone();
    }

    public String getTypeString() {
        // A type outside the bounds of SMI.ENTRY_TYPES throws ArrayIndexOutOfBoundsException.
        return SMI.ENTRY_TYPES[type];
    }

    public int getType() {
        return type;
    }

    public void setStatus(String s) {
        status = s;
        // A null or empty status leaves the type unchanged, so nothing here switches it back from
        // 0.
        if (status != null && !status.isEmpty()) {
            type = 0;
        }
    }

    public String getStatus() {
        return status;
    }

    public boolean hasStatus() {
        if (status != null) {
            return true;
        }
        return false;
    }

    public final Integer getModuleID() {
        return moduleID;
    }

    public final void setModuleID(Integer id) {
        moduleID = id;
    }

    public final boolean hasValidModuleID() {
        // Unboxes moduleID, so a null module id makes this throw NullPointerException.
        if (moduleID >= 0) {
            return true;
        }
        return false;
    }

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String d) {
        descr = d;
    }

    public String getDescription() {
        return descr;
    }

    public void setDescrAsChars(Character[] d) {
        // Each Character is unboxed, so a null element throws NullPointerException. A null array
        // clears the description.
        if (d != null) {
            char[] chBuf = new char[d.length];
            for (int i = 0; i < d.length; i++) {
                chBuf[i] = d[i];
            }
            descr = new String(chBuf);
        } else {
            descr = null;
        }
    }

    public final boolean hasDescription() {
        if (descr != null) {
            return true;
        }
        return false;
    }

    public final boolean hasReference() {
        if (reference != null) {
            return true;
        }
        return false;
    }

    public Character[] getDescrAsChars() {
        // The inverse of setDescrAsChars: it copies the characters out and then boxes them one by
        // one.
        if (descr == null) {
            return null;
        }
        char[] chBuf = new char[descr.length()];
        descr.getChars(0, descr.length(), chBuf, 0);
        Character[] charBuf = new Character[chBuf.length];
        for (int i = 0; i < charBuf.length; i++) {
            charBuf[i] = chBuf[i];
        }
        return charBuf;
    }

    public final void setReference(String r) {
        reference = r;
    }

    public final String getReference() {
        return reference;
    }

    public final void setOid(ObjectID o) {
        oid = o;
    }

    public final void setOid(String oid_str) {
        // Parses the dotted text into a new ObjectID and replaces any existing one.
        oid = new ObjectID(oid_str);
    }

    public final ObjectID getOid() {
        return oid;
    }

    public final IObjectID getObjectID() {
        return oid;
    }

    public final String getPrintableOid() {
        // Requires a non-null oid; getSMIDefEnd and getGeneratedInlineComment both depend on it
        // for the OID comment.
        return oid.toString();
    }

    public final Integer getSequenceID() {
        return sequenceID;
    }

    public final boolean hasSequenceID() {
        if (sequenceID != null) {
            return true;
        }
        return false;
    }

    public final void setSequenceID(Integer sequenceID) {
        this.sequenceID = sequenceID;
    }

    /**
     * Hook for extra clauses. A non-null result is placed between the DESCRIPTION and REFERENCE
     * clauses by getSMIDefBegin.
     */
    protected String getSMIBeforeReference(int gen, String S, MIBObject org) {
        return null;
    }

    /**
     * Builds the STATUS, DESCRIPTION and optional REFERENCE clauses. Each begins with a tab and
     * ends with the separator S. org, which is non-null only in HTML diff mode, supplies the old
     * values that addText and the status branch compare against.
     */
    protected String getSMIDefBegin(int gen, String S) {
        MIBObject org = comparable(gen);

        StringBuffer r = new StringBuffer("\t");

        addKeyWord(gen, r, "STATUS  ");
        // A missing or empty status is written as "current", with no diff markup.
        if ((status == null) || (status.isEmpty())) {
            r.append("current");
        } else if (gen == 8) {
            r.append(SMI.convertStatusToSMIv2(status));
        } else {
            // The status is underlined only when the compared object has a non-null status that
            // differs. The same test is repeated below to close the tag.
            if ((org != null) && (org.status != null)
                    && !org.status.equals(status)) {
                r.append("<u>");
            }
            r.append(status);
            if ((org != null) && (org.status != null)
                    && !org.status.equals(status)) {
                r.append("</u>");
            }
        }
        r.append(S);

        r.append("\t");
        addKeyWord(gen, r, "DESCRIPTION");
        // A null description is written as an empty quoted string on the keyword line. Otherwise
        // the text starts on the next line, and formatLines indents every line with two tabs.
        if (descr == null) {
            r.append(" \"\"").append(S);
        } else {
            r.append(S);

            // be carefull when formatting the description!
            addText(S, gen, r, MIBObject.formatLines("\t\t", descr),
                    org == null ? null : MIBObject.formatLines("\t\t", org.descr));
            r.append(S);
        }
        String beforeRef = getSMIBeforeReference(gen, S, org);
        if (beforeRef != null) {
            r.append(beforeRef);
        }
        if (reference != null) {
            r.append("\t");
            addKeyWord(gen, r, "REFERENCE");
            r.append(S);
            // be carefull when formatting the reference!
            addText(S, gen, r, MIBObject.formatLines("\t\t", reference),
                    (org == null || org.reference == null) ? null : MIBObject.formatLines("\t\t", org.reference));
            r.append(S);
        }
        return r.toString();
    }

    /**
     * compute the minimal number of char the string starts at col 0
     *
     * @param s
     *         a string with \r, \n as EOL - delimiter
     * @param countFirstLine
     *         whether the first line is taken into account
     *
     * @return the number of leading whitespaces that have to be removed from
     * each line.
     */
    public static int minWhiteSpacePrefix(String s, boolean countFirstLine) {
        // Starts at Integer.MAX_VALUE, which is returned unchanged when no line is examined.
        // Example: "\"abc\n   x\n  y" with countFirstLine false skips the first line, gets 3 from
        // "   x", then 2 from "  y", and returns 2.
        int minWSP = Integer.MAX_VALUE;
        StringTokenizer st;
        // Without returned delimiters, empty lines never come out as tokens, so they cannot force
        // the result to 0.
        if ((st = new StringTokenizer(s, "\r\n")).hasMoreTokens() && !countFirstLine) {
            st.nextToken(); // the first prefix is the one at the begin of a multiline string
        }
        while ((minWSP > 0) && st.hasMoreTokens()) {
            s = st.nextToken();
            // A line made only of whitespace ends the scan without finding a non-whitespace
            // character, so it never lowers the minimum. The loop also stops once the minimum
            // reaches 0.
            for (int i = 0; (i < s.length()) && (i < minWSP); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    minWSP = i;
                    break;
                }
            }
        }
        return minWSP;
    }

    /**
     * Trim a string according to the minimal amount of leading whitespaces. The
     * string is supposed to contains \r or \n characters as line separator.
     */
    public static String trimLines(String s) {
        // Removes surrounding quotes, trims the first line completely, strips trailing whitespace
        // from the other lines, and removes the common indentation measured without the first
        // line. Example: "  first\n    a\n      b" has a common indent of 4 and becomes
        // "\"first\na\n  b\"".
        s = getUnquotedString(s);
        int MinWSP = minWhiteSpacePrefix(s, false);
        // Delimiters are returned so that addStringWithInternalLineSeparation can turn each CR, LF
        // or CRLF into a single "\n" in r.
        StringTokenizer st = new StringTokenizer(s, "\r\n", true);
        StringBuffer r = new StringBuffer();
        boolean first = true;
        while (st.hasMoreTokens()) {
            String t = addStringWithInternalLineSeparation(r, st.nextToken(), st);
            // t is null when the separator run ended on a separator rather than on a line of text.
            if (t != null) {
                if (!first) {
                    t = cutTrailingWhiteSpaces(t);
                }
                if (first) {
                    first = false;
                    r.append(t.trim());
                } else if (t.length() > MinWSP) {
                    r.append(t.substring(MinWSP));
                } else {
                    r.append(t);
                }
            }
        }
        // An empty result becomes null rather than an empty quoted string.
        return getQuotedString(r.toString(), true);
    }

    protected static String cutTrailingWhiteSpaces(String s) {
        int i;
        // Scans backwards to the last non-whitespace character. An empty or all-whitespace string
        // yields "".
        for (i = s.length() - 1; i >= 0; i--) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return s.substring(0, i + 1);
            }
        }
        return "";
    }

    /**
     * Prefixes every line of a string with the given line prefix.
     *
     * @param linePrefix
     *         the prefix to put in front of each line.
     * @param s
     *         a string with possibly new line as plain '\n' character.
     *
     * @return the prefixed lines, or the prefix followed by an empty quoted
     * string if <code>s</code> is <code>null</code>.
     */
    public static String formatLines(String linePrefix, String s) {
        if (s == null) {
            return linePrefix + "\"\"";
        }
        // Only "\n" splits lines, so a "\r" stays inside the line text. Separators are kept, so
        // the empty line between two consecutive breaks gets no prefix: "a\n\nb" with "\t\t"
        // becomes "\t\ta\n\n\t\tb".
        StringTokenizer st = new StringTokenizer(s, "\n", true);
        StringBuilder r = new StringBuilder();
        while (st.hasMoreTokens()) {
            String S = st.nextToken();
            if (S.equals("\n")) {
                r.append(S);
            } else {
                r.append(linePrefix + S);
            }
        }
        return r.toString();
    }

    /**
     * Names are joined with a comma and S, with nothing after the last one. An empty iterator
     * gives "". With bit 4 set, each name becomes a link to the anchor that addObjectRef writes
     * for the same name.
     */
    public static String formatObjectRefs(int gen, String prefix, Iterator en, String S) {
        StringBuilder buf = new StringBuilder();
        while (en.hasNext()) {
            String name = en.next().toString();
            buf.append(prefix);
            if ((gen & 4) > 0) {
                buf.append("<a href=\"#").append(name).append("\">").append(name).append("</a>");
            } else {
                buf.append(name);
            }
            if (en.hasNext()) {
                buf.append(",").append(S);
            }
        }
        return buf.toString();
    }

    public String getGeneratedInlineComment(int flag) {
        // Follows the same flag rules as getSMIDefEnd: bit 0x20 requests the OID comment, and bit
        // 0x400 adds a closing " --" so the comment can be followed by code on the same line.
        if ((flag & 0x20) > 0) {
            String oidComment = "-- " + getPrintableOid();
            if ((flag & 0x400) > 0) {
                return oidComment + " --";
            } else {
                return oidComment;
            }
        }
        return null;
    }

    /**
     * Return the end of the SMI definition of the entry, including the inline
     * comment and the OID value assignment. A MIBRepository is needed to
     * retrieve the definition as OID value.
     *
     * @param gen
     *         the generation mode flags.
     * @param rep
     *         a repository of all objects in the MIB
     *
     * @return the end of the SMI definition of the object.
     */
    protected String getSMIDefEnd(int gen, MIBRepository rep, String asn1Comment, String S) {
        // The parameter asn1Comment shadows the field; toSMI passes the inline comment. The
        // presence test reads the field while the text printed is the parameter, so a caller must
        // pass non-null text whenever the inline field is set.
        MIBObject parent;
        StringBuffer r = new StringBuffer();

        // do we have a user specified comment string ?
        if (hasInlineComment()) {
            // For the default type, and when no OID comment follows, an extra separator puts the
            // inline comment on a line of its own.
            if ((getType() == 10) && ((gen & 0x20) == 0)) {
                r.append(S);
            }
            addComment(gen, r, formatLines("\t", asn1Comment.trim()), S);
            r.append(S);
        }

        // do we have to generate the comment string to add the OID literal?
        if ((gen & 0x20) > 0) {
            String oidComment = "-- " + getPrintableOid();
            if ((gen & 0x400) <= 0) {
                // Skips the OID comment when the inline comment already ends with it, so it is not
                // printed twice. The trailing tab indents the following "::=".
                if (!hasInlineComment() || !asn1Comment.trim().endsWith(oidComment)) {
                    r.append('\t');
                    addComment(gen, r, oidComment, S);
                    r.append(S);
                    r.append('\t');
                }
            } else {
                // In closed-comment mode either form that is already present counts. Otherwise the
                // closed comment and a space are written, so "::=" follows on the same line.
                if (hasInlineComment()
                        && (asn1Comment.trim().endsWith(oidComment) || asn1Comment.trim().endsWith(oidComment + " --"))) {
                    r.append('\t');
                } else {
                    oidComment += " --";
                    addComment(gen, r, oidComment + ' ', S);
                    r.append(' ');
                }
            }
        } else {
            r.append("\t");
        }

        addKeyWord(gen, r, "::= ");
        // With no parent in the repository, the complete OID is written through toSMI().
        if ((parent = rep.getParent(this)) == null) {
            r.append(getOid().toSMI());
        } else if ((this instanceof MIBModule)
                && Objects.equals(parent.getModuleID(), getModuleID())) {
            // A module whose parent belongs to the same module climbs the tree until it reaches an
            // ancestor from another module. Example: module M under P (in M) under Q (in N) is
            // assigned relative to Q; reaching the root falls back to the full OID.
            while ((parent != null)
                    && Objects.equals(parent.getModuleID(), getModuleID())) {
                parent = rep.getParent(parent);
            }
            if (parent == null) {
                // we are running to the root
                r.append(getOid().toSMI());
            } else {
                r.append(genSMIOidDef(gen, parent, rep));
            }
        } else {
            r.append(genSMIOidDef(gen, parent, rep));
        }
        r.append(S);
        return r.toString();
    }

    private String genSMIOidDef(int gen, MIBObject parent, MIBRepository rep) {
        MIBObject[] objs;
        // If more than one object in the repository has the parent's name, the reference is
        // qualified with the parent's module name, provided the repository knows that module.
        // Otherwise the parent is named unqualified.
        if (((objs = rep.getObjectsByName(parent.getName())) != null) && (objs.length > 1)) {
            String moduleName;
            // we found more than one object of that name, prefix parent name with modulename
            if ((moduleName = rep.getModuleName(parent.getModuleID())) == null) {
                return getOid().toSMI(rep, gen, parent, null);
            }
            return getOid().toSMI(rep, gen, parent, moduleName);

        }
        return getOid().toSMI(rep, gen, parent, null);

    }

    public static void addString(int gen, StringBuffer r, String s, String os) {
        // Outside HTML mode the text is appended as is. In HTML mode it is underlined only when an
        // old value exists and differs.
        if ((gen & 2) > 0) {
            if ((os == null) || os.equals(s)) {
                r.append(s);
            } else {
                r.append("<u>");
                r.append(s);
                r.append("</u>");
            }
        } else {
            r.append(s);
        }
    }

    public String getNavigationLink(int gen, MIBRepository rep, String S) {
        StringBuffer r = new StringBuffer();
        addNavigationLinks(this, gen, r, rep, S);
        return r.toString();
    }

    private static String needsFullQualification(MIBRepository rep, MIBObject aktObject) {
        MIBObject[] objs;
        // Returns the module name to qualify an ambiguous name with. It can still return null when
        // the repository does not know the module. It reads length directly, so getObjectsByName
        // must return an array.
        if ((objs = rep.getObjectsByName(aktObject.getName())).length > 1) {
            // we found more than one object of that name, prefix parent name with modulename
            return rep.getModuleName(aktObject.getModuleID());
        }
        return null;

    }

    public static String[] getObjectNameParts(String oidString) {
        // Empty segments are dropped by the tokenizer: "a..b" gives {"a", "b"}, and an empty
        // string gives an empty array.
        StringTokenizer st = new StringTokenizer(oidString, ".");
        String[] strs = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            strs[i] = st.nextToken();
            i++;
        }
        return strs;
    }

    public static void addNavigationLinks(MIBObject aktObject, int gen, StringBuffer r,
                                          MIBRepository rep, String S) {
        // Only with bit 0x200 set. Each line starts with "--", so the block is valid as an ASN.1
        // comment. Even when no neighbour is found, the two separators around the block are still
        // written.
        if ((gen & 0x200) > 0) {
            MIBObject obj;
            MIBObject neighbour;
            StringBuffer links = new StringBuffer();

            if ((obj = rep.getParent(aktObject)) != null) {
                links.append("-- ");
                links.append("Parent:   ");
                String fqualified = needsFullQualification(rep, obj);
                if (fqualified != null) {
                    // The "module.name" form matches the anchors that addObjectRef writes when it
                    // is given a module name.
                    addObjectLink(gen, links, fqualified + "." + obj.getName());
                } else {
                    addObjectLink(gen, links, obj.getName());
                }
                links.append(S);
            }
            if ((neighbour = rep.getPrevObject(aktObject.getOid())) != null) {
                links.append("-- Previous: ");
                String fqualified = needsFullQualification(rep, neighbour);
                if (fqualified != null) {
                    addObjectLink(gen, links, fqualified + "." + neighbour.getName());
                } else {
                    addObjectLink(gen, links, neighbour.getName());
                }
                // The sibling is listed only when it is a different object from the plain
                // neighbour in OID order, so the same name does not appear twice on one line.
                if (((obj = rep.getPrevSibblingObject(aktObject.getOid())) != null)
                        && !obj.getName().equals(neighbour.getName())) {
                    links.append(" - Sibbling: ");
                    fqualified = needsFullQualification(rep, obj);
                    if (fqualified != null) {
                        addObjectLink(gen, links, fqualified + "." + obj.getName());
                    } else {
                        addObjectLink(gen, links, obj.getName());
                    }
                }
                links.append(S);
            }
            if ((neighbour = rep.getNextObject(aktObject.getOid())) != null) {
                links.append("-- Next:     ");
                String fqualified = needsFullQualification(rep, neighbour);
                if (fqualified != null) {
                    addObjectLink(gen, links, fqualified + "." + neighbour.getName());
                } else {
                    addObjectLink(gen, links, neighbour.getName());
                }
                if (((obj = rep.getNextSiblingObject(aktObject.getOid())) != null)
                        && !obj.getName().equals(neighbour.getName())) {
                    links.append(" - Sibbling: ");
                    fqualified = needsFullQualification(rep, obj);
                    if (fqualified != null) {
                        addObjectLink(gen, links, fqualified + "." + obj.getName());
                    } else {
                        addObjectLink(gen, links, obj.getName());
                    }
                }
                links.append(S);
            }
            r.append(S);
            addComment(gen, r, links.toString(), S);
            r.append(S);

        }
    }

    public String toSMI(int gen, int version, MIBRepository rep, String S) {
        StringBuffer r = new StringBuffer();
        // Non-null only in HTML diff mode. It is used to underline a name that changed.
        MIBObject org = comparable(gen);

        addNavigationLinks(this, gen, r, rep, S);

        if (hasComment()) {
            addComment(gen, r, asn1Comment, S);
            r.append(S);
        }
        addObjectRef(null, gen, r, name, org == null ? null : org.name);
        // OBJECT-IDENTITY with its STATUS and DESCRIPTION clauses needs both type 0 and a status.
        // Everything else is written as a plain OBJECT IDENTIFIER assignment.
        if ((type == 0) && (status != null)) {
            addKeyWord(gen, r, " OBJECT-IDENTITY");
            r.append(S);
            r.append(getSMIDefBegin(gen, S));
        } else {
            addKeyWord(gen, r, " OBJECT IDENTIFIER ");
            // With the OID comment enabled, getSMIDefEnd writes that comment, so it starts on the
            // next line.
            if ((gen & 0x20) > 0) {
                r.append(S);
            }
        }
        r.append(getSMIDefEnd(gen, rep, asn1CommentInline, S));
        return r.toString();
    }

    /**
     * Returns the name of this object.
     * @return the name of the MIB object.
     */
    public String toString() {
        // Returns the name, which can be null for objects built without one.
        return getName();
    }

    public void setComment(String comment) {
        this.asn1Comment = comment;
    }

    public void setInlineComment(String comment) {
        // Blank or whitespace-only comments are stored as null, so getInlineComment never returns
        // blank text set through here.
        if ((comment == null) || comment.trim().length() == 0) {
            this.asn1CommentInline = null;
        } else {
            this.asn1CommentInline = comment;
        }
    }

    public String getComment() {
        return asn1Comment;
    }

    public String getInlineComment() {
        return asn1CommentInline;
    }

    public boolean hasComment() {
        // Unlike hasInlineComment, this is only a null test, so an empty leading comment still
        // counts as present and produces an empty comment plus a separator in toSMI.
        if (asn1Comment != null) {
            return true;
        }
        return false;
    }

    public boolean hasInlineComment() {
        if ((asn1CommentInline != null) && (!asn1CommentInline.trim().isEmpty())) {
            return true;
        }
        return false;
    }

    public int getReleased() {
        return released;
    }

    public boolean isReleased() {
        // Any positive value counts as released; zero and negative values do not.
        if (released > 0) {
            return true;
        }
        return false;
    }

    public void setReleased(int released) {
        this.released = released;
    }

    public static String getUnquotedString(String s) {
        // Null and the two-character empty quote both give "". Otherwise the first run of text
        // between quote characters is returned: "\"abc\" def" gives "abc". A string made only of
        // quotes yields no token and is returned unchanged.
        if ((s == null) || s.equals("\"\"")) {
            return "";
        }
        StringTokenizer st = new StringTokenizer(s, "\"");
        if (st.hasMoreTokens()) {
            return st.nextToken();
        }
        return s;

    }

    public static String getQuotedString(String s) {
        return getQuotedString(s, true);
    }

    /**
     * Appends a line break for a line separator token and consumes the
     * following separator tokens that belong to it.
     *
     * @return <code>null</code>, if the end of the line is reached
     */
    private static String addStringWithInternalLineSeparation(StringBuffer r, String s, StringTokenizer st) {
        int i;
        // A token is a separator only if it is "\r" (index 0) or "\n" (index 1). Any other token
        // is returned unchanged for the caller to append.
        if ((i = "\r\n".indexOf(s)) >= 0) {
            r.append("\n");
            // CR followed by LF counts as one break. An immediately repeated identical separator
            // adds a second break and returns null. A text token that follows is returned.
            // Example: "a\r\nb" gives "a", then one "\n", then "b".
            for (; (i < 2) && st.hasMoreTokens(); i++) {
                s = st.nextToken();
                int j;
                if ((j = "\r\n".indexOf(s)) > i) {
                    s = null;
                    continue;
                }
                if (j < 0) {
                    return s;
                }
                if (j == i) {
                    r.append("\n");
                    return null;
                }
                s = null;
            }
            return s;
        }
        return s;
    }

    public static String getQuotedString(String s, boolean returnNullAsEmpty) {
        // An empty string gives null when the flag is true and "\"\"" when it is false. A null s
        // throws NullPointerException.
        if (s.length() == 0) {
            return returnNullAsEmpty ? null : "\"\"";
        }
        StringTokenizer st = new StringTokenizer(s, "\r\n", true);
        StringBuffer r = new StringBuffer(s.length() + 2);
        r.append('\"');

        while (st.hasMoreTokens()) {
            String t = addStringWithInternalLineSeparation(r, st.nextToken(), st);
            if (t != null) {
                // Double quotes inside the text become single quotes, so the result has double
                // quotes only at its two ends. Example: "say \"hi\"\r\nbye" becomes "\"say
                // 'hi'\nbye\"".
                r.append(t.replace('\"', '\''));
            }
        }
        r.append('\"');
        return r.toString();
    }

    public static void addText(String S, int gen, StringBuffer r, String s) {
        addText(S, gen, r, s, null);
    }

    public static void addText(String S, int gen, StringBuffer r, String s, String os) {
        // In HTML mode the text is set in grey italics and underlined when an old version exists
        // and differs. In plain mode addLines replaces each "\n" with S.
        if ((gen & 2) > 0) {
            boolean modified = false;
            if ((os != null) && !os.equals(s)) {
                r.append("<u>");
                modified = true;
            }
            r.append("<I><font color=\"#666699\">");

            if (s != null) {
                r.append(s.substring(0));
            }
            r.append("</font></I>");
            if (modified) {
                r.append("</u>");
            }
        } else {
            addLines(r, s, S);
        }
    }

    public static void addObjectRef(String moduleName, int gen, StringBuffer r, String s) {
        addObjectRef(moduleName, gen, r, s, null);
    }

    public static void addObjectRef(String moduleName, int gen, StringBuffer r, String s, String os) {
        boolean modified = false;
        // Underlining needs a non-null old name, HTML mode (bit 2) and a real change. s must be
        // non-null whenever os is given.
        if ((os != null) && ((gen & 2) > 0) && !s.equals(os)) {
            modified = true;
            r.append("<u>");
        }
        if ((gen & 4) > 0) {
            // The anchor name is qualified as "module.name" when a module is given. This matches
            // the links that addNavigationLinks builds for ambiguous names.
            if (moduleName != null) {
                r.append("<a name=\"" + moduleName + "." + s + "\">" + s + "</a>");
            } else {
                r.append("<a name=\"" + s + "\">" + s + "</a>");
            }
        } else {
            r.append(s);
        }
        if (modified) {
            r.append("</u>");
        }
    }

    public static void addObjectLink(int gen, StringBuffer r, String s) {
        addObjectLink(gen, r, s, null);
    }

    public static void addObjectLink(int gen, StringBuffer r, String s, String os) {
        boolean modified = false;

        if ((os != null) && ((gen & 2) > 0) && !s.equals(os)) {
            modified = true;
            r.append("<u>");
        }
        // With bit 4 set, this links to the anchor of the same text written by addObjectRef.
        // Otherwise only the plain name is appended.
        if ((gen & 4) > 0) {
            r.append("<a href=\"#" + s + "\">" + s + "</a>");
        } else {
            r.append(s);
        }
        if (modified) {
            r.append("</u>");
        }
    }

    private static void addLines(StringBuffer r, String s, String S) {
        if (s == null) {
            return;
        }
        // Only "\n" is replaced with the separator S. A "\r" passes through inside the text, and
        // null input appends nothing.
        StringTokenizer st = new StringTokenizer(s, "\n", true);
        while (st.hasMoreTokens()) {
            String ss = st.nextToken();
            if (ss.equals("\n")) {
                r.append(S);
            } else {
                r.append(ss);
            }
        }
    }

    public static void addComment(int gen, StringBuffer r, String comment, String S) {
        // HTML mode writes the comment raw, keeping its "\n" breaks. Plain mode converts them to S
        // through addLines.
        if ((gen & 2) > 0) {
            r.append("<font color=\"#408080\">");
            r.append(comment);
            r.append("</font>");
        } else {
            addLines(r, comment, S);
        }
    }

    public static void addKeyWord(int gen, StringBuffer r, String keyWord) {
        // Keywords are emphasized only in HTML mode. The text, including any spaces around it, is
        // appended unchanged.
        if ((gen & 2) > 0) {
            r.append("<strong>");
            r.append(keyWord);
            r.append("</strong>");
        } else {
            r.append(keyWord);
        }
    }

    public static void addNum(int gen, StringBuffer r, String aNum) {
        addNum(gen, r, aNum, null);
    }

    public static void addNum(int gen, StringBuffer r, String aNum, String omitStr) {
        if ((gen & 2) > 0) {
            boolean modified = false;
            // The number is underlined only when a value to compare against exists and differs
            // from it. In plain mode it is appended bare.
            if ((omitStr != null) && !aNum.equals(omitStr)) {
                r.append("<u>");
                modified = true;
            }

            r.append("<font color=\"#999999\">");
            r.append(aNum);
            r.append("</font>");
            if (modified) {
                r.append("</u>");
            }
        } else {
            r.append(aNum);
        }
    }

    public static void addNum(int gen, StringBuffer r, long aNum) {
        addNum(gen, r, "" + aNum);
    }

    public static int getMaxLength(Iterator en) {
        int maxLength = 0;
        while (en.hasNext()) {
            // Uses each element's toString. The iterator is used up, and an empty one gives 0.
            int l = ((Object) en.next()).toString().length();
            if (l > maxLength) {
                maxLength = l;
            }
        }
        return maxLength;
    }

    public static String getFlatString(String s) {
        // Every character of the line separator is a separate delimiter, so with "\r\n" a CRLF
        // becomes two spaces. Tabs are dropped. Example with "\n": "a\tb\nc" gives "ab c".
        StringTokenizer st = new StringTokenizer(s, getLineSeparator() + "\t", true);
        StringBuffer r = new StringBuffer();
        while (st.hasMoreTokens()) {
            String ss = st.nextToken();
            if (getLineSeparator().indexOf(ss) >= 0) {
                r.append(" ");
            } else if (!ss.equals("\t")) {
                r.append(ss);
            }
        }
        return r.toString();
    }

    public static String space(int n) {
        // A negative n throws NegativeArraySizeException, and 0 gives "".
        char[] chBuf = new char[n];
        for (int i = 0; i < n; i++) {
            chBuf[i] = ' ';
        }
        return new String(chBuf);
    }

    /**
     * A diff begins with an HTML strike start tag.
     */
    public static void beginDiff(int gen, StringBuffer r) {
        r.append("<strike>");
    }

    /**
     * A diff finishes with an HTML strike end tag.
     */
    public static void endDiff(int gen, StringBuffer r) {
        r.append("</strike>");
    }

    protected MIBObject comparable(int gen) {
        // The old version is returned only in HTML diff mode, and only when it has exactly the
        // same runtime class. A different subclass yields null, so nothing is underlined.
        if ((gen & 2) > 0) {
            if ((userObject != null)
                    && (userObject instanceof CompareResult)
                    && (((CompareResult) userObject).other != null)
                    && (((CompareResult) userObject).other.getClass().equals(this.getClass()))) {
                return ((CompareResult) userObject).other;
            }
        }
        return null;
    }

    public boolean isStructural() {
        // Every type except 0, the one setStatus assigns, counts as structural.
        if (getType() != 0) {
            return true;
        }
        return false;
    }

    public static String makeASN1Comment(String s) {
        // Null or blank input gives null, matching setInlineComment's treatment of blank comments.
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(s, "\n", true);
        StringBuffer r = new StringBuffer();
        while (st.hasMoreTokens()) {
            s = st.nextToken();
            // Lines that already start with "--" after trimming, and the "\n" separators, are
            // kept. Other lines get "--" in front: "a\n-- b" becomes "--a\n-- b", and a
            // whitespace-only line "  " becomes "--  ".
            if (s.equals("\n") || s.trim().startsWith("--")) {
                r.append(s);
            } else {
                r.append("--");
                r.append(s);
            }
        }
        return r.toString();
    }

    public boolean equals(Object o) {
        if (o instanceof MIBObject) {
            MIBObject other = (MIBObject) o;
            // Compares module id, OID, name, status, description and reference. Type, comments,
            // release count, sequence id and id are ignored, so a clone and its original compare
            // equal.
            if (saveCompare(moduleID, other.moduleID)
                    && saveCompare(oid, other.oid)
                    && saveCompare(name, other.name)
                    && saveCompare(status, other.status)
                    && saveCompare(descr, other.descr)
                    && saveCompare(reference, other.reference)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public int hashCode() {
        // Uses only the OID, which every equal pair shares. A null oid throws NullPointerException
        // here.
        return this.oid.hashCode();
    }

    protected static boolean saveCompare(Object a, Object b) {
        // A null-safe equality test: two nulls are equal, and a null never equals a non-null
        // value.
        if (((a == null) && (b == null)) || ((a != null) && a.equals(b))) {
            return true;
        }
        return false;
    }

    public int getID() {
        return id;
    }

    /**
     * Serialization hook that assigns a new id and normalizes the status
     * after reading the object.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        // Restores all non-transient fields, including the id written into the stream, and leaves
        // userObject null.
        s.defaultReadObject();
        // reassign id on reading
        this.id = MIBObject.nextID();
        // Normalizes the stored status text through SMI.getCommonIdentifier.
        this.status = SMI.getCommonIdentifier(status);
    }

    /**
     * Clears the user object.
     */
    public void freeUserObjects() {
        userObject = null;
    }
}

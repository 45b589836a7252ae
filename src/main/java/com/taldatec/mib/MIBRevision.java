/*
 * Holds one REVISION clause of a module, its revision string and description, and writes it back
 * as SMI text. toSMI emits REVISION with the revision text, an optional comment with a converted
 * time, then DESCRIPTION with lines indented by two tabs. Each value is placed beside the matching
 * value of an optional second revision c through the MIBObject helpers. Equality rests on the
 * revision string alone.
 */
package com.taldatec.mib;

import com.taldatec.smi.ext.SMIRevision;

import java.io.Serializable;

public class MIBRevision implements Serializable, SMIRevision {

  public final static long serialVersionUID = 1000;

    protected String revision = null;
    protected String description = null;

    public MIBRevision() {
       super();
    }

    public MIBRevision(String r, String d) {
       super();
       revision = r;
       description = d;
    }

    @Override
    public String getRevision() {
       return revision;
    }

    @Override
    public void setRevision(String revision) {
       this.revision = revision;
    }

    @Override
    public String getDescription() {
       return description;
    }

    @Override
    public void setDescription(String descr) {
        this.description = descr;
    }

    /**
     * When mode has bit 0x20 set, the unquoted revision goes through MIBModule.getTimeFromUTC, and
     * a non-null result is added after a tab as a "-- " comment. With c null, every counterpart is
     * null.
     */
    public String toSMI(int mode, MIBRevision c, String lineSeparator) {
        StringBuffer buf = new StringBuffer("\t");
        MIBObject.addKeyWord(mode, buf, "REVISION ");
        MIBObject.addText(lineSeparator, mode, buf, revision, (c == null) ? null : c.revision);
        if ((mode & 0x20) > 0) {
           final String d = MIBModule.getTimeFromUTC(MIBObject.getUnquotedString(revision));
           if (d != null) {
              buf.append("\t");
              MIBObject.addComment(mode, buf, "-- " + d, lineSeparator);
           }
        }
        buf.append(lineSeparator);
        buf.append("\t");
        MIBObject.addKeyWord(mode, buf, "DESCRIPTION");
        buf.append(lineSeparator);
        MIBObject.addText(lineSeparator, mode, buf, MIBObject.formatLines("\t\t",description),
                         (c == null) ? null : MIBObject.formatLines("\t\t", c.description));
        buf.append(lineSeparator);
        return buf.toString();
    }

    @Override
    public String toString() {
      return revision;
    }

    /**
     * Revision "r" with description "d" gives "r(d)"; a null description prints as "null".
     */
    public String toDetailedString() {
      return revision+"("+description+")";
    }

    /**
     * Equality rests only on the revision string; a null revision on either object yields false.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof MIBRevision) {
            final MIBRevision r = (MIBRevision)other;
            return r.revision != null && r.revision.equals(this.revision);
        }
        else {
            return false;
        }
    }

}

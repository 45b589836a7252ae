package com.taldatec.mib;

import com.taldatec.smi.ext.SMIRevision;

import java.io.Serializable;

/**
 * This class implements a SMI revision. Revisions are used in the REVISION clause
 * within MODULE-IDENTITY definitions.
 * @see MIBModule
 */
public class MIBRevision implements SMIRevision, Serializable { 
	/**
	 * The serial version UID.
	 */
	public static final long serialVersionUID = 1000L;

	/**
	 * The revision date.
	 */
	protected String revision;
	/**
	 * The revision description.
	 */
	protected String description;
	
	/**
	 * Constructs an empty MIBRevision instance.
	 */
	public MIBRevision() {
		this.revision = null;
		this.description = null;
	}
	
	/**
	 * Constructs a MIBRevision instance with the supplied 
	 * revision and description.
	 * @param r the revision.
	 * @param descr the revision description.
	 */
	public MIBRevision(String r, String descr) {
		this.revision = r;
		this.description = descr;
	}
	
	/**
	 * Gets the revision of this MIBRevision instance.
	 * @return the revision.
	 */
	public String getRevision() { return revision; }
	
	/**
	 * Sets the revision.
	 * @param r the new revision.
	 */
	public void	setRevision(String r) { revision = r; }
	
	/**
	 * Gets the description for this MIBRevision instance.
	 * @return the revision description.
	 */
	public String getDescription() { return description; }
	
	/**
	 * Sets the description.
	 * @param descr the new revision description.
	 */
	public void	setDescription(String descr) { description = descr; }
	
	/**
	 * Gets the SMI representation of this MIBRevision instance.
	 * @param options the MIBObjectBase.FORMAT_XXX options.
	 * @param parent
	 *            The revision to compare with while formatting, or
	 *            <code>null</code>.
	 * @param nl the new line character.
	 * @return a String representing the SMI revision.
	 */
	public String toSMI(int options, MIBRevision parent, String nl) {
		StringBuffer sb = new StringBuffer("\t");
		MIBObject.addKeyWord(options, sb, "REVISION ");  
		// When a parent is given, its revision is passed in so addText can compare it with this
		// one while formatting.
		MIBObject.addText(nl, options, sb, revision, (parent==null ? null: parent.revision));
		// 0x20: append the revision date as a readable comment
		if (((options & 0x20) > 0)) {
			// Quotes are stripped first because the revision is kept as written in SMI. When no
			// readable date can be derived, the comment is skipped.
			String dateString = MIBModule.getTimeFromUTC(MIBObject.getUnquotedString(revision));
			if (dateString != null) {
				sb.append("\t");
				MIBObject.addComment(options, sb, "-- " + dateString, nl);
			}
		}
		sb.append(nl);
		sb.append("\t");
		MIBObject.addKeyWord(options, sb, "DESCRIPTION");  
		sb.append(nl);
		// Both descriptions are indented with the same "\t\t" prefix so they are compared in the
		// same form in which they are output.
		MIBObject.addText(nl, options , sb, 
				MIBObject.formatLines("\t\t", description), 
				(parent==null ? 
				    null :
				    MIBObject.formatLines("\t\t", parent.description)));
		sb.append(nl);		
		return sb.toString();
	}

	/**
	 * Gets a plain text String representation of this revision.
	 * @return the revisions as String.
	 */
	public String toString() {
		return revision;
	}
	
	/**
	 * Gets a plain text String representation of this revision including its 
	 * description.
	 * @return the revision as String.
	 */
	public String toDetailedString() {
		// Null fields appear as the text "null", for example "null(null)" for an empty instance.
		return revision + "(" + description + ")";
	}
	
	/**
	 * Compares this revision to another by comparing the revision date
	 * strings.
	 * @param o the object to compare this revision with.
	 * @return <code>true</code> if and only if the supplied object has the
	 * same revision date.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MIBRevision) {
			MIBRevision rev = (MIBRevision)o;
			// Only the revision date strings are compared; two revisions with different
			// descriptions are equal. A null revision on either object yields false.
			return rev.revision != null && rev.revision.equals(revision);
		}
		else {
			return false;
		}
	}
	
}

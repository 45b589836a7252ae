package com.taldatec.mib;

import com.taldatec.smi.IVariation;
import com.taldatec.smi.ext.SMIImplementationSpec;
import com.taldatec.smi.ext.SMIVariation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** 
 * The MIBSupportedModule class represents one supported MIB module for a module
 * compliance.
 * @see MIBModuleCompliance
 */
public class MIBSupportedModule implements SMIImplementationSpec, Serializable {	
	/**
	 * The serial version uid.
	 */
	public static final long serialVersionUID = 1000L;

	/**
	 * The module that is supported.
	 */
	protected String supports;
	/**
	 * The module group compliances that are included.
	 */
	protected ArrayList<String> includes;
	/**
	 * The object variations.
	 */
	protected ArrayList<MIBVariation> variations;
	
	/**
	 * An arbitrary user object for this type.
	 */
	protected transient Object userObject;
	
	/**
	 * Constructs a new empty supported module.
	 */
	public MIBSupportedModule() {
		supports = null;
		includes = new ArrayList<String>();
		variations = new ArrayList<MIBVariation>();
	}

	/**
	 * Creates a new module support for the given module.
	 * @param moduleName the name of the supported module.
	 */
	public MIBSupportedModule(String moduleName) {
		supports = moduleName;
		includes = new ArrayList<String>();
		variations = new ArrayList<MIBVariation>();
	}
	
	/**
	 * Copy constructor.
	 * @param smspec the MIBSupportedModule instance to copy.
	 */
	public MIBSupportedModule(MIBSupportedModule smspec) {
		supports = smspec.getSupports();
		includes = new ArrayList<String>();
		// The lists are copied, but the MIBVariation elements are shared with the source instance.
		includes.addAll(smspec.includes);
		variations = new ArrayList<MIBVariation>();
		variations.addAll(smspec.variations);
	}
	
	/**
	 * Constructs a MIBSupportedModule instance based on the contents of the supplied
	 * supported module spec.
	 * @param smspec
	 */
	public MIBSupportedModule(SMIImplementationSpec smspec) {
		supports = smspec.getSupports(); 
		includes = new ArrayList<String>();
		includes.addAll(Arrays.asList(smspec.getIncludedGroups()));
		variations = new ArrayList<MIBVariation>();
		// Each foreign variation is converted to a MIBVariation, so the list holds only
		// MIBVariation instances.
		for (IVariation var : smspec.getVariations()) {
			variations.add(new MIBVariation(var));
		}
	}
	
	/**
	 * Gets the module this SupportedModule instance supports.
	 * @return a String representing the supported module.
	 */
	public String getSupports() {
		return supports;
	}
	
	/**
	 * Sets the module this supported module instance supports.
	 * @param newSupports the new supported module.
	 */
	public void	setSupports(String newSupports) {
		supports = newSupports;
	}
	
	/**
	 * Sets the included module compliance groups.
	 * @param newIncludes the included compliance groups.
	 */
	public final void setIncludes(List<String> newIncludes) {
		// An ArrayList argument is kept by reference, not copied, so later changes by the caller
		// show up in this instance. Any other List is copied. A null argument throws a
		// NullPointerException.
		this.includes = 
			(newIncludes instanceof ArrayList) ?
			(ArrayList<String>)newIncludes :
			new ArrayList<String>(newIncludes);
	}

	/**
	 * Gets the included module compliance groups.
	 * @return the included compliance groups.
	 */
	public final List<String> getIncludes() {
		// This returns the live list, so callers' changes alter this instance directly.
		return includes;
	}
	
	/**
	 * Gets an array representation of the included module compliance groups.
	 * This method is provided to implement the SMIImplementationSpec interface. 
	 * @see #getIncludes()
	 * @return the included compliance modules as array of Strings.
	 */
	public final String[] getIncludedGroups() {
		String[] array = new String[includes.size()];
		includes.toArray(array);
		return array;
	}
	
	/**
	 * Sets the included module compliance groups.
	 * @param includedGroups the included groups.
	 */
	public final void setIncludedGroups(String[] includedGroups) {
		includes =
			new ArrayList<String>(Arrays.asList(includedGroups));
	}

	/**
	 * Returns <code>true</code> if and only if
	 * there are one or more object variations.
	 * @return <code>false</code> by default.
	 */
	public final boolean hasVariations() {
		if (variations.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Sets the object variations for this supported module.
	 * @param newVariations an ArrayList of MIBVariation instances.
	 */
	public final void setVariations(List<MIBVariation> newVariations) {
		// As with setIncludes, an ArrayList is kept by reference and any other List is copied.
		variations = (newVariations instanceof ArrayList) ?
			(ArrayList<MIBVariation>)newVariations :
			new ArrayList<MIBVariation>(newVariations);
	}

	/**
	 * Gets the object variations of this supported module as an ArrayList.
	 * @return an ArrayList of MIBVariation instances
	 */
	public final List<MIBVariation> getVariationsList() {
		// This returns the live list rather than a copy.
		return variations;
	}

	/**
	 * Sets the object variations for this supported module.
	 * @param variations an array of <code>SMIVariation</code> instances.
	 */
	public final void setVariations(SMIVariation[] variations) {
		// Each element is cast to MIBVariation, so any array whose elements are MIBVariation
		// instances is accepted, whatever its runtime array type.
		ArrayList<MIBVariation> list = new ArrayList<MIBVariation>(variations.length);
		for (SMIVariation var : variations) {
			list.add((MIBVariation)var);
		}
		this.variations = list;
	}

	/**
	 * Gets the object variations of this supported module as an array.
	 * This method is provided to implement the SMIImplementationSpec interface.
	 * @return an array of <code>SMIVariation</code> instances.
	 */
	public final IVariation[] getVariations() {
		MIBVariation[] array = 
			new MIBVariation[variations.size()];
		variations.toArray(array);
		return array;
	}

	/**
	 * Gets the SMI representation of this MIBSupportedModule instance.
	 * @param options the MIBObjectBase.FORMAT_XXX options.
	 * @param parent the MIBRepository instance used for deprecated and optional
	 * 			object detection.
	 * @param moduleParent
	 *            The supported module to compare with while formatting, or
	 *            <code>null</code>.
	 * @param nl the new line character to use during conversion.
	 * @return a String representing the SMI supported module.
	 */
	public String toSMI(int options, MIBRepository parent, MIBSupportedModule moduleParent, String nl) {
		StringBuffer sb = new StringBuffer();
		// start conformance / configuration
		sb.append(nl);
		sb.append(nl);
		sb.append("\t");
		MIBObject.addKeyWord(options, sb, "SUPPORTS ");  
		MIBObject.addString(options, sb, supports, (moduleParent == null ? null : moduleParent.supports));
		sb.append(nl);
		sb.append("\t");
		MIBObject.addKeyWord(options, sb, "INCLUDES");  
		sb.append(" {");
		sb.append(nl);
		// The parent's includes are formatted the same way so addString compares text in identical
		// form.
		MIBObject.addString(options, sb, 
				MIBObject.formatObjectRefs(options, "\t\t", includes.iterator(), nl), 
				(moduleParent == null ?
				    null :
					MIBObject.formatObjectRefs(options, "\t\t", moduleParent.includes.iterator(), nl)));
		sb.append(" }");
		sb.append(nl);
				
		// With no variations, only SUPPORTS and INCLUDES are written.
		if (variations.size() > 0) {
			Iterator<MIBVariation> p = null;
			// p stays null when no parent module is given, so each variation is formatted without
			// a comparison partner. An empty or null parent list instead gives an empty iterator.
			if (moduleParent != null) {
				p = (moduleParent.variations == null || moduleParent.variations.size() <= 0) ?
					new ArrayList<MIBVariation>().iterator() :
					moduleParent.variations.iterator();
			}
			for (MIBVariation v : variations) {
				MIBVariation pv = null;
				if (p != null) {
					// Variations are paired with the parent's by position. Once the parent's
					// variations run out, an empty MIBVariation stands in so every variation still
					// gets a non-null comparison partner.
					pv = p.hasNext() ? p.next() : new MIBVariation();
				}
				sb.append(v.toSMI(options, parent, pv, nl));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Gets a textual String representation of this object.
	 * @return the supported module name.
	 */
	public String toString() {
		return supports;
	}
	

	/**
	 * Gets the user object of this instance.
	 * @return a user object.
	 */
	public Object getUserObject() {
		return userObject;
	}
	
	/**
	 * Sets the user object for this instance.
	 * @param o an Object instance.
	 */
	public void setUserObject(Object o) {
		userObject = o;
	}
	
	/**
	 * Compares this supported module to a the supplied object.
	 * @return <code>true</code> if all fields except the user object
	 * are equal.
	 */
	public boolean equals(Object o) {
		if (o instanceof MIBSupportedModule) {
			MIBSupportedModule supp = (MIBSupportedModule)o;
			// saveCompare is applied to each field; the transient user object is left out of the
			// comparison.
			if (MIBObject.saveCompare(supports, supp.supports) &&
			    MIBObject.saveCompare(includes, supp.includes) &&
				MIBObject.saveCompare(variations, supp.variations)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Free all user objects. After calling this method, all user objects are 
	 * <code>null</code> again.
	 */
	public void freeUserObjects() {
		userObject = null;
		// Variations also carry user objects, so they are cleared as well.
		for (MIBVariation var : variations) {
			var.freeUserObjects();
		}
	}

	/**
	 * The fields are read by name so that a stream holding any List, or lacking a field, still
	 * restores both lists as non-null ArrayLists. Code elsewhere iterates them without null
	 * checks.
	 */
	private void readObject(java.io.ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		ObjectInputStream.GetField gf = in.readFields();
		Object includesObj = gf.get("includes", null);
		this.includes = includesObj instanceof ArrayList ? 
		        (ArrayList<String>)includesObj : 
				(includesObj != null ?
                        new ArrayList<String>((List<String>)includesObj) :
						new ArrayList<String>());
		// supports may remain null after reading, just as with the no-argument constructor.
		this.supports = (String)gf.get("supports", null);
		Object variationsObj = gf.get("variations", null);
		this.variations = variationsObj instanceof ArrayList ?
				(ArrayList<MIBVariation>)variationsObj :
				(variationsObj != null ?
						new ArrayList<MIBVariation>((List<MIBVariation>)variationsObj) :
						new ArrayList<MIBVariation>());
	}

}

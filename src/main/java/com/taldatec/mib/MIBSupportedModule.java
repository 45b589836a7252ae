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
 * MIBSupportedModule contains information about a supported module and
 * includes which must be imported into the context holding the
 * capabilities information.
 */
public class MIBSupportedModule implements Serializable,
    SMIImplementationSpec
{
  public static final long serialVersionUID = 1_000L;

  /**
   * Name of the module which is supported.
   */
  protected String supports = null;
  /**
   * List of object names which must be included in the including MIB context.
   */
  protected ArrayList<String> includes = new ArrayList<String>();
  /**
   * List of MIBVariations over the supported module.
   */
  protected ArrayList<MIBVariation> variations = new ArrayList<MIBVariation>();

  /**
   * Transient, so it is never serialized.
   */
  protected transient Object userObject;

  /**
   * Creates a MIBSupportedModule.
   */
  public MIBSupportedModule()
  {
  }

  /**
   * Creates a MIBSupportedModule object from a module name.
   * @param supports the name of the module which this object supports.
   */
  public MIBSupportedModule(String supports)
  {
    this.supports = supports;
  }

  public MIBSupportedModule(MIBSupportedModule mc)
  {
    this.supports = mc.getSupports();
    // Only the lists are copied; the MIBVariation objects are shared with mc.
    this.includes.addAll(mc.includes);
    this.variations.addAll(mc.variations);
  }

  public MIBSupportedModule(SMIImplementationSpec mc)
  {
    this.supports = mc.getSupports();
    this.includes.addAll(Arrays.asList(mc.getIncludedGroups()));
    // Each variation is wrapped in a new MIBVariation, so this copy does not share them with mc.
    for (IVariation variation : mc.getVariations()) {
      variations.add(new MIBVariation(variation));
    }
  }

  public String getSupports()
  {
    return supports;
  }

  /**
   * Allows to set the name of the module which this object supports.
   * @param newSupports the name of the module which this object
   * supports.
   */
  public void setSupports(String newSupports)
  {
    this.supports = newSupports;
  }

  /**
   * Includes is a list of MIB module groups which are implemented
   * by the supported module.
   */
  public final void setIncludes(List<String> newIncludes)
  {
    // An ArrayList argument is kept as is, not copied, so later changes made by the caller show
    // through. Any other List is copied.
    this.includes = newIncludes instanceof ArrayList ? (ArrayList<String>) newIncludes : new ArrayList<String>(newIncludes);
  }

  /**
   * Returns the live list; changes made through it alter this object.
   */
  public final List<String> getIncludes()
  {
    return includes;
  }

  public final String[] getIncludedGroups()
  {
    String[] s = new String[includes.size()];
    includes.toArray(s);
    return s;
  }

  public final void setIncludedGroups(String[] includedGroups)
  {
    includes = new ArrayList<String>(Arrays.asList(includedGroups));
  }

  public final boolean hasVariations()
  {
    return variations.size() > 0;
  }

  public final void setVariations(List<MIBVariation> newVariations)
  {
    // As with setIncludes, an ArrayList is shared and other lists are copied.
    this.variations = newVariations instanceof ArrayList ?
        (ArrayList<MIBVariation>) newVariations :
        new ArrayList<MIBVariation>(newVariations);
  }

  /**
   * Returns the live list, not a copy.
   */
  public final List<MIBVariation> getVariationsList()
  {
    return variations;
  }

  public final void setVariations(SMIVariation[] variations)
  {
    // Each element is cast to MIBVariation, so any array whose elements are MIBVariation
    // instances is accepted, whatever its runtime array type.
    ArrayList<MIBVariation> list = new ArrayList<MIBVariation>(variations.length);
    for (SMIVariation var : variations) {
      list.add((MIBVariation) var);
    }
    this.variations = list;
  }

  public final IVariation[] getVariations()
  {
    IVariation[] v = new MIBVariation[variations.size()];
    variations.toArray(v);
    return v;
  }

  public String toSMI(int mode, MIBRepository rep, MIBSupportedModule c,
                      String lineSeparator)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(lineSeparator);
    buf.append(lineSeparator);
    buf.append("\t");
    MIBObject.addKeyWord(mode, buf, "SUPPORTS ");
    // c supplies the values to compare against when rendering. When c is null, null is passed as
    // the comparison.
    MIBObject.addString(mode, buf, supports, c == null ? null : c.supports);
    buf.append(lineSeparator);
    buf.append("\t");
    MIBObject.addKeyWord(mode, buf, "INCLUDES");
    buf.append(" {");
    buf.append(lineSeparator);
    MIBObject.addString(mode, buf,
                          MIBObject.formatObjectRefs(mode, "\t\t", includes.
        iterator(),
        lineSeparator),
                          c == null ? null :
                          MIBObject.formatObjectRefs(mode, "\t\t",
        c.includes.iterator(), lineSeparator));
    buf.append(" }");
    buf.append(lineSeparator);
    // When c is given, its variations are paired with ours by position. Surplus entries are
    // compared against an empty MIBVariation, so v.toSMI always gets a non-null comparison.
    // Without c, cv stays null for every entry.
    if (variations.size() > 0) {
      Iterator<MIBVariation> cit = null;
      if (c != null) {
        if (c.variations != null && c.variations.size() > 0) {
          cit = c.variations.iterator();
        }
        else {
          cit = new ArrayList<MIBVariation>().iterator();
        }
      }
      for (MIBVariation v : variations) {
        MIBVariation cv = null;
        if (cit != null) {
          if (cit.hasNext()) {
            cv = cit.next();
          }
          else {
            cv = new MIBVariation();
          }
        }
        buf.append(v.toSMI(mode, rep, cv, lineSeparator));
      }
    }
    return buf.toString();
  }

  public String toString()
  {
    return this.supports;
  }

  public Object getUserObject()
  {
    return userObject;
  }

  public void setUserObject(Object userObject)
  {
    this.userObject = userObject;
  }

  public boolean equals(Object o)
  {
    if (o instanceof MIBSupportedModule) {
      MIBSupportedModule other = (MIBSupportedModule) o;
      return (MIBObject.saveCompare(supports, other.supports) &&
              MIBObject.saveCompare(includes, other.includes) &&
              MIBObject.saveCompare(variations, other.variations));
    }
    return false;
  }

  /**
   * Clears user objects on this module and on every variation.
   */
  public void freeUserObjects()
  {
    userObject = null;
    for (MIBVariation item : variations) {
      item.freeUserObjects();
    }
  }

  /**
   * Initialize this object from Java serialized stream.
   * @param in ObjectInputStream
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    // Fields are read by name so any stored List type is accepted; after this, includes and
    // variations are never null. A missing or null field becomes an empty list. The transient
    // userObject is not restored and stays null.
    ObjectInputStream.GetField fields = in.readFields();
    Object inc = fields.get("includes", null);
    includes = inc instanceof ArrayList ?
        (ArrayList<String>) inc :
        (inc != null ? new ArrayList<String>((List<String>) inc) :
         new ArrayList<String>());
    supports = (String) fields.get("supports", null);
    Object var = fields.get("variations", null);
    variations = var instanceof ArrayList ?
        (ArrayList<MIBVariation>) var :
        (var != null ? new ArrayList<MIBVariation>((List<MIBVariation>)var) :
         new ArrayList<MIBVariation>());
  }
}

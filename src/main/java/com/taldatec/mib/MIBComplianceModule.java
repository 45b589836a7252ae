package com.taldatec.mib;

import com.taldatec.smi.IVariation;
import com.taldatec.smi.ext.SMIRequirementsSpec;
import com.taldatec.smi.ext.SMIVariation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Implements the module requirements of a SMI MODULE-COMPLIANCE definition. In addition to the module name,
 * the SMI module requirements contain the following value components:
 * <ul>
 *   <li><b>mandatoryGroups</b>&nbsp- Specifies a set of groups of managed objects, all of which must be
 *   implemented in the SNMP entity in order for that entity to achieve the conformance specified in
 *   a given compliance.</p>
 *   <li><b>Variations</b>&nbsp- Specifies the variations to mandatoryGroups</p>
 * </ul>
 * <p>MIBComplianceModule objects can be created directly by Java code, or a parser can be
 * used to generate a MIBComplianceModule objects from SMI MODULE-COMPLIANCE macros.
 *
 * @see MIBVariation
 */

public class MIBComplianceModule
    implements Serializable, SMIRequirementsSpec
{

  public static final long serialVersionUID = 1000L;

  /**
   * protected attributes
   */

  protected String moduleName = null;
  /**
   * Stays null until set; hasMandatory covers both null and empty, but getMandatory throws on
   * null.
   */
  protected List<String> mandatory = null;
  protected List<MIBVariation> variations = new ArrayList<>();

  // user Java object
  protected transient Object userObject = null;

  public MIBComplianceModule()
  {
    super();
  }

  public MIBComplianceModule(String moduleName)
  {
    super();
    this.moduleName = moduleName;
  }

  /**
   * Copy constructor: the mandatory list is copied only when it is non-empty, so an empty source
   * list becomes null in the copy.
   */
  public MIBComplianceModule(MIBComplianceModule other)
  {
    super();
    if (other.moduleName != null)
    {
      this.moduleName = other.moduleName;
    }
    if (other.hasMandatory())
    {
      this.mandatory = new ArrayList<String>();
      for (String s : other.mandatory)
      {
        this.mandatory.add(s);
      }
    }
    if (other.hasVariations())
    {
      for (MIBVariation v : other.variations)
      {
        // Only MIBCondGroup and MIBException entries are copied; a plain MIBVariation in the
        // source is dropped from the copy.
        if (v instanceof MIBCondGroup)
        {
          variations.add(new MIBCondGroup((MIBCondGroup) v));
        }
        if (v instanceof MIBException)
        {
          variations.add(new MIBException((MIBException) v));
        }
      }
    }
  }

  /**
   * Checks if any mandatory object groups are used.
   *
   * @return boolean true if mandatory groups specified
   *
   * @see #getMandatory
   */
  @Override
  public boolean hasMandatory()
  {
    return (mandatory != null) && !mandatory.isEmpty();
  }

  public List<String> getMandatoryList()
  {
    return mandatory;
  }

  /**
   * Returns a string array of mandatory object groups (can be null).
   *
   * @see #hasMandatory
   */
  @Override
  public String[] getMandatory()
  {
    // Throws NullPointerException when no mandatory groups were set; check hasMandatory first.
    String[] s = new String[mandatory.size()];
    mandatory.toArray(s);
    return s;
  }

  /**
   * Sets a string array of mandatory object groups (can be null).
   *
   * @see #hasMandatory
   */
  @Override
  public final void setMandatory(String[] mandatory)
  {
    // The list is copied, so later changes to the caller's array do not show here; a null array
    // throws.
    this.mandatory = new ArrayList<String>(Arrays.asList(mandatory));
  }

  public final void setMandatory(List<String> mandatory)
  {
    this.mandatory = new ArrayList<String>(mandatory);
  }

  /**
   * Checks if any variations are used.
   *
   * @return boolean true if variations specified
   *
   * @see #getVariations
   */
  @Override
  public boolean hasVariations()
  {
    return (variations != null) && !variations.isEmpty();
  }

  /**
   * Sets the varriations defined by this module compliance.
   */
  @Override
  public final void setVariations(SMIVariation[] variations)
  {
    // MIBVariation instances are kept by reference; other SMIVariation implementations are
    // wrapped. The field is only replaced once the whole loop succeeds.
    ArrayList<MIBVariation> newVariations = new ArrayList<>();
    for (SMIVariation v : variations)
    {
      if (v instanceof MIBVariation)
      {
        newVariations.add((MIBVariation) v);
      }
      else
      {
        newVariations.add(new MIBVariation(v));
      }
    }
    this.variations = newVariations;
  }

  public final void setVariations(List<SMIVariation> variations)
  {
    ArrayList<MIBVariation> newVariations = new ArrayList<>();
    for (SMIVariation v : variations)
    {
      if (v instanceof MIBVariation)
      {
        newVariations.add((MIBVariation) v);
      }
      else
      {
        newVariations.add(new MIBVariation(v));
      }
    }
    this.variations = newVariations;
  }

  public final List<? extends MIBVariation> getVariationsList()
  {
    return variations;
  }

  /**
   * Returns an array of objects specifying the variations within a CONFORMANCE GROUP.
   *
   * @see com.taldatec.smi.IVariation
   */
  @Override
  public final IVariation[] getVariations()
  {
    MIBVariation[] v = new MIBVariation[variations.size()];
    variations.toArray(v);
    return v;
  }

  /**
   * Checks if a module name is specified.
   */
  @Override
  public final boolean hasModuleName()
  {
    return (moduleName != null) && !moduleName.isEmpty();
  }

  /**
   * Returns the module name
   */
  @Override
  public final String getModuleName()
  {
    return moduleName;
  }

  /**
   * Sets the module name
   */
  @Override
  public final void setModuleName(String name)
  {
    moduleName = name;
  }

  /**
   * Converts an object requirements into the corresponding SMI<sup>1.1</sup>, SMIng</sup>1.2</sup>, or
   * PIB</sup>1.3</sup> MODULE representation.
   *
   * @param mode      defines which type of comparsion to use; see class constants MODE_* for details.
   * @param rep         a reference to the object repository; used to access type definition of the object.
   * @param c         specifies a comparsion object to be used.
   * @param lineSeparator the line separator to be used.
   *
   * @return the resulting SMI or PIB string
   */
  public String toSMI(int mode, MIBRepository rep, MIBComplianceModule c, String lineSeparator)
  {
    // With no module name, the output is the MODULE keyword alone, which marks the current module.
    StringBuffer buf = new StringBuffer(lineSeparator + "\t");
    MIBObject.addKeyWord(mode, buf, "MODULE ");
    if (hasModuleName())
    {
      String cs = null;
      // When the comparison module has no name, an empty string is passed rather than null, so the
      // name is compared and not treated as having no comparison.
      if (c != null)
      {
        if (c.hasModuleName())
        {
          cs = c.moduleName;
        }
        else
        {
          cs = "";
        }
      }
      MIBObject.addString(mode, buf, moduleName, cs);
    }
    buf.append(lineSeparator);
    if (hasMandatory())
    {
      buf.append('\t');
      MIBObject.addKeyWord(mode, buf, "MANDATORY-GROUPS");
      buf.append(" {");
      buf.append(lineSeparator);
      String cs = null;
      if (c != null)
      {
        if (c.hasMandatory())
        {
          cs = MIBObject.formatObjectRefs(mode, "\t\t\t", c.mandatory.iterator(), lineSeparator);
        }
        else
        {
          cs = "";
        }
      }
      MIBObject.addString(mode, buf,
                          MIBObject.formatObjectRefs(mode, "\t\t\t", mandatory.iterator(), lineSeparator),
                          cs);
      buf.append(" }");
      buf.append(lineSeparator);
    }
    // Reads variations without a null check; setVariations and readObject never leave it null.
    if (!variations.isEmpty())
    {
      Iterator<MIBVariation> cit = null;
      if (c != null)
      {
        // An empty iterator makes every variation pair with a new MIBVariation, so all of them are
        // compared against an empty one.
        if ((c.variations == null) || c.variations.isEmpty())
        {
          cit = Collections.<MIBVariation>emptyList().iterator();
        }
        else
        {
          cit = c.variations.iterator();
        }
      }
      for (MIBVariation v : variations)
      {
        MIBVariation cv = null;
        if (cit != null)
        {
          if (cit.hasNext())
          {
            cv = (MIBVariation) cit.next();
          }
          else
          {
            cv = new MIBVariation();
          }
        }
        buf.append(v.toSMI(mode, rep, cv, lineSeparator));
      }
    }

    return buf.toString();
  }

  /**
   * Returns the module name.
   *
   * @see #getModuleName
   */
  @Override
  public String toString()
  {
    // May return null when no module name was set.
    return moduleName;
  }

  /**
   * Gets a user defined Java object
   */
  public Object getUserObject()
  {
    return userObject;
  }

  /**
   * Sets a user defined Java object
   */
  public void setUserObject(Object userObject)
  {
    this.userObject = userObject;
  }

  /**
   * Returns true if two MIBComplianceModule objects are equal, i.e.
   * they contain the same module name, mandatory groups, and
   * variations.
   *
   * @param o a MIBObject object.
   *
   * @return boolean equal result
   */
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof MIBComplianceModule)
    {
      MIBComplianceModule other = (MIBComplianceModule) o;
      return (MIBObject.saveCompare(mandatory, other.mandatory)) &&
          (MIBObject.saveCompare(moduleName, other.moduleName)) &&
          (MIBObject.saveCompare(variations, other.variations));
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return hasModuleName() ? moduleName.hashCode() : 0;
  }

  public void freeUserObjects()
  {
    userObject = null;
    if (hasVariations())
    {
      for (MIBVariation v : variations)
      {
        v.freeUserObjects();
      }
    }
  }

  /**
   * Reads three objects in a fixed order: mandatory, moduleName, variations. Any writer must use
   * the same order, and no default field data is read. A null mandatory stays null, while
   * variations is never null afterwards.
   */
  private void readObject(ObjectInputStream objectInputStream)
      throws IOException, ClassNotFoundException
  {
    // read object from stream
    Object m = objectInputStream.readObject();
    mandatory = (m instanceof ArrayList)
                ? (ArrayList<String>) (m)
                : ((m != null)
                   ? new ArrayList<>((Collection<String>) (m))
                   : null);
    moduleName = (String) objectInputStream.readObject();
    Object v = objectInputStream.readObject();
    variations = (v instanceof ArrayList)
                 ? (ArrayList<MIBVariation>) (v)
                 : ((v != null)
                    ? new ArrayList<MIBVariation>((Collection<MIBVariation>) (v))
                    : new ArrayList<MIBVariation>());
  }

}

package com.taldatec.mib;

import com.taldatec.mib.pib.PIBComplianceModule;
import com.taldatec.smi.IRequirementsSpec;
import com.taldatec.smi.ext.SMIComplianceStatement;
import com.taldatec.smi.ext.SMIRequirementsSpec;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Implements a SMI module compliance definition. In addition to the name information, the SMI macro
 * <i>MODULE-COMPLIANCE</i> ) contains the following value components:
 * <ul>
 *   <li><b>modules</b>&nbsp;- The module requirements (MODULE clauses) of the compliance statement,
 *   each naming a MIB module together with its mandatory groups and variations.
 * </ul>
 * <p>MIBCompliance objects can be created directly by Java code, or a parser can be
 * used to generate a MIBCompliance objects from SMI MODULE-COMPLIANCE macros. Likewise, a formatter can
 * generate SMI MODULE-COMPLIANCE macros from a MIBCompliance objects.
 *
 */

public class MIBCompliance
    extends MIBObject
    implements Serializable, SMIComplianceStatement
{

  public static final long serialVersionUID = 1000L;

  /**
   * protected attributes
   */
  protected ArrayList<MIBComplianceModule> modules =
      new ArrayList<MIBComplianceModule>();

  public MIBCompliance()
  {
    super();
  }

  public MIBCompliance(ObjectID oid, String name, Integer moduleID)
  {
    super(oid, name, moduleID);
  }

  public MIBCompliance(MIBCompliance other)
  {
    super(other);
    // Each module is copied with the constructor of its own runtime type, so PIB compliance
    // modules stay PIB modules in the clone.
    for (Object module : other.modules)
    {
      modules.add((module instanceof PIBComplianceModule)
                  ? new PIBComplianceModule((PIBComplianceModule) module)
                  : new MIBComplianceModule((MIBComplianceModule) module));
    }
  }

  @Override
  public MIBObject getClone()
  {
    return new MIBCompliance(this);
  }

  /**
   * An ArrayList argument is kept by reference, not copied; any other list is copied.
   */
  public void setModules(List<MIBComplianceModule> modules)
  {
    this.modules = (modules instanceof ArrayList)
        ? (ArrayList<MIBComplianceModule>) (modules)
        : new ArrayList<>(modules);
  }

  @Override
  public String getTypeString()
  {
    return SMI.ENTRY_TYPES[8];
  }

  @Override
  public int getType()
  {
    return 8;
  }

  public List<MIBComplianceModule> getModules()
  {
    return modules;
  }

  /**
   * Returns the array of varying compliances
   *
   * @see com.taldatec.smi.IRequirementsSpec
   */
  @Override
  public final IRequirementsSpec[] getRequirements()
  {
    // The array is typed MIBComplianceModule, so every list entry must be one of that type or a
    // subclass.
    MIBComplianceModule[] m = new MIBComplianceModule[modules.size()];
    modules.toArray(m);
    return m;
  }

  /**
   * Sets the varying compliances
   *
   * @see com.taldatec.smi.ext.SMIRequirementsSpec
   */
  @Override
  public final void setRequirements(SMIRequirementsSpec[] requirements)
  {
    modules = new ArrayList<MIBComplianceModule>();
    // Every spec must already be a MIBComplianceModule; any other implementation throws
    // ClassCastException. Entries are kept by reference.
    for (SMIRequirementsSpec req : requirements)
    {
      modules.add((MIBComplianceModule) req);
    }
  }

  /**
   * Converts a <code>MIBObject</code> into the corresponding SMI<sup>1.1</sup>, SMIng</sup>1.2</sup>, or
   * PIB</sup>1.3</sup> representation.
   *
   * @param mode      defines which type of comparsion to use; see class constants MODE_* for details.
   * @param smiversion defines which dialect to be applied; see class constants PIB_* for details.
   * @param rep         a reference to the object repository; used to access type definition of the object.
   * @param lineSeparator the line separator to be used.
   *
   * @return the resulting SMI or PIB string
   */
  @Override
  public String toSMI(int mode, int smiversion, MIBRepository rep, String lineSeparator)
  {
    MIBCompliance c = (MIBCompliance) comparable(mode);
    // Only smiversion 1 gives empty output here, unlike agent capabilities, which skip every
    // version up to 1.
    if (smiversion == 1)
    {
      return "";
    }
    StringBuffer buf = new StringBuffer(lineSeparator);
    addNavigationLinks(this, mode, buf, rep, lineSeparator);
    if (hasComment())
    {
      addComment(mode, buf, asn1Comment, lineSeparator);
      buf.append(lineSeparator);
    }
    addObjectRef(null, mode, buf, name, (c == null) ? null : c.name);
    addKeyWord(mode, buf, " MODULE-COMPLIANCE");
    buf.append(lineSeparator);
    buf.append(getSMIDefBegin(mode, lineSeparator));
    Iterator<MIBComplianceModule> cit = null;
    // Requirements are paired with the comparison object's modules by position; extra ones are
    // compared with a module whose name is the empty string.
    if (c != null)
    {
      cit = c.modules.iterator();
    }
    for (MIBComplianceModule compModule : modules)
    {
      MIBComplianceModule cs = null;
      if (cit != null)
      {
        if (cit.hasNext())
        {
          cs = (MIBComplianceModule) cit.next();
        }
        else
        {
          cs = new MIBComplianceModule("");
        }
      }
      buf.append(compModule.toSMI(mode, rep, cs, lineSeparator));
    }
    buf.append(lineSeparator);
    buf.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));
    return buf.toString();
  }

  /**
   * Returns true if two MIB* objects are equal, i.e.
   * they contain the same name, OID, value, and the
   * value constructor attributes.
   *
   * @param o a MIB* object.
   *
   * @return boolean equals result
   */
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof MIBCompliance && super.equals(o))
    {
      MIBCompliance other = (MIBCompliance) o;
      return (saveCompare(modules, other.modules));
    }
    return false;
  }

  @Override
  public void freeUserObjects()
  {
    super.freeUserObjects();
    for (MIBComplianceModule cm : modules)
    {
      cm.freeUserObjects();
    }
  }

  /**
   * Reads the modules field by name; a missing or null value becomes an empty list, so modules is
   * never null afterwards.
   */
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // read object from stream

    // process the serial data
    java.io.ObjectInputStream.GetField fields = in.readFields();
    Object m = fields.get("modules", null);
    modules = (m instanceof ArrayList)
        ? (ArrayList<MIBComplianceModule>) (m)
        : (m != null)
            ? new ArrayList<>((List<MIBComplianceModule>) (m))
            : new ArrayList<>();

  }

}

package com.taldatec.mib;

import com.taldatec.smi.IImplementationSpec;
import com.taldatec.smi.ext.SMIAgentCapabilities;
import com.taldatec.smi.ext.SMIImplementationSpec;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <p>Implements a SMI agent capabilities definition. In addition to the name information, the SMI macro
 * <i>AGENT-CAPABILITIES</i> ) contains the following value components:
 * <ul>
 *   <li><b>productRelease</b>&nbsp;- A textual description of the product version of which the
 *   the containing SNMP entity is a part. It is expected that this description will contain the marketing
 *   name associated with the product. It can also contain other identifying information such as a version
 *   number or a date indicating when the product was released. In addition, it may contain a brief description
 *   of any licensing parameters in effect for this release.
 * </ul>
 * <p>MIBAgentCaps objects can be created directly by Java code, or a parser can be
 * used to generate a MIBAgentCaps objects from SMI AGENT-CAPABILITIES macros. Likewise, a formatter can
 * generate SMI AGENT-CAPABILITIES macros from a MIBAgentCaps objects.
 *
 */
public class MIBAgentCaps
    extends MIBObject
    implements Serializable, SMIAgentCapabilities
{

  public static final long serialVersionUID = 1000L;

  /**
   * protected attributes
   */
  protected String productRelease = null;
  /**
   * Never null after construction or deserialization; toSMI and freeUserObjects iterate it without
   * a null check.
   */
  protected ArrayList<MIBSupportedModule> modules = new ArrayList<>();

  public MIBAgentCaps()
  {
    super();
  }

  public MIBAgentCaps(ObjectID oid, String name, Integer moduleID)
  {
    super(oid, name, moduleID);
  }

  /**
   * Deep copy: each supported module is copied, so edits on the clone do not reach the source's
   * module entries.
   */
  public MIBAgentCaps(MIBAgentCaps other)
  {
    super(other);
    productRelease = other.productRelease;
    for (MIBSupportedModule m : other.modules)
    {
      modules.add(new MIBSupportedModule(m));
    }
  }

  @Override
  public MIBObject getClone()
  {
    return new MIBAgentCaps(this);
  }

  /**
   * Returns the type of this object as a string.
   */
  @Override
  public final String getTypeString()
  {
    // Index 9 must stay in step with getType, which returns the same constant.
    return SMI.ENTRY_TYPES[9];
  }

  /**
   * Returns the SMI type as as constant.
   */
  @Override
  public final int getType()
  {
    return 9;
  }

  /**
   * Sets the product release description.
   */
  @Override
  public final void setProductRelease(String newProductRelease)
  {
    productRelease = newProductRelease;
  }

  /**
   * Returns the product release description.
   */
  @Override
  public final String getProductRelease()
  {
    return productRelease;
  }

  /**
   * Sets the supported module specifications.
   *
   * @see com.taldatec.smi.ext.SMISupportedModule
   * @see com.taldatec.smi.IImplementationSpec
   */
  @Override
  public final void setModules(SMIImplementationSpec[] supportedModules)
  {
    // Every spec is wrapped in a new MIBSupportedModule, even one that already is one; a null
    // array throws.
    modules = Arrays.stream(supportedModules)
      .map(new Function<SMIImplementationSpec, MIBSupportedModule>()
      {
        public MIBSupportedModule apply(SMIImplementationSpec smiImplementationSpec)
        {
          return new MIBSupportedModule(smiImplementationSpec);
        }
      })
      .collect(Collectors.toCollection(ArrayList::new));
  }

  /**
   * An ArrayList argument is kept by reference, so later changes by the caller show up here; any
   * other list is copied.
   */
  public final void setModules(List<MIBSupportedModule> newModules)
  {
    modules = (newModules instanceof ArrayList)
        ? (ArrayList<MIBSupportedModule>) (newModules)
        : new ArrayList<>(newModules);
  }

  public final List<MIBSupportedModule> getModules()
  {
    return modules;
  }

  /**
   * Returns the array of supported module specifications
   *
   * @see com.taldatec.smi.ext.SMISupportedModule
   * @see com.taldatec.smi.IImplementationSpec
   */
  @Override
  public final IImplementationSpec[] getImplementationSpecs()
  {
    // The array is typed MIBSupportedModule, so a module of another runtime type in the list would
    // make toArray throw ArrayStoreException.
    IImplementationSpec[] m = new MIBSupportedModule[modules.size()];
    modules.toArray(m);
    return m;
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
    MIBAgentCaps c = (MIBAgentCaps) comparable(mode);
    // AGENT-CAPABILITIES has no output for smiversion 1 or lower, and the comparison object is
    // fetched before this check.
    if (smiversion <= 1)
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
    addKeyWord(mode, buf, " AGENT-CAPABILITIES");
    buf.append(lineSeparator);
    buf.append(lineSeparator);
    buf.append("\t");
    addKeyWord(mode, buf, "PRODUCT-RELEASE");
    buf.append(lineSeparator);
    addText(lineSeparator, mode, buf, formatLines("\t\t", productRelease),
            (c == null) ? null : formatLines("\t\t", c.productRelease));
    buf.append(lineSeparator);
    buf.append(getSMIDefBegin(mode, lineSeparator));
    Iterator<MIBSupportedModule> cit = null;
    // Modules are paired with the comparison object's modules by position; once those run out, an
    // empty MIBSupportedModule stands in so output for extra modules is still compared against
    // something.
    if ((c != null) && (c.modules != null))
    {
      cit = c.modules.iterator();
    }
    for (MIBSupportedModule mod : modules)
    {
      MIBSupportedModule cs = null;
      // cit stays null when there is no comparison object, so cs is null and each module prints
      // without comparison.
      if (cit != null)
      {
        if (cit.hasNext())
        {
          cs = (MIBSupportedModule) cit.next();
        }
        else
        {
          cs = new MIBSupportedModule();
        }
      }
      buf.append(mod.toSMI(mode, rep, cs, lineSeparator));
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
    if (o instanceof MIBAgentCaps && super.equals(o))
    {
      MIBAgentCaps other = (MIBAgentCaps) o;
      return (saveCompare(productRelease, other.productRelease))
          && (saveCompare(modules, other.modules));
    }
    return false;
  }

  @Override
  public void freeUserObjects()
  {
    super.freeUserObjects();
    for (MIBSupportedModule m : modules)
    {
      m.freeUserObjects();
    }
  }

  /**
   * Fields are read by name, so a stream holding modules as any List, or none at all, still gives
   * a non-null ArrayList.
   */
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // read object from stream

    // process the serial data
    java.io.ObjectInputStream.GetField  fields = in.readFields();
    Object m = fields.get("modules", null);
    modules = (m instanceof ArrayList)
        ? (ArrayList<MIBSupportedModule>) (m)
        : (m != null)
            ? new ArrayList<MIBSupportedModule>((List<MIBSupportedModule>) (m))
            : new ArrayList<MIBSupportedModule>();
    productRelease = (String) fields.get("productRelease", null);
  }

}

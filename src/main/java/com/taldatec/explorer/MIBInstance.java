/*
 * Wraps one SNMP variable binding as a MIB instance for the explorer, with an optional MIB object
 * class and a value converter that turns the raw variable into native values for display and back
 * into a variable for edits. A pending edit is kept apart from the bound value until a caller
 * reads it through getNewValue. Static helpers build a typed input component for a given converter
 * and convert between this class and SerializableMIBInstance. The main method reads a file holding
 * a serialized list of SerializableMIBInstance objects and writes those entries out as a
 * serialized list of plain VariableBinding objects.
 */
package com.taldatec.explorer;

import com.taldatec.explorer.editors.DisplayHintValidator;
import com.taldatec.explorer.editors.IpAddressField;
import com.taldatec.explorer.editors.ObjectIDField;
import com.taldatec.explorer.editors.ObjectIDValidator;
import com.taldatec.explorer.editors.validator.IpAddressValidator;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.snmp.SerializableMIBInstance;
import com.taldatec.snmpvalue.ValueConverter;
import com.klg.jclass.field.JCComboField;
import com.klg.jclass.field.JCFieldComponent;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCBigDecimalValidator;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.field.validate.JCValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.ArgumentParser;

public class MIBInstance implements Serializable {
  static final long serialVersionUID = -1138317276382504751L;
  /**
   * The binding supplies both the OID, which decides identity, and the current value.
   */
  private VariableBinding binding;
  /**
   * Holds the edited value separately from the binding; being transient, it is not serialized and
   * is null after deserialization.
   */
  private transient Variable newVariable;
  private MIBObject objectClass = null;
  private ValueConverter valueConverter = null;

  public MIBInstance(VariableBinding vb) {
    binding = vb;
  }

  public MIBInstance(VariableBinding vb, MIBObject objectClass) {
    this(vb);
    this.objectClass = objectClass;
  }

  public MIBInstance(VariableBinding vb, MIBObject objectClass, ValueConverter vc) throws ParseException {
    this(vb, objectClass);
    valueConverter = vc;
  }

  /**
   * Hashes on the OID alone so it agrees with equals; two instances with the same OID but
   * different values are equal.
   */
  public int hashCode() {
    return binding.getOid().hashCode();
  }

  public boolean equals(Object other) {
    if (other instanceof MIBInstance) {
      return binding.getOid().equals(((MIBInstance)other).getOid());
    }
    else {
      return false;
    }
  }

  public OID getOid() {
    return binding.getOid();
  }

  public void setOid(OID newOid) {
    binding.setOid(newOid);
  }

  public Variable getNewValue() {
    return newVariable;
  }

  public Variable getValue() {
    return binding.getVariable();
  }

  public void setObjectClass(MIBObject newObjectClass) {
    objectClass = newObjectClass;
  }

  public MIBObject getObjectClass() {
    return objectClass;
  }

  /**
   * Without a converter, the raw variable's text is returned, or an empty string if there is none.
   * With a converter, the native value is used, and an Integer is shown by its enum label when the
   * effective syntax defines enums. For example, a native 2 with an enum entry for 2 shows that
   * entry's text, while a value with no entry falls back to "2".
   */
  public String toString() {
    if (valueConverter == null) {
      if (binding.getVariable() != null) {
        return binding.getVariable().toString();
      }
      return "";
    }
    else {
      Object o = valueConverter.toNative(binding.getVariable());
      if (o == null) {
        return "";
      }
      if ((o instanceof Integer) && valueConverter.getEffectiveSyntax().hasEnums()) {
        MIBEnum e = valueConverter.getEffectiveSyntax().getEnum(((Integer)o).intValue());
        if (e == null) {
          return o.toString();
        }
        return e.toString();
      }
      return o.toString();
    }
  }

  public void setValueConverter(ValueConverter vc) {
    valueConverter = vc;
  }

  public ValueConverter getValueConverter() {
    return valueConverter;
  }

  public void setNewVariable(Variable obj) {
    newVariable = obj;
  }

  /**
   * Requires a value converter to have been set, since the object is converted through it; a
   * ParseException from the converter leaves the previous pending value unchanged.
   */
  public void setNewValue(Object obj) throws ParseException {
    newVariable = valueConverter.fromNative(obj);
  }

  /**
   * Native ObjectID values are returned in string form, and other native values are returned as
   * they are; without a converter the raw variable is returned.
   */
  public Object getDisplayValue() {
    if (valueConverter == null) {
      return binding.getVariable();
    }
    Object o = valueConverter.toNative(binding.getVariable());
    if (o instanceof ObjectID) {
      return o.toString();
    }
    return o;
  }

  /**
   * A display hint on the converter takes precedence over the SMI syntax switch. Each branch fills
   * the component with defaultValue or a fixed zero or empty default. A syntax value not listed in
   * the switch leaves the component null, so null is returned.
   */
  public static JCFieldComponent getEditor(MIBRepository rep, ValueConverter vc, Object defaultValue)
  {
    Object o = null;
    if (vc.getDisplayHint() != null) {
      JCTextField sf = new JCTextField(String.class, new DisplayHintValidator(vc, defaultValue));
      if (defaultValue != null) {
        sf.setValue(defaultValue);
      }
      else {
        sf.setValue("");
      }
      o = sf;
    }
    else {
      switch(vc.getSMISyntax()) {
        case 0:
        case 8: {
          // With enums, the combo lists the enum integers as values and their text as display
          // labels, with both arrays in the same order; with no default, the first enum value is
          // selected.
          if (vc.getEffectiveSyntax().hasEnums()) {
            Vector enums = vc.getEffectiveSyntax().getEnumsVector();
            String[] dv = new String[enums.size()];
            Integer[] v = new Integer[enums.size()];
            for (int i=0; i<enums.size(); i++) {
              dv[i] = enums.elementAt(i).toString();
              v[i] = new Integer((int)((MIBEnum)enums.elementAt(i)).getLongValue());
            }
            ListModel lm = new DefaultComboBoxModel(v);
            JCValidator v1 = new JCIntegerValidator(Locale.getDefault(),
                new Integer(Integer.MIN_VALUE),
                new Integer(Integer.MAX_VALUE),
                lm,
                true,
                dv,
                new Integer(1), null,
                false,
                false,
                false,
                Locale.getDefault(),
                defaultValue);
            JCComboField cf = new JCComboField(Integer.class, v1);
            if (defaultValue != null) {
              cf.setValue(defaultValue);
            }
            else {
              cf.setValue(v[0]);
            }

            o = cf;
          }
          else {
            JCIntegerValidator iv = new JCIntegerValidator(Locale.getDefault(),
                new Integer(Integer.MIN_VALUE),
                new Integer(Integer.MAX_VALUE), null,
                false, null, new Integer(1), "### ### ### ###;-### ### ### ###",
                false, false, false, Locale.getDefault(), defaultValue);
            JCSpinField sf = new JCSpinField(Integer.class, iv);
            if (defaultValue != null) {
              sf.setValue(defaultValue);
            }
            else {
              sf.setValue(new Integer(0));
            }
            o = sf;
          }
          break;
        }
        case 1:
        case 10:
        case 12: {
          // Input is limited to hexadecimal digits and spaces.
          JCStringValidator sv = new JCStringValidator(Locale.getDefault(),
              null, 0, null, null, false, "abcdefABCDEF0123456789 ", "", false, defaultValue);
          JCTextField sf = new JCTextField(String.class, sv);
          if (defaultValue != null) {
            sf.setValue(defaultValue);
          }
          else {
            sf.setValue("");
          }
          o = sf;
          break;
        }
        case 2: {
          ObjectIDField of = new ObjectIDField(rep);
          of.setValidator(new ObjectIDValidator(rep, defaultValue));
          if (defaultValue != null) {
            of.setValue(defaultValue);
          }
          else {
            of.setValue("");
          }
          o = of;
          break;
        }
        case 3:
        case 4:
        case 5:
        case 7:
        case 11:
        case 13: {
          // Values are held as Long with bounds 0 to 4294967295 and a step of 1.
          JCIntegerValidator iv = new JCIntegerValidator(Locale.getDefault(),
              new Long(0), new Long(4294967295L),
              null, false, null, new Long(1), "### ### ### ###",
              false, false, false, Locale.getDefault(), defaultValue);
          JCSpinField sf = new JCSpinField(Long.class, iv);
          if (defaultValue != null) {
            sf.setValue(defaultValue);
          }
          else {
            sf.setValue(new Long(0));
          }
          o = sf;
          break;
        }
        case 6: {
          // eight 0xff bytes as the upper bound of the spin field
          byte[] bytes={(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};
          // The signum of 1 makes BigInteger read the bytes as a non-negative magnitude, so the
          // set high bit does not give a negative bound.
          JCBigDecimalValidator bv = new JCBigDecimalValidator(Locale.getDefault(),
              new BigInteger("0", 10), new BigInteger(1, bytes), new Long(1), "### ### ### ### ###",
              false, false, false, null, defaultValue);

          JCSpinField sf = new JCSpinField(BigDecimal.class, bv);
          if (defaultValue != null) {
            sf.setValue(defaultValue);
          }
          else {
            sf.setValue(new BigDecimal("0"));
          }
          o = sf;
          break;
        }
        case 9: {
          IpAddressValidator iv = new IpAddressValidator();
          IpAddressField sf = new IpAddressField();
          sf.setValidator(iv);
          if (defaultValue != null) {
            sf.setValue(defaultValue);
          }
          else {
            sf.setValue("0.0.0.0");
          }
          o = sf;
          break;
        }
      }
    }
    // Sets the width only for components that are JCTextField instances.
    if (o instanceof JCTextField) {
      ((JCTextField)o).setColumns(20);
    }
    return (JCFieldComponent)o;
  }

  /**
   * Builds a converter from the variable's class when none is set, using a local copy so this
   * instance's own field stays unchanged. The native value is cast to Serializable, so the
   * converter must produce a serializable object.
   */
  public SerializableMIBInstance getLongTermSerializable() {
    ValueConverter valueConverter = this.valueConverter;
    if (valueConverter == null) {
      valueConverter = new ValueConverter(binding.getVariable().getClass());
    }
    SerializableMIBInstance i = new SerializableMIBInstance(valueConverter,
        new ObjectID(binding.getOid().getValue()),
        (Serializable)valueConverter.toNative(binding.getVariable()));
    return i;
  }

  /**
   * A binding without a variable gives a bare instance with no object class or converter.
   * Otherwise, the converter derived from the variable's class also supplies the object class, and
   * null is returned if construction throws a ParseException.
   */
  public static MIBInstance createFrom(VariableBinding vb) {
    ValueConverter vc = null;
    if (vb.getVariable() != null) {
      vc = new ValueConverter(vb.getVariable().getClass());
    }
    if (vc != null) {
      try {
        return new MIBInstance(vb, vc.getObjectType(), vc);
      }
      catch (ParseException ex) {
      }
    }
    else {
      return new MIBInstance(vb);
    }
    return null;
  }

  /**
   * Rebuilds the variable from the stored native value and copies the stored OID into an SNMP4J
   * OID. If that copy throws ObjectIDFormatException, the binding is given a null OID.
   */
  public static MIBInstance createFrom(SerializableMIBInstance longTermInstance) {
    ValueConverter vc = longTermInstance.getValueConverter();
    Variable v = vc.fromNative(longTermInstance.getValue());
    OID oid = null;
    try {
      oid = new OID(longTermInstance.getOid().asIntArray());
    }
    catch (ObjectIDFormatException ex) {
    }
    VariableBinding vb = new VariableBinding();
    vb.setVariable(v);
    vb.setOid(oid);
    try {
      return new MIBInstance(vb, vc.getObjectType(), vc);
    }
    catch (ParseException ex) {
    }
    return null;
  }

  public static void main(String[] args) {
    // Accepts an optional -h flag and the -in and -out string options.
    ArgumentParser parser = new ArgumentParser("+h", "-in[s] -out[s]");
    Map commandLineParameters = null;
    try {
      commandLineParameters = parser.parse(args);
      // The help flag prints usage and exits with status 0 before any file is opened.
      if (commandLineParameters.containsKey("h")) {
        printUsage();
        System.exit(0);
      }

      String in = (String)ArgumentParser.getValue(commandLineParameters, "in", 0);
      String out = (String)ArgumentParser.getValue(commandLineParameters, "out", 0);

      FileInputStream fis = new FileInputStream(new File(in));
      List l;
      // Closes the input in finally so it is released even when reading or the List cast fails.
      try {
        ObjectInputStream ois = new ObjectInputStream(fis);
        l = (List)ois.readObject();
      }
      finally {
        fis.close();
      }
      ArrayList v = new ArrayList(l.size());
      Iterator it = l.iterator();
      while (it.hasNext()) {
        Object o = it.next();
        // Elements that are not SerializableMIBInstance are skipped, so the output list can be
        // shorter than the input list.
        if (o instanceof SerializableMIBInstance) {
          SerializableMIBInstance si = (SerializableMIBInstance)o;
          ValueConverter vc = si.getValueConverter();
          Variable var = vc.fromNative(si.getValue());
          v.add(new VariableBinding(new OID(si.getOid().asIntArray()), var));
        }
      }
      FileOutputStream file = new FileOutputStream(new File(out));
      ObjectOutputStream output = new ObjectOutputStream(file);
      output.writeObject(v);
      output.flush();
      output.close();
    }
    catch (ParseException pex) {
      printUsage();
      System.exit(1);
    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    catch (ClassNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (ObjectIDFormatException ex) {
      ex.printStackTrace();
    }

  }

  private static void printUsage() {
    System.out.println("java -jar SnapshotConv.jar [-h] <mibexplorer-snaphost-file> <snmp4j-snapshot-file>");
  }
}

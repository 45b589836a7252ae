package com.taldatec.mib;

import com.taldatec.smi.ext.SMIEnum;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
 * <p>Class used to represent a SNMP enumeration value.
 * Enumerations occur as <b>syntax</b> of integer scalars,
 * integer columns of tables, and integer textual conventions.
 * <p>MIBEnum objects can be created directly by Java code, or a parser can be
 * used to generate MIBEnum objects from SMI type definitions.
 *
 */
public class MIBEnum
    implements Serializable, SMIEnum
{

  /**
   * protected attributes
   */
  protected String label = null;
  protected String value = null;
  protected String comment = null;

  public static final long serialVersionUID = 1000L;

  public MIBEnum()
  {
    this.label = null;
    this.value = null;
  }

  public MIBEnum(String label, String value)
  {
    this.label = label;
    this.value = value;
  }

  public MIBEnum(String label, String value, String comment)
  {
    this.label = label;
    this.value = value;
    this.comment = comment;
  }

  public MIBEnum(SMIEnum other)
  {
    this.label = other.getLabel();
    this.value = other.getValue();
    this.comment = other.getComment();
  }

  /**
   * Returns the label.
   */
  @Override
  public String getLabel()
  {
    return label;
  }

  /**
   * Returns the label with '-' replaced by '_'. For Java code creation
   * labels have to be valid Java identifiers.
   */
  public String getLabelWithoutHyphen()
  {
    return label.replace('-', '_');
  }

  /**
   * Returns the value.
   */
  @Override
  public String getValue()
  {
    return value;
  }

  /**
   * Sets the label of an enumeration.
   */
  @Override
  public void setLabel(String label)
  {
    this.label = label;
  }

  /**
   * Sets the value.
   */
  @Override
  public void setValue(String value)
  {
    this.value = value;
  }

  /**
   * Returns the long value for this enumeration.
   */
  @Override
  public long getLongValue()
  {
    try
    {
      // A value that does not parse, including null, makes this return Long.MIN_VALUE and never
      // throws.
      return SMI.parseLongConstant(value);
    }
    catch (Exception ex)
    {
      return Long.MIN_VALUE;
    }
  }

  // check if value can be parsed
  public boolean hasValidValue()
  {
    try
    {
      SMI.parseLongConstant(value);
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /**
   * Converts an enumerations into the corresponding SMI<sup>1.1</sup>, SMIng</sup>1.2</sup>, or
   * PIB</sup>1.3</sup> format. The surrounding '{','}' brackets are omitted.
   *
   * @param mode specifies which representation to return.
   *
   * @return a string representation in SMI<sup>1.1</sup>(!!!) format
   */
  public String toSMI(int mode)
  {
    // A null label throws here; the value in parentheses is left out when value is null, for
    // example label "up" with value "1" gives up(1).
    StringBuffer buf = new StringBuffer(label);
    if (value != null)
    {
      buf.append('(');
      MIBObject.addNum(mode, buf, value);
      buf.append(')');
    }
    return buf.toString();
  }

  /**
   * Returns <b>true</b> if both enumerations have the same long value
   */
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof MIBEnum)
    {
      // Compares parsed values only, so labels are ignored; two enums whose values both fail to
      // parse compare equal because both give Long.MIN_VALUE.
      return (getLongValue() == ((MIBEnum) other).getLongValue());
    }
    return false;
  }

  /**
   * Returns the hashCode value as long value
   */
  @Override
  public int hashCode()
  {
    // Consistent with equals, which also uses only the long value; the cast keeps only the low 32
    // bits.
    return (int) getLongValue();
  }

  /**
   * Returns the enumeration as label(value)
   */
  @Override
  public String toString()
  {
    return label + "(" + value + ")";
  }

  public boolean hasComment()
  {
    return comment != null;
  }

  @Override
  public String getComment()
  {
    return comment;
  }

  @Override
  public void setComment(String comment)
  {
    this.comment = comment;
  }

}

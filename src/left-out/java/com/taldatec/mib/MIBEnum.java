package com.taldatec.mib;

import com.taldatec.smi.ext.SMIEnum;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
 * This class represents a symbolic value which is an integer number or
 * a constant string.
 */
public class MIBEnum implements Serializable, SMIEnum
{

    /**
     * An enumeration label with its value kept as text. The value is parsed to a long only on
     * demand.
     */
    public static final long serialVersionUID = 1000L;

    /**
     * The label holds the symbolic name.
     */
    protected String label = null;
    /**
     * The value holds the value of this enumeration.
     */
    protected String value = null;
    /**
     * The comment holds the comment in the MIB definition.
     */
    protected String comment = null;

    /**
     * Creates an empty MIBEnum.
     */
    public MIBEnum()
    {
        label = null;
        value = null;
    }

    /**
     * Constructs a MIBEnum with the specified Object label and value.
     * @param label String - the symbolic name
     * @param value String - the enumeration value
     */
    public MIBEnum(String label, String value)
    {
        this.label = label;
        this.value = value;
    }

    /**
     * Constructs a MIBEnum with the specified Object
     * @param label String - the symbolic name
     * @param value String - the enumeration value
     * @param comment String - the comment of this enum value
     */
    public MIBEnum(String label, String value, String comment)
    {
        this.label = label;
        this.value = value;
        this.comment = comment;
    }

    /**
     * Constructs a MIBEnum by copying an other MIBEnum instance.
     * @param mibe MIBEnum
     */
    public MIBEnum(MIBEnum mibe)
    {
        label = mibe.label;
        value = mibe.value;
        comment = mibe.comment;
    }

    /**
     * Returns the symbolic name as object.
     * @return String
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the symbolic name with all '-'s replaced with '_'.
     * @return String
     */
    public String getLabelWithoutHyphen()
    {
        // Example: "if-index" gives "if_index". A null label throws NullPointerException.
        return label.replace('-', '_');
    }

    /**
         * Returns the enumeration value as object.
         * @return String
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Sets the symbolic name.
         * @param l String
         */
        public void setLabel(String l)
        {
            label = l;
        }

        /**
         * Sets the enumeration value.
         * @param v String
         */
        public void setValue(String v)
        {
            value = v;
        }

        /**
         * Returns the primitove value of value.
         * @return long
         */
        public long getLongValue()
        {
            try
            {
                // Any parse failure, including a null value, gives Long.MIN_VALUE. That cannot be
                // told apart from a real value of Long.MIN_VALUE, so use hasValidValue to check.
                return SMI.parseLongConstant(value);
            }
            catch (Exception ex)
            {
                return Long.MIN_VALUE;
            }
        }

        /**
         * checks if the enumeration value is a valid Long value.
         * @return boolean
         */
        public boolean hasValidValue()
        {
            try
            {
                SMI.parseLongConstant(value);
            }
            catch (Exception ex)
            {
                return false;
            }
            return true;
        }

        /**
         * Returns the SMI equivalent of this entry of a enumeration list.
         * @param mibVersion int - the SMI version of the resulting string
         * @return String
         */
        public String toSMI(int mibVersion)
        {
            StringBuffer retVal = new StringBuffer(label);
            retVal.append('(');
            // Written as label(value), for example up(1). label must be non-null, because new
            // StringBuffer(null) throws.
            MIBObject.addNum(mibVersion, retVal, value);
            retVal.append(')');
            return retVal.toString();
        }

        /**
         * Needed, because MIBEnum has to be comparable.
         * @param obj Object
         * @return boolean
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof MIBEnum)
            {
                // Only the parsed values are compared and the labels are ignored. Two entries with
                // unparseable values are always equal.
                return (getLongValue() == ((MIBEnum)obj).getLongValue());
            }

            return false;
        }

        /**
         * Returns the enumeration value as hash code.
         * @return int
         */
        public int hashCode()
        {
            // Matches equals by using the parsed value. Truncation keeps the low 32 bits, so
            // 4294967297 hashes to 1 and Long.MIN_VALUE hashes to 0.
            return (int)getLongValue();
        }

        /**
         * Returns String representation of this enumeration value and
         * label.
         * @return String of the form label(value).
         */
        public String toString()
        {
            return label + "(" + value + ")";
        }

        /**
         * Returns true if this entry has a comment from original MIB source.
         * @return true, if a comment is associated with this Enum entry value.
         */
        public boolean hasComment()
        {
            return comment != null;
        }

        /**
         * Returns the comment of this enum type entry.
         * @return The comment of this enum entry.
         */
        public String getComment()
        {
            return comment;
        }

        /**
         * Sets the comment of this enum type entry.
         * @param comment String - the new comment string
         */
        public void setComment(String comment)
        {
            this.comment = comment;
        }
    }

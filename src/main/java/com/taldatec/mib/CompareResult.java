package com.taldatec.mib;

/**
 * Result of comparing a MIB object with another one, kept as user object of the
 * compared object.
 */
public class CompareResult
{
    /**
     * The object compared with, or <code>null</code>.
     */
    public MIBObject other;
}

package com.taldatec.smi;

/**
 * A GROUP clause of a MODULE-COMPLIANCE, which is implemented under a condition.
 */
public interface IConditionalGroup {

}

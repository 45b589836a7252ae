package com.taldatec.smiparser.pib;

import com.taldatec.smiparser.SMIIndex;

/**
 * The index clause of a PIB row: type 1 PIB-INDEX, 2 AUGMENTS, 3 EXTENDS. It keeps the ID of
 * SMIIndex.
 */
public class PIBIndex extends SMIIndex {
}

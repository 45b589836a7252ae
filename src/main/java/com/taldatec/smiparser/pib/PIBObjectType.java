package com.taldatec.smiparser.pib;

import com.taldatec.mib.MIBEnum;
import com.taldatec.smiparser.SMIObjectType;
import com.taldatec.smiparser.StringToken;

import java.util.List;

/**
 * The OBJECT-TYPE of a PIB module with its SPPI clauses. The access is null while no PIB-ACCESS
 * is given, the unique objects are null while no UNIQUENESS clause is given.
 */
public class PIBObjectType extends SMIObjectType {

  public static final int ID = -31;

  private List<MIBEnum> installErrors;
  private List<StringToken> uniqueObjects;
  private StringToken pibReferences;
  private StringToken tag;

  public PIBObjectType(String name) {
    super(ID, name);
    setAccess(null);
  }

  public List<MIBEnum> getInstallErrors() {
    return installErrors;
  }

  public void setInstallErrors(List<MIBEnum> installErrors) {
    this.installErrors = installErrors;
  }

  public List<StringToken> getUniqueObjects() {
    return uniqueObjects;
  }

  public void setUniqueObjects(List<StringToken> uniqueObjects) {
    this.uniqueObjects = uniqueObjects;
  }

  public StringToken getPibReferences() {
    return pibReferences;
  }

  public void setPibReferences(StringToken pibReferences) {
    this.pibReferences = pibReferences;
  }

  public StringToken getTag() {
    return tag;
  }

  public void setTag(StringToken tag) {
    this.tag = tag;
  }
}

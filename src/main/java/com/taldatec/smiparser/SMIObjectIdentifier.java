package com.taldatec.smiparser;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.ObjectID;

import java.util.ArrayList;

public class SMIObjectIdentifier extends SimpleNode {

  private StringToken name;
  private StringToken[] oidTokens;
  private String[] oidStrings;

  public final static int ID = -17;

  public SMIObjectIdentifier() {
    super(ID);
    name = new StringToken("", null);
  }

  public SMIObjectIdentifier(StringToken n) {
    super(ID);
    name = n;
    oidStrings = null;
  }

  public long size() {
    return jjtGetNumChildren();
  }

  /**
   * Caches the result. createOid clears the cache while names stay unresolved, so a later call
   * rebuilds it.
   */
  public final String[] getOid(SMIRepository smiRepository) {
    if (oidStrings == null) {
      return buildOid(createOid(smiRepository));
    }
    else {
      return oidStrings;
    }
  }

  public String getName() {
    return name.string;
  }

  /**
   * Joins the token strings with '.', so "1","3","6" becomes "1.3.6".
   */
  public final static ObjectID buildObjectID(StringToken[] oidTokens) {
    StringBuffer oidBuf = new StringBuffer(128);
    for (int i=0; i<oidTokens.length; i++) {
      if (i > 0) {
        oidBuf.append('.');
      }
      oidBuf.append(oidTokens[i].string);
    }
    return new ObjectID(oidBuf.toString());
  }

  /**
   * Uses the tokens of the last fully resolved createOid. They are null after an unresolved build.
   */
  public final ObjectID buildObjectID() {
    return buildObjectID(oidTokens);
  }

  public static String[] buildOid(StringToken[] cr) {
    String[] result = new String[cr.length];
    for (int i=0; i< result.length; i++) {
      result[i] = cr[i].string;
    }
    return result;
  }

  /**
  * Create the oid for this object identifier. If there are
  * still unresolved tokens the created oid will contain temporary values
  * that will have to be adapted when the tokens are resolved.
  * @return StringToken[] an array of StringTokens.
  */
  public StringToken[] createOid(SMIRepository smiRepository) {
    boolean resolved = true;
    int n = jjtGetNumChildren();
    ArrayList oid = new ArrayList();
    for (int i=0; i < n; i++) {
      // Every child is expected to be an SMIObjectEntry.
      SMIObjectEntry e = (SMIObjectEntry)jjtGetChild(i);
      String subid = e.getSubID();
      String nameStr = e.getName();
      if (subid == null) {
        // try to resolve name (part of OID)
        ObjectID parentOid = smiRepository.getObjectID(nameStr);
        // A resolved name replaces everything collected so far with its full OID. For example, a
        // name resolving to 1.3.6 followed by subID 5 yields 1.3.6.5.
        if (parentOid != null) {
          oid = new ArrayList();
          String[] parentOids = fromString(parentOid.toString());
          for (int j=0; j<parentOids.length; j++) {
            oid.add(new StringToken(parentOids[j], null));
          }
        }
        else {
          resolved = false;
          // replace unknown name by temporary value (maybe already resolved)
          oid.add(new StringToken(nameStr, e.getNameToken()));
        }
      }
      else {
        oid.add(new StringToken(subid, null));
      }
    }
    oidTokens = (StringToken[])oid.toArray(new StringToken[oid.size()]);
    oidStrings = buildOid(oidTokens);
    if (!"".equals(name.string)) {
      if (!resolved) {
        smiRepository.addUnresolvedName(oidTokens, name);
        // invalidate oid
        StringToken[] result = oidTokens;
        oidTokens = null;
        oidStrings = null;
        return result; // do not add unresolved name to known objects
      }
      else {
        try {
          smiRepository.addKnownObject(new MIBObject(buildObjectID(), name.string));
        }
        catch (SMIParseException ex) {
        }
        // add new name to repository but check for unresolved names first
        smiRepository.checkUnresolved(name, oidTokens);
      }
    }
    return oidTokens;
  }

  /**
   * A non-null cache means the last build resolved fully. Otherwise this rebuilds, with the
   * repository side effects of createOid, and returns the first token containing a non-digit, that
   * is, a name.
   */
  public StringToken getFirstUnresolvedSubId(SMIRepository smiRepository) {
    if (oidStrings != null) {
      return null;
    }
    // now check for unresolved subids
    StringToken[] oid = createOid(smiRepository);
    for (int i=0; i < oid.length; i++) {
      for (int j=0; j < oid[i].string.length(); j++) {
        if (!Character.isDigit(oid[i].string.charAt(j))) {
          return oid[i];
        }
      }
    }
    return null;
  }

  public static String toString(String[] o) {
    return ObjectID.fromArray(o);
  }

  public static String toSMI(String[] o) {
    return ObjectID.fromArrayToSMI(o);
  }

  public static String[] fromString(String oid) {
    return ObjectID.toArray(oid);
  }

  /**
   * Reflects only the cached strings, which are null after an unresolved build.
   */
  public String toString() {
    return ObjectID.fromArray(oidStrings);
  }

}

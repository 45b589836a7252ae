/*
 * Tree node for an object definition that holds its name, status, numeric type and ASN.1 comments,
 * and reads its OID from its first SMIObjectIdentifier child through an SMIRepository. The static
 * helpers climb the tree and pick out SMIObject ancestors by node id -1, not by class.
 */
package com.taldatec.smiparser;

import java.util.Vector;

public class SMIObject extends SimpleNode {

  private String name;
  private String status = null;
  private int type = 0;
  public String asn1Comment = null;
  public String inlineAsn1Comment;
  public Integer sequenceID = null;

  public final static int ID = -1;

  public SMIObject() {
    super(ID);
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return this.type;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  /**
  * Get all up-tree SMIObjects: each parent SMIObject of the specified node
  * followed by the SMIObjects among that parent's siblings.
  * @param node a node.
  * @return all up-tree SMIObjects, starting with the nearest parent.
  */
  public static Vector getUpTreeSMIObjects(Node node) {
    Vector all = new Vector();
    if (node != null) {
      SMIObject parent = getParentSMIObject(node);
      while (parent != null) {
        all.addElement(parent);
        Node p = parent.jjtGetParent();
        if (p != null) {
          int n = p.jjtGetNumChildren();
          for (int i = 0; i < n; i++) {
            // Siblings are chosen by id == ID and then cast, so the cast holds only while each
            // node with id -1 is an SMIObject. The parent itself is one of p's children, so it
            // passes this test as well.
            if (((SimpleNode)p.jjtGetChild(i)).id == ID) {
              all.addElement(((SMIObject)p.jjtGetChild(i)));
            }
          }
        }
        // The next round starts from parent, not from p, so each round climbs to the next
        // enclosing SMIObject, and the loop ends with null at the root.
        parent = getParentSMIObject(parent);
      }
    }
    return all;
  }

  public static SMIObject getParentSMIObject(Node sn) {
    // Starts at sn but tests only its ancestors, so sn itself is never returned even when it is an
    // SMIObject. Returns null once a node without a parent is reached.
    Node parent = sn;
    while (parent.jjtGetParent() != null) {
      if (((SimpleNode)parent.jjtGetParent()).id == ID) {
        return (SMIObject)parent.jjtGetParent();
      }
      parent = parent.jjtGetParent();
    }
    return null;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String newName) {
    this.name = newName;
  }

  public String[] getOid(SMIRepository repository) {
    int n = jjtGetNumChildren();
    for (int i = 0; i < n; i++) {
      if (jjtGetChild(i) instanceof SMIObjectIdentifier) {
        return ((SMIObjectIdentifier)jjtGetChild(i)).getOid(repository);
      }
    }
    // With no identifier child the OID is empty, and getPrintableOid turns that into an empty
    // string.
    return new String[0];
  }

  public StringToken getFirstUnresolvedSubId(SMIRepository repository) {
    int n = jjtGetNumChildren();
    for (int i = 0; i < n; i++) {
      if (jjtGetChild(i) instanceof SMIObjectIdentifier) {
        return ((SMIObjectIdentifier)jjtGetChild(i)).getFirstUnresolvedSubId(repository);
      }
    }
    return null;
  }

  public String getPrintableOid(SMIRepository repository) {
    String[] oid = getOid(repository);
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i<oid.length; i++) {
      buffer.append(oid[i]);
      // A dot goes only between parts, so {1,3,6,1} gives 1.3.6.1.
      if ((i+1)<oid.length) {
        buffer.append(".");
      }
    }
    return buffer.toString();
  }


}

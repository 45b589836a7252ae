package com.taldatec.smiparser;

/**
 * Base of all parse tree nodes. The parser creates the nodes in its actions, with negative IDs,
 * and may attach the token a node starts at.
 */
public class SimpleNode implements Node {

  protected Node parent;
  protected Node[] children;
  protected int id;
  private Token token;

  public SimpleNode(int id) {
    this.id = id;
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) {
    parent = n;
  }

  public Node jjtGetParent() {
    return parent;
  }

  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    }
    else if (i >= children.length) {
      Node[] c = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    return (children == null) ? 0 : children.length;
  }

  public int getId() {
    return id;
  }

  public Token getToken() {
    return token;
  }

  public void setToken(Token t) {
    token = t;
  }

  public Object jjtAccept(SMIParserVisitor visitor, Object data) throws SMIParseException {
    return visitor.visit(this, data);
  }

  /**
   * Visits the children in order and returns data.
   */
  public Object childrenAccept(SMIParserVisitor visitor, Object data) throws SMIParseException {
    if (children != null) {
      for (Node c : children) {
        c.jjtAccept(visitor, data);
      }
    }
    return data;
  }

  public String toString() {
    return getClass().getSimpleName() + "(" + id + ")";
  }
}

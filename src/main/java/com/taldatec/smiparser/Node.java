package com.taldatec.smiparser;

/**
 * A node of the parse tree that SMIParser builds. Children are kept in source order.
 */
public interface Node {

  void jjtOpen();

  void jjtClose();

  void jjtSetParent(Node n);

  Node jjtGetParent();

  void jjtAddChild(Node n, int i);

  Node jjtGetChild(int i);

  int jjtGetNumChildren();

  int getId();

  Object jjtAccept(SMIParserVisitor visitor, Object data) throws SMIParseException;
}

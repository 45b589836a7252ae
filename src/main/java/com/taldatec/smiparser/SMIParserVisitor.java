package com.taldatec.smiparser;

/**
 * Visitor of the parse tree; all nodes are SimpleNodes told apart by their IDs.
 */
public interface SMIParserVisitor {

  Object visit(SimpleNode node, Object data) throws SMIParseException;
}

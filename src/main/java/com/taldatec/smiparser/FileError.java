package com.taldatec.smiparser;

/**
 * An error located in a source file: its type, position, the text found and the tokens expected.
 */
public interface FileError {

  int getErrorType();

  int getLine();

  int getColumn();

  int getEndLine();

  int getEndColumn();

  int getEndPosition();

  int getLastEndPosition();

  Token getToken();

  String getFound();

  String getFoundTokenImage();

  String[] getExpected();

  String[] getExpectedImages();

  String[] getLastExpectedImages();

  void freeUnusedTokens();
}

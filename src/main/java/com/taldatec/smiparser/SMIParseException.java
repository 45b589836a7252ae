/*
 * Parse or validation error for SMI modules, classified by an integer errorType taken from the
 * constants below and optionally tied to a FileError that gives its location. addUniqueException
 * collects errors into a list and uses equals to keep duplicates out. A master exception can hold
 * such a list through setErrorList, and freeUnusedTokens walks that list recursively.
 */
package com.taldatec.smiparser;

import java.util.List;

public class SMIParseException extends Exception
{
  // the default error type (no specific type)
  public static final int UNKNOWN             = 0;

  // module error types
  public static final int FILE_NOT_FOUND      = 10;
  public static final int IO_ERROR            = 20;

  public static final int LEXICAL_ERROR       = 50;
  public static final int PARSE               = 1000;
  public static final int PARSE_DISPLAYHINT   = 1001;
  public static final int PARSE_EXTUTCTIME    = 1002;

  public static final int IDENTIFIER_TOO_LONG  = 1010;
  public static final int DUPLICATE_IDENTIFIER = 1020;
  public static final int ILLEGAL_CLAUSE       = 1050;

  public static final int IMPORT_UNKNOWN     = 1100;
  public static final int CIRCULAR_IMPORT    = 1101;
  public static final int DUPLICATE_IMPORT_SOURCE   = 1102;
  public static final int WRONG_IMPORT       = 1110;
  public static final int MISSING_IMPORT     = 1111;
  public static final int INCONSISTENT_IMPORT= 1112;
  public static final int DUPLICATE_IMPORT   = 1113;
  public static final int ILLEGAL_IMPORT     = 1114;

  public static final int MODULE_ORDER               = 1150;

  public static final int INCONSISTENT_SYNTAX        = 1200;
  public static final int INCONSISTENT_STATUS        = 1201;
  public static final int INCONSISTENT_ACCESS        = 1202;

  public static final int CONDITIONAL_GROUP_IS_ALSO_MANDATORY    = 1210;
  public static final int VARIATION_NOT_IN_GROUP = 1211;
  public static final int ILLEGAL_ACCESS_FOR_NOTIFY_VARIATION = 1212;

  public static final int CREATION_REQUIRES_NOT_ALLOWED = 1220;
  public static final int CREATION_REQUIRES_ONLY_READCREATE_COLS = 1221;

  public static final int UNDEF_SYNTAX               = 1500;
  public static final int UNDEF_OBJECT               = 1501;
  public static final int UNDEF_NAME                 = 1502;

  public static final int REFERENCE_IS_NOT_A_TABLE    = 1600;
  public static final int REFERENCE_IS_NOT_GROUP      = 1601;
  public static final int REFERENCE_IS_NOT_OBJECTTYPE = 1602;
  public static final int WRONG_TYPE                  = 1700;

  public static final int INCONSISTENT_TABLE         = 1800;
  public static final int INCONSISTENT_TABLE_DEF     = 1801;

  public static final int INVALID_INDEX              = 1810;
  public static final int INVALID_INDEX_LENGTH       = 1812;
  public static final int INVALID_INDEX_IMPLIED_LENGTH = 1813;
  /**
   * MISSING_INDEX is 1811, which puts it numerically between INVALID_INDEX and
   * INVALID_INDEX_LENGTH even though it is declared after them; codes are compared by value, so
   * declaration order has no effect.
   */
  public static final int MISSING_INDEX              = 1811;
  public static final int NEGATIVE_INDEX             = 1820;

  public static final int SCALAR_INDEX               = 1850;
  public static final int SCALAR_WITH_INDEX          = 1851;

  public static final int DUPLICATE_REGISTRATION = 2000;
  public static final int ILLEGAL_REGISTRATION = 2010;

  public static final int DEFAULT_VALUE_OUT_OF_RANGE = 3000;
  public static final int DEFAULT_VALUE_SIZE_OUT_OF_RANGE = 3001;
  public static final int DEFAULT_VALUE_INVALID = 3002;
  public static final int DEFAULT_VALUE_ILLEGAL = 3003;

  public static final int INVALID_SYNTAX_REFINEMENT = 4000;
  public static final int INVALID_RANGE             = 4010;
  public static final int DISPLAYHINT_NOT_ALLOWED   = 4100;
  public static final int DISPLAYHINT_WRONG_TYPE    = 4101;

  public static final int NOT_IN_GROUP               = 5000;
  public static final int NOACCESS_IN_GROUP          = 5100;
  public static final int NOACCESS_IN_NOTIFICATION   = 5101;

  public static final int PIB_INDEX_NOT_INSTANCEID   = 6000;
  public static final int INVALID_PIB_TAG            = 6001;
  public static final int INVALID_PIB_REFERENCE      = 6002;
  public static final int MISSING_PIB_TAG            = 6003;
  public static final int MISSING_PIB_REFERENCE      = 6004;
  public static final int UNIQUENESS_CONTAINS_PIB_INDEX = 6005;
  public static final int UNIQUENESS_CONTAINS_DUPLICATE_ATTRIBUTE = 6006;
  public static final int INSTALL_ERRORS_NUMBER_OUT_OF_RANGE = 6007;



  /**
   * False only after the no-argument and message-only constructors, which also leave errorType at
   * UNKNOWN.
   */
  public boolean typedException = false;
  /**
   * Compared in equals, so two errors at the same location with different codes are both kept by
   * addUniqueException.
   */
  public int errorType = UNKNOWN;
  public FileError fileError = null;
  /**
   * Raw list of objects attached by whoever reports the error; this class only stores it.
   */
  public List objects = null;

  private String shortMessage;
  private SMIRepository smiRepository;
  /**
   * Set through setErrorList; freeUnusedTokens recurses into its entries.
   */
  private List<SMIParseException> errorList = null;

  public SMIParseException() {
    super();
  }

  public SMIParseException (String message) {
    super(message);
  }

  public SMIParseException (String message, int errorType) {
    super (message);
    typedException = true;
    this.errorType = errorType;
  }

  public SMIParseException (String message, int errorType, List objects) {
    super (message);
    typedException = true;
    this.errorType = errorType;
    this.objects = objects;
  }

  /**
   * addUniqueException uses this constructor to wrap a plain FileError, keeping its short message
   * apart from the full one.
   */
  public SMIParseException(String msg, String shortMsg, int errType, FileError fe) {
    super(msg);
    shortMessage = shortMsg;
    typedException = true;
    this.errorType = errType;
    this.fileError = fe;
  }

  /**
   * No message reaches Exception here, so getMessage returns null and equals must rely on
   * fileError.
   */
  public SMIParseException(FileError fe, int errorType) {
    typedException = true;
    this.errorType = errorType;
    this.fileError = fe;
  }

  public SMIParseException(FileError fe, int errorType, List objects) {
    typedException = true;
    this.errorType = errorType;
    this.fileError = fe;
    this.objects = objects;
  }

  public List<SMIParseException> getErrorList() {
    return errorList;
  }

  public void setErrorList(List<SMIParseException> errorList) {
    this.errorList = errorList;
  }

  public void setSmiRepository(SMIRepository smiRepository) {
    this.smiRepository = smiRepository;
  }

  /**
   * Adds ex to errors unless an equal entry is already there, and returns whether it was added.
   * SMIParseExceptions, and exceptions that are not FileErrors, go in unchanged. Any other
   * FileError is wrapped in a typed SMIParseException carrying its error type, its full message
   * and, for a ParseException, its short message, so later duplicates are found the same way.
   */
  public static boolean addUniqueException(List errors, Exception ex) {


    // check for error equality
    if (!errors.contains(ex)) {
      if (ex instanceof SMIParseException || !(ex instanceof FileError)) {
        errors.add(ex);
      }
      else if (ex instanceof FileError) {
        FileError fe = (FileError)ex;
        String msg = ex.getMessage();
        String shortMessage = msg;
        if (ex instanceof ParseException) {
          shortMessage = ((ParseException)ex).getShortMessage();
        }
        errors.add(new SMIParseException(msg, shortMessage, fe.getErrorType(), fe));
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SMIParseException) {
      SMIParseException ex = (SMIParseException)obj;
      // Two exceptions are equal when their error types match and they either point to equal
      // FileErrors or both lack one and carry the same message. Errors without a location are
      // therefore told apart by their text.
      if (ex.errorType == errorType &&
          ((ex.fileError != null && ex.fileError.equals(fileError)) ||
           (ex.fileError == null && fileError == null && ex.getMessage().equals(getMessage())))
         ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Releases the unused tokens of the file error and of all errors in the
   * error list.
   */
  public void freeUnusedTokens() {
    // Skips this object itself, so an exception that is its own file error, or that sits in its
    // own error list, is not visited again and cannot recurse without end.
    if (fileError != null && fileError != this) {
      fileError.freeUnusedTokens();
    }
    if (errorList != null) {
      // Each entry is tested by type, and elements of any other kind are passed over.
      for (Object o: errorList) {
        if (o != this) {
          if (o instanceof FileError) {
            FileError fe = (FileError)o;
            fe.freeUnusedTokens();
          }
          else if (o instanceof SMIParseException) {
            SMIParseException spe = (SMIParseException)o;
            spe.freeUnusedTokens();
          }
        }
      }
    }
  }

  public boolean hasLocationInfo() {
    if (fileError != null) {
      return true;
    }
    return false;
  }

  public String getShortMessage() {
    // Falls back to the full message when no short form was given, which is the case for every
    // constructor but the four-argument one.
    if (shortMessage != null) {
      return shortMessage;
    }
    return super.getMessage();
  }

  public SMIRepository getSmiRepository() {
    return smiRepository;
  }

}

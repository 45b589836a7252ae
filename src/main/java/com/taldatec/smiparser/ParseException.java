/*
 * Carries a parse error: the last good token, the token sequences the parser expected, the
 * parser's token image table and a numeric error type, and renders them into localized messages.
 * The text patterns come from a resource bundle shared by all instances and loaded lazily by the
 * constructors. getToken picks the error token, either currentToken or the one after it, and the
 * message, position and found-text accessors all start from that token. The error type selects
 * which message shape getMessage and getShortMessage produce. freeUnusedTokens trims the token
 * chain to what these accessors can reach.
 */
package com.taldatec.smiparser;

import com.taldatec.repository.DefaultRepositoryManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

public class ParseException extends Exception implements FileError
{
    // true: the error token is the one following currentToken
    private boolean useNextToken = true;

    /**
     * Shared by every instance and loaded at most once; getMessage, getShortMessage and
     * encounteredText read their patterns from it, so an instance must have run loadResources
     * before any of them is called.
     */
    protected static ResourceBundle res = null;

  /**
   * Creates an exception with the fields "currentToken",
   * "expectedTokenSequences", and "tokenImage" set.  The boolean
   * flag "specialConstructor" is also set to true to indicate that
   * this constructor was used to create this object.
   * This constructor calls its super class with the empty string.
   */
  public ParseException(Token currentTokenVal,
                        int[][] expectedTokenSequencesVal,
                        String[] tokenImageVal
                       )
  {
    super("");
    specialConstructor = true;
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;

    // Loads the resource bundle here so that message formatting later finds res already set.
    loadResources();
  }

  public ParseException(String message, Token currentTokenVal,
  		int[][] expectedTokenSequencesVal,
	    String[] tokenImageVal
	   	) {
  	super(message);
    specialConstructor = true;
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;

    loadResources();
  }


  public ParseException(String message, Token currentTokenVal,
  		int[][] expectedTokenSequencesVal,
  		String[] tokenImageVal, int errorType
  ) {
    super(message);
  	specialConstructor = true;
  	currentToken = currentTokenVal;
  	expectedTokenSequences = expectedTokenSequencesVal;
  	tokenImage = tokenImageVal;
    this.errorType = errorType;
  	// With an explicit error type this constructor reports currentToken itself as the error token,
  	// not its successor.
  	useNextToken = false;

    loadResources();
  }

  public ParseException(String message, Token currentTokenVal,
  		int[][] expectedTokenSequencesVal,
	    	String[] tokenImageVal, int errorType, boolean next
	   	) {
	    super(message);
	  	specialConstructor = true;
	  	currentToken = currentTokenVal;
	  	expectedTokenSequences = expectedTokenSequencesVal;
	  	tokenImage = tokenImageVal;
      this.errorType = errorType;
	  	// The caller chooses whether the error token is currentToken (false) or currentToken.next
	  	// (true).
	  	useNextToken = next;

      loadResources();
  }


  /**
   * Constructing the exception in this manner makes the exception
   * behave in the normal way - i.e., as documented in the class
   * "Throwable".  The fields "currentToken", "expectedTokenSequences",
   * and "tokenImage" do not contain relevant information.
   */

  public ParseException() {
    specialConstructor = false;

    loadResources();
  }

  public ParseException(String message) {
    super(message);
    specialConstructor = false;
  }

  /**
   * Drops tokens that no accessor will read. Example: sequences of lengths 2 and 3 with
   * useNextToken true give maxLen 4. The loop clears specialToken on currentToken and the next
   * three tokens, and the fifth token then loses its next link and its special token. Call it only
   * after the exception is built, because the message methods walk at most this many tokens.
   */
  public void freeUnusedTokens() {
    // first determine how many tokens we need to keep
    int maxLen = 0;

    if (expectedTokenSequences != null) {
        for (int i=0; i<expectedTokenSequences.length; i++) {
          if (maxLen < expectedTokenSequences[i].length) {
            maxLen = expectedTokenSequences[i].length;
          }
        }
    }

    // when the error token follows currentToken, keep one more token
    if (useNextToken) {
      maxLen++;
    }

    Token tk = currentToken;
    int idx = 0;

    // kept tokens lose their special tokens
    while((idx < maxLen) && (tk != null)) {
      tk.specialToken = null;
      tk = tk.next;
      idx++;
    }

    // cut off the rest of the token chain
    if (tk != null) {
      // Everything after this token becomes unreachable from the exception.
      tk.next = null;
      tk.specialToken = null;
    }
  }


  /**
   * This variable determines which constructor was used to create
   * this object and thereby affects the semantics of the
   * "getMessage" method (see below).
   */
  protected boolean specialConstructor;
 
  /**
   * This is the last token that has been consumed successfully.  If
   * this object has been created due to a parse error, the token
   * following this token will (therefore) be the first error token.
   */
  public Token currentToken;

 
  /**
   * Each entry in this array is an array of integers.  Each array
   * of integers represents a sequence of tokens (by their ordinal
   * values) that is expected at this point of the parse.
   */
  public int[][] expectedTokenSequences;

 
  /**
   * This is a reference to the "tokenImage" array of the parser
   * within which the parse error occurred.
   */
  public String[] tokenImage;

  /**
   * 1000 matches none of the special cases in getMessage, so the default gives the full
   * "encountered … expected …" message.
   */
  public int errorType = 1000;

  /**
   * Returns null only when currentToken is null. Otherwise useNextToken decides whether the
   * offending token is currentToken or its successor, which may itself be null at the end of the
   * chain.
   */
  public Token getToken() {
    if (currentToken == null) return null;
    return useNextToken ? currentToken.next : currentToken;
  }
  public int getErrorType() { return errorType; }

  /**
   * Resolves the bundle named by DefaultRepositoryManager for a locale rebuilt from the default
   * locale's language, country and variant.
   */
  private static void loadResources() {
      if (res == null) {
          Locale loc = Locale.getDefault();
          res = ResourceBundle.getBundle(DefaultRepositoryManager.getResourceClassName(),
              new Locale(loc.getLanguage(), loc.getCountry(), loc.getVariant()));
      }
  }

  private String encounteredText(int toks, boolean shorty) {
      String encounteredString = shorty ? res.getString("txtEncounteredShort") :
          res.getString("txtEncountered");
      // A long message that already has detail text uses a separate pattern, so the detail is not
      // run into the encountered text.
      if ((!shorty) && (super.getMessage().length() > 0)) {
          encounteredString = res.getString("txtEncounteredAsDetailText");
      }

      StringBuffer tmpResult = new StringBuffer();
      int i = 0;
      Token tok = getToken();
      while ((i < toks) && (tok != null)) {
            if (i != 0) tmpResult.append(" ");
            // Token kind 0 ends the walk, and its entry from tokenImage is printed in place of its
            // image.
            if (tok.kind == 0) {
              tmpResult.append( tokenImage[0] );
              break;
            }
            tmpResult.append(add_escapes(tok.image));
            tok = tok.next ;
            i++;
      }
      Object[] arg_list = new Object[1];
      // The joined, escaped token images fill placeholder {0} of the chosen pattern.
      arg_list[0] = tmpResult;
      encounteredString = MessageFormat.format(encounteredString, arg_list);
      return encounteredString;
  }
  /**
   * This method has the standard behavior when this object has been
   * created using the standard constructors.  Otherwise, it uses
   * "currentToken" and "expectedTokenSequences" to generate a parse
   * error message and returns it.
   */
  public String getMessage() {
    // Exceptions built without token data return their plain detail message.
    if (!specialConstructor) {
      return super.getMessage();
    }
    String expected = "";
    int maxSize = 0;
    // Renders each expected sequence on its own line as its token images followed by a space.
    // maxSize records the longest sequence, which sets how many found tokens are shown.
    if (expectedTokenSequences != null) {
      for (int i = 0; i < expectedTokenSequences.length; i++) {
        if (maxSize < expectedTokenSequences[i].length) {
          maxSize = expectedTokenSequences[i].length;
        }
        for (int j = 0; j < expectedTokenSequences[i].length; j++) {
          expected += tokenImage[expectedTokenSequences[i][j]] + " ";
        }
        // The ellipsis is added unless the sequence ends with token kind 0.
        if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
          expected += "...";
        }
        expected += eol + "  ";
      }
    } else if (tokenImage != null && tokenImage.length > 0) {
      maxSize = 1;
      for (String tk: tokenImage) {
        expected += "\"" + tk + "\" ";
      }
    } else {
        maxSize = 1;
    }

    String retval = "";
    // Types 1001, 1002, 1010 and 1020 give message plus line and column. Types 1102, 1811 and 4010
    // give the bare detail message. All others give the full pattern with the found text, the
    // position, the count and the expected list.
    switch (errorType) {
      case 1001:
      case 1002:
      case 1010:
      case 1020:
        {
            Token tok = getToken();
            // If there is no error token the case falls through to the plain detail message below.
            if (tok != null) {
                String loc = res.getString("txtLocation");
                Object[] arg_list = new Object[3];
                arg_list[0] = super.getMessage();
                arg_list[1] = Integer.valueOf(tok.beginLine);
                arg_list[2] = Integer.valueOf(tok.beginColumn);
                retval = MessageFormat.format(loc, arg_list);
                break;
            }
        }
      case 1102:
      case 1811:
      case 4010:
        {
            retval = super.getMessage();
            break;
        }
      default:
        {
             String locWithExpected =  res.getString("txtLocationWithExpected");
             String encounteredString = encounteredText(maxSize, false);
             Token tok = getToken();
             // At the end of the chain the position comes from the last good token instead.
             if (tok == null) tok = currentToken;
             Object[] arg_list = new Object[6];
             arg_list[0] = super.getMessage();
             arg_list[1] = encounteredString;
             arg_list[2] = Integer.valueOf( tok.beginLine );
             arg_list[3] = Integer.valueOf( tok.beginColumn);
             arg_list[4] = Integer.valueOf( maxSize );
             arg_list[5] = expected;
             // Pattern arguments: {0} detail, {1} encountered text, {2} line, {3} column, {4}
             // longest sequence length, {5} expected list.
             retval = MessageFormat.format(locWithExpected, arg_list);
        }
    }
    return retval;
  }

  //TODO duplicate with above method!
  public String getShortMessage() {
    // Follows the same steps as getMessage but uses the txtShort and txtShortWithExpected patterns
    // and the short encountered text.
    if (!specialConstructor) {
      return super.getMessage();
    }
    String expected = "";
    int maxSize = 0;
    if (expectedTokenSequences != null) {
      for (int i = 0; i < expectedTokenSequences.length; i++) {
        if (maxSize < expectedTokenSequences[i].length) {
          maxSize = expectedTokenSequences[i].length;
        }
        for (int j = 0; j < expectedTokenSequences[i].length; j++) {
          expected += tokenImage[expectedTokenSequences[i][j]] + " ";
        }
        if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
          expected += "...";
        }
        expected += eol + "  ";
      }
    } else if (tokenImage != null && tokenImage.length > 0) {
        maxSize = 1;
      for (String tk: tokenImage) {
        expected += "\"" + tk + "\" ";
      }
    } else {
    	maxSize = 1;
    }

    String retval = "";
    switch (errorType) {
      case 1001:
      case 1002:
      case 1010:
      case 1020:
        {
            Token tok = getToken();
            if (tok != null) {
                String loc = res.getString("txtShort");
                Object[] arg_list = new Object[3];
                arg_list[0] = super.getMessage();
                arg_list[1] = Integer.valueOf(tok.beginLine);
                arg_list[2] = Integer.valueOf(tok.beginColumn);
                retval = MessageFormat.format(loc, arg_list);
                break;
            }
        }
      case 1102:
      case 1811:
      case 4010:
        {
            retval = super.getMessage();
            break;
        }
      default:
        {
             String locWithExpected =  res.getString("txtShortWithExpected");
             String encounteredString = encounteredText(maxSize, true);
             Token tok = getToken();
             if (tok == null) tok = currentToken;
             Object[] arg_list = new Object[6];
             arg_list[0] = super.getMessage();
             arg_list[1] = encounteredString;
             arg_list[2] = Integer.valueOf( tok.beginLine );
             arg_list[3] = Integer.valueOf( tok.beginColumn);
             arg_list[4] = Integer.valueOf( maxSize );
             arg_list[5] = expected;
             retval = MessageFormat.format(locWithExpected, arg_list);
        }
    }
    return retval;
  }

  /**
   * Returns one string per expected sequence, each its token images plus "..." unless it ends with
   * kind 0. The array is empty if the exception has no token data or no sequences.
   */
  public String[] getExpected() {
	  if (!specialConstructor) {
	      return new String[]{};
	    }
	    int size = 0;
	    if (expectedTokenSequences != null) size = expectedTokenSequences.length;
	    String[] result = new String[size];
	    if (size == 0) return result;
	    result[0] = "";
	    for (int i= 0; i < size; i++) {
	      result[i] =  new String();
	      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
	        result[i] += tokenImage[expectedTokenSequences[i][j]] + " ";
	      }
	      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
	        result[i] += "...";
	      }
	    }
	    return result;
  }

  /**
   * Like getExpected but without the trailing ellipsis.
   */
  public String[] getExpectedImages() {
	  if (!specialConstructor) {
	      return new String[]{};
	    }
	    int size = 0;
	    if (expectedTokenSequences != null) size = expectedTokenSequences.length;
	    String[] result = new String[size];
	    if (size == 0) return result;
	    result[0] = "";
	    for (int i= 0; i < size; i++) {
	      result[i] =  new String();
	      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
	        result[i] += tokenImage[expectedTokenSequences[i][j]] + " ";
	      }
	    }
	    return result;
  }

  /**
   * For each expected sequence, returns the images from the position of the longest sequence's
   * last token onward, or "" for shorter sequences. Example: lengths 1 and 2 give m = 2, so the
   * first entry is "" and the second is its second token's image plus a space.
   */
  public String[] getLastExpectedImages() {
	  if (!specialConstructor) {
	      return new String[]{};
	    }
	    int size = 0;
	    if (expectedTokenSequences != null) size = expectedTokenSequences.length;
	    ArrayList<String> k = new ArrayList<String>(size);
	    if (size == 0) return new String[0];

	    // first get the length of the longest expected sequence
	    ParseException e = this;
	    int maxTokens = 0;
	    int maxSize = 0;
	    if (e.expectedTokenSequences != null) maxTokens = e.expectedTokenSequences.length;
	    for (int i= 0; i < maxTokens; i++) {
	       	if (e.expectedTokenSequences[i].length > maxSize) maxSize = e.expectedTokenSequences[i].length;
	    }
	   
	    int m = maxSize; // only tokens from the last position of the longest sequence on
		for (int i= 0; i < size; i++) {
			String s = "";
			// Only sequences as long as the longest one reach position m, so in practice this is
			// each longest sequence's final token.
			if (expectedTokenSequences[i].length >= m) {
				for (int j = m-1; j < expectedTokenSequences[i].length; j++) {
					s += tokenImage[expectedTokenSequences[i][j]];
					s += " ";
				}
			}
			k.add(s);
		}
	    return (String[])k.toArray(new String[0]);
}	    	
  
  /**
   * Error type 1020 reports its detail message. Otherwise it joins the raw images of up to maxSize
   * tokens from the error token, stopping at kind 0.
   */
  public String getFoundTokenImage() {
	  String result = "";
	  switch (errorType) {
          case 1020:
              result = super.getMessage();
              break;
        default:
            int maxSize = 0;
              // how many tokens do we need to print?
              if (expectedTokenSequences != null) {
                for (int i = 0; i < expectedTokenSequences.length; i++) {
                  if (maxSize < expectedTokenSequences[i].length) {
                    maxSize = expectedTokenSequences[i].length;
                  }
                }
              }
              Token tok = getToken();
              int i = 0;
              while ((i < maxSize) && (tok != null)) {
                    if (i != 0) result += " ";
                    if (tok.kind == 0) {
                        result += tokenImage[0];
                        break;
                    }
                    result += tok.image;
                    tok = tok.next;
                    i++;
              }
      }
      return result;
  }
  
  /**
   * Same as getFoundTokenImage but with escaped images, and types 1102 and 4010 also return the
   * detail message.
   */
  public String getFound() {
	  String result = "";
	  switch (errorType) {
          case 1020:
          case 1102:
          case 4010:
              result = super.getMessage();
              break;
          default:
              // how many tokens do we need to print?
              int maxSize = 0;
              if (expectedTokenSequences != null) {
                for (int i = 0; i < expectedTokenSequences.length; i++) {
                  if (maxSize < expectedTokenSequences[i].length) {
                    maxSize = expectedTokenSequences[i].length;
                  }
                }
              }
              Token tok = getToken();
              int i = 0;
              while ((i < maxSize) && (tok != null)) {
                    if (i != 0) result += " ";
                    if (tok.kind == 0) {
                      result += tokenImage[0];
                      break;
                    }
                    result += add_escapes(tok.image);
                    tok = tok.next;
                    i++;
              }
      }
      return result;
  }

  public int getLine() {
      // A plain exception has no token, so position getters report 0.
      if (!specialConstructor) return 0;
      
      Token tk = null;

      tk = getToken();
      if (tk == null) tk = currentToken;
      return tk.beginLine;
  }

  /**
   * Falls back to the error token when no end token can be found.
   */
  public Token getEndToken() { 
     Token tok = findEndToken();
     if (tok == null) tok = getToken();
	 return tok;
  }
 
  /**
   * Type 1020 ends at the error token. Otherwise it walks up to maxSize tokens (the longest
   * expected sequence) from the error token. It never steps onto a kind 0 token and returns the
   * last token it passed, or the error token when it walked none.
   */
  private Token findEndToken() { 
	  switch (errorType) {
          case 1020:
              return getToken();
          default:
              int maxSize = 0;
              // how many tokens do we need to print?
              if (expectedTokenSequences != null) {
              for (int i = 0; i < expectedTokenSequences.length; i++) {
                if (maxSize < expectedTokenSequences[i].length) {
                  maxSize = expectedTokenSequences[i].length;
                }
              }
      	    }

      	    // walk over these tokens, stopping at the end of file
      	    Token lastToken = getToken();
        	    Token tok = lastToken;
        	    int i = 0;
        	    // A first token of kind 0 stops the loop at once, leaving lastToken as that token.
        	    while ((i < maxSize) && (tok != null) && (tok.kind != 0)) {
                lastToken = tok;
        	    	tok = tok.next;
        	    i++;
        	    }

      	    // return the last token walked over
      	    return lastToken;

          } // end switch	  
  }

  public int getLastEndPosition() {
	  if (!specialConstructor) return 0;
	  // Uses the end of the whole found span, while getEndPosition uses only the error token.
	  return findEndToken().endPos;
  }
  
  public int getEndPosition() {
      if (!specialConstructor) return 0;
      
      Token tk = getToken();
      if (tk == null) tk = currentToken;
      return tk.endPos;
  }

  public int getColumn() {
      if (!specialConstructor) return 0;

      Token tk = null;
      tk = getToken();
      if (tk == null) tk = currentToken;

      return tk.beginColumn;
  }
  
  public int getEndLine() {
      if (!specialConstructor) return 0;

      // The end line and column come from the last found token. They fall back to the error
      // token's start when no end token exists.
      Token tk = getEndToken();
      if (tk != null) return tk.endLine;
      return getLine();
  }

  public int getEndColumn() {
      if (!specialConstructor) return 0;

      Token tk = getEndToken();
      if (tk != null) return tk.endColumn;
      return getColumn();
  }

  public String toString() {
      return getMessage();
  }


  /**
   * The end of line string for this machine.
   */
  protected String eol = System.getProperty("line.separator", "\n");
  
  protected String add_escapes(String str) {
      StringBuffer retval = new StringBuffer();
      for (int i = 0; i < str.length(); i++) {
        switch (str.charAt(i))
        {
           // NUL characters are dropped entirely.
           case 0 :
              break;
           case '\b':
              retval.append("\\b");
              break;
           case '\t':
              retval.append("\\t");
              break;
           case '\n':
              retval.append("\\n");
              break;
           case '\f':
              retval.append("\\f");
              break;
           case '\r':
              retval.append("\\r");
              break;
           case '\"':
              retval.append("\\\"");
              break;
           case '\'':
              retval.append("\\\'");
              break;
           case '\\':
              retval.append("\\\\");
              break;
           default:
              if ((str.charAt(i) < 0x20) || (str.charAt(i) > 0x7e)) {
                    String s = "0000" + Integer.toString(str.charAt(i), 16);
                    retval.append("\\u" + s.substring(s.length() - 4, s.length()));
              } else {
                    retval.append(str.charAt(i));
              }
              break;
        }
      }
      return retval.toString();
   }

	/**
	 * Equality is decided by error type, end position and the identity of the error token.
	 */
	public boolean equals(Object obj) {
		// Any FileError can compare equal: the error type and end position must match, and the
		// error tokens must be the same object.
		if (obj instanceof FileError) {
		  FileError fe = (FileError)obj;
		  if (  (fe.getErrorType() != this.getErrorType()) ||
		        (fe.getEndPosition() != this.getEndPosition()) ||
	            (fe.getToken() != this.getToken()) 
	         )  return false; else return true;
		}
		else return false;
	}

	public int hashCode() {
		// Uses only the error type and end position, so errors that equals treats as equal always
		// hash alike.
		return 31 * getErrorType() + getEndPosition();
	}
  
  
}

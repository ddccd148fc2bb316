/*
 * WMLScript-style string functions for Java callers. Most are computed locally with
 * java.lang.String, while base64, format and formatCurrency build a parenthesised argument text
 * and pass it, with library id 2 and a function index from the Funcs ordinals, to
 * wj.callStringLibWithoutEncode. List functions treat a string as elements split by the first
 * character of a separator string, and elementAt, insertAt, removeAt and replaceAt return
 * "invalid" when that separator is empty. elementAtPos reads the static array that setElementsPos
 * last filled, so a setElementsPos call must come first. Overloads taking double truncate with an
 * int cast and delegate.
 */
package com.renmevik.wmlsjava;

public class String extends Wmls2Java {

  /**
   * Sent with every remote call; the function index comes from Funcs ordinals, so reordering Funcs
   * changes which function is asked for.
   */
  private static final short libId = 2;

  private String() {}

  // return "" + string.charAt(i)
  public static java.lang.String charAt(java.lang.String string, int i) {
    // An index outside 0..length-1 yields "" instead of throwing, e.g. charAt("ab", 2) is "".
    java.lang.String ret = "";
    if (i < string.length() && i >= 0)
      ret += string.charAt(i);
    return ret;
  }

  // possible result values: -1 if (string1 < string2)
  // 
  // 0 if (string1 == string2)
  //
  // 1 if (string1 > string2)
  //
  public static int compare(java.lang.String string1, java.lang.String string2) {
    int ret;
    // compareTo returns a char or length difference, so it is clamped to -1/0/1; e.g. compare("a",
    // "c") gets -2 and returns -1.
    ret = string1.compareTo(string2);
    if (ret > 0)
      ret = 1;
    else if (ret < 0)
      ret = -1;
    return ret;
  }

  public static java.lang.String decodeBase64(java.lang.String string) {
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.decodeBase64.ordinal(), "('" + wmlsString(string) + "')");
  }

  /**
   * Returns element nth of string1 split by string2's first character. With "a;b;c" and ';': nth 0
   * or below gives "a", 1 gives "b", 2 or more gives "c". A null or empty string1 is returned
   * unchanged, and a string1 with no separator is returned whole.
   */
  public static java.lang.String elementAt(java.lang.String string1, int nth, java.lang.String string2) {
    java.lang.String ret = string1;
    if (string2.isEmpty()) {
      ret = "invalid";
    } else if ((string1 != null) && (!string1.isEmpty())) {
      java.lang.String element = "" + string2.charAt(0);
      int startIndex = 0, max = 0, j = 0;
      // Counts separators in max until nth are found or none remain; startIndex ends just past the
      // last one found.
      do {
        j = string1.indexOf(element, startIndex);
        if (j >= 0) {
          startIndex = j + 1;
          max++;
        }
      } while ((j >= 0) && (nth > max));
      // Fewer separators than nth: the last element is returned, e.g. nth 5 on "a;b;c" gives "c".
      if (nth > max) {
        if ((max == 0))
          ret = string1;
        else
          ret = string1.substring(startIndex);
      } else if (j < 0) {
        ret = string1.substring(startIndex);
      } else if (nth <= 0) {
        ret = string1.substring(0, j);
      } else {
        // Element nth ends at the next separator or at the end of string1; "a;;b" with nth 1 gives
        // "".
        j = string1.indexOf(element, startIndex);
        if (j > 0)
          ret = string1.substring(startIndex, j);
        else
          ret = string1.substring(startIndex);
      }
    }
    return ret;
  }

  // return the nth elemennt of the string
  public static java.lang.String elementAt(java.lang.String string1, double nth, java.lang.String string2) {
    return String.elementAt(string1, (int) nth, string2);
  }

  // elements stored by setElementsPos
  private static java.lang.String[] elementPosArray;

  // return the stored element in the array which is indexed by number i
  public static java.lang.String elementAtPos(int i) {
    // A negative index or one at or past the stored count yields "".
    if (!(elementPosArray.length >= i + 1 && i >= 0)) {
      return "";
    }
    java.lang.String ret = elementPosArray[i];
    return ret;
  }

  public static java.lang.String elementAtPos(double i) {
    return String.elementAtPos((int) i);
  }

  // return how many elements are separated by string2
  public static int elements(java.lang.String string1, java.lang.String string2) {
    // Separator occurrences plus one, so "" gives 1 and "a;b;" gives 3; only string2's first
    // character is matched.
    int nElements = 1;
    if (string2.isEmpty())
      nElements = -1;
    else {
      int i;
      for (i = 0; i < string1.length(); i++) {
        if (string1.charAt(i) == string2.charAt(0))
          nElements++;
      }
    }
    return nElements;
  }

  public static java.lang.String encodeBase64(java.lang.String string) {
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.encodeBase64.ordinal(), "('" + wmlsString(string) + "')");
  }

  /***** STRING LIB FUNCTIONS *******/
  // return the first position where ths string is found in str
  // return -1 if the string is not found
  public static int find(java.lang.String str, java.lang.String string) {
    int ret;
    // An empty search string gives -1, where indexOf would give 0.
    if (string.isEmpty())
      ret = -1;
    else
      ret = str.indexOf(string);
    return ret;
  }

  public static java.lang.String format(java.lang.String format, java.lang.String val) {
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.format.ordinal(), "('" + wmlsString(format) + "', '" + wmlsString(val) + "')");
  }

  public static java.lang.String format(java.lang.String format, double val) {
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.format.ordinal(), "('" + wmlsString(format) + "', " + val + ")");
  }

  public static java.lang.String format(java.lang.String format, int val) {
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.format.ordinal(), "('" + wmlsString(format) + "', " + val + ")");
  }

  public static java.lang.String formatCurrency(java.lang.String val, boolean decPoint) {
    // The string form passes val through wmlsString; the numeric forms below quote the number text
    // directly. decPoint is appended as true or false.
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.formatCurrency.ordinal(), "('" + wmlsString(val) + "', " + decPoint + ")");
  }

  public static java.lang.String formatCurrency(double val, boolean decPoint) {
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.formatCurrency.ordinal(), "('" + val + "', " + decPoint + ")");
  }

  public static java.lang.String formatCurrency(int val, boolean decPoint) {
    return wj.callStringLibWithoutEncode(libId, (short) Funcs.formatCurrency.ordinal(), "('" + val + "', " + decPoint + ")");
  }

  // insert string val at the nth element of the list str using separator
  public static java.lang.String insertAt(java.lang.String str, java.lang.String val, int nth,
      java.lang.String separator) {
    // Inserts val before element nth. With "a;b;c", ';' and "X": nth 0 gives "X;a;b;c", 1 gives
    // "a;X;b;c", 3 or more gives "a;b;c;X". With no separator in str, val goes in front for nth 0
    // or below, else after.
    java.lang.String ret;
    if (separator.isEmpty()) {
      ret = "invalid";
    } else {
      java.lang.String string = "" + separator.charAt(0);
      int startIndex = 0;
      int j = str.indexOf(string);
      if (j >= 0) {
        startIndex = j;
        if (nth <= 0) {
          ret = val + string + str;
        } else {
          int i = 0;
          // Steps past nth separators; startIndex ends at the start of element nth.
          while ((i < nth) && (j >= 0)) {
            startIndex = j + 1;
            j = str.indexOf(string, startIndex);
            i++;
          }
          // Ran out of separators, so val is appended as a new last element.
          if (i < nth) {
            ret = str + string + val;
          } else {
            ret = str.substring(0, startIndex) + val + string + str.substring(startIndex);
          }
        }
      } else {
        if (nth <= 0) {
          ret = val + string + str;
        } else {
          ret = str + string + val;
        }
      }
    }
    return ret;
  }

  public static java.lang.String insertAt(java.lang.String string1, java.lang.String string2, double nth,
      java.lang.String separator) {
    return String.insertAt(string1, string2, (int) nth, separator);
  }

  public static boolean isEmpty(java.lang.String string) {
    return string.isEmpty();
  }

  public static boolean isNumeric(java.lang.String string) {
    // An empty string counts as numeric; Character.isDigit also accepts non-ASCII digits.
    boolean ret = true;
    for (int i = 0; i < string.length(); ++i)
      if (!Character.isDigit(string.charAt(i))) {
        ret = false;
        break;
      }
    return ret;
  }

  public static int length(java.lang.String str) {
    return str.length();
  }

  /**
   * Only ordinals are used, as the function index in remote calls.
   */
  private static enum Funcs {
    length, //
    isEmpty, //
    charAt, //
    subString, //
    find, //
    replace, //
    elements, //
    elementAt, //
    removeAt, //
    replaceAt, //
    insertAt, //
    squeeze, //
    trim, //
    compare, //
    toString, //
    format, //
    setElementsPos, //
    elementAtPos, //
    formatCurrency, //
    isNumeric, //
    toUpper, //
    toLower, //
    padRight, //
    padLeft, //
    encodeBase64, //
    decodeBase64; //
  }

  enum PadType {
    left, 
    right;
  }

  /**
   * The first character of string2 fills up to nn characters, so string2 must be non-empty.
   * padLeft("7", "0", 3) gives "007", padRight gives "700"; a string already nn long or longer is
   * returned untruncated.
   */
  private static java.lang.String pad(PadType type, java.lang.String string1, java.lang.String string2, int nn) {
    java.lang.String ret = string1;
    java.lang.String s = "" + string2.charAt(0);
    if (string1.length() < nn) {
      StringBuilder sb = new StringBuilder();
      for (int i = nn - string1.length(); i > 0; --i) {
        sb.append(s);
      }
      if (type == PadType.left)
        sb.append(string1);
      else
        sb.insert(0, string1);
      ret = sb.toString();
    }
    return ret;
  }

  public static java.lang.String padLeft(java.lang.String string1, java.lang.String nn, int pad) {
    return String.pad(PadType.left, string1, nn, pad);
  }

  public static java.lang.String padLeft(int n, java.lang.String nn, int pad) {
    return String.padLeft("" + n, nn, pad);
  }

  public static java.lang.String padRight(java.lang.String string1, java.lang.String nn, int pad) {
    return String.pad(PadType.right, string1, nn, pad);
  }

  public static java.lang.String padRight(int n, java.lang.String nn, int pad) {
    return String.padRight("" + n, nn, pad);
  }

  public static java.lang.String removeAt(java.lang.String original, int nth, java.lang.String separator) {
    // With "a;b;c" and ';': nth 0 or below gives "b;c", 1 gives "a;c", 2 or more drops the last
    // element to "a;b". A string with no separator is a single element, so removing it gives "".
    java.lang.String ret;
    if (separator.isEmpty()) {
      ret = "invalid";
    } else {
      java.lang.String string = "" + separator.charAt(0);
      int startIndex = 0;
      int j = original.indexOf(string);
      if (j >= 0) {
        startIndex = j;
        if (nth <= 0) {
          ret = original.substring(j + 1);
        } else {
          int i = 0;
          while ((i < nth) && (j >= 0)) {
            startIndex = j + 1;
            j = original.indexOf(string, startIndex);
            i++;
          }
          // Fewer separators than nth: the last element and its leading separator are dropped.
          if (i < nth) {
            ret = original.substring(0, startIndex - 1);
          } else if (++j == 0) {
            ret = original.substring(0, startIndex - 1);
          } else {
            ret = original.substring(0, startIndex) + original.substring(j);
          }
        }
      } else {
        ret = "";
      }
    }
    return ret;
  }

  public static java.lang.String removeAt(java.lang.String str, double nth, java.lang.String separator) {
    return String.removeAt(str, (int) nth, separator);
  }

  public static java.lang.String replace(java.lang.String original, java.lang.String target, java.lang.String replacement) {
    java.lang.String ret;
    // An empty target returns "invalid"; String.replace would otherwise insert replacement between
    // every character.
    if (target.isEmpty()) {
      ret = "invalid";
    } else {
      ret = original.replace(target, replacement);
    }
    return ret;
  }

  public static java.lang.String replaceAt(java.lang.String original, java.lang.String val, int nth,
      java.lang.String separator) {
    // With "a;b;c" and "X": nth 0 or below gives "X;b;c", 1 gives "a;X;c", 2 or more replaces the
    // last element, giving "a;b;X". With no separator the whole string becomes val.
    java.lang.String ret;
    if (separator.isEmpty())
      ret = "invalid";
    else {
      java.lang.String string = "" + separator.charAt(0);
      int startIndex = 0;
      int j = original.indexOf(string);
      if (j >= 0) {
        startIndex = j;
        if (nth <= 0) {
          ret = val + original.substring(j);
        } else {
          int i = 0;
          while ((i < nth) && (j >= 0)) {
            startIndex = j + 1;
            j = original.indexOf(string, startIndex);
            i++;
          }
          if (i < nth) {
            ret = original.substring(0, startIndex) + val;
          } else if (j > 0)
            ret = original.substring(0, startIndex) + val + original.substring(j);
          else
            ret = original.substring(0, startIndex) + val;
        }
      } else
        ret = val;
    }
    return ret;
  }

  public static java.lang.String replaceAt(java.lang.String string1, java.lang.String val, double nth, java.lang.String sep) {
    return String.replaceAt(string1, val, (int) nth, sep);
  }

  private static int setElementArray(java.lang.String str, java.lang.String separator, int max) {
    // A negative max returns 0 and keeps the previously stored array; an empty separator returns
    // -1.
    int ret;
    if (max < 0)
      ret = 0;
    else if (separator.isEmpty()) {
      ret = -1;
    } else {
      separator = java.util.regex.Pattern.quote("" + separator.charAt(0));
      // split takes a regular expression, so the separator is quoted to match literally.
      int maxActual = max + 1;
      // Limit -1 keeps trailing empty elements, so "a;" gives ["a", ""]; only the first max+1 are
      // stored, e.g. "a;b;c" with max 1 stores ["a", "b"] and returns 2.
      java.lang.String[] tmparr = str.split(separator, -1);
      if (tmparr.length < maxActual) {
        maxActual = tmparr.length;
      }
      elementPosArray = new java.lang.String[maxActual];
      for (int i = 0; i < maxActual; i++) {
        elementPosArray[i] = tmparr[i];
      }
      ret = elementPosArray.length;
    }
    return ret;
  }

  public static int setElementsPos(java.lang.String str, java.lang.String sep, int max) {
    return setElementArray(str, sep, max);
  }

  public static int setElementsPos(java.lang.String str, java.lang.String sep, double max) {
    return setElementArray(str, sep, (int) max);
  }

  // collapses each run of whitespace characters
  public static java.lang.String squeeze(java.lang.String string) {
    // Runs of two or more are cut to one character, the run's last whitespace, e.g. "a  b  c"
    // becomes "a b c"; single whitespace is left alone. sum counts characters already removed so
    // array positions map into the shortened ret.
    java.lang.String ret = string;
    if (!string.isEmpty()) {
      char[] arr = ret.toCharArray();
      int start = -1, end = -1, sum = 0;
      int i;
      for (i = 0; i < arr.length; ++i) {
        start = -1;
        end = -1;
        if (Character.isWhitespace(arr[i])) {
          start = i;
          for (++i; i < arr.length && Character.isWhitespace(arr[i]); ++i) {
            end = i;
          }
        }
        if ((start >= 0) && (end > 0)) {
          end -= sum;
          start -= sum;
          if (end >= ret.length())
            end = ret.length() - 1;
          sum += end - start;
          if (start == 0)
            ret = ret.substring(end);
          else
            ret = ret.substring(0, start) + ret.substring(end);
        }
      }
    }
    return ret;
  }

  // It returns a string beginning from the "start" position and formed by length characters"
  public static java.lang.String subString(java.lang.String string, int start, int length) {
    java.lang.String ret;
    // A negative start is clamped to 0 without changing length, so subString("hello", -2, 3) gives
    // "hel"; a length past the end stops at the end, e.g. ("hello", 1, 10) gives "ello".
    if ((start >= string.length()) || (length <= 0))
      ret = "";
    else {
      if (start < 0)
        start = 0;
      ret = string.substring(start, (start + length > string.length() - 1) ? string.length() : start + length);
    }
    return ret;
  }

  public static java.lang.String subString(java.lang.String string, double start, int length) {
    return String.subString(string, (int) start, length);
  }

  public static java.lang.String subString(java.lang.String string, int start, double length) {
    return String.subString(string, start, (int) length);
  }

  public static java.lang.String subString(java.lang.String string, double start, double length) {
    return String.subString(string, (int) start, (int) length);
  }

  public static java.lang.String toLower(java.lang.String string) {
    return string.toLowerCase();
  }

  // return string n
  public static java.lang.String toString(int n) {
    return "" + n;
  }

  // return string n
  public static java.lang.String toString(boolean n) {
    return "" + n;
  }

  // return string n
  public static java.lang.String toString(double n) {
    // Finite values always get exactly six decimals: 1.5 becomes "1.500000" and 1.0/3 is
    // truncated, not rounded, to "0.333333". NaN and Infinity are returned as Java prints them.
    java.lang.String ret = "" + n;
    int posweb_decimals = 6;
    if (Double.isNaN(n) || Double.isInfinite(n))
      return ret;
    if (ret.indexOf('E') >= 0)
      ret = new java.math.BigDecimal(ret).setScale(posweb_decimals, java.math.RoundingMode.DOWN).toPlainString();
    int d = ret.length() - 1 - ret.indexOf(".");
    if (d < posweb_decimals) {
      StringBuilder sb = new StringBuilder(ret);
      for (; d < posweb_decimals; d++)
        sb.append("0");
      ret = sb.toString();
    } else if (d > posweb_decimals) {
      ret = ret.substring(0, ret.indexOf(".") + posweb_decimals + 1);
    }
    return ret;
  }

  public static java.lang.String toString(java.lang.String string) {
    return string;
  }

  // return string n
  public static java.lang.String toString(Array a) {
    return a.toString();
  }

  public static java.lang.String toUpper(java.lang.String string) {
    return string.toUpperCase();

  }

  // return string trimmed
  public static java.lang.String trim(java.lang.String s) {
    // Uses String.trim, which removes characters up to and including space from both ends.
    return s.trim();
  }
}

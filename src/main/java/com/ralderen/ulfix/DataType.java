/*
 * Decides whether a Field's raw bytes form a valid value of one type: integer, decimal, single
 * char, Y/N flag, string, month-year, UTC timestamp, time, date, or any non-empty data. Each
 * method first finds the bytes: if fieldValue2 is non-null it is indexed from beginOffset
 * directly, otherwise fieldValue1.array is used with fieldValue1.start added to the offsets. It
 * then walks valueLength bytes with fixed character-range tests and returns false at the first
 * mismatch. The methods are static, keep only local state and never change the field.
 */
package com.ralderen.ulfix;

public abstract class DataType {

  /**
   * Accepts an optional minus sign followed only by digits, with at most 18 significant digits
   * once leading zeros are skipped.
   */
  public static final boolean isInt(final Field field) {
    byte theInt[] = null;
    int  index    = field.beginOffset;
    int endIndex = index + field.valueLength;
    // An empty value is rejected before any byte is read.
    if (index == endIndex) return false;
    if (field.fieldValue2!=null)
      theInt = field.fieldValue2;
    else {
      theInt = field.fieldValue1.array;
      index += field.fieldValue1.start;
      endIndex += field.fieldValue1.start;
    }
    byte val = theInt[index++];
    if (val=='-') val = theInt[index++];
    // skip leading zeros
    while (val=='0' && index<endIndex) val = theInt[index++];
    // too many significant digits
    if (endIndex-index >= 18) return false;
    // val always holds the byte just before index, so the loop tests the previous byte and then
    // reads the next one. The final byte is tested by the return below, e.g. "12a" ends with val
    // 'a' and returns false.
    while (index < endIndex) {
      if (val<'0' || val>'9') return false;
      val = theInt[index++];
    }
    return (val>='0' && val<='9');
  }

  /**
   * Accepts an optional minus sign, digits and at most one point, with no more than 15 digits
   * after the point once trailing zeros are dropped.
   */
  public static final boolean isFloat(final Field field) {
    byte theNumber[] = null;
    int  index    = field.beginOffset;
    int endIndex = index + field.valueLength;
    if (index == endIndex) return false;
    if (field.fieldValue2!=null)
      theNumber = field.fieldValue2;
    else {
      theNumber = field.fieldValue1.array;
      index += field.fieldValue1.start;
      endIndex += field.fieldValue1.start;
    }
    byte val = theNumber[index++];
    if (val=='-') val = theNumber[index++];
    // ignore trailing zeros
    while (theNumber[endIndex-1]=='0' && index<endIndex) endIndex--;
    int pointIndex = -1;
    while (index < endIndex) {
      if (val=='.') {
        if (pointIndex>=0) return false;
        // pointIndex is the position just after the point, because index was already advanced past
        // val.
        pointIndex = index;
      } 
      else if (val<'0' || val>'9') return false;
      val = theNumber[index++];
    }
    // too many decimal digits
    if (pointIndex>=0 && endIndex-pointIndex > 15) 
      return false;
    // A point as the last byte is allowed only if no earlier point was seen, so "5." passes and
    // "5.." fails.
    if (val=='.') 
      return (pointIndex<0);
    return (val>='0' && val<='9');
  }

  /**
   * Exactly one byte, and it must not be the SOH byte.
   */
  public static final boolean isChar(final Field field) {
    if (field.valueLength != 1) return false;
    byte aChar[] = null;
    int  index    = field.beginOffset;
    if (field.fieldValue2!=null)
      aChar = field.fieldValue2;
    else {
      aChar = field.fieldValue1.array;
      index += field.fieldValue1.start;
    }
    // SOH is the field delimiter
    return aChar[index]!=(byte)1;
  }

  /**
   * Exactly one byte, and it must be 'Y' or 'N'.
   */
  public static final boolean isBoolean(final Field field) {
    if (field.valueLength != 1) return false;
    byte theBool[] = null;
    int  index    = field.beginOffset;
    if (field.fieldValue2!=null)
      theBool = field.fieldValue2;
    else {
      theBool = field.fieldValue1.array;
      index += field.fieldValue1.start;
    }
    return (theBool[index]=='Y' || theBool[index]=='N');
  }

  /**
   * Non-empty, with no SOH byte anywhere in the value.
   */
  public static final boolean isString(final Field field) {
    byte aString[] = null;
    int  index    = field.beginOffset;
    int  endIndex = index + field.valueLength;
    if (index == endIndex) return false;
    if (field.fieldValue2!=null)
      aString = field.fieldValue2;
    else {
      aString = field.fieldValue1.array;
      index += field.fieldValue1.start;
      endIndex += field.fieldValue1.start;
    }
    while (index < endIndex)
      if (aString[index++]==(byte)1) return false;
    return true;
  }

  /**
   * Checks YYYYMM with month 01 to 12, optionally followed by a day 01 to 31 or a week w1 to w5.
   */
  public static final boolean isMonthYear(final Field field) {
    if (field.valueLength<6) return false;
    byte ym[] = null;
    int  index    = field.beginOffset;
    if (field.fieldValue2!=null)
      ym = field.fieldValue2;
    else {
      ym = field.fieldValue1.array;
      index += field.fieldValue1.start;
    }
    byte c = ym[index++];
    if (c<'0' || c>'9') return false;
    c = ym[index++];
    if (c<'0' || c>'9') return false;
    c = ym[index++];
    if (c<'0' || c>'9') return false;
    c = ym[index++];
    if (c<'0' || c>'9') return false;
    c = ym[index++];
    if (c=='0') {
      c = ym[index++];
      if (c<'1' || c>'9') return false;
    }
    else if (c=='1') {
      c = ym[index++];
      if (c<'0' || c>'2') return false;
    }
    else
      return false;
    // Length 6 ends after the month. Length 8 goes on to check the suffix, and lengths 7 or above
    // 8 are rejected.
    if (field.valueLength==6) return true;
    if (field.valueLength!=8) return false;
    // day of month, or week ("w1".."w5")
    c = ym[index++];
    if (c=='0') {
      c = ym[index++];
      if (c<'1' || c>'9') return false;
    }
    else if (c=='1' || c=='2') {
      c = ym[index++];
      if (c<'0' || c>'9') return false;
    }
    else if (c=='3') {
      c = ym[index++];
      if (c<'0' || c>'1') return false;
    }
    else if (c=='w') {
      c = ym[index++];
      if (c<'1' || c>'5') return false;
    }
    else
      return false;
    return true;
  }

  /**
   * Checks YYYYMMDD-HH:MM:SS (17 bytes) or the same with a point and three millisecond digits (21
   * bytes).
   */
  public static final boolean isUTCTimestamp(final Field field) {
    if (field.valueLength<17) return false;
    byte utcts[] = null;
    int  index    = field.beginOffset;
    if (field.fieldValue2!=null)
      utcts = field.fieldValue2;
    else {
      utcts = field.fieldValue1.array;
      index += field.fieldValue1.start;
    }
    byte c = utcts[index++];
    if (c<'0' || c>'9') return false;
    c = utcts[index++];
    if (c<'0' || c>'9') return false;
    c = utcts[index++];
    if (c<'0' || c>'9') return false;
    c = utcts[index++];
    if (c<'0' || c>'9') return false;
    c = utcts[index++];
    if (c=='0') {
      c = utcts[index++];
      if (c<'1' || c>'9') return false;
    }
    else if (c=='1') {
      c = utcts[index++];
      if (c<'0' || c>'2') return false;
    }
    else
      return false;
    c = utcts[index++];
    if (c=='0') {
      c = utcts[index++];
      if (c<'1' || c>'9') return false;
    }
    else if (c=='1' || c=='2') {
      c = utcts[index++];
      if (c<'0' || c>'9') return false;
    }
    else if (c=='3') {
      c = utcts[index++];
      if (c<'0' || c>'1') return false;
    }
    else
      return false;
    c = utcts[index++];
    if (c!='-') return false;
    c = utcts[index++];
    // Hours are limited to 00 to 23 by allowing 0 to 9 after '0' or '1', and only 0 to 3 after
    // '2'.
    if (c=='0' || c=='1') {
      c = utcts[index++];
      if (c<'0' || c>'9') return false;
    }
    else if (c=='2') {
      c = utcts[index++];
      if (c<'0' || c>'3') return false;
    }
    else
      return false;
    c = utcts[index++];
    if (c!=':') return false;
    c = utcts[index++];
    if (c<'0' || c>'5') return false;
    c = utcts[index++];
    if (c<'0' || c>'9') return false;
    c = utcts[index++];
    if (c!=':') return false;
    c = utcts[index++];
    // Seconds run from 00 to 59, and 60 is also accepted; any other first digit fails.
    if (c>='0' && c<='5') {
      c = utcts[index++];
      if (c<'0' || c>'9') return false;
    }
    else if (c=='6') {
      c = utcts[index++];
      if (c!='0') return false;
    } else return false;
    // Any length other than 17 or 21 is rejected.
    if (field.valueLength==17) return true;
    if (field.valueLength!=21) return false;
    // milliseconds
    c = utcts[index++];
    if (c!='.') return false;
    c = utcts[index++];
    if (c<'0' || c>'9') return false;
    c = utcts[index++];
    if (c<'0' || c>'9') return false;
    c = utcts[index++];
    if (c<'0' || c>'9') return false;
    return true;
  }

  /**
   * Checks HH:MM:SS (8 bytes) or HH:MM:SS.sss (12 bytes) with the same hour, minute and second
   * ranges as the timestamp.
   */
  public static final boolean isUTCTimeOnly(final Field field) {
    if (field.valueLength < 8) return false;
    byte tts[] = null;
    int  index    = field.beginOffset;
    if (field.fieldValue2!=null)
      tts = field.fieldValue2;
    else {
      tts = field.fieldValue1.array;
      index += field.fieldValue1.start;
    }
    byte c = tts[index++];
    if (c=='0' || c=='1') {
      c = tts[index++];
      if (c<'0' || c>'9') return false;
    }
    else if (c=='2') {
      c = tts[index++];
      if (c<'0' || c>'3') return false;
    }
    else return false;
    c = tts[index++];
    if (c!=':') return false;
    c = tts[index++];
    if (c<'0' || c>'5') return false;
    c = tts[index++];
    if (c<'0' || c>'9') return false;
    c = tts[index++];
    if (c!=':') return false;
    c = tts[index++];
    // A first seconds digit above 5 is allowed only as the exact value "60".
    if (c<'0' || c>'5') {
      if (c!='6') return false;
      c = tts[index++];
      if (c!='0') return false;
    }
    else {
      c = tts[index++];
      if (c<'0' || c>'9') return false;
    }
    if (field.valueLength==8) return true;
    if (field.valueLength!=12) return false;
    // milliseconds
    c = tts[index++];
    if (c!='.') return false;
    c = tts[index++];
    if (c<'0' || c>'9') return false;
    c = tts[index++];
    if (c<'0' || c>'9') return false;
    c = tts[index++];
    if (c<'0' || c>'9') return false;
    return true;
  }

  /**
   * Requires exactly 8 bytes in YYYYMMDD form, with month 01 to 12 and day 01 to 31.
   */
  public static final boolean isUTCDateOnly(final Field field) {
    if (field.valueLength!=8) return false;
    byte ds[] = null;
    int  index    = field.beginOffset;
    if (field.fieldValue2!=null)
      ds = field.fieldValue2;
    else {
      ds = field.fieldValue1.array;
      index += field.fieldValue1.start;
    }
    byte c = ds[index++];
    if (c<'0' || c>'9') return false;
    c = ds[index++];
    if (c<'0' || c>'9') return false;
    c = ds[index++];
    if (c<'0' || c>'9') return false;
    c = ds[index++];
    if (c<'0' || c>'9') return false;
    c = ds[index++];
    if (c=='0') {
      c = ds[index++];
      if (c<'1' || c>'9') return false;
    }
    else if (c=='1') {
      c = ds[index++];
      if (c<'0' || c>'2') return false;
    }
    else
      return false;
    c = ds[index++];
    if (c=='0') {
      c = ds[index++];
      if (c<'1' || c>'9') return false;
    }
    else if (c=='1' || c=='2') {
      c = ds[index++];
      if (c<'0' || c>'9') return false;
    }
    else if (c=='3') {
      c = ds[index++];
      if (c<'0' || c>'1') return false;
    }
    else
      return false;
    return true;
  }

  /**
   * Any non-empty value passes, and its bytes are not inspected.
   */
  public static final boolean isData(final Field field) {
    return field.valueLength > 0;
  }

}

/*
 * Contract for building an outgoing list of tagged fields. Typed add overloads append a tag with
 * its value, length reports the encoded size, encode copies the bytes out, clear empties the list
 * and copy duplicates it. Lists can also be serialized.
 */
package com.ralderen.ulfix;

import com.ralderen.fixengine2.UTCDate;
import com.ralderen.fixengine2.UTCTime;
import com.ralderen.fixengine2.UTCTimeOnly;

import java.io.Serializable;

public interface WritableFieldList extends Serializable, Cloneable{

   public void add(Tag tag, boolean value);

   public void add(Tag tag, Boolean value);

   public void add(Tag tag, byte[] value);

   public void add(Tag tag, double value);

   public void add(Tag tag, Double value);

   public void add(Tag tag, char value);

   public void add(Tag tag, Character value);

   public void add(Tag tag, Tag value);

   public void add(Tag tag, int value);

   public void add(Tag tag, Integer value);

   public void add(Tag tag, long value);

   public void add(Tag tag, Long value);

   public void add(Tag tag, String value);

   public void add(Tag tag, UTCDate value);

   public void add(Tag tag, UTCTime value);

   public void add(Tag tag, UTCTimeOnly value);

   /**
    * Lets callers pass a value whose type is only known at runtime; implementations choose the
    * typed overload.
    */
   public void add(Tag tag, Object value);

   public void add(Field field);

   public void add(ReadableFieldList fieldList);

   public int length();

   /**
    * In WriteOnlyFieldList the result is offset plus length(), the next free index, so data must
    * have room for that many bytes.
    */
   public int encode(byte[] data, int offset);

   public byte[] encode();
   
   public void clear();

   public WritableFieldList copy();
}

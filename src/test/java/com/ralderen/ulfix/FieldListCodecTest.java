/*
 * Round-trips an int field and a string field through encode and decode, and checks that the
 * decoded Qty field still counts as an int.
 */
package com.ralderen.ulfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldListCodecTest {

    @Test
    public void encodedFieldsDecodeToTheirValues() {
        FieldList list = new FieldList();
        list.add(Tag.ORDERQTY, 150);
        list.add(Tag.SYMBOL, "IBM");

        FieldList decoded = FieldList.decode(list.encode());

        assertEquals(150, decoded.getInt(Tag.ORDERQTY));
        assertEquals("IBM", decoded.getString(Tag.SYMBOL));
        assertTrue(DataType.isInt(decoded.getField(Tag.ORDERQTY)));
    }
}

package com.ralderen.ultools.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Random;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class DataToolsTest {

    @Test
    public void zipperPacksAndUnpacksPastItsBuffers() throws Exception {
        Zipper zipper = new Zipper();
        byte[] noise = new byte[600 * 1024];
        new Random(7).nextBytes(noise);
        byte[] zeros = new byte[3 << 20];
        byte[] text = "hello hello hello hello".getBytes("UTF-8");

        assertArrayEquals(noise, zipper.unpack(zipper.pack(noise)));
        assertArrayEquals(zeros, zipper.unpackOrThrow(zipper.pack(zeros, 9)));
        byte[] packed = zipper.pack(text);
        assertTrue(packed.length < text.length);
        assertArrayEquals(text, zipper.unpackOrThrow(packed));
    }

    @Test
    public void zipperRejectsDataThatIsNotPacked() throws Exception {
        Zipper zipper = new Zipper();
        byte[] garbage = "not packed at all".getBytes("UTF-8");
        byte[] truncated = Arrays.copyOf(zipper.pack(new byte[1000]), 5);

        assertEquals(0, zipper.unpack(garbage).length);
        for (byte[] bad : new byte[][] { garbage, truncated }) {
            try {
                zipper.unpackOrThrow(bad);
                fail(Arrays.toString(bad));
            } catch (DataFormatException e) {
                // expected
            }
        }
    }

    @Test
    public void xmlBuilderEscapesAndIndentsNestedTags() {
        SimpleXMLBuilder xml = new SimpleXMLBuilder(true);
        xml.openEnded("a").open("b").attr("q", "x\"<&>").endClosed().openEnded("c").content("t<&]]>").closeAll();
        String nl = System.getProperty("line.separator");

        assertEquals(String.join(nl, "<a>", "<b q=\"x&quot;&lt;&amp;&gt;\" />", "<c>", "t&lt;&amp;]]&gt;", "</c>", "</a>", ""),
                xml.toString());
        assertEquals(String.join(nl, "<a>", "  <b q=\"x&quot;&lt;&amp;&gt;\" />", "  <c>", "    t&lt;&amp;]]&gt;", "  </c>", "</a>", ""),
                SimpleXMLBuilder.indentXML(xml.toString(), "  "));
        try {
            new SimpleXMLBuilder().content("bell\u0007");
            fail("control character");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void xmlBuilderKeepsCharactersBeyondTheBasicPlane() {
        String smile = "hi \uD83D\uDE00";
        assertEquals("<a q=\"" + smile + "\">" + smile + "</a>",
                new SimpleXMLBuilder().open("a").attr("q", smile).end().content(smile).close().toString());
    }
}

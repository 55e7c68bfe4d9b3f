/*
 * Exercises the small ultools helpers one by one: regular expressions, the static NamingService
 * registry, BiDirectionTable built from an InitFile section, an integer-only text document, and
 * window centring. It also covers look-and-feel installation, resource loading, the Java version
 * check and the error path of BackgroundBufferedOutputStream. Tests that need a screen are skipped
 * in headless runs. Tests that change global state (system properties, the look and feel, the
 * centring screen, the registry) put it back before they end.
 */
package com.ralderen.ultools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import com.incors.plaf.alloy.AlloyTheme;
import com.ralderen.fixsender.FixSenderGui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The small helpers of ultools, used the way FixSender and the table library use them. */
public class ToolsMiscTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void regularExpression() throws Exception {
        // match finds the pattern anywhere in the text, not only at its start, while ^ still
        // anchors to the start.
        RegularExpression re = new RegularExpression("b+c");
        assertTrue(re.match("aabbcd"));
        assertFalse(re.match("abd"));
        assertFalse(new RegularExpression("^b").match("ab"));
        try {
            // An unbalanced parenthesis is refused at construction, with a message that mentions
            // the parenthesis.
            new RegularExpression("a(b");
            fail();
        } catch (RegularExpressionSyntaxException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("paren"));
        }
    }

    @Test
    public void namingService() {
        Object a = new Object();
        // bind returns the previous binding for the name: null the first time, and the replaced
        // object when the name is bound again.
        assertNull(NamingService.bind("h4b.a", a));
        assertSame(a, NamingService.bind("h4b.a", "again"));
        NamingService.bind("h4b.b", "b");
        // With a prefix, getMap holds only the names that start with it; with null it holds every
        // binding.
        Map<?, ?> sub = NamingService.getMap("h4b.");
        assertEquals(2, sub.size());
        assertEquals("again", sub.get("h4b.a"));
        assertTrue(NamingService.getMap(null).keySet().containsAll(sub.keySet()));
        // unbind returns the removed value, after which lookup gives null.
        assertEquals("b", NamingService.unbind("h4b.b"));
        assertNull(NamingService.lookup("h4b.b"));
        // Removes the last name so that the shared static registry holds nothing from this test.
        NamingService.unbind("h4b.a");
    }

    @Test
    public void biDirectionTableOfSection() throws Exception {
        File f = tmp.newFile("map.ini");
        Files.write(f.toPath(), "[side]\nBuy=1\nSell=2\n".getBytes(StandardCharsets.ISO_8859_1));
        // The table maps each key of the section to its value and back: getcl goes from key to
        // value, and getul from value to key.
        BiDirectionTable t = new InitFile(f.getPath()).getEntry("side").getBiDirectionTable();
        assertEquals("1", t.getcl("Buy"));
        assertEquals("Sell", t.getul("2"));
        assertNull(t.getcl(null));
        // remove1 takes a value and returns its key. Only the value-to-key entry goes, so
        // getcl("Sell") still returns "2".
        assertEquals("Sell", t.remove1("2"));
        assertNull(t.getul("2"));
        assertEquals("2", t.getcl("Sell"));
        t.clear();
        assertNull(t.getcl("Buy"));
    }

    @Test
    public void integerDocument() throws Exception {
        JTextField field = new JTextField();
        // ULIntegerDocument refuses null and any insert whose first character is not a digit.
        field.setDocument(new ULIntegerDocument());
        field.setText("123");
        assertEquals("123", field.getText());
        // Both the letter-led insert and the null insert leave the text unchanged.
        field.getDocument().insertString(3, "a4", null);
        field.getDocument().insertString(3, null, null);
        assertEquals("123", field.getText());
        // only the first character is checked
        field.getDocument().insertString(0, "9x", null);
        assertEquals("9x123", field.getText());
    }

    @Test
    public void windowCenterer() {
        // Needs a real screen; the test is skipped in headless runs.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        JFrame frame = new JFrame();
        try {
            frame.setSize(400, 300);
            WindowCenterer.centerWindow(frame);
            // Centring puts the top-left corner at half the screen size minus half the window
            // size. On a 1920-wide screen that is 960 - 200 = 760.
            assertEquals((int) (screen.getWidth() / 2 - 200), frame.getX());
            assertEquals((int) (screen.getHeight() / 2 - 150), frame.getY());
            assertEquals(new Dimension(400, 300), frame.getSize());
            // The screen setting stays in effect for later calls: 1 centres around a quarter of
            // the width and 2 around three quarters. This is why the finally block resets it.
            WindowCenterer.centerOnScreen(1);
            WindowCenterer.centerWindow(frame);
            assertEquals((int) (screen.getWidth() / 4 - 200), frame.getX());
            WindowCenterer.centerOnScreen(2);
            WindowCenterer.centerWindow(frame);
            assertEquals((int) (screen.getWidth() * 3 / 4 - 200), frame.getX());
        } finally {
            WindowCenterer.centerOnScreen(0);
            frame.dispose();
        }
    }

    @Test
    public void lookAndFeelInstaller() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The current look and feel is restored in finally so that other tests are unaffected.
        LookAndFeel before = UIManager.getLookAndFeel();
        JFrame frame = null;
        try {
            UIManager.setLookAndFeel(new NimbusLookAndFeel());
            // the Alloy stand-in refuses its licence: the look and feel in place stays
            LookAndFeelInstaller.installLookAndFeel(null);
            assertTrue(UIManager.getLookAndFeel() instanceof NimbusLookAndFeel);
            frame = new JFrame();
            JDialog owned = new JDialog(frame);
            JButton inDialog = new JButton("b");
            owned.add(inDialog);
            LookAndFeelInstaller.installTheme(new AlloyTheme(), frame);
            // Running an empty task on the event thread and waiting for it makes any UI update
            // queued by installTheme finish before the checks.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(UIManager.getLookAndFeel() instanceof NimbusLookAndFeel);
            // no theme: the platform's look and feel, down to the owned windows
            LookAndFeelInstaller.installTheme(null, frame);
            SwingUtilities.invokeAndWait(() -> { });
            // A null theme switches to the platform look and feel. It also updates components in
            // windows the frame owns, such as the button inside the dialog.
            assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
            assertEquals(UIManager.getUI(inDialog).getClass(), inDialog.getUI().getClass());
        } finally {
            UIManager.setLookAndFeel(before);
            if (frame != null) {
                frame.dispose();
            }
        }
    }

    @Test
    public void resourceToolKit() {
        // Paths are resolved relative to the given class. A missing resource gives null from both
        // loaders rather than an exception.
        ImageIcon logo = ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/logo.gif");
        assertTrue(logo.getIconWidth() > 0);
        assertNull(ResourceToolKit.loadImageIcon(FixSenderGui.class, "img/none.gif"));
        assertNull(ResourceToolKit.loadImage(FixSenderGui.class, "img/none.gif"));
    }

    @Test
    public void systemProps() {
        // isJava4plus follows the current java.version property, so setting the property changes
        // its answer. The original value is restored in finally.
        String version = System.getProperty("java.version");
        try {
            assertTrue(SystemProps.isJava4plus());
            System.setProperty("java.version", "1.3.1");
            assertFalse(SystemProps.isJava4plus());
            // A version with an update suffix still counts as 1.4.
            System.setProperty("java.version", "1.4.2_19");
            assertTrue(SystemProps.isJava4plus());
        } finally {
            System.setProperty("java.version", version);
        }
    }

    @Test
    public void largeWriteAfterAFailedFlushThrowsIOException() throws Exception {
        // The wrapped stream throws on every byte, so any flush to it fails.
        BackgroundBufferedOutputStream os = new BackgroundBufferedOutputStream(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("peer gone");
            }
        }, 8, 1000);
        os.write(new byte[2], 0, 2);
        try {
            // The 20-byte write causes a flush into the failing stream. After that the stream
            // counts as closed, and this same call must report it as an IOException with the
            // message "Stream closed".
            os.write(new byte[20], 0, 20);
            fail("closed by the failed flush");
        } catch (IOException e) {
            assertEquals("Stream closed", e.getMessage());
        }
    }
}

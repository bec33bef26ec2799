/*
 * Tests the lister through its own listeners, using a temporary settings file built in memory.
 * start writes the file and launches through main, and after each test the window is disposed and
 * the file deleted. show and edit deliver category changes and double-clicks by hand, and saved
 * presses Save and rereads the file. expected() wraps settings() little-endian so a test can patch
 * the data offsets it predicts and compare whole files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

public class ConfigListerTest
{
    File file;
    ConfigLister lister;

    // a record of every kind, an unknown id and a Save RAW of the wrong size; data at the byte in the comment
    static byte[] settings ()
    {
        ByteBuffer b = ByteBuffer.allocate (300).order (ByteOrder.LITTLE_ENDIAN);
        // Magic bytes in the order read(4) assembles into MAGIC.
        b.put (new byte[] { 0x41, 0x47, 0x20, 0x33 });
        b.putShort ((short) 1).putShort ((short) 4).putInt (1);                   // 8
        b.putShort ((short) 3).putShort ((short) 4).putInt (500);                 // 16
        b.putShort ((short) 4).putShort ((short) 4).putInt (2);                   // 24
        b.putShort ((short) 5).putShort ((short) 104);                            // 32
        // Parameter i holds i * 10, so parameter z holds 250.
        for (int i = 0; i < 26; ++i)
        {
            b.putInt (i * 10);
        }
        b.putShort ((short) 6).putShort ((short) 100)
            .put (Arrays.copyOf ("A/CHDK/SCRIPTS/X.BAS".getBytes (), 100));      // 140
        // Two shorts, x then y, read back as the position 45, 190.
        b.putShort ((short) 21).putShort ((short) 4).putShort ((short) 45).putShort ((short) 190); // 244
        // Background byte first, then foreground.
        b.putShort ((short) 28).putShort ((short) 2).put ((byte) 0x44).put ((byte) 0x11); // 252
        // Id 99 is outside the names table, so no row is made.
        b.putShort ((short) 99).putShort ((short) 4).putInt (7);
        // Save RAW needs 4 bytes, so this 2-byte record leaves the RAW category empty.
        b.putShort ((short) 2).putShort ((short) 2).putShort ((short) 1);
        return Arrays.copyOf (b.array (), b.position ());
    }

    // starts the program as its user would, and gives its window
    static ConfigLister main (String path)
    {
        ConfigLister.main (new String[] { path });
        Frame[] frames = Frame.getFrames ();
        // Takes the last frame that getFrames returns as the window main just made.
        return (ConfigLister) frames[frames.length - 1];
    }

    void start (byte[] content) throws Exception
    {
        file = File.createTempFile ("CCHDK", ".CFG");
        Files.write (file.toPath (), content);
        lister = main (file.getPath ());
    }

    @After
    public void close ()
    {
        // Also called inside a test to restart with a new file; @After then closes the second one.
        lister.dispose ();
        file.delete ();
    }

    static void fire (ActionListener listener, Object source)
    {
        listener.actionPerformed (new ActionEvent (source, ActionEvent.ACTION_PERFORMED, ""));
    }

    String[] show (int catindex)
    {
        lister.category.select (catindex);
        // Choice.select fires no item event, so the event is delivered by hand.
        lister.itemStateChanged (new ItemEvent (lister.category, ItemEvent.ITEM_STATE_CHANGED,
            lister.category.getSelectedItem (), ItemEvent.SELECTED));
        return lister.list.getItems ();
    }

    // double-clicks the row as a user would and gives the dialog it opens
    ConfigEditDialog edit (int catindex, int number)
    {
        show (catindex);
        lister.list.select (number);
        // Selecting does not fire an action, so the double-click is delivered here.
        fire (lister, lister.list);
        return lister.dialog;
    }

    byte[] saved () throws Exception
    {
        fire (lister, lister.save);
        return Files.readAllBytes (file.toPath ());
    }

    static ByteBuffer expected ()
    {
        return ByteBuffer.wrap (settings ()).order (ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void listsKnownRecordsByCategory () throws Exception
    {
        start (settings ());
        assertArrayEquals (new String[] { "Show OSD: On", "OSD colour: White on BG" }, show (0));
        assertArrayEquals (new String[] { "Show live histogram: Shoot", "Histogram position: 45, 190" },
            show (1));
        assertArrayEquals (new String[0], show (3));
        String[] script = show (4);
        assertEquals (28, script.length);
        assertEquals ("Script shoot delay: 500", script[0]);
        assertEquals ("Script parameters z: 250", script[26]);
        assertEquals ("Script file: A/CHDK/SCRIPTS/X.BAS", script[27]);

        close ();
        // Puts 7 in the three-way histogram choice; it shows as a number and the dialog preselects
        // entry 0.
        start (expected ().putInt (24, 7).array ());
        assertEquals ("Show live histogram: 7", show (1)[0]);
        assertEquals (0, edit (1, 0).enumlist.getSelectedIndex ());
    }

    @Test
    public void savesUnchangedFileByteForByte () throws Exception
    {
        start (settings ());
        // Skipped and unknown records must survive a save unchanged.
        assertArrayEquals (settings (), saved ());
    }

    @Test
    public void reportsMissingFileFailedSaveAndForeignFile () throws Exception
    {
        // Nothing loads, filename stays null, so Save fails as well.
        ConfigLister missing = main ("/nonexistent/CCHDK.CFG");
        assertTrue (missing.status.getText ().startsWith ("File load error"));
        fire (missing, missing.save);
        assertTrue (missing.status.getText ().startsWith ("File save error"));
        missing.dispose ();

        start ("not a settings file".getBytes ());
        assertTrue (lister.status.getText ().startsWith ("Not a CHDK settings file"));
        assertEquals (0, lister.rows.size ());
    }

    @Test
    public void editsSwitchNumberChoiceAndPosition () throws Exception
    {
        start (settings ());
        ConfigEditDialog d = edit (0, 0);
        d.Off.setState (true);
        fire (d, d.update);
        d = edit (4, 0);
        d.intentry.setText ("1234");
        fire (d, d.update);
        d = edit (1, 0);
        d.enumlist.select (1);
        fire (d, d.update);
        d = edit (1, 1);
        d.xval.setText ("12");
        d.yval.setText ("34");
        fire (d, d.update);
        assertEquals ("Histogram position: 12, 34", lister.list.getItem (1));
        // Offsets 8, 16 and 24 hold the switch, delay and choice; the position at 244 is stored
        // packed as x + y * 65536.
        assertArrayEquals (expected ().putInt (8, 0).putInt (16, 1234).putInt (24, 1)
            .putInt (244, 12 + 34 * 65536).array (), saved ());
    }

    @Test
    public void editsColourTextAndScriptParameter () throws Exception
    {
        start (settings ());
        ConfigEditDialog d = edit (0, 1);
        d.fg.select (8);
        d.bg.select (9);
        fire (d, d.update);
        // Row 27 is the script file, and row 3 is parameter c, 8 bytes into the block that starts
        // at 32.
        d = edit (4, 27);
        d.stringentry.setText ("B.LUA");
        fire (d, d.update);
        d = edit (4, 3);
        d.intentry.setText ("-5");
        fire (d, d.update);
        // Foreground goes to 253 and background to 252.
        ByteBuffer e = expected ().put (252, (byte) 0xff).put (253, (byte) 0xee).putInt (40, -5);
        e.position (140);
        e.put (Arrays.copyOf ("B.LUA".getBytes (), 100));
        assertArrayEquals (e.array (), saved ());
    }

    @Test
    public void refusesLongTextAndCancelChangesNothing () throws Exception
    {
        start (settings ());
        ConfigEditDialog d = edit (4, 27);
        // 100 characters is one over the limit, so the dialog refuses it; cancel then leaves the
        // buffer untouched.
        d.stringentry.setText (new String (new char[100]).replace ('\0', 'x'));
        fire (d, d.update);
        assertEquals ("Text exceeds maximum length (99 characters)", d.infoline.getText ());
        fire (d, d.cancel);
        d = edit (0, 0);
        d.Off.setState (true);
        fire (d, d.cancel);
        assertArrayEquals (settings (), saved ());
    }
}

/*
 * Shows the records of a binary settings file in an AWT window, grouped by category, and lets the
 * user edit them in the loaded bytes. open loads the file through the engine, checks the four-byte
 * magic, and walks the id/size records. For each record whose id is known and whose size fits its
 * kind, it keeps a row {data offset, id, parameter index}. listCategory lists the rows of the
 * chosen category, and row() counts them in the same order, so a list index leads back to its row.
 * A double-click opens a ConfigEditDialog filled from the buffer, whose update calls patch the
 * buffer and refresh the line, and Save writes the buffer to the loaded file.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

public class ConfigLister
  extends Frame
  implements WindowListener, ItemListener, ActionListener
{
    /**
     * The first four bytes of the file, read little-endian, must equal this.
     */
    static final int MAGIC = 0x33204741;

    static final String[] categories =
      { "OSD", "Histogram", "Battery", "RAW", "Script", "Misc" };

    // record size of each kind, indexed by the dialog's type
    static final int[] sizes = { 4, 100, 4, 2, 4, 4, 104 };

    // CHDK's first settings table, ids 1 to 40
    static final String[] names =
      { "Show OSD", "Save RAW", "Script shoot delay", "Show live histogram",
        "Script parameters", "Script file", "Show DOF calculator",
        "Battery max voltage", "Battery min voltage", "Battery 25% step",
        "Show battery percent", "Show battery volts", "Show battery icon",
        "Show state", "Show values", "Show overexposure", "Histogram mode",
        "Histogram auto magnify", "Histogram ignore boundary peaks",
        "Histogram layout", "Histogram position", "DOF calculator position",
        "Battery icon position", "Battery text position", "Mode state position",
        "Misc values position", "Histogram colour", "OSD colour",
        "Battery icon colour", "Menu colour", "Text reader colour", "Font",
        "Flashlight", "Memory dump", "RAW in JPEG folder", "RAW file prefix",
        "RAW file extension", "Text reader file", "Text reader position",
        "Sokoban level" };

    /**
     * Record kind of each id, parallel to names and indexing sizes: 0 number, 1 text, 2 position,
     * 3 colour pair, 4 switch, 5 choice from values, 6 a block of 26 script parameters.
     */
    static final int[] kinds =
      { 4, 4, 0, 5, 6, 1, 5, 0, 0, 4,
        4, 4, 4, 4, 4, 4, 5, 4, 0, 5,
        2, 2, 2, 2, 2, 2, 3, 3, 3, 3,
        3, 5, 4, 4, 4, 5, 5, 1, 0, 0 };

    /**
     * Index into categories for each id, parallel to names.
     */
    static final int[] cats =
      { 0, 3, 4, 1, 4, 4, 0, 2, 2, 2,
        2, 2, 2, 0, 0, 1, 1, 1, 1, 1,
        1, 0, 2, 2, 0, 0, 1, 0, 2, 5,
        5, 5, 5, 5, 3, 3, 3, 5, 5, 5 };

    /**
     * Choice names for each kind 5 id, indexed by the stored int; every kind 5 id has a list here,
     * and other ids have null.
     */
    static final String[][] values =
      { null, null, null, { "Don't", "Always", "Shoot" }, null, null,
        { "Don't", "Separate", "In Misc" }, null, null, null,
        null, null, null, null, null, null, { "Linear", "Log" }, null, null,
        { "RGB", "Y", "RGB Y", "R G B", "RGB all", "Y all", "Blend", "Blend Y" },
        null, null, null, null, null, null, null, null, null, null,
        null, { "Win1250", "Win1251", "Win1252", "Win1253", "Win1254", "Win1257" },
        null, null, null, { "IMG_", "CRW_", "SND_" },
        { ".JPG", ".CRW", ".CR2", ".THM", ".WAV" }, null, null, null };

    /**
     * Its filebuffer holds the file from its first byte, so the offsets kept in rows index it
     * directly.
     */
    CFGEngine engine;
    /**
     * Set only by a successful load; while it is null, Save reports a save error.
     */
    String filename;
    // one row of the list each: where the record's data starts, its id, the script parameter
    Vector<int[]> rows = new Vector<int[]> ();
    Button load;
    Button save;
    Choice category;
    List list;
    Label status;
    /**
     * The last dialog opened from the list; each double-click replaces it.
     */
    ConfigEditDialog dialog;

    public ConfigLister ()
    {
        super (ConfigEditDialog.TITLE);
        engine = new CFGEngine (this);
        addWindowListener (this);
        setFont (new Font ("TimesRoman", Font.PLAIN, 12));
        this.setBackground (Color.lightGray);
        GridBagLayout gridbag = new GridBagLayout ();
        setLayout (gridbag);
        GridBagConstraints c = new GridBagConstraints ();
        c.insets = new Insets (1, 2, 1, 2);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        load = new Button ("Load");
        gridbag.setConstraints (load, c);
        this.add (load);
        load.addActionListener (this);

        c.gridx = 1;
        save = new Button ("Save");
        gridbag.setConstraints (save, c);
        this.add (save);
        save.addActionListener (this);

        // Width 2 spans both button columns and stays set for the category, list and status rows.
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 1;
        category = new Choice ();
        for (int i = 0; i < categories.length; ++i)
        {
            category.add (categories[i]);
        }
        gridbag.setConstraints (category, c);
        this.add (category);
        category.addItemListener (this);

        // Only the list gets weight, so it takes all extra space when the window grows; the
        // weights go back to 0 so the status label stays one line high.
        c.weightx = 1;
        c.weighty = 1;
        c.gridy = 2;
        list = new List (20);
        gridbag.setConstraints (list, c);
        this.add (list);
        list.addActionListener (this);

        c.weightx = 0;
        c.weighty = 0;
        c.gridy = 3;
        status = new Label ("");
        gridbag.setConstraints (status, c);
        this.add (status);
        this.setSize (400, 480);
    }

    public static void main (String[] args)
    {
        ConfigLister lister = new ConfigLister ();
        lister.setVisible (true);
        if (args.length > 0)
        {
            // Loads after the window is shown, so its messages appear in the status label.
            lister.open (args[0]);
        }
    }

    public void displayMsg (String msg)
    {
        status.setText (msg);
    }

    // an unsigned little-endian value of count bytes from the file, negative at its end
    int read (int count)
    {
        int value = 0;
        for (int i = 0; i < count; ++i)
        {
            // Example: bytes 2d 00 give 45; a negative end-of-file byte shifted in sets the high
            // bits, so the result stays negative and ends the loop in open.
            value |= engine.getByte () << (8 * i);
        }
        return value;
    }

    public void open (String name)
    {
        // The load error message comes from the engine; the old filename, rows and list are kept.
        if (engine.loadFile (name) < 0)
        {
            return;
        }
        filename = name;
        rows.clear ();
        if (read (4) != MAGIC)
        {
            displayMsg ("Not a CHDK settings file: " + name);
        }
        else
        {
            displayMsg (name);
            // records to the end of the file: id, size, then size bytes of data
            for (int pos = 8, id = read (2), size = read (2); size >= 0;
                pos += size + 4, id = read (2), size = read (2))
            {
                // A Save RAW record (kind 4) needs 4 bytes, so a 2-byte one is passed over;
                // unknown records are skipped too, but stay unchanged in the buffer.
                if (id >= 1 && id <= names.length && size == sizes[kinds[id - 1]])
                {
                    // A parameter block gives 26 rows with the same offset, told apart by i.
                    for (int i = 0; i < (kinds[id - 1] == 6 ? 26 : 1); ++i)
                    {
                        rows.add (new int[] { pos, id, i });
                    }
                }
                // Skipping keeps the engine's read position in step with pos.
                engine.skipBytes (size);
            }
        }
        // Runs for a foreign file too, which empties the list.
        listCategory ();
    }

    void listCategory ()
    {
        list.removeAll ();
        for (int[] row : rows)
        {
            // Rows keep their file order, so the n'th matching row is list item n.
            if (cats[row[1] - 1] == category.getSelectedIndex ())
            {
                list.add (text (row));
            }
        }
    }

    // the number'th row of category catindex
    int[] row (int catindex, int number)
    {
        for (int[] row : rows)
        {
            // Because of &&, number only counts down on matching rows; for number 1 the first
            // match turns it to 0 and the second is returned.
            if (cats[row[1] - 1] == catindex && number-- == 0)
            {
                return row;
            }
        }
        return null;
    }

    int getInt (int pos)
    {
        // pos is an absolute offset; bytes 2d 00 be 00 give 45 + 190 * 65536.
        return ByteBuffer.wrap (engine.filebuffer).order (ByteOrder.LITTLE_ENDIAN).getInt (pos);
    }

    String getText (int pos)
    {
        int end = pos;
        // Stops at a zero byte or after 99 bytes, so at most 99 characters of the 100-byte field
        // are read.
        while (end < pos + 99 && engine.filebuffer[end] != 0)
        {
            ++end;
        }
        // ISO-8859-1 maps one byte to one character, the same encoding update uses to write.
        return new String (engine.filebuffer, pos, end - pos, StandardCharsets.ISO_8859_1);
    }

    // the index in the dialog's cnums of the palette byte at pos, 0 if it is not there
    short colour (int pos)
    {
        for (short i = 0; i < ConfigEditDialog.cnums.length; ++i)
        {
            if (ConfigEditDialog.cnums[i] == (engine.filebuffer[pos] & 0xff))
            {
                return i;
            }
        }
        return 0;
    }

    String label (int[] row)
    {
        // A parameter row gets a letter: index 0 is "a", index 25 is "z".
        return names[row[1] - 1] + (kinds[row[1] - 1] == 6 ? " " + (char) ('a' + row[2]) : "");
    }

    // the row's name and its current value, as the list shows it
    String text (int[] row)
    {
        int pos = row[0];
        String value;
        switch (kinds[row[1] - 1])
        {
            case 1: value = getText (pos); break;
            // x is the low 16 bits and y the high 16; >>> keeps y from turning negative.
            case 2: value = (getInt (pos) & 0xffff) + ", " + (getInt (pos) >>> 16); break;
            // The background byte is at pos and the foreground at pos + 1.
            case 3: value = ConfigEditDialog.cnames[colour (pos + 1)] + " on "
                + ConfigEditDialog.cnames[colour (pos)]; break;
            case 4: value = getInt (pos) != 0 ? "On" : "Off"; break;
            // A stored value outside the choice list is shown as its number.
            case 5: value = getInt (pos) >= 0 && getInt (pos) < values[row[1] - 1].length
                ? values[row[1] - 1][getInt (pos)] : "" + getInt (pos); break;
            // Parameter i lies 4 * i bytes into the block.
            case 6: value = "" + getInt (pos + 4 * row[2]); break;
            default: value = "" + getInt (pos);
        }
        return label (row) + ": " + value;
    }

    // writes into the engine's buffer, little-endian, and shows the row's new value
    void write (int catindex, int number, int offset, byte[] bytes)
    {
        int[] row = row (catindex, number);
        for (int i = 0; i < bytes.length; ++i)
        {
            // offset counts from the start of the row's data.
            engine.setByte (row[0] + offset + i, bytes[i]);
        }
        // List item number matches only within the shown category; other categories pick up the
        // change when listCategory rebuilds their text from the buffer.
        if (catindex == category.getSelectedIndex ())
        {
            list.replaceItem (text (row), number);
        }
    }

    static byte[] bytes (int value)
    {
        // Example: 1234 gives d2 04 00 00.
        return ByteBuffer.allocate (4).order (ByteOrder.LITTLE_ENDIAN).putInt (value).array ();
    }

    public void update (int catindex, int number, int type, int value)
    {
        // Serves numbers, choices and positions; a position comes packed as x + y * 65536, the
        // layout text() unpacks.
        write (catindex, number, 0, bytes (value));
    }

    public void update (int catindex, int number, int type, String text)
    {
        write (catindex, number, 0,
            Arrays.copyOf (text.getBytes (StandardCharsets.ISO_8859_1), 100));
    }

    public void update (int catindex, int number, int type, short fg, short bg)
    {
        // Background first, then foreground, the order text() and colour() read.
        write (catindex, number, 0, new byte[] { (byte) bg, (byte) fg });
    }

    public void update (int catindex, int number, int type, boolean on)
    {
        // Stored as 4 bytes of 1 or 0; text() shows any nonzero value as On.
        write (catindex, number, 0, bytes (on ? 1 : 0));
    }

    public void update (int catindex, int number, int type, int offset, int value)
    {
        // offset is the parameter index, so parameter c (2) starts 8 bytes into the block.
        write (catindex, number, 4 * offset, bytes (value));
    }

    public void itemStateChanged (ItemEvent event)
    {
        listCategory ();
    }

    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource ();
        if (source == load)
        {
            FileDialog fd = new FileDialog (this, "Load", FileDialog.LOAD);
            fd.setVisible (true);
            // getFile is null when the dialog is cancelled.
            if (fd.getFile () != null)
            {
                open (fd.getDirectory () + fd.getFile ());
            }
        }
        else if (source == save)
        {
            if (engine.saveFile (filename) < 0)
            {
                displayMsg ("File save error " + filename);
            }
            else
            {
                displayMsg ("Saved " + filename);
            }
        }
        else if (source == list)
        {
            int c = category.getSelectedIndex ();
            // The list index leads back to the row through row(), which counts in the order
            // listCategory used.
            int n = list.getSelectedIndex ();
            int[] row = row (c, n);
            int pos = row[0];
            int id = row[1];
            String label = label (row);
            String info = "Item " + id;
            // The dialog gets c and n so that its update calls reach the same row.
            dialog = new ConfigEditDialog (this, false);
            switch (kinds[id - 1])
            {
                case 0: dialog.set (c, n, label, getInt (pos), info); break;
                case 1: dialog.set (c, n, label, getText (pos), info); break;
                case 2: dialog.set (c, n, label, getInt (pos) & 0xffff, getInt (pos) >>> 16, info); break;
                // Colours go to the dialog as indices into cnums, found by colour().
                case 3: dialog.set (c, n, label, colour (pos + 1), colour (pos), info); break;
                case 4: dialog.set (c, n, label, getInt (pos) != 0, info); break;
                // A stored choice outside the list preselects the first entry.
                case 5: dialog.set (c, n, label, values[id - 1], getInt (pos) >= 0
                    && getInt (pos) < values[id - 1].length ? getInt (pos) : 0, info); break;
                default:
                    // The dialog gets all 26 parameters, and row[2] says which one is being
                    // edited.
                    int[] params = new int[26];
                    for (int i = 0; i < 26; ++i)
                    {
                        params[i] = getInt (pos + 4 * i);
                    }
                    dialog.set (c, n, label, 6, params, row[2], info);
            }
        }
    }

    //BEGIN WINDOW LISTENERS

    public void windowClosed (WindowEvent event) { }
    public void windowDeiconified (WindowEvent event) { }
    public void windowIconified (WindowEvent event) { }
    public void windowActivated (WindowEvent event) { }
    public void windowDeactivated (WindowEvent event) { }
    public void windowOpened (WindowEvent event) { }

    // closing the window ends the program
    public void windowClosing (WindowEvent event)
    {
        System.exit (0);
    }
}

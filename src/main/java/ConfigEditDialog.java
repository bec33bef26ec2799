/*
 * Dialog that edits one configuration value at a time, with widgets matched to the kind of value.
 * Each set overload hides every widget, records a type code and shows only the inputs for that
 * kind of value. It then calls basicSet to store the item's identity, size the dialog and show it.
 * Pressing Update reads the visible inputs according to type, hands the result to the shared
 * ConfigLister through the matching update overload, and disposes the dialog. Cancel and closing
 * the window dispose it without calling update.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ConfigEditDialog
  extends Dialog
  implements WindowListener, ItemListener, AdjustmentListener, ActionListener
{
    static final String TITLE = "CHDK Value Editor";
    static final String UPDATE = "Update Config";
    static final String CANCEL = "Cancel";

    /**
     * cnames, cnums and colors are parallel arrays indexed by the colour Choice position. cnums
     * holds the value sent on update, and colors holds the on-screen preview colour, with null for
     * Transparent.
     */
    static final String[] cnames =
      { "Transparent", "White", "Red", "Grey", "BG", "Green",
        "Light Blue", "Blue", "Yellow", "Black" };

    static final int[]    cnums =
      { 0, 0x11, 0x22, 0x3f, 0x44, 0x55,
      	0xdd, 0xe1, 0xee, 0xff };

    static final Color[] colors =
      { null, Color.white, Color.red,   Color.gray,    Color.darkGray,   Color.green,
        Color.cyan, Color.blue, Color.yellow, Color.black};

    Button update;
    Button cancel;
    Label itemline;
    TextField intentry;
    TextField stringentry;
    TextField xval;
    TextField yval;
    Panel panel;
    ConfigPositionCanvas canvas;
    Scrollbar vscroll;
    Scrollbar hscroll;
    Choice enumlist;
    Choice fg;
    Choice bg;
    Label sample;
    Checkbox On;
    Checkbox Off;
    /**
     * The group keeps On and Off exclusive, so selecting one clears the other.
     */
    CheckboxGroup cbg = new CheckboxGroup ();
    Label infoline;
    /**
     * itemindex and itemnumber are passed back unchanged to configui.update, so the caller can
     * tell which item was edited.
     */
    int itemnumber = -1;
    int itemindex = -1;
	/**
	 * Used only for array members (types 6 and 7), as the position passed to update.
	 */
	int itemoffset = -1;
    /**
     * Selects the branch in actionPerformed. Each set overload assigns it after hideAll resets it
     * to 0.
     */
    int type = -1;
    boolean changed = false;
    /**
     * Static, so every instance shares the lister most recently passed to a constructor.
     */
    static ConfigLister configui;
    GridBagLayout gridbag;

    public ConfigEditDialog(ConfigLister config, boolean modal)
    {
        super (config, modal);
        configui = config;
        addWindowListener (this);
        setFont (new Font("TimesRoman", Font.PLAIN, 12));
        this.setBackground (Color.lightGray);
        gridbag = new GridBagLayout ();
        setLayout (gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets (1, 2, 1, 2);
        c.fill = GridBagConstraints.BOTH;
        // Full-width rows span both grid columns, and paired widgets use gridwidth 1.
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        itemline = new Label ("");
        c.gridx = 0;
        c.gridy = 0;
        gridbag.setConstraints (itemline, c);
        this.add (itemline);

        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        On = new Checkbox ("On", cbg, true);
        gridbag.setConstraints (On, c);
        this.add (On);
        On.addItemListener (this);

        c.gridx = 1;
        c.gridy = 1;
        Off = new Checkbox ("Off", cbg, false);
        gridbag.setConstraints (Off, c);
        this.add (Off);
        Off.addItemListener (this);

        c.gridwidth = 2;
        intentry = new TextField ("", 8);
        intentry.setBackground (Color.cyan);
        intentry.setForeground (Color.black);
        c.gridx = 0;
        c.gridy = 2;
        gridbag.setConstraints (intentry, c);
        this.add (intentry);

        c.gridwidth = 2;
        enumlist = new Choice ();
        c.gridx = 0;
        c.gridy = 3;
        gridbag.setConstraints (enumlist, c);
        this.add (enumlist);

        c.gridwidth = 1;
        xval = new TextField ("          ");
        xval.setBackground (Color.cyan);
        xval.setForeground (Color.black);
        c.gridx = 0;
        c.gridy = 4;
        gridbag.setConstraints (xval, c);
        this.add (xval);

        yval = new TextField ("          ");
        yval.setBackground (Color.cyan);
        yval.setForeground (Color.black);
        c.gridx = 1;
        c.gridy = 4;
        gridbag.setConstraints (yval, c);
        this.add (yval);

        // The coordinate fields are disabled, so they change only through the scrollbars in
        // adjustmentValueChanged.
        xval.setEnabled (false);
        yval.setEnabled (false);

        c.gridwidth = 2;
        // Only the position panel gets weight, so it takes any extra space when the dialog is
        // resized.
        c.weightx = 1;
        c.weighty = 1;
        panel = new Panel ();
        GridBagLayout gridbag1 = new GridBagLayout ();
        panel.setLayout (gridbag1);
        GridBagConstraints c1 = new GridBagConstraints ();
        c1.gridwidth = 1;
        c1.weightx = 1;
        c1.weighty = 1;
        c1.insets = new Insets (1, 2, 1, 2);
        c1.fill = GridBagConstraints.BOTH;
        canvas = new ConfigPositionCanvas ();
        canvas.setSize (180, 120);
        canvas.setBackground (Color.white);
        c1.gridx = 0;
        c1.gridy = 0;
        gridbag1.setConstraints (canvas, c1);
        panel.add (canvas);

        c1.weightx = 0;
        c1.weighty = 0;
        // With a visible amount of 1 and a maximum of 240, the vertical scrollbar reaches 0..239.
        // The horizontal one below likewise reaches 0..359.
        vscroll = new Scrollbar (Scrollbar.VERTICAL, 0, 1, 0, 240);
        vscroll.addAdjustmentListener (this);
        c1.gridx = 1;
        c1.gridy = 0;
        c1.fill = GridBagConstraints.VERTICAL;
        gridbag1.setConstraints (vscroll, c1);
        panel.add (vscroll);

        hscroll = new Scrollbar (Scrollbar.HORIZONTAL, 0, 1, 0, 360);
        hscroll.addAdjustmentListener (this);
        c1.gridx = 0;
        c1.gridy = 1;
        c1.gridwidth = 2;
        c1.fill = GridBagConstraints.HORIZONTAL;
        gridbag1.setConstraints (hscroll, c1);
        panel.add (hscroll);

        c.gridx = 0;
        c.gridy = 5;
        gridbag.setConstraints (panel, c);
        this.add (panel);

        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 2;
        // The 99 columns match the 99-character limit checked in actionPerformed.
        stringentry = new TextField ("", 99);
        stringentry.setBackground (Color.cyan);
        stringentry.setForeground (Color.black);
        c.gridx = 0;
        c.gridy = 6;
        gridbag.setConstraints (stringentry, c);
        this.add (stringentry);

        c.gridwidth = 1;
        fg = new Choice ();
        c.gridx = 0;
        c.gridy = 7;
        gridbag.setConstraints (fg, c);
        this.add (fg);
        fg.addItemListener (this);
        // list the color names
        for (int i = 0; i < cnames.length; ++i)
        {
            fg.add (cnames[i]);
        }

        c.gridwidth = 1;
        bg = new Choice ();
        c.gridx = 1;
        c.gridy = 7;
        gridbag.setConstraints (bg, c);
        this.add (bg);
        bg.addItemListener (this);
        // list the color names
        for (int i = 0; i < cnames.length; ++i)
        {
            bg.add (cnames[i]);
        }

        c.gridwidth = 2;
        sample = new Label ("Sample Text");
        c.gridx = 0;
        c.gridy = 8;
        gridbag.setConstraints (sample, c);
        this.add (sample);

        c.gridwidth = 2;
        infoline = new Label ("");
        c.gridx = 0;
        c.gridy = 9;
        gridbag.setConstraints (infoline, c);
        this.add (infoline);

        c.gridwidth = 1;
        update = new Button (UPDATE);
        cancel = new Button (CANCEL);
        c.gridx = 0;
        c.gridy = 10;
        gridbag.setConstraints (update, c);
        this.add (update);
        c.gridx = 1;
        c.gridy = 10;
        gridbag.setConstraints (cancel, c);
        this.add (cancel);

        update.addActionListener (this);
        cancel.addActionListener (this);
    }

    /**
     * Resets type to 0 as well as hiding every value widget, so each set overload must assign its
     * own type after calling this.
     */
    public void hideAll()
    {
        On.setVisible (false);
        Off.setVisible (false);
        intentry.setVisible (false);
        stringentry.setVisible (false);
        enumlist.setVisible (false);
        xval.setVisible (false);
        yval.setVisible (false);
        fg.setVisible (false);
        bg.setVisible (false);
        sample.setVisible (false);
        panel.setVisible (false);
        type = 0;
    }

    /**
     * Must be the last call in each set overload: for a modal dialog, setVisible(true) blocks
     * until dispose. The size is taken from the layout's minimum after the visibility changes, so
     * the dialog fits the widgets shown for this type.
     */
    public void basicSet (int catindex, int number, String label, String info)
    {
        this.pack ();
        this.setTitle (TITLE);
        itemindex = catindex;
        itemnumber = number;
        itemline.setText (label);
        infoline.setText (info);
        this.invalidate ();
        Dimension minimum = gridbag.minimumLayoutSize (this);
        this.pack ();
        this.setSize (minimum);
        this.setVisible (true);
     }

    // bool
    public void set (int catindex, int number, String label, boolean value,
	 String info)
    {
        hideAll ();
        type = 4;
        // Only the matching checkbox is set true; the group clears the other one.
        if (value)
        {
             On.setState (true);
        }
        else
        {
             Off.setState (true);
        }
        On.setVisible (true);
        Off.setVisible (true);
        basicSet (catindex, number, label, info);
    }

    // simple int
    public void set (int catindex, int number, String label, int value,
	 String info)
    {
        hideAll ();
        type = 0;
        intentry.setText ("" + value);
        intentry.setVisible (true);
        basicSet (catindex, number, label, info);
    }

    // grid position
    public void set (int catindex, int number, String label, int xpos,
	int ypos, String info)
    {
        hideAll ();
        type = 2;
        xval.setText ("" + xpos);
        yval.setText ("" + ypos);
        xval.setVisible (true);
        yval.setVisible (true);
        panel.setVisible (true);
        // The scrollbars and canvas are moved to the incoming position so all three start in
        // agreement. Values outside the scrollbar ranges are clamped by the scrollbars only.
        hscroll.setValue (xpos);
        vscroll.setValue (ypos);
        canvas.setPosition (xpos, ypos);
        panel.doLayout ();
        basicSet (catindex, number, label, info);
    }

    // colors
    public void set (int catindex, int number, String label,
	short fgc, short bgc, String info)
    {
        hideAll ();
        type = 3;

        // fgc and bgc are list positions (0..9), not colour values. They index both the Choice and
        // the colors array, so anything outside 0..9 throws.
        fg.select (fgc);
        bg.select (bgc);
        fg.setVisible (true);
        bg.setVisible (true);
        sample.setVisible (true);
        sample.setForeground (colors[fgc]);
        sample.setBackground (colors[bgc]);
        basicSet (catindex, number, label, info);
    }

    // enumerated value
    public void set (int catindex, int number, String label,
        String values[], int offset, String info)
    {
        hideAll ();
        type = 5;
        // The list is rebuilt on every call, and offset selects the current entry by position.
        enumlist.removeAll ();
        for (int i = 0; i < values.length; ++i)
        {
            enumlist.add (values[i]);
        }
        enumlist.select (offset);
        enumlist.setVisible (true);
        basicSet (catindex, number, label, info);
    }

    // string
    public void set (int catindex, int number, String label, String value,
	 String info)
    {
        hideAll ();
        type = 1;
        stringentry.setText (value);
        stringentry.setVisible (true);
        basicSet (catindex, number, label, info);
    }

    // array member
    public void set (int catindex, int number, String label, int type, 
		int[] itemarray, int offset, String info)
    {
        hideAll ();
		// The parameter shadows the field, hence this.type. The caller supplies the code, and only
		// 6 and 7 have update branches.
		this.type = type;
		this.itemoffset = offset;
        // Only the element at offset is shown and edited, and offset must be a valid index into
        // itemarray.
        intentry.setText ("" + itemarray[offset]);
        intentry.setVisible (true);
        basicSet (catindex, number, label, info);
    }

    //END set () VARIANTS

    public void itemStateChanged (ItemEvent event)
    {
        Object source = event.getSource ();
        // Updates only the preview label. On/Off events also arrive here but match neither branch.
        // The Transparent entry sets a null colour.
        if (source == fg)
        {
            int i = fg.getSelectedIndex ();
            sample.setForeground (colors[i]);
        }
        else if (source == bg)
        {
            int i = bg.getSelectedIndex ();
            sample.setBackground (colors[i]);
        }
    }

    /**
     * For the numeric types, text that is not an integer makes parseInt throw before update or
     * dispose, so the dialog stays open.
     */
    public void actionPerformed (ActionEvent event)
    {
        int result;
        Object source = event.getSource ();
        if (source == update)
        {
            if (type == 0)
            {
                String astring = intentry.getText ();
                result = Integer.parseInt (astring);
				configui.update (itemindex, itemnumber, type, result);
            }
            else if (type == 1)
            {
                String astring = stringentry.getText ();
				// Returns without disposing, so the user can shorten the text and press Update
				// again.
				if (astring.length () > 99)
				{
					infoline.setText ("Text exceeds maximum length (99 characters)");
					return;
				}
				configui.update (itemindex, itemnumber, type, stringentry.getText ());
            }
            else if (type == 2)
            {
                String xstring = xval.getText ();
                String ystring = yval.getText ();
                int xpos = Integer.parseInt (xstring);
                int ypos = Integer.parseInt (ystring);
				// Packs both coordinates into one int, with x in the low 16 bits. For example,
				// x=100 and y=50 gives 100 + 50*65536 = 3276900.
				result = xpos + (ypos * 65536);
				configui.update (itemindex, itemnumber, type, result);
            }
            else if (type == 3)
            {
                int fi = fg.getSelectedIndex ();
				// Converts list positions to stored colour values; for example, index 2 (Red)
				// sends 0x22.
				int fcolor = cnums[fi];
                int bi = bg.getSelectedIndex ();
				int bcolor = cnums[bi];
				configui.update (itemindex, itemnumber, type, (short) fcolor,
					(short) bcolor);
            }
            else if (type == 4)
            {
				// Off needs no separate check, because the group makes On's state the whole
				// answer.
				configui.update (itemindex, itemnumber, type, On.getState ());
            }
            else if (type == 5)
            {
                // The enum is stored as the selected list position, matching the offset used in
                // set.
                configui.update (itemindex, itemnumber, type, enumlist.getSelectedIndex ());
            }
            else if (type == 6)
            {
                String astring = intentry.getText ();
                result = Integer.parseInt (astring);
				// Types 6 and 7 also pass itemoffset, so the lister knows which array element to
				// change.
				configui.update (itemindex, itemnumber, type, itemoffset, result);
            }
            else if (type == 7)
            {
                String astring = intentry.getText ();
                result = Integer.parseInt (astring);
				configui.update (itemindex, itemnumber, type, itemoffset, result);
            }
	    // Runs after every Update branch that completes, including a type with no branch, in which
	    // case nothing is sent.
	    dispose ();
        }
        else if (source == cancel)
        {
            dispose ();
        }
    }

    /**
     * Both scrollbar values are read on every event, so the canvas always receives a full
     * position. The else branch handles vscroll, the only other registered source.
     */
    public void adjustmentValueChanged (AdjustmentEvent event)
    {
        Object source = event.getSource ();
        int xpos = hscroll.getValue ();
        int ypos = vscroll.getValue ();
        if (source == hscroll)
        {
            xval.setText ("" + xpos);
        }
        else
        {
            yval.setText ("" + ypos);
        }
        canvas.setPosition (xpos, ypos);
    }

    //BEGIN WINDOW LISTENERS

    public void windowClosed (WindowEvent event) { }
    public void windowDeiconified (WindowEvent event) { }
    public void windowIconified (WindowEvent event) { }
    public void windowActivated (WindowEvent event) { }
    public void windowDeactivated (WindowEvent event) { }
    public void windowOpened (WindowEvent event)
    {
    }

    // closing is same as cancel
    public void windowClosing (WindowEvent event)
    {
        // No update is sent, so any edits in the dialog are discarded.
        dispose ();
    }
}

/*
 * Marks a point with a small red cross: setPosition stores x and y and repaints, and paint scales
 * them to the canvas size.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class ConfigPositionCanvas
  extends Canvas
{
    int xpos = 0;
    int ypos = 0;

    public void setPosition (int x, int y)
    {
        xpos = x;
        ypos = y;
        repaint ();
    }

    // marks the position, scaled from CHDK's 360 x 240 screen to the canvas
    public void paint (Graphics g)
    {
        Dimension size = getSize ();
        int x = xpos * size.width / 360;
        int y = ypos * size.height / 240;
        g.setColor (Color.red);
        g.drawLine (x - 4, y, x + 4, y);
        g.drawLine (x, y - 4, x, y + 4);
    }
}

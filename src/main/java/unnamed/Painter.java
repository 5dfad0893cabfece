/*
 * One callback drawing into a graphics context, given two strip sizes and bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter
{
	abstract public void draw(Graphics screen, int stripWidth, int stripHeight, Rect fillBounds);
};

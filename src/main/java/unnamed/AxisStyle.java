/*
 * Draws one chart axis onto a Graphics: its title, the axis line, tick marks with numeric labels
 * and, when showGrid is set, grey grid lines across the panel's content area. The style value
 * picks the layout: 1 and 2 are vertical axes with the title stacked one letter per line, and 3
 * and 4 are horizontal ones. draw builds a Scale from the panel bounds and the axis rectangle and
 * lets it read this style through setSpan. It then walks tick values in steps of aspan from a
 * start taken from the scale, turning each into a pixel with valueToPx.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AxisStyle {

  /**
   * Text measured with the current font to set the room one tick label needs along a horizontal
   * axis.
   */
  public String  sample;
  public int     max;
  public int     min;
  public int     maxValue;
  public int     spacing;
  /**
   * Fixed-point base tick interval; draw multiplies it by ten until the ticks are spread out
   * enough.
   */
  public int     step;
  public String  label;
  public int     style;
  public boolean enabled;
  public boolean visible;
  private boolean showGrid;

  public AxisStyle(int style) {
    this.style  = style;
    this.enabled  = true;
    this.visible  = true;
    this.showGrid = false;
    this.sample   = "123";
    this.max   = 0;
    this.min   = 0;
    this.maxValue = FixedPoint.toFixed(9999);
    this.spacing  = 0;
    this.step   = FixedPoint.toFixed(1);
    this.label   = "";
  }
  public String formatValue(int i) {
   String str = FixedPoint.formatFixed(i, 1, true);
   return str;
  }
  /**
   * Draws str one character per line with the top at y, so a label of n characters spans n line
   * heights; an empty string draws nothing.
   */
  public void drawVertically(Graphics graphics, String str, int x, int y) {
    Font font = graphics.getFont();
    int lineHeight = font.getHeight();
    int y1 = y;
    int i = 0;
    while (i < str.length()) {
      String sub = str.substring(i, i + 1);
      // Each character is centred on x, and each one sits one line height below the previous one.
      graphics.drawString(sub, x, y1, Graphics.HCENTER | Graphics.TOP);
      y1 += lineHeight;
      ++i;
    }
  }
  public void draw(Graphics graphics, Rect rect, WidgetPanel widgetPanel, Rect rect1) {
    Rect axis = rect;

    Font font = graphics.getFont();
    int sampleSize = font.stringWidth(this.sample);
    int lineHeight = font.getHeight();

    graphics.setColor(0);

    switch (style) {
      case 1: {
        // Centres the stacked title vertically: with height 100, line height 10 and a two-letter
        // label, sumHeight is 80, so the letters start at y + 40 and end at y + 60.
        int sumHeight = axis.height - lineHeight * this.label.length();
        int wunit = font.stringWidth("W");
        drawVertically(graphics, label, axis.x + wunit / 2, axis.y + sumHeight / 2);
        break;
      }
      case 2: {
        int sumHeight = axis.height - lineHeight * this.label.length();
        int wunit = font.stringWidth("W");
        drawVertically(graphics, label, axis.right() - wunit / 2, axis.y + sumHeight / 2);
        break;
      }
      case 3: {
        // Centres the title horizontally: a 40-pixel label on a 100-pixel axis gets sumWidth 60
        // and starts 30 pixels in.
        int len = font.stringWidth(this.label);
        int sumWidth = axis.width - len;
        // With a BOTTOM anchor, y is the edge under the text.
        graphics.drawString(this.label, axis.x + sumWidth / 2, axis.y + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
        break;
      }
      case 4: {
        int len = font.stringWidth(this.label);
        int sumWidth = axis.width - len;
        graphics.drawString(this.label, axis.x + sumWidth / 2, axis.bottom(), Graphics.BOTTOM | Graphics.LEFT);
        break;
      }
    }

    int spanSize;
    // setSpan reads this style's settings into the scale, so startPx, endPx and the conversions
    // below all depend on it.
    Scale scale = new Scale(widgetPanel.bounds, axis);
    scale.setSpan(this);

    // draw line
    spanSize = 0;
    // spanSize is the room one tick label takes along the axis: a line height plus one on vertical
    // axes, the sample width plus one on horizontal ones.
    switch (style) {
      case 1: {
        spanSize = lineHeight + 1;
        graphics.drawLine(axis.right(), axis.bottom(), axis.right(), axis.y);
        break;
      }
      case 2: {
        spanSize = lineHeight + 1;
        graphics.drawLine(axis.x, axis.bottom(), axis.x, axis.y);
        break;
      }
      case 3: {
        spanSize = sampleSize + 1;
        graphics.drawLine(axis.right(), axis.bottom(), axis.x, axis.bottom());
        break;
      }
      case 4: {
        spanSize = sampleSize + 1;
        graphics.drawLine(axis.right(), axis.y, axis.x, axis.y);
        break;
      }
    }

    // optimal span by scale
    int aspan = this.step;
    while (FixedPoint.toPercent(scale.endPx - scale.startPx, aspan) > 7500)
      aspan *= 10;

    // optimal space
    int value;
    int i = 0;
    // Picks the first tick value. When the whole part of startPx in step units equals startPx in
    // aspan units, that whole part is scaled by aspan; otherwise the aspan count is cut to its
    // whole part, scaled back, and one aspan is added.
    value = FixedPoint.toPercent(scale.startPx, this.step);
    int v = FixedPoint.toPercent(scale.startPx, aspan);
    if (FixedPoint.truncateToWhole(value) == v)
      value = FixedPoint.truncateToWhole(FixedPoint.applyPercent(value, aspan));
    else
      value = FixedPoint.applyPercent(FixedPoint.truncateToWhole(v), aspan) + aspan;

    // label every g-th tick so that labels do not overlap
    int spx = scale.pxToValue(aspan);
    // g is the label stride: it grows as spanSize gets large compared with spx, and Math.max keeps
    // it at least 1.
    int g = Math.max(1, FixedPoint.wholePart(FixedPoint.toPercent(FixedPoint.toFixed(spanSize), spx) + FixedPoint.toFixed(1)));

    int px = 0;
    int j = 0;
    px = scale.valueToPx(value);
    i = value;
    j = 0;
    // i walks the tick values and px follows it, while j counts ticks so that every g-th tick gets
    // a label and a grid line.
    while (i < scale.endPx) {
      // Tick mark length is 2 pixels, or 3 when the tick is labelled; with g = 3, ticks j = 0, 3
      // and 6 are labelled and longer, and the rest are plain.
      int numOfParts = 2;
      String str = formatValue(i);
      int size = font.stringWidth(str);
      switch (style) {
        case 1: {
          if (j % g == 0) {
            // Adding half a line height to px with a BOTTOM anchor centres the text on the tick,
            // and right - 4 - size ends it 4 pixels inside the axis line.
            graphics.drawString(str, axis.right() - 4 - size, px + lineHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
            ++numOfParts;
          }
          graphics.drawLine(axis.right() - numOfParts, px, axis.right(), px);
          break;
        }
        case 2: {
          if (j % g == 0) {
            graphics.drawString(str, axis.x + 4, px + lineHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
            ++numOfParts;
          }
          graphics.drawLine(axis.x, px, axis.x + numOfParts, px);
          break;
        }
        case 3: {
          if (j % g == 0) {
            // px - size / 2 centres the text on its tick.
            graphics.drawString(str, px - size / 2, axis.bottom() - 4, Graphics.BOTTOM | Graphics.LEFT);
            ++numOfParts;
          }
          graphics.drawLine(px, axis.bottom(), px, axis.bottom() - numOfParts);
          break;
        }
        case 4: {
          if (j % g == 0) {
            graphics.drawString(str, px - size / 2, axis.y + 4 + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
            ++numOfParts;
          }
          graphics.drawLine(px, axis.y, px, axis.y + numOfParts);
          break;
        }
      }
      // Grid lines follow the label stride g; on horizontal axes they stop one pixel inside the
      // top and bottom of the content area.
      if (j % g == 0 && showGrid) {
        graphics.setColor(0x808080);
        switch (style) {
          case 1:
          case 2: {
            graphics.drawLine(widgetPanel.contentArea.right(), px, widgetPanel.contentArea.x, px);
            break;
          }
          case 3:
          case 4: {
            graphics.drawLine(px, widgetPanel.contentArea.y + 1, px, widgetPanel.contentArea.bottom() - 1);
            break;
          }
        }
      }
      i += aspan;
      px = scale.valueToPx(i);
      ++j;
    }
  }
}

/*
 * Draws a line chart in which each series of the model is mapped through two Scales built from the
 * panel's bounds and content area. Every set point gets a filled square, and consecutive drawn
 * points are joined by a line. The vertical scale takes its span from model.style and the
 * horizontal one from panel.selected, whose style also decides whether the pixel coordinates are
 * swapped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChartPainter {

   public final int kind() {
      return 1;
   }

   /**
    * Plots each series as 7x7 squares centred on its points, joined by lines. An unset point
    * breaks the line unless the series bridges gaps. Styles 1 and 2 swap the axes.
    */
   public final void draw(Graphics graphics, Rect area, WidgetPanel panel, ChartModel model) {
      Scale verticalScale = new Scale(panel.bounds, panel.contentArea);
      verticalScale.setSpan(model.style);
      Scale horizontalScale = new Scale(panel.bounds, panel.contentArea);
      horizontalScale.setSpan(panel.selected);
      // hasPrevious and the previous coordinates hold the last point drawn in the current series,
      // so a line is only drawn from a point that was actually plotted.
      boolean hasPrevious = false;
      int previousX = 0;
      int previousY = 0;

      for(int index = 0; index < model.size(); ++index) {
         CategoryNode series = model.itemAt(index);
         graphics.setColor(series.color);
         // Reset for each series so the first point of one series is never joined to the last
         // point of the one before it.
         hasPrevious = false;

         for(int pointIndex = 0; pointIndex < series.size(); ++pointIndex) {
            if(series.isUnset(pointIndex)) {
               if(!series.bridgeGaps) {
                  hasPrevious = false;
               }
            } else {
               int valueX = series.xValue(pointIndex);
               int valueY = series.get(pointIndex);
               int currentX = horizontalScale.valueToPx(valueX);
               int currentY = verticalScale.valueToPx(valueY);
               if(panel.selected.style == 1 || panel.selected.style == 2) {
                  int temp = currentX;
                  currentX = currentY;
                  currentY = temp;
               }

               if(hasPrevious) {
                  graphics.drawLine(previousX, previousY, currentX, currentY);
               }

               // The square starts 3 pixels up and to the left, so a point at (20, 40) fills
               // 17..23 by 37..43 with the point in the middle.
               Rect point = new Rect(currentX - 3, currentY - 3, 7, 7);
               graphics.fillRect(point.x, point.y, point.width, point.height);
               hasPrevious = true;
               previousX = currentX;
               previousY = currentY;
            }
         }
      }

   }
}

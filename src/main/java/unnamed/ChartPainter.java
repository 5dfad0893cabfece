package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChartPainter {

   public final int kind() {
      return 1;
   }

   /**
    * Plots each series as 7x7 squares centred on its points, joined by lines. An unset point
    * breaks the line unless the series is expanded. Styles 1 and 2 swap the axes.
    */
   public final void draw(Graphics graphics, Rect area, WidgetPanel panel, ChartModel model) {
      Scale verticalScale = new Scale(panel.bounds, panel.contentArea);
      verticalScale.setSpan(model.style);
      Scale horizontalScale = new Scale(panel.bounds, panel.contentArea);
      horizontalScale.setSpan(panel.selected);
      boolean hasPrevious = false;
      int previousX = 0;
      int previousY = 0;

      for(int index = 0; index < model.size(); ++index) {
         CategoryNode series = model.itemAt(index);
         // The series count value is used as its drawing colour.
         graphics.setColor(series.count);
         hasPrevious = false;

         for(int pointIndex = 0; pointIndex < series.size(); ++pointIndex) {
            if(series.isUnset(pointIndex)) {
               if(!series.expanded) {
                  hasPrevious = false;
               }
            } else {
               int pixelX = series.toPixels(pointIndex);
               int pixelY = series.get(pointIndex);
               int currentX = horizontalScale.valueToPx(pixelX);
               int currentY = verticalScale.valueToPx(pixelY);
               if(panel.selected.style == 1 || panel.selected.style == 2) {
                  int temp = currentX;
                  currentX = currentY;
                  currentY = temp;
               }

               if(hasPrevious) {
                  graphics.drawLine(previousX, previousY, currentX, currentY);
               }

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

/*
 * Maps between an axis span's values and positions inside a source rectangle. setSpan must run
 * first. It picks vertical or horizontal edges by span.style, derives startPx and endPx from the
 * bounds' edges within span.min to span.max, and stores the source's extent and edges for the two
 * conversions.
 */
package unnamed;

public final class Scale {
   private DefaultClipRect bounds;
   private Rect source;
   private AxisStyle span;
   public int startPx;
   public int endPx;
   private int rangePx;
   private int minValue;
   private int maxValue;
   private int factor;

   public Scale(DefaultClipRect bounds, Rect source) {
      this.bounds = bounds;
      this.source = source;
   }

   public final void setSpan(AxisStyle span) {
      this.span = span;
      int range = this.span.max - this.span.min;
      int startPercent;
      int endPercent;
      // Styles 1 and 2 use the vertical edges of bounds and source; every other style uses the
      // horizontal ones.
      if(this.span.style == 1 || this.span.style == 2) {
         startPercent = this.bounds.y;
         endPercent = this.bounds.bottom();
         this.factor = this.source.height;
         this.minValue = this.source.y;
         this.maxValue = this.source.bottom();
      } else {
         startPercent = this.bounds.x;
         endPercent = this.bounds.right();
         this.factor = this.source.width;
         this.minValue = this.source.x;
         this.maxValue = this.source.right();
      }

      this.startPx = this.span.min + FixedPoint.applyPercent(range, startPercent) / 100;
      this.endPx = this.span.min + FixedPoint.applyPercent(range, endPercent) / 100;
      this.rangePx = this.endPx - this.startPx;
   }

   /**
    * The offset from startPx, times the source extent, goes through FixedPoint against rangePx.
    * Vertical styles subtract the result from the source bottom, so that axis grows upward on
    * screen. Other styles add it to the source's left edge.
    */
   public final int valueToPx(int position) {
      int result;
      if(this.span.style == 1 || this.span.style == 2) {
         result = this.maxValue - FixedPoint.wholePart(FixedPoint.toPercent((position - this.startPx) * this.factor, this.rangePx));
      } else {
         result = this.minValue + FixedPoint.wholePart(FixedPoint.toPercent((position - this.startPx) * this.factor, this.rangePx));
      }

      return result;
   }

   /**
    * Scales a length by the same source extent and rangePx, without adding any origin.
    */
   public final int pxToValue(int length) {
      return FixedPoint.toPercent(length * this.factor, this.rangePx);
   }
}

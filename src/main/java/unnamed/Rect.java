/*
 * Mutable integer rectangle with right and bottom computed as x + width and y + height, plus an
 * overlap test and an overlap computation.
 */
package unnamed;

public class Rect {
   public int x;
   public int y;
   public int width;
   public int height;

   public Rect() {
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.height = 0;
   }

   public Rect(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Copies the four values, so later changes to either rectangle leave the other alone.
    */
   public Rect(Rect other) {
      this.x = other.x;
      this.y = other.y;
      this.width = other.width;
      this.height = other.height;
   }

   public final int bottom() {
      return this.y + this.height;
   }

   public final int right() {
      return this.x + this.width;
   }

   /**
    * Empty rectangles, with zero or negative width or height, never intersect.
    */
   public final boolean intersects(Rect other) {
      int width = this.width;
      int height = this.height;
      int otherWidth = other.width;
      int otherHeight = other.height;
      if(otherWidth > 0 && otherHeight > 0 && width > 0 && height > 0) {
         int x = this.x;
         int y = this.y;
         int otherX = other.x;
         int otherY = other.y;
         int otherRight = otherWidth + otherX;
         int otherBottom = otherHeight + otherY;
         int right = width + x;
         int bottom = height + y;
         // Returns false when either rectangle ends at or before the other's start on either axis,
         // so touching edges do not count. Each >= half only holds when that sum did not wrap past
         // Integer.MAX_VALUE, so a wrapped edge is never taken as a separation.
         if(otherRight >= otherX && otherRight <= x || otherBottom >= otherY && otherBottom <= y || right >= x && right <= otherX || bottom >= y && bottom <= otherY) {
            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * Takes the larger start and the smaller end on each axis, working in long so the sums cannot
    * overflow. Example: (0,0,10,10) with (5,5,10,10) gives (5,5,5,5). With (20,0,5,5) the width is
    * 10 - 20 = -10, so no overlap shows as a negative size.
    */
   public final Rect intersection(Rect other) {
      int x = this.x;
      int y = this.y;
      int otherX = other.x;
      int otherY = other.y;
      long right = (long)x + (long)this.width;
      long bottom = (long)y + (long)this.height;
      long otherRight = (long)otherX + (long)other.width;
      long otherBottom = (long)otherY + (long)other.height;
      if(x < otherX) {
         x = otherX;
      }

      if(y < otherY) {
         y = otherY;
      }

      if(right > otherRight) {
         right = otherRight;
      }

      if(bottom > otherBottom) {
         bottom = otherBottom;
      }

      long newWidth = right - (long)x;
      long newHeight = bottom - (long)y;
      // Only the low end needs clamping, since each result size is at most the smaller original
      // size.
      if(newWidth < -2147483648L) {
         newWidth = -2147483648L;
      }

      if(newHeight < -2147483648L) {
         newHeight = -2147483648L;
      }

      return new Rect(x, y, (int)newWidth, (int)newHeight);
   }

   public final void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Grows by dx on the left and right and by dy on the top and bottom; negative values shrink.
    * Example: (10,10,5,5) with inflate(2,1) gives (8,9,9,7).
    */
   public final void inflate(int dx, int dy) {
      this.x -= dx;
      this.y -= dy;
      this.width += dx * 2;
      this.height += dy * 2;
   }

   public final String toString() {
      return "Rect(" + this.x + ", " + this.y + ", " + this.width + ", " + this.height + ")";
   }
}

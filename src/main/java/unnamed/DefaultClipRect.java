/*
 * A Rect subclass that adds no state; each constructor defers to Rect.
 */
package unnamed;

public final class DefaultClipRect extends Rect
{
    public DefaultClipRect()
    {
        
    }
    
    public DefaultClipRect
    (int xValue, int yValue, int widthValue, int heightValue)
    {
        super(xValue, yValue, widthValue, heightValue);
    }
}

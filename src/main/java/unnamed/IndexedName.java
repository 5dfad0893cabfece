package unnamed;

/**
 * A table column: its pixel width, header text and text alignment as public mutable fields.
 */
final public class IndexedName
{
    public int width;
    public String name;
    public int align;
    
    public IndexedName(String columnName, int columnWidth, int columnAlign, boolean parse)
    {
        width = columnWidth;
        name = columnName;
        align = columnAlign;
    }
}

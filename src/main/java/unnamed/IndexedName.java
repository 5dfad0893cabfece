package unnamed;

/**
 * Holds a record id, display name and quantity as public mutable fields.
 */
final public class IndexedName
{
    public int recordId;
    public String name;
    public int quantity;
    
    public IndexedName(String recordName, int id, int quant, boolean parse)
    {
        recordId = id;
        name = recordName;
        quantity = quant;
    }
}

/**
 * A slot record with row, column, count and other values; capacity starts at 6.
 */
public final class ItemSlot
extends DataRecord {
    public int row;
    public int column;
    public int capacity = 6;
    public int count;
    public int kind;
    public int flags;
    public int power;
}

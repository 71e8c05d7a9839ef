/**
 * The base class of the plain records PlayerState and ItemSlot. It has no members of its own.
 */
public class DataRecord {
}

/*
 * Stores keyed values in a device record store, one record per key. Each record holds the key, a
 * separator, then the value as text or raw bytes. open creates the store if needed and builds an
 * enumeration over all its records. Reads, writes and deletes find a key by scanning that
 * enumeration for a record that starts with the key plus the separator. A write deletes the old
 * record for the key, adds a new one and flags the enumeration for a rebuild. Errors are
 * swallowed: reads return null, writes do nothing and sizes return 0.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
    /**
     * Placed between the key and the value in every record.
     */
    private static String separator = "|";
    private String storeName;
    private RecordStore store;
    private RecordEnumeration enumerator;
    /**
     * Set by writes so that the next lookup refreshes the enumeration, which was created without
     * tracking changes.
     */
    private boolean rebuildNeeded = false;

    public RecordStoreHelper(String name) {
        this.storeName = name;
    }

    public final boolean open() {
        if (this.storeName == null) {
            return false;
        }
        try {
            if (this.store != null) {
                // An already open store is closed first, which also releases its enumeration.
                this.close();
            }
            // Passing true creates the store if it does not exist yet.
            this.store = RecordStore.openRecordStore(this.storeName, true);
            this.enumerator = this.store.enumerateRecords(null, null, false);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public final void close() {
        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
            this.store = null;
            this.enumerator.destroy();
            this.enumerator = null;
        }
        catch (Exception e) {
        }
    }

    public final String readString(String key) {
        int recordId;
        String value = null;
        try {
            if ((recordId = this.findRecordId(key)) != -1) {
                value = new String(this.store.getRecord(recordId));
                // The value is everything after the first separator, so the record "level|7" gives
                // "7".
                value = value.substring(value.indexOf(separator) + 1);
            }
            return value;
        }
        catch (Exception e) {
            value = null;
        }
        return value;
    }

    public final byte[] readBytes(String key) {
        int recordId;
        byte[] data = null;
        try {
            if ((recordId = this.findRecordId(key)) != -1) {
                byte[] record;
                // The value length is the record length minus the key and separator: a 3-character
                // key with 10 data bytes makes a 14-byte record and a 10-byte result.
                data = new byte[(record = this.store.getRecord(recordId)).length - key.length() - separator.length()];
                System.arraycopy(record, key.length() + separator.length(), data, 0, data.length);
            }
            return data;
        }
        catch (Exception e) {
            data = null;
        }
        return data;
    }

    public final void writeString(String key, String value) {
        try {
            String entry;
            // The write happens only when free space exceeds the entry's size; otherwise the old
            // value stays.
            if (this.store.getSizeAvailable() > key.length() + separator.length() + value.length()) {
                this.deleteRecordFor(key);
                // Records changed, so the next lookup rebuilds the enumeration before resetting
                // it.
                this.rebuildNeeded = true;
                entry = new StringBuffer().append(key).append(separator).append(value).toString();
                this.store.addRecord(entry.getBytes(), 0, entry.length());
            }
        }
        catch (Exception e) {
            return;
        }
    }

    public final void writeBytes(String key, byte[] data) {
        try {
            byte[] record;
            if (this.store.getSizeAvailable() > key.length() + separator.length() + data.length) {
                this.deleteRecordFor(key);
                this.rebuildNeeded = true;
                // The layout is key bytes, then the separator, then the data, which is the layout
                // readBytes takes apart.
                record = new byte[key.length() + separator.length() + data.length];
                System.arraycopy(key.getBytes(), 0, record, 0, key.length());
                System.arraycopy(separator.getBytes(), 0, record, key.length(), separator.length());
                System.arraycopy(data, 0, record, key.length() + separator.length(), data.length);
                this.store.addRecord(record, 0, record.length);
            }
        }
        catch (Exception e) {
            return;
        }
    }

    private void deleteRecordFor(String key) {
        try {
            int recordId;
            if ((recordId = this.findRecordId(key)) != -1) {
                this.store.deleteRecord(recordId);
            }
        }
        catch (Exception e) {}
    }

    private int findRecordId(String key) {
        try {
            if (this.rebuildNeeded) {
                this.rebuildNeeded = false;
                this.enumerator.rebuild();
            }
            this.enumerator.reset();
            while (this.enumerator.hasNextElement()) {
                try {
                    int recordId = this.enumerator.nextRecordId();
                    // Only the first key-plus-separator characters are compared, so key "a" does
                    // not match a record for "ab"; a record too short to hold them throws and is
                    // skipped.
                    if (!new String(this.store.getRecord(recordId), 0, key.length() + separator.length()).startsWith(new StringBuffer().append(key).append(separator).toString())) continue;
                    return recordId;
                }
                catch (Exception e) {}
            }
            return -1;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final int getTotalSize() {
        try {
            // The bytes in use plus the bytes still free.
            return this.store.getSize() + this.store.getSizeAvailable();
        }
        catch (Exception e) {
            return 0;
        }
    }

    public final int getFreeSpace() {
        try {
            return this.store.getSizeAvailable();
        }
        catch (Exception e) {
            return 0;
        }
    }
}

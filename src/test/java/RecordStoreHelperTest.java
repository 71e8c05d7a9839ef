/*
 * Tests RecordStoreHelper on the phone's in-memory record store: values read back after closing
 * and reopening, missing keys read as null, a rewritten key replacing its record rather than
 * adding one, and a store with no name failing to open.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Values kept in the phone's record store, one record a key. */
public class RecordStoreHelperTest {
    /**
     * The device must be set up once before any record store call.
     */
    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
    }

    @Test
    public void valuesAreReadBackAfterReopening() {
        RecordStoreHelper store = new RecordStoreHelper("values");
        assertTrue(store.open());
        store.writeString("name", "a|b");
        store.writeBytes("hp", new byte[] {1, 2, 3});
        assertEquals("a|b", store.readString("name"));
        store.close();
        assertTrue(store.open());
        assertEquals("a|b", store.readString("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, store.readBytes("hp"));
        // A key never written reads as null for both strings and bytes.
        assertNull(store.readString("nothing"));
        assertNull(store.readBytes("nothing"));
        store.close();
    }

    @Test
    public void rewritingAKeyKeepsOneRecord() throws Exception {
        RecordStoreHelper store = new RecordStoreHelper("rewrite");
        store.open();
        store.writeString("a", "1");
        store.writeString("music", "on");
        store.writeString("music", "off");
        store.writeString("a", "2");
        assertEquals("off", store.readString("music"));
        assertEquals("2", store.readString("a"));
        store.close();
        // Opens the raw store without creating it; two keys, each written twice, must leave
        // exactly two records.
        RecordStore records = RecordStore.openRecordStore("rewrite", false);
        assertEquals(2, records.getNumRecords());
        records.closeRecordStore();
    }

    @Test
    public void aStoreWithoutANameDoesNotOpen() {
        // open reports failure by returning false rather than throwing.
        assertFalse(new RecordStoreHelper(null).open());
    }
}

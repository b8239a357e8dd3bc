/*
 * Saves a byte array as the only record of a named record store, creating the store on first use
 * and overwriting record 1 on later saves.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Keeps one record under a name in the phone's record store.
public final class Storage {

    public void save(String name, byte[] data) throws RecordStoreException {

        RecordStore records = RecordStore.openRecordStore(name, true);
        try {
            if (records.getNumRecords() == 0) {
                records.addRecord(data, 0, data.length);
            }
            else {
                records.setRecord(1, data, 0, data.length);
            }
        }
        finally {
            // Closing in finally releases the store even when adding or setting the record throws.
            records.closeRecordStore();
        }
    }
}

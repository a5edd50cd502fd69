/*
 * Keeps five int scores and one UTF string in record 1 of a single RecordStore. The constructor
 * reads them in at start, and save writes them back in the same order, adding the record on the
 * first save and overwriting it after.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five local top scores, best first, and the player's record ("name::email::country::"),
 * kept in one RecordStore entry and read back at start.
 */
public final class ScoreStore {

    private static final String STORE_NAME = "FormulaFirestorm";

    int[] topScores = new int[5];
    String record = "";

    public ScoreStore() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                // The layout is five ints, then one UTF string. It must match the order save
                // writes them in, or the reads land on the wrong bytes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < topScores.length; i++) {
                    topScores[i] = in.readInt();
                }
                record = in.readUTF();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < topScores.length; i++) {
                out.writeInt(topScores[i]);
            }
            out.writeUTF(record);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

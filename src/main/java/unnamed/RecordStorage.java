package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * With a name, one record store holds every value plus an index record that maps keys to record
 * ids. Without a name, each key gets a record store of its own holding a single record.
 */
public final class RecordStorage {

	/**
	 * The RecordStore that holds the data.
	 */
	private final RecordStore recordStore;

	/**
	 * Stores keys (Strings) and their corresponding record ids (Integers).
	 */
	private final SimpleHashMap keyIndex;

	/**
	 * Stores record ids (Integers) and their corresponding keys (Strings).
	 */
	private final SimpleHashMap idIndex;

	/**
	 * Id of the index record; -1 when each key has its own store.
	 */
	private final int recordId;

	/**
	 * Keeps a list of the currently opened record stores.
	 */
	private static IdentityArrayList openStores = new IdentityArrayList();

	/**
	 * Creates a storage that keeps each key in a record store of its own.
	 */
	public RecordStorage() {
		// Same field values as a null name, which selects the one-store-per-key mode.
		this.recordStore = null;
		this.keyIndex = null;
		this.idIndex = null;
		this.recordId = -1;
	}

	/**
	 * Closes all the open record storage files.
	 */
	public static void closeAll() {
		RecordStore store;
		// Failures are ignored so that one store that cannot be closed does not stop the rest.
		for (int i = 0; i < openStores.size; i++) {
			store = (RecordStore) openStores.get(i);
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException se) {
			} catch (RecordStoreException se) {
			}
		}
	}

	/**
	 * Constructs a RecordStorage with a given name.
	 * 
	 * @param name
	 *            the name of the new storage.
	 */
	public RecordStorage(String name) throws IOException {
		if (name != null) {
			try {
				// Open (or create) a record store with the given name.
				recordStore = RecordStore.openRecordStore(name, true);
				keyIndex = new SimpleHashMap();
				idIndex = new SimpleHashMap();

				// See if the file is already on the list of opened files.
				if (!openStores.containsIdentity(recordStore)) {
					openStores.add(recordStore);
				}

				// Now find the lowest "record id".
				RecordEnumeration renum = recordStore.enumerateRecords(null, null, false);
				// The index is the first record added to a new store and record ids only grow, so
				// it keeps the lowest id as long as it is never deleted.
				int lowest = Integer.MAX_VALUE;
				while (renum.hasNextElement()) {
					int i = renum.nextRecordId();
					if (i < lowest) {
						lowest = i;
					}
				}
				renum.destroy();

				// If there's no "record id" it means we have to write it for the first time.
				if (lowest == Integer.MAX_VALUE) {
					// An empty index is a single int 0, four bytes long.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeInt(0);
					byte array[] = baos.toByteArray();
					recordId = recordStore.addRecord(array, 0, array.length);
					dos.close();
					baos.close();
					// There is nothing to recover, so both maps stay empty.
					return;
				}

				// Time to recover the index.
				recordId = lowest;
				ByteArrayInputStream bais = new ByteArrayInputStream(recordStore
						.getRecord(lowest));
				DataInputStream dis = new DataInputStream(bais);
				// Index layout: an int count, then that many pairs of a UTF key and an int record
				// id. One key "a" with id 2 takes 4 + 3 + 4 = 11 bytes.
				int indexSize = dis.readInt();
				for (int i = 0; i < indexSize; i++) {
					String key = dis.readUTF();
					int id = dis.readInt();
					Integer intId = new Integer(id);
					keyIndex.put(key, intId);
					idIndex.put(intId, key);
				}

				// Close the input stream.
				dis.close();

			} catch (RecordStoreException re) {
				throw new IOException(re.toString());
			}
		} else {
			recordStore = null;
			keyIndex = null;
			idIndex = null;
			recordId = -1;
		}
	}

	/**
	 * Finds the id of the given key.
	 * 
	 * @param key
	 *            the key.
	 * @return the id of the key or -1 if the key is not in the index.
	 */
	private int findId(String key) {
		// Check whether the key is already used.
		Integer intId = (Integer) keyIndex.get(key);
		if (intId != null) {
			return intId.intValue();
		}
		return -1;
	}

	/**
	 * Adds an index entry mapping the given recordId and key. Updates the key
	 * and id hashtables and writes the index record in the file.
	 */
	private void putIndexEntry(int id, String key) throws IOException,
			RecordStoreException {

		Integer intId = new Integer(id);
		// Update the hashtables.
		this.keyIndex.put(key, intId);
		this.idIndex.put(intId, key);

		// Write all the hashtable out to the recordStorage.
		Object keys[] = keyIndex.getKeys();
		// The whole index is rewritten on every save, so its size and cost grow with the number of
		// keys.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// The count must equal the number of pairs written, because the constructor reads exactly
		// that many back.
		dos.writeInt(this.keyIndex.size);
		for (int i = 0; i < keys.length; i++) {
			String keyAux = (String) keys[i];
			Integer intIdAux = (Integer) this.keyIndex.get(keyAux);
			dos.writeUTF(keyAux);
			dos.writeInt(intIdAux.intValue());
		}
		byte array[] = baos.toByteArray();
		this.recordStore.setRecord(recordId, array, 0, array.length);

		// Close the streams.
		dos.close();
		baos.close();
	}

	/**
	 * Writes the given object as a new record in the record store assigning
	 * the given key. The record write operation will fail if the key is used.
	 * The same operation with the same key <b>can</b> be successfully done on
	 * separate <code>RecordStorage</code> instances. To replace a record use
	 * {@link #remove(String) remove}.
	 * 
	 * @param obj
	 *            the object to write.
	 * @param key
	 *            the key.
	 * @throws IOException
	 *             if something goes wrong while writing to disk.
	 */
	public final void save(Object obj, String key)
			throws IOException {
		// Prepare a buffer that will hold the obj and will be written to the store.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		Serializer.writeObject(obj, dos);
		byte array[] = baos.toByteArray();
		dos.close();
		baos.close();
		// Write the record.
		writeRecord(key, null, array);
	}

	/**
	 * Adds a new record to the recordStore.
	 */
	private void writeRecord(String key, String toOverwrite, byte array[])
			throws IOException {
		RecordStore aux = null;
		try {
			if (this.recordStore != null) {
				// Check whether the key is already used.
				if (findId(key) != -1) {
					// In a named store a key can be written only once; remove it first to replace
					// the value.
					throw new IOException("key already used");
				}
				// Write the object in a new storage record.
				int id = this.recordStore.addRecord(array, 0, array.length);
				// The data record is added before its index entry, which needs the new record id.
				putIndexEntry(id, key);
			} else {
				// Open (or create) a record store named after the key.
				aux = RecordStore.openRecordStore(key, true);
				// Find the first "record id".
				RecordEnumeration renum = aux.enumerateRecords(null, null, false);
				// With one store per key, saving again overwrites the first record, so the last
				// value wins instead of failing.
				int id = -1;
				if (renum.hasNextElement()) {
					id = renum.nextRecordId();
				}
				renum.destroy();
				// If there's no "record id" it means we have to write it for the first time.
				if (id == -1) {
					// Write the object in a new storage record.
					aux.addRecord(array, 0, array.length);
				} else {
					aux.setRecord(id, array, 0, array.length);
				}
			}
		} catch (RecordStoreException re) {
			throw new IOException(re.toString());
		} finally {
			// The per-key store is closed even when the write fails.
			try {
				if (aux != null) {
					aux.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException se) {
			} catch (RecordStoreException re) {
				throw new IOException(re.toString());
			}
		}
	}

	/**
	 * Reads the object with the given key from the record store.
	 * 
	 * @param key
	 *            the key.
	 * @return the object.
	 * @throws IOException
	 *             if the key is unknown (did not use it when
	 *             writing/removing).
	 */
	public final Object get(String key) throws IOException {
		RecordStore aux = null;
		// First get the byte array with the data.
		byte array[] = null;
		try {
			if (this.recordStore != null) {
				// Check whether the key is already used.
				int id = findId(key);
				if (id == -1) {
					throw new IOException(key + " is unknown");
				}
				array = this.recordStore.getRecord(id);
			} else {
				// Open the existing record store named after the key.
				aux = RecordStore.openRecordStore(key, false);
				// Read the first record.
				RecordEnumeration renum = aux.enumerateRecords(null, null, false);
				// The store was opened without creating it, so an unknown key fails here as an
				// IOException, and so does an empty store.
				array = renum.nextRecord();
				renum.destroy();
			}
		} catch (RecordStoreException re) {
			throw new IOException(re.toString());
		} finally {
			// Close the record store.
			try {
				// Only a per-key store is closed here; the named store stays open for reuse.
				if (aux != null) {
					aux.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException se) {
			} catch (RecordStoreException re) {
				throw new IOException(re.toString());
			}
		}
		// Now read the object from that array.
		ByteArrayInputStream bais = new ByteArrayInputStream(array);
		DataInputStream dis = new DataInputStream(bais);
		return Serializer.readObject(dis);
	}

	/**
	 * Removes the object stored with the given key.
	 * 
	 * @param key
	 *            the key.
	 */
	public final void remove(String key) throws IOException {
		try {
			if (this.recordStore == null) {
				// In per-key mode, removing deletes the whole store; this fails as an IOException
				// if the store is missing or still open.
				RecordStore.deleteRecordStore(key);
				return;
			}
			// Return if no keys have been used.
			if ((this.keyIndex == null) || this.keyIndex.size == 0) {
				// An empty index means there is nothing to remove and nothing to rewrite.
				return;
			}
			// Find the required record id.
			Integer intId = (Integer) this.keyIndex.remove(key);
			// An unknown key deletes nothing, but the unchanged index is still rewritten.
			if (intId != null) {
				this.idIndex.remove(intId);
				this.recordStore.deleteRecord(intId.intValue());
			}
			// Write all the hashtable out to the recordStorage.
			Object keys[] = keyIndex.getKeys();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(this.keyIndex.size);
			for (int i = 0; i < keys.length; i++) {
				String keyAux = (String) keys[i];
				Integer intIdAux = (Integer) this.keyIndex.get(keyAux);
				dos.writeUTF(keyAux);
				dos.writeInt(intIdAux.intValue());
			}
			byte array[] = baos.toByteArray();
			this.recordStore.setRecord(recordId, array, 0, array.length);

			// Close the streams.
			dos.close();
			baos.close();
		} catch (RecordStoreException re) {
			throw new IOException(re.toString());
		}
	}

}

/*
 * Stores named binary records in one MIDP record store. Record 1 holds the list of names, and the
 * data for the name at list index i is in record i+2. open loads the name list. Reads go straight
 * to the store, while openRecordWriter collects writes in memory and commitRecord writes them for
 * that name. recordNames maps names to record IDs, so open must load it before readers or writers
 * are used on an existing store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreManager {
		private String storeName; //record记录名
		/**
		 * Order matters here: a name's position in this list plus 2 is its record ID.
		 */
		private Vector recordNames; //存放记录项目的名字
		/**
		 * Maps each record name to its ByteArrayOutputStream until that record is committed.
		 */
		private Hashtable pendingWriters; //挂起要保存的数据列表

		public RecordStoreManager() {
				recordNames = new Vector(2);
				pendingWriters = new Hashtable();
		}

		//打开指定的RecordStore
		public final void open(String _storeName) {
				this.storeName = _storeName;
				RecordStore _store = null;
				//打开RecordStore
				try {
						// With false, a missing store throws instead of being created.
						_store = RecordStore.openRecordStore(_storeName, false);
						//第1条记录存放记录项目的数目和recordNames的内容
						DataInputStream _baseRecordNamesInputStream = new DataInputStream(new ByteArrayInputStream(_store.getRecord(1)));
						// The name count is one unsigned byte, so the list holds at most 255
						// names.
						int _count = _baseRecordNamesInputStream.readUnsignedByte();
						while(_count > 0) {
								// Names are appended to whatever the list already holds.
								recordNames.addElement(_baseRecordNamesInputStream.readUTF());
								--_count;
						}
						_baseRecordNamesInputStream.close();
						_store.closeRecordStore();
				} catch(Exception _e) {
						// Any failure, including a store that does not exist yet, returns silently
						// and keeps whatever names were read so far; an opened store is closed.
						try {
								if(_store != null) {
										_store.closeRecordStore();
								}
						} catch(Exception _e2) {
						}
						return;
				}
		}

		//打开指定记录的输入流
		public final DataInputStream openRecordReader(String _recordName) throws Exception {
				//判断_recordName是否存在
				if(!recordNames.contains(_recordName)) {
						throw new Exception(_recordName + " 记录不存在");
				}
				//打开指定记录
				RecordStore _store = RecordStore.openRecordStore(storeName, false);
				//获得索引
				int _index = recordNames.indexOf(_recordName) + 2;

				byte[] _recordData;
				try {
						// The whole record is read into memory and the store is closed before
						// returning, so the caller has no store to close.
						_recordData = _store.getRecord(_index);
				} finally {
						_store.closeRecordStore();
				}
				//返回指定记录的指定数据项
				return new DataInputStream(new ByteArrayInputStream(_recordData));
		}

		//打开指定记录的输出流，如果选中了_append选项，则保存原始数据
		public final DataOutputStream openRecordWriter(String _recordName, boolean _append) throws Exception {
				ByteArrayOutputStream _bos = new ByteArrayOutputStream();
				//获得指定记录的原始数据
				int _index = recordNames.indexOf(_recordName);
				// With append and an existing record, the old bytes are copied first so that new
				// writes land after them; otherwise the record is rewritten from empty.
				if(_append && _index > -1) {
						RecordStore _store = RecordStore.openRecordStore(storeName, false);
						try {
								_bos.write(_store.getRecord(_index + 2));
						} finally {
								_store.closeRecordStore();
						}
				}
				// A second writer for the same name replaces the earlier pending buffer.
				pendingWriters.put(_recordName, _bos);
				//返回输出流
				return new DataOutputStream(_bos);
		}

		//递交写的数据
		public final void commitRecord(String _recordName) throws Exception {
				if(!pendingWriters.containsKey(_recordName)) {
						return;
				}
				ByteArrayOutputStream _bos = (ByteArrayOutputStream)pendingWriters.get(_recordName);
				// The pending entry is dropped before the store is opened, so if the write fails
				// the data is not kept for a later commit.
				pendingWriters.remove(_recordName);
				// The bytes are taken now because _bos is reset below and reused for the name
				// list.
				byte[] _commitRecord = _bos.toByteArray();
				//获得索引
				RecordStore _store = RecordStore.openRecordStore(storeName, true);
				try {
						//如果_index小于2，说明recordNames中没有这个记录名
						int _index = recordNames.indexOf(_recordName) + 2;
						if(_index < 2) {
								//向recordNames中加入这个信息
								recordNames.addElement(_recordName);
								//调整第1条记录
								_bos.reset();
								DataOutputStream _baseRecordNamesOutputStream = new DataOutputStream(_bos);
								_baseRecordNamesOutputStream.writeByte(recordNames.size());
								for(int i = 0; i < recordNames.size(); ++i) {
										_baseRecordNamesOutputStream.writeUTF((String)recordNames.elementAt(i));
								}
								_baseRecordNamesOutputStream.close();
								byte[] _baseRecordNames = _bos.toByteArray();
								//设置第1条记录
								if(_store.getNumRecords() < 1) {
										_store.addRecord(_baseRecordNames, 0, _baseRecordNames.length);
								} else {
										_store.setRecord(1, _baseRecordNames, 0, _baseRecordNames.length);
								}
								//加入形参对应的记录
								_store.addRecord(_commitRecord, 0, _commitRecord.length);
						} else {
								//更新指定记录
								_store.setRecord(_index, _commitRecord, 0, _commitRecord.length);
						}
				} finally {
						_store.closeRecordStore();
				}
		}
}

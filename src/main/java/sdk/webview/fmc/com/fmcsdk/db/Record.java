/*
 * Holds one table row as string-valued fields plus named lists of child rows, along with an edited
 * flag and a sync state. Typed setters turn numbers, dates and booleans into strings and pass
 * through setValue(String, String), which marks the record changed and moves it to SYNC. Typed
 * getters parse the strings back, each with a fixed default. The sync state is mirrored into the
 * field map under the key "sync", and writeToParcel and CREATOR must handle the members in the
 * same order.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据表记录类
 *
 */
public class Record implements android.os.Parcelable {
	
	/**
	 * 同步状态
	 */
	public enum Sync{
		UNSYNC,
		SYNC,
		SYNCED,
		SYNCERROR
	}
	
	/**
	 * 表名
	 */
	private String table;
	/**
	 * A new record has no "sync" field until setSyncState writes this state's name into the map.
	 */
	private Sync syncState = Sync.UNSYNC;
	private boolean changed = false;
	
	private Map<String,String> fieldValue;
	private Map<String,List<Record>> childrens;
	
	public Record(String table){
		this.table = table;
		childrens = new HashMap<>();
		fieldValue = new HashMap<>();
	}
	
	/**
	 * 返回数据表名
	 * @return
	 */
	public String getTable() {
		return table;
	}
	
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * 当前记录的同步状态
	 * @return
	 */
	public Sync getSyncState() {
		return syncState;
	}
	
	public void setSyncState(Sync syncState) {
		this.syncState = syncState;
		fieldValue.put("sync", syncState.name());
	}
	
	public void setSyncStateWithChange(Sync syncState) {
		setChanged(true);
		setSyncState(syncState);
	}
	
	public void setValue(String field, String value) {
		setChanged(true);
		setSyncStateWithChange(Sync.SYNC);
		// The field is put after the state, so setValue("sync", x) leaves x in the map while
		// getSyncState still returns SYNC.
		fieldValue.put(field, value);
	}
	
	public void setValue(String field, Date date) {
		setValue(field, date.getTime());
	}
	
	public void setValue(String field, long date) {
		setValue(field, String.valueOf(date));
	}
	
	
	public void setValue(String field, double value) {
		setValue(field, String.valueOf(value));
	}
	
	public void setValue(String field, int value) {
		setValue(field, String.valueOf(value));
	}
	
	public void setValue(String field, boolean value) {
		// Stored as "1" or "0" through the int overload; getBoolean treats only "1" as true.
		if(value)
			setValue(field, 1);
		else
			setValue(field, 0);
	}
	
	public void setValue(Map<String,String> map) {
		// Unlike the single-field setters, this neither marks the record changed nor touches the
		// sync state, and it overwrites existing keys.
		fieldValue.putAll(map);
	}
	
	public String getString(String field) {
		return getString(field, "");
	}
	
	public  String getString(String field, String defValue) {
		String value = fieldValue.get(field);
		return value != null ? value : defValue;
	}
	
	public Date getDate(String field) {
		String timeStamp = fieldValue.get(field);
		
		Date date = null;
		if (timeStamp != null && !timeStamp.isEmpty()) {
			try {
				// Expects milliseconds as written by setValue(String, Date); a non-numeric value
				// leaves date null instead of throwing.
				date = new Date(Long.valueOf(timeStamp));
			} catch (NumberFormatException e) {
				
			}
		}
		return date;
	}
	public boolean getBoolean(String field) {
		return "1".equals(fieldValue.get(field));
	}
	
	public int getInt(String field) {
		String value = fieldValue.get(field);
		// A missing or empty field gives -1 here, while getLong and getDouble give 0; a
		// non-numeric value throws NumberFormatException.
		int result = -1;
		if (value != null && !value.isEmpty()) {
			result = Integer.parseInt(value);
		}
		return result;
	}

	public long getLong(String field) {
		String value = fieldValue.get(field);
		long result = 0;
		if (value != null && !value.isEmpty()) {
			result = Long.parseLong(value);
		}
		return result;
	}

	public double getDouble(String field) {
		String value = fieldValue.get(field);
		double result = 0;
		if (value != null && !value.isEmpty()) {
			// Thousands separators are removed before the trim, e.g. "1,234.5 " parses as 1234.5.
			if (value.contains(",")) {
				value = value.replace(",", "");
			}
			result = Double.parseDouble(value.trim());
		}
		return result;
	}
	
	public boolean isNull(String field) {
		return TextUtils.isEmpty(fieldValue.get(field));
	}
	
	public Set<String> getFields() {
		return fieldValue.keySet();
	}
	
	public Set<String> getChildrenName() {
		return childrens.keySet();
	}
	
	public boolean hasChildren() {
		return childrens != null && childrens.size() != 0;
	}
	
	public List<Record> getChildren(String childrenName) {
		// A missing name gives a new empty list that is not stored, so adding to it attaches
		// nothing; an existing list is returned itself.
		List<Record> childlist = childrens.get(childrenName);
		if (childlist == null) {
			childlist = new ArrayList<>();
		}
		return childlist;
	}
	
	public void addChild(String childreName, Record child) {
		if (childrens.containsKey(childreName)) {
			childrens.get(childreName).add(child);
		} else {
			List<Record> childList = new ArrayList<>();
			childList.add(child);
			childrens.put(childreName, childList);
		}
	}
	
	public void addChild(String childrenName, List<Record> childList) {
		if (childrens.containsKey(childrenName)) {
			childrens.get(childrenName).addAll(childList);
		} else {
			// The caller's list object itself is stored, so later changes to it show in this
			// record.
			childrens.put(childrenName, childList);
		}
	}
	
	public void removeChildren(String childrenName) {
		childrens.remove(childrenName);
	}
	
	public void clearAllChildrens() {
		childrens.clear();
	}

	public boolean isChanged() {
		return changed;
	}

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(table);
        // CREATOR reads these back in exactly this order, and the one-element boolean array must
        // match the array it reads into.
        dest.writeSerializable(syncState);
        dest.writeBooleanArray(new boolean[]{changed});
        dest.writeMap(fieldValue);
        dest.writeMap(childrens);
    }
    
    public static final Creator<Record> CREATOR = new Creator<Record>() {

		@Override
		public Record createFromParcel(Parcel source) {
			Record record = new Record(source.readString());
			record.syncState = (Sync) source.readSerializable();
			boolean[] bool = new boolean[1];
			source.readBooleanArray(bool);
			record.changed = bool[0];
			source.readMap(record.fieldValue, HashMap.class.getClassLoader());
			// Record's class loader lets the nested Record entries inside each child list be
			// rebuilt.
			source.readMap(record.childrens, Record.class.getClassLoader());
			return record;
		}

		@Override
		public Record[] newArray(int size) {
			return new Record[size];
		}
		
	};
	
	@SuppressWarnings("unchecked")
	public Record copy() {
		Record copy = new Record(table);
		Set<String> keySet = getFields();
		for (String key : keySet) {
			// Each field goes through setValue, so a copy of any non-empty record is changed and
			// SYNC; its "sync" entry ends as "SYNC" unless "sync" is the last key visited.
			copy.setValue(key, fieldValue.get(key));
		}
		
		if (hasChildren()) {
			Set<String> keyChildSet = getChildrenName();
			for (String keyChild : keyChildSet) {
				// Each child list is new, but it holds the same Record instances as the original.
				copy.addChild(keyChild, new ArrayList<>(getChildren(keyChild)));
			}
		}
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String toString() {
		
		Set<String> keySet = getFields();
		String recordString = "{";
		for (String key : keySet) {
			// Values are not escaped, and each entry keeps a trailing comma, e.g. field a = 1 with
			// no children prints {"a":"1",}.
			recordString += "\"" + key + "\":\"" + fieldValue.get(key) + "\",";
		}
		
		if (hasChildren()) {
			recordString += "{";
			Set<String> keyChildSet = getChildrenName();
			for (String keyChild : keyChildSet) {
				recordString += "\"" + keyChild + "\":\"" + getChildren(keyChild) + "\",";
			}
			recordString += "}";
		}
		
		recordString += "}";
		
		return recordString;
	}

	public void remove(Object key) {
		// Removes only the field, leaving changed and the sync state as they are.
		fieldValue.remove(key);
	}

	public boolean containsKey(Object key) {
		return fieldValue.containsKey(key);
	}
	
}

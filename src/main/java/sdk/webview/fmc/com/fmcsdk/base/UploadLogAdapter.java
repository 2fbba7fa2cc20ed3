/*
 * Binds a list of log file maps to rows that each hold a checkbox and a file name, and keeps the
 * checked rows in a map keyed by position. Each bind installs a listener that adds or removes its
 * position and reports the change through CheckBoxCallBack, then sets the checkbox from the map.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 *  类描述：设备日志列表 Adapter
 */
public class UploadLogAdapter extends CommonAdapter<Object>{
	List<Map<String,Object>> filesList;
	private int thePosition;
	private Map<Integer,Boolean> map = new HashMap<Integer, Boolean>();
	private CheckBoxCallBack checkBoxCallBack;

	public interface CheckBoxCallBack{
		public void selectCheckBox(boolean isChecked, int position);
	}

	public UploadLogAdapter(Context context, List mDatas, int itemLayoutId, CheckBoxCallBack checkBoxCallBack) {
		super(context, mDatas, itemLayoutId);
		this.checkBoxCallBack = checkBoxCallBack;
		this.filesList = mDatas;
	}

	@Override
	public void convert(ViewHolder helper,final Object item,final int position) {
		thePosition = position;
		final CheckBox checkBox = helper.getView(R.id.cb);
		TextView tv_name = helper.getView(R.id.tv_name);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The map holds only checked positions, so a missing key means unchecked.
					map.put(position, true);
				}else{
					map.remove(position);
				}
				if(checkBoxCallBack != null){
					checkBoxCallBack.selectCheckBox(isChecked,position);
				}
			}
		});
		// The state is reapplied on every bind because the row view may have been recycled from
		// another position.
		if(map != null && map.containsKey(position)){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		tv_name.setText(filesList.get(position).get("filename").toString());
	}

}

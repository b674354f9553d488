/*
 * List adapter showing one named checkbox per tag. The checked state is kept in statusMap by row
 * position, not in the Tag objects. The map starts from each tag's value, where "1" means on, and
 * every getView sets the checkbox from it. changedRows is a list for callers to fill, and
 * clearList swaps in a new empty one.
 */
package com.prinefen.pononline.baidu.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开关适配器：每行一个开关，勾选表示开
 */
public class SwitchAdapter extends BaseAdapter {

	private List<Tag> datas;
	private LayoutInflater mInflater;
	//每行开关的状态，true为开
	public HashMap<Integer, Boolean> statusMap;
	//点过的行，取消时据此还原
	public List<Integer> changedRows;

	public SwitchAdapter(Context context, List<Tag> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		statusMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datas.size(); i++) {
			// Any value other than "1", null included, starts the switch off.
			statusMap.put(i, "1".equals(datas.get(i).getTagValue()));
		}
		changedRows = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.switch_item_style, null);
			holder.name = (TextView) convertView.findViewById(R.id.switch_name);
			holder.box = (CheckBox) convertView.findViewById(R.id.switch_btn);
			// The holder is stored in the view's tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(datas.get(position).getTagName());
		// Every position needs an entry in statusMap because the Boolean is unboxed here; the
		// constructor adds one entry per tag.
		holder.box.setChecked(statusMap.get(position));
		return convertView;
	}

	public HashMap<Integer, Boolean> getStatusMap() {
		return statusMap;
	}

	public void setStatusMap(HashMap<Integer, Boolean> statusMap) {
		this.statusMap = statusMap;
	}

	public List<Integer> getChangedRows() {
		return changedRows;
	}

	public void setChangedRows(List<Integer> changedRows) {
		this.changedRows = changedRows;
	}

	public List<Tag> getDatas() {
		return datas;
	}

	public void setDatas(List<Tag> datas) {
		this.datas = datas;
	}

	/** 清空点过的行 */
	public void clearList() {
		// This assigns a new list instead of calling clear(), so a list already returned by
		// getChangedRows keeps its contents.
		changedRows = new ArrayList<Integer>();
	}

	public class ViewHolder {
		public TextView name;
		public CheckBox box;
	}
}

/*
 * Fills the geofence list: each row shows one fence map's name, radius and centre, and its modify
 * button passes that fence's ImeiNo, FenceName and Loction to the MyInterface_1 callback. Rows are
 * reused through a ViewHolder kept in the view tag.
 */
package com.prinefen.pononline.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinefen.pononline.baidu.ElectronicFenceActivity.MyInterface_1;

import java.util.List;
import java.util.Map;

/**
 * 电子围栏列表的填充类
 */
public class CententBaseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is read by the keys FenceName, Radius, Loction and ImeiNo; a missing key is shown
	 * as the text "null".
	 */
	private List<Map<String, String>> list;//围栏数据
	private int layout;//每行的布局
	private MyInterface_1 myInterface;//修改围栏的回调

	public CententBaseAdapter(Context context, List<Map<String, String>> list,
			int layout, MyInterface_1 myInterface) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.myInterface = myInterface;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv1_item);
			holder.radius = (TextView) convertView.findViewById(R.id.tv2_item);
			holder.loction = (TextView) convertView.findViewById(R.id.tv3_item);
			holder.modify = convertView.findViewById(R.id.bt_modify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listener captures this row's map; the listener is set again on every bind,
		// so a reused row never acts on its previous fence.
		final Map<String, String> map = list.get(position);
		holder.name.setText("围栏名称：" + map.get("FenceName"));
		holder.radius.setText("半径：" + map.get("Radius") + "米");
		holder.loction.setText("中心点：" + map.get("Loction"));
		//修改围栏
		holder.modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myInterface.toModify(map.get("ImeiNo"), map.get("FenceName"),
						map.get("Loction"));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name, radius, loction;
		View modify;
	}
}

/*
 * Feeds a list of Bank records to an AdapterView, one row per bank showing its name and an icon
 * fetched by URL through xUtils BitmapUtils. Rows are recycled through a holder kept in each
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.mileza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.Bank;

import java.util.List;

public class BankItemAdapter extends BaseAdapter {
	private Context context;

	public BankItemAdapter(Context context,List<Bank> list){
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}
	
	private List<Bank> list;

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
		// Ids are the row positions, so an item's id changes if the list is reordered.
		return position;
	}

	private BitmapUtils bitmapUtils;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankItemHolder holder;
		// Only a fresh row is inflated and wired up; a recycled row already carries its holder in
		// its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_bank_item, null);
			holder = new BankItemHolder();
			holder.bank_item_icon = (ImageView) convertView.findViewById(R.id.bank_item_icon);
			holder.bank_item_name = (TextView) convertView.findViewById(R.id.bank_item_name);
			convertView.setTag(holder);
		}else{
			holder = (BankItemHolder) convertView.getTag();
		}
		
		holder.bank_item_name.setText(list.get(position).getBankname());
		
		String img = list.get(position).getBankicon();
		// An empty or null icon URL starts no load and leaves the image view as it was.
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(holder.bank_item_icon, img);
		}
		
		return convertView;
	}
	class BankItemHolder{
		ImageView bank_item_icon;
		TextView bank_item_name;
	}
}

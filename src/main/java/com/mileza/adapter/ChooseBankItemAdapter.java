/*
 * Binds BankItem cards to rows showing card name, card info, an icon loaded by URL, a default-card
 * mark and, for cards of type "1", a type label. Rows are recycled through a holder kept in each
 * view's tag. Each bind sets the visibility of both the mark and the label, so a reused row does
 * not carry over another card's mark or label.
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
import com.mileza.module.BankItem;

import java.util.List;

public class ChooseBankItemAdapter extends BaseAdapter {
	private Context context;

	public ChooseBankItemAdapter(Context context,List<BankItem> list){
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}
	
	private List<BankItem> list;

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
		return position;
	}

	private BitmapUtils bitmapUtils;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseBankItemHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_bank_paget_item, null);
			holder = new ChooseBankItemHolder();
			holder.bank_item_icon = (ImageView) convertView.findViewById(R.id.chooseItemBankIcon);
			holder.bank_item_name = (TextView) convertView.findViewById(R.id.chooseitembankname);
			holder.bank_item_num = (TextView) convertView.findViewById(R.id.chooseitembanknum);
			holder.bank_item_yes = (ImageView) convertView.findViewById(R.id.chooseitembankyes);
			holder.bank_item_type = (TextView) convertView.findViewById(R.id.chooseitembanktype);
			convertView.setTag(holder);
		}else{
			holder = (ChooseBankItemHolder) convertView.getTag();
		}
		
		holder.bank_item_name.setText(list.get(position).getCardname());
		holder.bank_item_num.setText(list.get(position).getCardinfo());
		// The check mark is shown only for the default card and is explicitly hidden otherwise,
		// which matters because rows are recycled.
		if(list.get(position).isIsdefault()){
			holder.bank_item_yes.setVisibility(View.VISIBLE);
		}else{
			holder.bank_item_yes.setVisibility(View.GONE);
		}
		String img = list.get(position).getCardicon();
		// No image load is started for an empty icon URL.
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(holder.bank_item_icon, img);
		}
		// The card type must be non-null here. Any value other than "1", for example "0", hides
		// the type label.
		if(list.get(position).getCardtype().equals("1")){
			holder.bank_item_type.setText(list.get(position).getCardtypename());
			holder.bank_item_type.setVisibility(View.VISIBLE);
		}else{
			holder.bank_item_type.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	class ChooseBankItemHolder{
		ImageView bank_item_icon,bank_item_yes;
		TextView bank_item_name,bank_item_num,bank_item_type;
	}
}

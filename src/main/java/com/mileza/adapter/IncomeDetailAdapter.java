/*
 * Shows income and spending records as rows with a type label, a formatted date and an amount in
 * yuan whose color marks the record's direction. Rows are recycled through a holder in the view
 * tag. Each bind reads the record from the list handed to the constructor.
 */
package com.mileza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.IncomeDetail;

import java.text.SimpleDateFormat;
import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {
	private Context context;
	private List<IncomeDetail> list;

	public IncomeDetailAdapter(Context context, List<IncomeDetail> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Holds the row's three text views so recycled rows skip the lookups.
	 */
	class IncomeDetailHolder {
		TextView tv_income_detail_type, tv_income_detail_money,
				tv_income_detail_date;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IncomeDetailHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_income_detail,
					null);
			holder = new IncomeDetailHolder();
			holder.tv_income_detail_date = (TextView) convertView
					.findViewById(R.id.tv_income_detail_date);
			holder.tv_income_detail_money = (TextView) convertView
					.findViewById(R.id.tv_income_detail_money);
			holder.tv_income_detail_type = (TextView) convertView
					.findViewById(R.id.tv_income_detail_type);
			convertView.setTag(holder);
		} else {
			holder = (IncomeDetailHolder) convertView.getTag();
		}

		IncomeDetail incomeDetail = list.get(position);

		long dates = incomeDetail.getDate();
		// A new formatter is built per bind. format takes the long as milliseconds since the epoch
		// and uses the device's default time zone, giving a day-level year-month-day string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(dates);
		String type = incomeDetail.getType();
		float money = incomeDetail.getMoney();
		holder.tv_income_detail_type.setText(type);
		holder.tv_income_detail_date.setText(date);
		// 设置显示收入和消费的颜色
		int incomeType = incomeDetail.getIncomeType();
		// 0 colors the amount green and 1 uses the pressed banner color. Any other value sets no
		// color, so a recycled row keeps the color its previous record gave it.
		if (incomeType == 0) {
			holder.tv_income_detail_money.setTextColor(context.getResources()
					.getColor(R.color.green));
		} else if (incomeType == 1) {
			holder.tv_income_detail_money.setTextColor(context.getResources()
					.getColor(R.color.banner_color_pressed));
		}
		// A money value of 12.5 shows as "12.5元".
		holder.tv_income_detail_money.setText(money + "元");
		return convertView;
	}
}

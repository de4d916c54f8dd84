/*
 * Binds ShouZhiMingxiEntity records to rows that show an optional month header, a type label and
 * note, a date and a signed, colored amount. The constructor reads the current year and month
 * once, and getView words each header by comparing the record's yearmonth against them. monthList
 * is shared by all getView calls and decides which records get a header. typeContentList should be
 * set before the list draws, because getView reads it on each bind to label rows; ifHanShu decides
 * whether type 5 and 6 rows show an icon.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.KeyColorModule;
import com.mileza.module.ShouZhiMingxiEntity;
import com.mileza.ui.OrderDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShouZhiMingXiAdapter extends BaseAdapter {

	private Context context;
	private List<ShouZhiMingxiEntity> list;
	/**
	 * Year-month keys that already have a header. Keys are only ever added, so the first record
	 * bound for a month claims that month's header.
	 */
	private ArrayList<String> monthList = new ArrayList<String>();
	boolean ifHanShu = false;

	
	/**
	 * Lookup table read at typeId minus one. While it is null, type text and note color are not
	 * touched on bind.
	 */
	private List<KeyColorModule> typeContentList;
	private String toYear,toMonth;

	public ShouZhiMingXiAdapter(Context context, List<ShouZhiMingxiEntity> list) {
		this.context = context;
		this.list = list;
		
		// The current date as a four-digit year and a zero-padded two-digit month, so toMonth can
		// equal the month digits taken from yearmonth.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		String[] time = df.format(new Date()).split("-");
		toYear = time[0];
		toMonth = time[1];
	}
	
	/**
	 * 设置是否是函数界面
	 *
	 */
	public void setIfHanShu(boolean ifHanShu) {
		this.ifHanShu = ifHanShu;
	}

	public void setTypeContentList(List<KeyColorModule> list){
		this.typeContentList = list;
		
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
	public View getView(int position, View convertView,final ViewGroup parent) {
		
		final ShouZhiMingxiEntity entity = list.get(position);
		
		ShouZhiMingXiHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.shouzhi_mingxi_item, null);
			holder = new ShouZhiMingXiHolder();
			holder.month = (TextView) convertView.findViewById(R.id.shouZhiMingXiMonthId);
			holder.typeName = (TextView) convertView.findViewById(R.id.shouZhiMingXiTypeName);
			holder.time = (TextView) convertView.findViewById(R.id.shouZhiMingXiTime);
			holder.money = (TextView) convertView.findViewById(R.id.shouZhiMingXiMoney);
			holder.icon = (ImageView) convertView.findViewById(R.id.shouZhiMingXiIcon);
			holder.beiZhu = (TextView) convertView.findViewById(R.id.shouZhiMingXiBeiZhu);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.shouZhiMingXiTypeRelative);
			
			convertView.setTag(holder);
		}else{
			holder = (ShouZhiMingXiHolder) convertView.getTag();
		}
		
		// A header is skipped only when its month was seen already and the record was never
		// marked. A record marked by setIfShowMonth(true) keeps its header when its row is rebound
		// after scrolling.
		String yearAndMonth = entity.getYearmonth();
		//显示月份
		if(monthList.contains(yearAndMonth)&&!entity.isIfShowMonth()){
			holder.month.setVisibility(View.GONE);
		}else{
			monthList.add(yearAndMonth);
			holder.month.setVisibility(View.VISIBLE);
			// yearmonth is read as four year digits followed by the month, so month digits "03"
			// show as "3月" once the leading zero is dropped. The current month shows "本月", another
			// month of this year shows only the month, and any other year is prefixed with the
			// year and "年".
			String year = yearAndMonth.substring(0,4);
			String month = yearAndMonth.substring(4);
			String showMonth = "";
			String showMonth1;
			
			if(month.startsWith("0")){
				showMonth1 = month.substring(1) + "月";
			}else{
				showMonth1 = month + "月";
			}
			
			if(year.equals(toYear)){
				if(month.equals(toMonth)){
					showMonth+="本月";
				}else{
					showMonth+=showMonth1;
				}
			}else{
				showMonth+=year + "年  "+showMonth1;
			}
			
			holder.month.setText(showMonth);
			entity.setIfShowMonth(true);
		}
		
		final int typeId = entity.getTypeid();
		// Icon and note start hidden on each bind, so a recycled row does not keep the previous
		// record's icon or note.
		holder.icon.setVisibility(View.GONE);
		holder.beiZhu.setVisibility(View.GONE);
		
		// typeId is 1-based: typeId 3 reads index 2, and the size check stops ids past the end of
		// the table.
		if(typeContentList!=null&&typeId<=typeContentList.size()){
			
			String key = typeContentList.get(typeId-1).getKey();
			String value = typeContentList.get(typeId-1).getValue();
			String color = typeContentList.get(typeId-1).getColor();
			
			if(!TextUtils.isEmpty(key))holder.typeName.setText(key);
			
			if(!TextUtils.isEmpty(value)){
				holder.beiZhu.setVisibility(View.VISIBLE);
				holder.beiZhu.setText(value);	
			}
			
			if(!TextUtils.isEmpty(color)){
				holder.beiZhu.setTextColor(Color.parseColor(color));
			}
		}
		
		//复用的视图不保留上一条的点击事件
		holder.container.setOnClickListener(null);
		switch(typeId){
		case 1:{
			// Only type 1 rows with a non-empty order id get a click action. It opens the order
			// detail screen, passing the record's order serial number as order_no.
			if ( entity.getOrderid().length()>0){
				holder.container.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, OrderDetailActivity.class);
						intent.putExtra("order_no", entity.getOrdersn());
						intent.putExtra("type", "0");
						intent.putExtra("good_id", "");
						context.startActivity(intent);
					}
				});
			}
		};break;

		case 5:{
			//如果是函数界面，
			if(ifHanShu){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.shangchengshangping_icon);
			}
		};
		break;
		case 6:{
			//如果是函数界面，
			if(ifHanShu){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.hanshushangping_icon);
			}
		};
		break;
		default:
			break;
		}
		
		String money = entity.getMoney();
		holder.time.setText(entity.getDate());
		// A leading minus is shown in black. Anything else is shown in green with a "+" added, so
		// "12.50" displays as "+12.50".
		if(money.startsWith(("-"))){
			holder.money.setTextColor(Color.BLACK);
		}else{
			holder.money.setTextColor(Color.rgb(91, 212, 82));
			money= "+"+money;
		}
		holder.money.setText(money);
		return convertView;
	}
	
	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	class ShouZhiMingXiHolder{
		TextView month;
		TextView typeName;
		TextView time;
		TextView money;
		ImageView icon;
		TextView beiZhu;
		RelativeLayout container;
	}
	

}

/*
 * Fills a list with one row per voucher from the supplied list, inflating each row once and
 * reusing it through a holder stored in the view's tag. Each row shows the voucher image through
 * BitmapUtils or a default drawable, the condition, the description and the begin–end range. It
 * shows a button that opens MainActivity only when the state string equals "未使用"; for any other
 * state the button is hidden.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.MyVouchers;
import com.mileza.ui.MainActivity;

import java.util.List;

public class MyVouchersAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so the caller's later changes to this list show up once
	 * notifyDataSetChanged is called.
	 */
	private List<MyVouchers> list;// 优惠卷信息集合
	private BitmapUtils bitmapUtils;

	public MyVouchersAdapter(Context context, List<MyVouchers> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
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
		// The row id is just the position, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyVouchersHolder myvouchersholder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are looked up once and cached in the holder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_vouchers, null);
			myvouchersholder = new MyVouchersHolder();
			myvouchersholder.btn_item_my_vouchers = (Button) convertView.findViewById(R.id.btn_item_my_vouchers);
			myvouchersholder.tv_item_my_vouchers_title = (TextView) convertView
					.findViewById(R.id.tv_item_my_vouchers_title);
			myvouchersholder.tv_item_vouchers_description = (TextView) convertView
					.findViewById(R.id.tv_item_vouchers_description);
			myvouchersholder.tv_item_vouchers_time = (TextView) convertView.findViewById(R.id.tv_item_vouchers_time);
			myvouchersholder.iv_item_my_vouchers = (ImageView) convertView.findViewById(R.id.iv_item_my_vouchers);
			convertView.setTag(myvouchersholder);
		} else {
			myvouchersholder = (MyVouchersHolder) convertView.getTag();
		}
		MyVouchers mySingleVouchers = list.get(position);
		String id = mySingleVouchers.getId();
		String desc = mySingleVouchers.getDesc();
		String begin = mySingleVouchers.getBegin();
		String end = mySingleVouchers.getEnd();
		String condition = mySingleVouchers.getCondition();
		String state = mySingleVouchers.getState();
		String imageUrl = mySingleVouchers.getImage();
		// A URL is loaded only when it is non-empty; otherwise the default drawable is set as the
		// image view's background.
		if (!TextUtils.isEmpty(imageUrl)) {
			bitmapUtils.display(myvouchersholder.iv_item_my_vouchers, imageUrl);
		} else {
			myvouchersholder.iv_item_my_vouchers.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.default_goods_image_60));
		}
		myvouchersholder.tv_item_my_vouchers_title.setText("使用条件：" + condition);
		myvouchersholder.tv_item_vouchers_description.setText("描述：" + desc);
		// The two strings are joined with a full-width tilde, so begin "a" and end "b" display as
		// "a～b".
		myvouchersholder.tv_item_vouchers_time.setText(begin + "～" + end);

		// Both branches set the button's visibility, because a recycled row may still have the
		// button shown or hidden from the previous voucher.
		if (state.equals("未使用")) {
			myvouchersholder.btn_item_my_vouchers.setVisibility(View.VISIBLE);
			myvouchersholder.btn_item_my_vouchers.setEnabled(true);
			myvouchersholder.btn_item_my_vouchers.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MainActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			myvouchersholder.btn_item_my_vouchers.setVisibility(View.GONE);

		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so getView skips findViewById when the row is
	 * reused.
	 */
	class MyVouchersHolder {
		ImageView iv_item_my_vouchers;
		Button btn_item_my_vouchers;
		TextView tv_item_my_vouchers_title, tv_item_vouchers_description, tv_item_vouchers_time;

	}

}

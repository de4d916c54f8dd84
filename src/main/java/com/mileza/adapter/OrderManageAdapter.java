/*
 * Builds the order-management list, where each order row shows its total, optional logistics and
 * pay buttons, an optional mall section and zero or more shop blocks. getView keeps one inflated
 * row per position and fills its OrderManageHodler on every call. The order's mart and shops
 * fields are JSON strings, parsed with org.json and FastjsonTools into OrderManageItems lists.
 * Each shop is rendered by initControls as a view tree built in code: a header that opens
 * ShopPreviewActivity, followed by an item list backed by OrderManageItemAdapter. Parse errors are
 * printed and leave the affected section partly filled.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.OrderManage;
import com.mileza.module.OrderManageItems;
import com.mileza.ui.ConfirmPayActivity;
import com.mileza.ui.LogisticsActivity;
import com.mileza.ui.MainActivity;
import com.mileza.ui.ShopPreviewActivity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderManageAdapter extends BaseAdapter {
	/**
	 * Row cache keyed by list position. It is filled on the first getView for a position and
	 * returned on later calls in place of convertView. Entries are not removed here, so a
	 * position's row, with its added shop blocks, serves whatever order later sits at that index.
	 */
	private Map<Integer, View> state = new HashMap<Integer, View>();
	/**
	 * Raw shops JSON string per position, stored before parsing and read back inside the shop
	 * loop.
	 */
	private Map<Integer, String> shops = new HashMap<Integer, String>();
	private Context context;
	private List<OrderManage> list;

	public OrderManageAdapter(Context context, List<OrderManage> list) {
		this.context = context;
		this.list = list;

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
		View view;
		OrderManageHodler hodler;
		// A cache miss inflates the row and binds the holder, then keeps both (the holder as the
		// view's tag) for later calls at this position.
		if (state.get(position) == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.item_order_manage, null);

			hodler = new OrderManageHodler();
			hodler.tv_item_order_name = (TextView) view
					.findViewById(R.id.tv_item_order_name);
			hodler.view_item_order_manage_click = view
					.findViewById(R.id.view_item_order_manage_click);
			hodler.lv_item_msd_order_manage = (ListView) view
					.findViewById(R.id.lv_item_msd_order_manage);
			hodler.tv_item_order_total = (TextView) view
					.findViewById(R.id.tv_item_order_total);
			hodler.btn_item_order_logistics = (Button) view
					.findViewById(R.id.btn_item_order_logistics);
			hodler.btn_item_order_pay = (Button) view
					.findViewById(R.id.btn_item_order_pay);
			hodler.ll_item_order_manage_shop = (LinearLayout) view
					.findViewById(R.id.ll_item_order_manage_shop);
			hodler.ll_item_order_manage_mall = (LinearLayout) view
					.findViewById(R.id.ll_item_order_manage_mall);

			state.put(position, view);
			view.setTag(hodler);

		} else {
			view = state.get(position);
			hodler = (OrderManageHodler) view.getTag();
		}
		OrderManage om = list.get(position);
		float total = om.getTotal();
		final long orderId = om.getOrderid();
		// The float total is appended as is, e.g. 12.5 shows "总计：12.5".
		hodler.tv_item_order_total.setText("总计：" + total);

		String mart = om.getMart();
		String shipCode = om.getShipcode();
		// The logistics button appears only when a ship code exists. Its click passes the order id
		// as a string, e.g. 1024 becomes "1024".
		if (!TextUtils.isEmpty(shipCode)) {
			hodler.btn_item_order_logistics.setVisibility(View.VISIBLE);
			hodler.btn_item_order_logistics
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									LogisticsActivity.class);
							intent.putExtra("orderid", orderId + "");
							context.startActivity(intent);

						}

					});

		} else {
			hodler.btn_item_order_logistics.setVisibility(View.GONE);
		}
		// The mall section is hidden first because a cached row may still show it from an earlier
		// bind. It is shown again only when mart is non-empty.
		hodler.ll_item_order_manage_mall.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mart)) {
			hodler.ll_item_order_manage_mall.setVisibility(View.VISIBLE);
			try {
				// mart must be a JSON object whose "items" field holds an array of
				// OrderManageItems. Two items give the header "来自商城(2)". The item adapter gets 0
				// where shop blocks pass their shop id. Any parse failure is only printed, and the
				// section stays visible.
				JSONObject marts = new JSONObject(mart);
				String items = marts.getString("items");

				List<OrderManageItems> itemsList = FastjsonTools.toJsonArray(
						items, OrderManageItems.class);
				hodler.tv_item_order_name.setText("来自商城(" + itemsList.size()
						+ ")");
				OrderManageItemAdapter adapter = new OrderManageItemAdapter(
						context, itemsList,0);
				hodler.lv_item_msd_order_manage.setAdapter(adapter);
				WebUtil.setListViewHeightBasedOnChildren(hodler.lv_item_msd_order_manage);

				// Tapping the mall header strip opens MainActivity.
				hodler.view_item_order_manage_click
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										MainActivity.class);
								context.startActivity(intent);

							}
						});
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		try {
			final String url = om.getUrl();
			// The pay button is made visible and wired only when the order has a payment URL,
			// which the click forwards as the "url" extra.
			if (!TextUtils.isEmpty(url)) {
				hodler.btn_item_order_pay.setVisibility(View.VISIBLE);
				hodler.btn_item_order_pay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ConfirmPayActivity.class);
						intent.putExtra("url", url);
						context.startActivity(intent);

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String shop = om.getShops();

		if (!TextUtils.isEmpty(shop)) {
			shops.put(position, shop); // 将每一条数据的shop对象的集合存入map中
			// The cached row already holds the shop blocks added by its previous bind, so they are
			// cleared before rebuilding to avoid appending duplicates on each redraw.
			hodler.ll_item_order_manage_shop.removeAllViews();
			List<OrderManageItems> shopList = null;
			try {
				shopList = FastjsonTools.toJsonArray(shop, OrderManageItems.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The first parse sets how many shops there are. Each pass parses the stored string
			// again and takes element i. Each shop's own items field is another JSON array. A
			// failure on one shop is printed and skips only that shop's block.
			for (int i = 0; shopList != null && i < shopList.size(); i++) {
				// 添加商店
				try {
					OrderManageItems items = FastjsonTools.toJsonArray(
							shops.get(position), OrderManageItems.class).get(i);// 获取fastjson解析出来的OrderManageItems对象
					String shopName = items.getShopname();
					final long shopId = items.getShopid();

					List<OrderManageItems> shopItemsList = FastjsonTools
							.toJsonArray(items.getItems(),
									OrderManageItems.class);
					initControls(hodler.ll_item_order_manage_shop, shopName,
							shopItemsList,shopId);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		return view;
	}

	// 初始化控件
	public void initControls(LinearLayout ll_item_order_manage_shop,
			String name, List<OrderManageItems> itemsList,final long shopId) {
		// 底部布局
		LinearLayout ll = new LinearLayout(context);
		// The block appended to the container is a white vertical layout holding a 1-pixel top
		// line, a header row of height Tools.getPxFrom750P(100), and then the shop's item list.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(context.getResources()
				.getColor(R.color.white));
		ll.setLayoutParams(llParams);
		ll_item_order_manage_shop.addView(ll);

		View topLine = new View(context);
		LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		topLine.setBackgroundColor(context.getResources().getColor(
				R.color.main_color_view));
		topLine.setLayoutParams(topLineParams);
		ll.addView(topLine);

		// 主体部分布局
		RelativeLayout rl = new RelativeLayout(context);
		LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Tools.getPxFrom750P(100));
		rl.setLayoutParams(rlParams);
		ll.addView(rl);

		View rlBottomLine = new View(context);
		RelativeLayout.LayoutParams rtblparams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// A 1-pixel divider pinned to the bottom edge of the header row.
		rtblparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlBottomLine.setBackgroundColor(context.getResources().getColor(
				R.color.main_color_view));
		rlBottomLine.setLayoutParams(rtblparams);
		rl.addView(rlBottomLine);

		// 商店名称
		TextView tv_name = new TextView(context);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nameParams.setMargins(Tools.getPxFrom750P(30), 0, 0, 0);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the text size is Tools.getPxFrom750P(30) in raw
		// pixels.
		tv_name.setTextSize(0, Tools.getPxFrom750P(30));
		tv_name.setSingleLine(true);
		tv_name.setTextColor(context.getResources().getColor(
				R.color.shangcheng_text_color));
		// The header shows the shop name with its item count, e.g. three items give "ShopA(3)".
		tv_name.setText(name + "(" + itemsList.size() + ")");
		tv_name.setLayoutParams(nameParams);
		rl.addView(tv_name);

		// 箭头
		ImageView iv = new ImageView(context);
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
				Tools.getPxFrom750P(30), Tools.getPxFrom750P(30));
		ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivParams.setMargins(0, 0, Tools.getPxFrom750P(30), 0);
		iv.setLayoutParams(ivParams);
		iv.setBackgroundResource(R.drawable.rightarrow_icon);
		rl.addView(iv);
		
		
		
		// A transparent clickable view filling the header. Because it is added after the name and
		// arrow, it is drawn on top and takes taps anywhere on the header.
		final View view_click = new View(context);
		RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		view_click.setLayoutParams(clickParams);
		view_click.setClickable(true);
		final List<View> views = new ArrayList<View>();
		views.add(view_click);
		rl.addView(view_click);
		
		final ListView listView = new ListView(context);
		LinearLayout.LayoutParams lvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(lvParams);
		ll.addView(listView);
		
		// The item adapter is given this shop's id, unlike the mall list which passes 0.
		OrderManageItemAdapter adapter = new OrderManageItemAdapter(context,itemsList,shopId);
		listView.setAdapter(adapter);
		WebUtil.setListViewHeightBasedOnChildren(listView);
		
		final List<Long> shopIdList = new ArrayList<Long>();
		shopIdList.add(shopId);

		
		// views and shopIdList each hold one entry, so this pairs the overlay with this shop's id.
		// A tap opens ShopPreviewActivity with the id as a string extra.
		for(int i = 0;i<views.size();i++){
		View view = views.get(i);
		final Long sID = shopIdList.get(i);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ShopPreviewActivity.class);
				intent.putExtra("shopid", ""+sID.toString());
				context.startActivity(intent);

			}
		});
		}
		
		

	}

	/**
	 * Child views found once when a row is inflated. The holder is stored as the row's tag and
	 * refilled on every getView for that position.
	 */
	class OrderManageHodler {
		TextView tv_item_order_name;
		ListView lv_item_msd_order_manage;
		TextView tv_item_order_total;
		Button btn_item_order_logistics;
		Button btn_item_order_pay;

		View view_item_order_manage_click;
		LinearLayout ll_item_order_manage_shop;
		LinearLayout ll_item_order_manage_mall;

	}

}

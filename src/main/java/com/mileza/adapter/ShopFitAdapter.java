/*
 * Lists shop decoration themes, each with a thumbnail, a title, a use button and a preview button,
 * and switches the active theme through the server. Tapping use on a theme not in use calls
 * useFitment. Its success reply runs setUsedFitment, which marks that theme alone as in use and
 * redraws the list. Preview opens PreViewActivity for result with request code 3 from the hosting
 * ShopFitmentActivity, so the context must be that activity. Each bind also adds the row's use
 * button to that activity's UseButtons collection.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.ShopFitment;
import com.mileza.ui.PreViewActivity;
import com.mileza.ui.ShopFitmentActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺装修的适配器
 *
 */
public class ShopFitAdapter extends BaseAdapter {
	List<ShopFitment> list;
	Context context;
	/**
	 * One holder field is shared by all rows. getView reassigns it on every call, so it refers to
	 * the most recently bound row.
	 */
	ShopFitHolder holder;
	BitmapUtils bitmapUtils;
	public ShopFitAdapter(Context context ,List<ShopFitment> list) {
		this.context=context;
		this.list=list;
		this.bitmapUtils = new BitmapUtils(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The item is captured as final so the click listeners act on this row's theme.
		final ShopFitment fitment=list.get(position);
		//优化内存的作用
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.item_shopfit, null);
			holder=new ShopFitHolder();
			holder.image_theme=(ImageView) view.findViewById(R.id.image_theme);//店铺装修的缩略图
			holder.title_theme=(TextView) view.findViewById(R.id.title_theme);//店铺装修的标题
			holder.button_theme_state1=(Button) view.findViewById(R.id.button_theme_state1);//使用中
			holder.button_theme_state2=(Button) view.findViewById(R.id.button_theme_state2);//预览
			view.setTag(holder);
		}else{
			holder=(ShopFitHolder) view.getTag();
		}
		
		bitmapUtils.display(holder.image_theme, fitment.getImg());
		holder.title_theme.setText(fitment.getTitle());
		//给集合添加值，为了以后的改变状态。
		((ShopFitmentActivity)context).UseButtons.add(holder.button_theme_state1);
		//判断如果是使用中的格式
		if(fitment.IsUsing()){
			// The theme in use has its click listener cleared here. Only the other themes can be chosen
			// from the list.
			holder.button_theme_state1.setOnClickListener(null);
			// A theme in use gets gray text on border_four. The other themes get border_three, the
			// store text color and the use listener.
			holder.button_theme_state1.setText("使用中");
			holder.button_theme_state1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_four));
			holder.button_theme_state1.setTextColor(context.getResources().getColor(R.color.little_gray));
		}else{
			holder.button_theme_state1.setText("使用");
			holder.button_theme_state1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_three));
			holder.button_theme_state1.setTextColor(context.getResources().getColor(R.color.shangcheng_text_color));
			holder.button_theme_state1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					useFitment(holder.button_theme_state1,fitment);
				}
			});
		}
		//预览.........
		holder.button_theme_state2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, PreViewActivity.class);
				// The preview receives every field of the theme, including whether it is in use.
				intent.putExtra("id", fitment.getId());
				intent.putExtra("title", fitment.getTitle());
				intent.putExtra("desc", fitment.getDescription());
				intent.putExtra("preview", fitment.getPreview());
				intent.putExtra("img", fitment.getImg());
				intent.putExtra("isusing", fitment.IsUsing());
				((ShopFitmentActivity)context).startActivityForResult(intent, 3);
			}
		});

		return view;
	}
	
	//改变按钮的状态
	public void setUsedFitment(String id) {
		// Exactly the theme whose id matches gets isusing "1" and every other one gets "0". With
		// ids 4, 7 and 9 and id 7, only 7 ends up in use, and an id with no match leaves none in
		// use. getId must not be null, since equals is called on it.
		for(ShopFitment shopFitment : list){
			if(shopFitment.getId().equals(id))
				shopFitment.setIsusing("1");
			else
				shopFitment.setIsusing("0");
		}
		// Rebinding lets getView restyle each use button from the new flags.
		notifyDataSetChanged();
	}
	
	//用户使用该装修
	public void useFitment(Button currentBtn,final ShopFitment fitment) {
		// The request carries the stored token and the theme id as query parameters of the
		// fitment-use action in the decorate module.
		Map<String, String> query = new HashMap<String, String>();
		query.put("token", SharePerferenceHelper.getToken());
		query.put("decorateid", fitment.getId());
		String url = WebUtil.toUrl(WebUtil.FITMENT_USE, WebUtil.DECORATE_MODULE, query);
		WebUtil.sendRequest(url, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject object = new JSONObject(jsonString);
					// Only a success reply changes local state. Otherwise the server message is
					// shown and the flags stay as they were, and a malformed reply is only
					// printed.
					boolean success = object.getBoolean("success");
					if(success) {
						ShopFitAdapter.this.setUsedFitment(fitment.getId());
					}else {
						Tools.toastShow(object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	class ShopFitHolder{
		ImageView image_theme;
		TextView title_theme;
		Button button_theme_state1;
		Button button_theme_state2;
	}
}

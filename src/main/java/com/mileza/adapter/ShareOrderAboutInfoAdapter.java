/*
 * Binds share-order posts to grid cells that show text, praise count, message count, image and a
 * praise icon, and handles two taps per cell. Tapping the message area opens
 * FindGoodCommentListActivity for the post's comments. Tapping the praise area either reports that
 * the user already praised the post or posts a thumbs-up through sendZan. On a successful reply
 * sendZan raises the shown count, switches the icon and writes the new count and praised flag back
 * into the list item, so later rebinds of that position show the praised state. The context must
 * be a ShareOrderPageActivity, since the comment tap casts it to one.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.ShareOrderAboutItem;
import com.mileza.ui.FindGoodCommentListActivity;
import com.mileza.ui.ShareOrderPageActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareOrderAboutInfoAdapter extends BaseAdapter {
	
	private Context context;
	private List<ShareOrderAboutItem> list;
	private BitmapUtils bitmapUtils;
	
	public ShareOrderAboutInfoAdapter(Context context,List<ShareOrderAboutItem> list) {
		super();
		this.context = context;
		this.list = list;
		bitmapUtils=new BitmapUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		BankItemHolder holder=null;
		// Recycled cells keep their holder in the view tag. All values and listeners are set again
		// below because a recycled cell may have shown another post.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.share_order_grid_item, null);
			holder=new BankItemHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.view_share_order_botten_iv_pic);
			holder.comment=(TextView) convertView.findViewById(R.id.view_share_order_botten_tv_text);
			holder.praiseNum=(TextView) convertView.findViewById(R.id.view_share_order_botten_tv_praise);
			holder.msgNum=(TextView) convertView.findViewById(R.id.view_share_order_botten_tv_comment);
			holder.intmsgListBtn = (LinearLayout) convertView.findViewById(R.id.intmsgListBtn);
			holder.view_share_order_botten_iv_praise = (ImageView) convertView.findViewById(R.id.view_share_order_botten_iv_praise);
			convertView.setTag(holder);
		}else{
			holder=(BankItemHolder) convertView.getTag();
		}
		holder.comment.setText(list.get(position).getBasksinglecontent());
		holder.praiseNum.setText(list.get(position).getPraise());
		holder.msgNum.setText(list.get(position).getMessage());
		holder.intmsgListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commentid is parsed as an int from the post id string. A non-numeric id throws
				// NumberFormatException inside the click handler.
				Intent i=new Intent((ShareOrderPageActivity)context, FindGoodCommentListActivity.class);
				i.putExtra("commenttype", 1);
				i.putExtra("commentid", Integer.parseInt(list.get(position).getBasksingleid()));
				((ShareOrderPageActivity)context).startActivity(i);
			}
		});
		
		String img=list.get(position).getImg();
		// TextUtils.isEmpty treats both null and an empty string as empty, so neither reaches
		// BitmapUtils.
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(holder.img, img);
		}
		
		// A final copy is needed because the anonymous listener below can only capture effectively
		// final locals.
		final BankItemHolder finalHolder = holder;
		// Icon zan_icon_2 marks a post the user has praised, and zan_icon_1 a post not yet
		// praised.
		if(list.get(position).isIfpraise()){
			holder.view_share_order_botten_iv_praise.setImageResource(R.drawable.zan_icon_2);
		}else{
			holder.view_share_order_botten_iv_praise.setImageResource(R.drawable.zan_icon_1);
		}
		((LinearLayout)holder.view_share_order_botten_iv_praise.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The praised flag is read from the list item at tap time. It turns true only in
				// sendZan's success path.
				if(list.get(position).isIfpraise()){
					finalHolder.view_share_order_botten_iv_praise.setImageResource(R.drawable.zan_icon_2);
					Tools.toastShow("您已点过赞");
				}else{
					finalHolder.view_share_order_botten_iv_praise.setImageResource(R.drawable.zan_icon_1);
					sendZan(list.get(position).getBasksingleid(), finalHolder.view_share_order_botten_iv_praise, finalHolder.praiseNum,position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Posts a thumbs-up of type 1 for thumbid, with the stored token, to the thumbsup action of
	 * the find-goods module. The first callback handles a reply and the second a failed request.
	 */
	private void sendZan(final String thumbid, final ImageView img, final TextView tv_praise_num, final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("type", "1");
		params.put("thumbid", thumbid);
		String url=WebUtil.toUrl("thumbsup", WebUtil.FIND_GOODS_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				try {
					// The reply is expected to carry a boolean success and, when that is false, a
					// message string to show.
					JSONObject obj = new JSONObject(jsonString);
					boolean flag = obj.getBoolean("success");
					if(flag){
						Tools.toastShow("点赞成功");
						img.setImageResource(R.drawable.zan_icon_2);
						// The new count comes from the text now shown, not from the list item: a
						// cell showing 12 becomes 13. Non-numeric text throws and is caught below,
						// which leaves the list item unchanged.
						String praiseText = ""+(Integer.parseInt(tv_praise_num.getText().toString())+1);
						tv_praise_num.setText(praiseText);
						// Writing back keeps the item in step with the cell, so a rebind shows the
						// new count and the praised icon.
						list.get(position).setPraise(praiseText);
						list.get(position).setIfpraise(true);
					}else{
						String msg = obj.getString("message");
						Tools.toastShow(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				Tools.toastShow("请求失败");
			}
		});
	}

	class BankItemHolder{
		ImageView img,view_share_order_botten_iv_praise;
		TextView comment,praiseNum,msgNum;
		LinearLayout intmsgListBtn;
	}
}

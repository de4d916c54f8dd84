/*
 * Lists shelf goods for editing, each row with a select toggle, picture, an overlay tag when
 * optype is not 0, a name with a coloured sold-out prefix, price, profit and total sales. Tapping
 * the toggle flips the item's isstate flag, swaps the toggle icon and reports the item id and
 * position to the SelectListener. That listener must be set through setSelectListener before any
 * tap. Rows are recycled through a ViewHolder kept in the view tag, and each bind sets every
 * view's state, so recycled rows show the current item.
 */
package com.mileza.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.EditShelfManageGoodsInfo;
import com.mileza.module.SelectListener;
import com.mileza.utils.Tools;

import java.util.List;

public class EditShelfManageAdapter extends BaseAdapter {
    private Context context;
    private List<EditShelfManageGoodsInfo> goodsInfos;
    /**
     * Receives the selected and noSelected callbacks; it is null until setSelectListener is
     * called.
     */
    private SelectListener mSelectListener;
    
    public EditShelfManageAdapter(Context context, List<EditShelfManageGoodsInfo> goodsInfos) {
        super();
        this.context = context;
        this.goodsInfos = goodsInfos;
        bitmapUtils = new BitmapUtils(context);
    }
    
    public void setSelectListener(SelectListener mSelectListener) {
    	this.mSelectListener = mSelectListener;
    }

    private BitmapUtils bitmapUtils;

    @Override
    public int getCount() {
        return goodsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder mViewHolder = null;
    	if (convertView == null) {  
            mViewHolder = new ViewHolder();  
            convertView = LayoutInflater.from(context).inflate(R.layout.edit_shelfmanage_list_item,null,true);  
            mViewHolder.iv_state_delete = (ImageView) convertView.findViewById(R.id.edit_shelf_manage_list_item_state_delete);
    	    mViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.edit_shelf_manage_list_item_pic);
    	    mViewHolder.iv_pic_layer = (ImageView) convertView.findViewById(R.id.edit_sshelf_manage_list_item_pic_layer);
    	    mViewHolder.iv_profit = (ImageView) convertView.findViewById(R.id.edit_shelf_manage_list_item_iv_profit);
    	    mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.edit_shelf_manage_list_item_name);
    	    mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.edit_shelf_manage_list_item_price);
    	    mViewHolder.tv_profit = (TextView) convertView.findViewById(R.id.edit_shelf_manage_list_item_profit);
    	    mViewHolder.tv_sellcount = (TextView) convertView.findViewById(R.id.edit_shelf_manage_list_item_sellcount);
            convertView.setTag(mViewHolder);  
        } else {  
        	mViewHolder = (ViewHolder)convertView.getTag();  
        }  
        // These final copies let the anonymous click listener capture the holder, item and
        // position of this bind.
        final ViewHolder finalMViewHolder = mViewHolder;
        final EditShelfManageGoodsInfo mEditShelfManageGoodsInfo = goodsInfos.get(position);
        final int finalPosition = position;
        String finalimageUrl;
        String imageUrl = mEditShelfManageGoodsInfo.getImage();
        // The image falls back to goods_image when image is null or empty; the fallback value
        // itself is not checked.
        if(TextUtils.isEmpty(imageUrl)){
        	finalimageUrl = mEditShelfManageGoodsInfo.getGoods_image();
        }else{
        	finalimageUrl = imageUrl;
        }
        bitmapUtils.display(mViewHolder.iv_pic, finalimageUrl);
        
        // The toggle icon mirrors isstate: danxuan_icon_2 when set, danxuan_icon_1 when not.
        if(mEditShelfManageGoodsInfo.isIsstate()){
        	mViewHolder.iv_state_delete.setImageResource(R.drawable.danxuan_icon_2);
        }else{
        	mViewHolder.iv_state_delete.setImageResource(R.drawable.danxuan_icon_1);
        }
        
        int optype = mEditShelfManageGoodsInfo.getOptype();
        // Only optype 0 hides the overlay. Any other value, for example 1 or -1, shows the
        // weishangjia_tag image.
        if(String.valueOf(optype).equals("0")){
        	mViewHolder.iv_pic_layer.setVisibility(View.GONE);
        }else{
        	mViewHolder.iv_pic_layer.setVisibility(View.VISIBLE);
        	mViewHolder.iv_pic_layer.setImageResource(R.drawable.weishangjia_tag);
        }
        
        String goodsName = mEditShelfManageGoodsInfo.getGoods_name();
        SpannableString ss = null;
        if(mEditShelfManageGoodsInfo.isSellout()){
        	ss = new SpannableString("【已售罄】"+goodsName);
	        // The span covers characters 0 to 5, exactly the five-character bracketed prefix, so
	        // only that label is coloured and the goods name keeps its normal colour.
	        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_red1)), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        mViewHolder.tv_name.setText(ss);
        }else{
	        mViewHolder.tv_name.setText(goodsName);
        }
        
        // The price is converted with Double.valueOf and passed with 2 to Tools.toDecimalDigit for
        // display after the yuan sign.
        double price =  Double.valueOf(mEditShelfManageGoodsInfo.getPrice());
        mViewHolder.tv_price.setText("￥"+Tools.toDecimalDigit(2, price));
        
        double profit = Double.valueOf(mEditShelfManageGoodsInfo.getProfit());
        // Zero or negative profit hides both the profit icon and its text. For example, 0.0 hides
        // them and 1.5 shows them with the formatted amount.
        if(profit<=0){
        	mViewHolder.iv_profit.setVisibility(View.GONE);
        	mViewHolder.tv_profit.setVisibility(View.GONE);
        }else{
        	mViewHolder.iv_profit.setVisibility(View.VISIBLE);
        	mViewHolder.tv_profit.setVisibility(View.VISIBLE);
        	mViewHolder.tv_profit.setText("￥"+Tools.toDecimalDigit(2, profit));
        }
        mViewHolder.tv_sellcount.setText("总销量:"+mEditShelfManageGoodsInfo.getSelltimes());
        
        // The listener is reassigned on each bind, so a recycled row's toggle acts on its current
        // item and position.
        mViewHolder.iv_state_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEventForState(finalMViewHolder.iv_state_delete, mEditShelfManageGoodsInfo, finalPosition);
			}
		});
        
        return convertView;
    }
    
    /**
     * Flips isstate and redraws the icon at once, without notifyDataSetChanged, then reports the
     * item id and position. The listener call comes last, so the model already holds the new state
     * when the listener runs.
     */
    private void clickEventForState(ImageView imageView,EditShelfManageGoodsInfo mEditShelfManageGoodsInfo,int position) {
    	if(mEditShelfManageGoodsInfo.isIsstate()){
        	mEditShelfManageGoodsInfo.setIsstate(false);
        	imageView.setImageResource(R.drawable.danxuan_icon_1);
        	mSelectListener.noSelected(mEditShelfManageGoodsInfo.getId(),position);
        }else{
        	mEditShelfManageGoodsInfo.setIsstate(true);
        	imageView.setImageResource(R.drawable.danxuan_icon_2);
        	mSelectListener.selected(mEditShelfManageGoodsInfo.getId(),position);
        }
	}
     
     class ViewHolder {  
        ImageView iv_state_delete; 
        ImageView iv_pic;
        ImageView iv_pic_layer;
        ImageView iv_profit;
        TextView tv_name;
        TextView tv_price;
        TextView tv_profit;
        TextView tv_sellcount;
    }  
}

/*
 * Builds one brand recommendation block: a header with a brand image, title and description,
 * followed by a row of goods items. The constructor inflates the block once; bindData fills the
 * header on the calling thread, then a background thread inflates one item view per data entry,
 * sets its texts, starts its image load and posts the finished list to the handler. A timestamp
 * tag stored on the item container decides whether a posted list is still current. Sizes come from
 * percentage strings converted by computSize.
 */
package com.mileza.myviews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.module.BrandRecommendationTopImgEntity;
import com.mileza.module.MainEnty;
import com.mileza.module.RecommendationDataEntity;
import com.mileza.module.RecommendationEntity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选 品牌推荐
 */
public class BrandRecommendationView{

	private Context context;
	private LayoutInflater inflater;
	private SyncImageLoader syncImageLoader;
	private LinearLayout select_recommendation_include;
	private ImageView topImage;
	private TextView topTitle;
	private TextView topDescription;
	private View brandRecommendationView;
	private String tabType;
	/**
	 * groupid and group_number are overwritten by each bindData and read at click time, so clicks
	 * report the most recently bound group.
	 */
	private String groupid;
	private String group_number;

	/**
	 * The handler field is initialized before this body runs, on the constructing thread, so it
	 * delivers messages to that thread's looper.
	 */
	public BrandRecommendationView(Context context,String tabType) {
		this.context = context;
		syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
		initView();
	}

	public View getBrandRecommendationView() {
		return brandRecommendationView;
	}

	private void initView() {
		 inflater = LayoutInflater.from(context);
		// With a null root, inflate returns the inflated layout and ignores the attach flag;
		// layout params are set later by setViewSize.
		brandRecommendationView = LayoutInflater.from(context).inflate(
				R.layout.brand_recommendation_item, null, true);
		select_recommendation_include = (LinearLayout) brandRecommendationView
				.findViewById(R.id.brand_recommendation_include);
		topImage = (ImageView) brandRecommendationView.findViewById(R.id.brand_recommendation_topimg);
		topTitle = (TextView) brandRecommendationView.findViewById(R.id.brand_recommendation_title);
		topDescription = (TextView) brandRecommendationView.findViewById(R.id.brand_recommendation_description);
	}

	// Only the result of the latest bindData call (matched by tag) is shown
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// A message without a tag reads as 0, which cannot match a timestamp; bindData
				// sets the container's tag before starting any thread, so the unboxing cast has a
				// value.
				long msgTag = msg.getData().getLong("tag", 0);
				long tag = (Long) select_recommendation_include.getTag();
				if(msgTag == tag){
					// Clearing first makes each accepted result replace the previous items instead
					// of appending to them.
					select_recommendation_include.removeAllViews();
					@SuppressWarnings("unchecked")
					List<ObjectHolder> list = (List<ObjectHolder>) msg.obj;
					for (int i = 0; i < list.size(); i++) {
						final ObjectHolder objectHolder = list.get(i);
						select_recommendation_include.addView(objectHolder.item);
						objectHolder.mainimg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WebJumpUtil.jump(context, null, null,objectHolder.dataEntities.get(objectHolder.position).getAction());
								// Item positions are zero-based, so the third item (position 2) is
								// reported as 3, leaving 0 for the header image.
								Tools.sendYouMengStatistics(context,tabType,groupid, group_number,objectHolder.position+1, objectHolder.dataEntities.get(objectHolder.position).getImage());
							}
						});
					}
				}
			}
		}
	};
	
	public void bindData(final MainEnty mainEnty){
		groupid = mainEnty.getGroupid()+"";
		group_number = mainEnty.getGroup_number();
		setViewSize(mainEnty.getWidth(), mainEnty.getHeight());
		final List<RecommendationEntity> entity = FastjsonTools.toJsonArray(mainEnty.getItems(),RecommendationEntity.class);
		// Only the first parsed entity is used, so items must parse to at least one entry.
		final BrandRecommendationTopImgEntity imgEntity = FastjsonTools.toJsonObj(entity.get(0).getBrandicon(), BrandRecommendationTopImgEntity.class);
		topTitle.setText(imgEntity.getBrandname());
		topDescription.setText(imgEntity.getDescription());
		setImageSize(topImage, imgEntity.getWidth(), imgEntity.getHeight());
		syncImageLoader.loadImage(topImage, imgEntity.getImage(), 2, 0, 0, true, null);
		topImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebJumpUtil.jump(context, null, null,imgEntity.getAction());
				Tools.sendYouMengStatistics(context,tabType,groupid, group_number,0, imgEntity.getImage());
			}
		});
		
		// Dropping queued results covers threads that already finished; the new tag covers threads
		// still running, whose messages arrive later and fail the tag check.
		handler.removeMessages(1);
		final long time = System.currentTimeMillis();
		select_recommendation_include.setTag(Long.valueOf(time));

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				
				// Parsing and item inflation run off the main thread; the item views are not
				// attached until the handler adds them.
				List<RecommendationDataEntity> dataEntities = FastjsonTools.toJsonArray(entity.get(0).getData(), RecommendationDataEntity.class);

				
				int size = dataEntities.size();
				List<ObjectHolder> list = new ArrayList<ObjectHolder>();
				for (int i = 0; i < size; i++) {
					ObjectHolder objectHolder = new ObjectHolder();
					LinearLayout item = (LinearLayout) inflater.inflate(
							R.layout.selection_recommendation_item_img_layout,
							null, false);
					objectHolder.item = item;
					objectHolder.mainimg = (ImageView) item
							.findViewById(R.id.selection_recommendation_item_img);
					objectHolder.name = (TextView) item
							.findViewById(R.id.selection_recommendation_item_name);
					objectHolder.myPrice = (TextView) item
							.findViewById(R.id.selection_recommendation_myprice);
					objectHolder.marketPrice = (TextView) item
							.findViewById(R.id.selection_recommendation_marketprice);
					
					// Every holder shares the same list and keeps only its index, which the click
					// listener uses to look up its entry.
					objectHolder.dataEntities = dataEntities;
					objectHolder.position = i;
					list.add(objectHolder);
					
					objectHolder.name.setText(objectHolder.dataEntities.get(objectHolder.position).getGoodsname());
					objectHolder.myPrice.setText(objectHolder.dataEntities.get(objectHolder.position).getMyprice());
					objectHolder.marketPrice.setText(Tools.getMarketPrice(objectHolder.dataEntities.get(objectHolder.position).getMarketprice()));
					setImageSize(objectHolder.mainimg, objectHolder.dataEntities.get(objectHolder.position).getImagewidth(),objectHolder.dataEntities.get(objectHolder.position).getImageheight());
					syncImageLoader.loadImage(objectHolder.mainimg, objectHolder.dataEntities.get(objectHolder.position).getImage(), 2, 0, 0, false, null);
					
				}
				Bundle bundle = new Bundle();
				bundle.putLong("tag", time);
				Message message = new Message();
				message.obj = list;
				message.what = 1;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}).start();
	
	}
	

	class ObjectHolder {
		LinearLayout item;
		ImageView mainimg;
		TextView name;
		TextView myPrice;
		TextView marketPrice;
		List<RecommendationDataEntity> dataEntities;
		int position;

	}
	
	private void setViewSize(String width,String height){
		int size[] = new int[2];
		if(computSize(width, height, size)){
			// The block takes AbsListView.LayoutParams, the type a list-view parent uses for its
			// children; when computSize fails the existing params stay.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(size[0], size[1]);
			brandRecommendationView.setLayoutParams(lp);
		}
	}

	
	private void setImageSize(ImageView imageView,String width,String height){
		int size[] = new int[2];
		if(computSize(width, height, size)){
			setImageSize(imageView, size[0], size[1]);
		}
	}

	private void setImageSize(ImageView imageSize,int width,int height){
		// The cast needs the image's inflated parent to be a LinearLayout; reassigning the edited
		// params makes the view lay out again.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageSize.getLayoutParams();
		lp.width = width;
		lp.height = height;
		imageSize.setLayoutParams(lp);
	}
	
	// width and height are percentages: width of the screen, height of the computed width
	private boolean computSize(String width,String height,int[] size){
		// Example: width 50, height 150 and a 1080-pixel screen give 1080 × 0.5 = 540 wide and 540
		// × 1.5 = 810 high, with the int casts dropping any fraction. Both strings are parsed
		// before size is written, so on an empty or unparsable value it returns false with size
		// unchanged.
		boolean isOk = true;
		if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
			float imageWidth;
			float imageHeight;
			try {
				imageWidth = Float.valueOf(width) / 100;
				imageHeight = Float.valueOf(height) / 100;
				size[0] = (int) (Tools.getScreenWidth() * imageWidth);
				size[1] = (int) (size[0] * imageHeight);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				isOk = false;
			}
		}else{
			isOk = false;
		}
		return isOk;
	}
	
}

/*
 * Renders one row of two product cards, fills them from a group's item list, and wires each card
 * to navigation, add-to-cart and "free stock" requests. The constructor inflates the row and
 * caches every child view once; bindData is then called for each group and may be called again to
 * rebind the same view. Only the first two items are used, and a missing item leaves its half
 * INVISIBLE. Purchase state shared by rows is kept in SharePerferenceHelper as a JSON array of
 * goods ids; ifPurchase reads it and addPurchases appends to it. Network callbacks update the
 * stock button of the half chosen by a type of 1 or 2.
 */
package com.mileza.myviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.fragment.AddCartTools;
import com.mileza.fragment.BeforeAddToCartInterface;
import com.mileza.fragment.DialogSet;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.XLConflictViewPager;
import com.mileza.fragment.XLLinearLayout;
import com.mileza.module.BannerSizeEnty;
import com.mileza.module.Goodslableicon;
import com.mileza.module.MainEnty;
import com.mileza.module.ProductItemEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItemView {

	/**
	 * Must be an Activity, because bindData casts it to post label work with runOnUiThread.
	 */
	private Context context;
	private View productItemView;
	/**
	 * Left and right halves of the row; they inflate the same child layout, so every lookup below
	 * is scoped to one half to tell the identical ids apart.
	 */
	private View v1, v2;
	/**
	 * The items last bound to each half. Click listeners read these fields when they run, not when
	 * they are created, so they always act on the most recent bindData.
	 */
	private ProductItemEnty e1, e2;
	private ImageView img1, img2;
	private ImageView countryicon1, countryicon2;
	private TextView countryName1, countryName2;
	private TextView goodsName1, goodsName2;
	private TextView description1, description2;
	private TextView myprice1, myprice2;
	private TextView marketPrice1, marketPrice2;
	private TextView commission1, commission2;
	private TextView sellnum1, sellnum2;
	private TextView stockbtn1, stockbtn2;
	private ImageView addtoCartBtn1, addtoCartBtn2;
	private LayoutInflater inflater;
	private List<ProductItemEnty> data;
	private SyncImageLoader syncImageLoader;
	/**
	 * Passed unchanged to the click statistics call, together with groupid and group_number, which
	 * bindData stores.
	 */
	private String tabType;
	private String groupid, group_number;
	private LinearLayout stockblock1, stockblock2;
	private ImageView product_item_layout_lableicon1,product_item_layout_lableicon2;

	/**
	 * initView runs here, so getProductItemView returns a fully populated view right after
	 * construction, before any bindData.
	 */
	public ProductItemView(Context context, String tabType) {
		this.context = context;
		syncImageLoader = new SyncImageLoader(context);
		// 禁用透明度渐变
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		// With a null root the attach flag has no effect and the layout's own root is returned;
		// setXLConflictViewPager requires that root to be an XLLinearLayout.
		productItemView = LayoutInflater.from(context).inflate(
				R.layout.product_page_layout, null, true);
		v1 = productItemView.findViewById(R.id.product_page_view1);
		v2 = productItemView.findViewById(R.id.product_page_view2);
		img1 = (ImageView) v1.findViewById(R.id.product_item_layout_img);
		img2 = (ImageView) v2.findViewById(R.id.product_item_layout_img);
		countryicon1 = (ImageView) v1
				.findViewById(R.id.product_item_countryicon);
		countryicon2 = (ImageView) v2
				.findViewById(R.id.product_item_countryicon);
		countryName1 = (TextView) v1.findViewById(R.id.product_item_countryname);
		countryName2 = (TextView) v2.findViewById(R.id.product_item_countryname);
		goodsName1 = (TextView) v1.findViewById(R.id.product_item_goodsname);
		goodsName2 = (TextView) v2.findViewById(R.id.product_item_goodsname);
		description1 = (TextView) v1
				.findViewById(R.id.product_item_description);
		description2 = (TextView) v2
				.findViewById(R.id.product_item_description);
		myprice1 = (TextView) v1.findViewById(R.id.product_item_myprice);
		myprice2 = (TextView) v2.findViewById(R.id.product_item_myprice);
		marketPrice1 = (TextView) v1.findViewById(R.id.product_item_marketprice);
		marketPrice2 = (TextView) v2.findViewById(R.id.product_item_marketprice);
		commission1 = (TextView) v1.findViewById(R.id.product_item_yongjin);
		commission2 = (TextView) v2.findViewById(R.id.product_item_yongjin);
		sellnum1 = (TextView) v1.findViewById(R.id.product_item_sellingnum);
		sellnum2 = (TextView) v2.findViewById(R.id.product_item_sellingnum);
		// Stored as TextView, so only TextView methods such as setText, setEnabled and
		// setClickable are used on it later.
		stockbtn1 = (Button) v1.findViewById(R.id.product_item_stockBtn);
		stockbtn2 = (Button) v2.findViewById(R.id.product_item_stockBtn);
		stockblock1 = (LinearLayout) v1.findViewById(R.id.product_item_stockBlock);
		stockblock2 = (LinearLayout) v2.findViewById(R.id.product_item_stockBlock);
		addtoCartBtn1 = (ImageView) v1.findViewById(R.id.product_item_addtocartBtn);
		addtoCartBtn2 = (ImageView) v2.findViewById(R.id.product_item_addtocartBtn);
		product_item_layout_lableicon1=(ImageView) v1.findViewById(R.id.product_item_layout_lableicon);
		product_item_layout_lableicon2=(ImageView) v2.findViewById(R.id.product_item_layout_lableicon);
	}

	/**设置ViewPager事件分发类**/
	public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager){
		((XLLinearLayout) productItemView)
		.setXLConflictViewPager(xlConflictViewPager);
	}
	
	/**
	 * Fills both halves from mainEnty. Every listener is replaced on each call, and a half whose
	 * item is missing is made INVISIBLE rather than cleared.
	 */
	public void bindData(MainEnty mainEnty) {
		//设置免费进货模块是否显示
		if(SharePerferenceHelper.getShopId()!=0){
			showStockBlock();
		}else{
			hideStockBlock();
		}
		// Appending an empty string turns the group id into a String. It is kept in a field
		// because the card click listeners read it later.
		groupid = mainEnty.getGroupid()+"";
		group_number = mainEnty.getGroup_number();
		// The items JSON becomes a list, and any entries after the second are ignored.
		data = FastjsonTools.toJsonArray(mainEnty.getItems(),
				ProductItemEnty.class);
		if (data.size() > 0) {
			e1 = data.get(0);
			countryName1.setText(e1.getCountryname());
			goodsName1.setText(e1.getGoodsname());
			description1.setText(e1.getDescreption());
			myprice1.setText(e1.getMyprice());
			marketPrice1.setText(Tools.getMarketPrice(e1.getMarketprice()));
			commission1.setText(e1.getCommission());
			sellnum1.setText(e1.getSellingnum());
			// goodsimage is itself a JSON string holding the image path, its click action and
			// width and height percentages.
			final BannerSizeEnty bannerSizeEnty1 = FastjsonTools.toJsonObj(e1.getGoodsimage(),BannerSizeEnty.class);
			// Resizes before loading so the slot already has its final size; unparseable or empty
			// percentages leave the layout size unchanged.
			setImageSize(img1, bannerSizeEnty1);
			final String imgpath=bannerSizeEnty1.getImage();
			syncImageLoader.loadImage(img1, imgpath, 2, 0, 0,false, null);
			syncImageLoader.loadImage(countryicon1, e1.getCountryicon(), 2, 0, 0,false, null);
			countryicon1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WebJumpUtil.jump(context, null, null, e1.getCountryaction());
				}
			});
			// Clicking anywhere on the left card follows the image's action and then reports
			// position 0 with the image path.
			v1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = bannerSizeEnty1.getAction();
					WebJumpUtil.jump(context,null,null,url);
					Tools.sendYouMengStatistics(context, tabType, groupid, group_number, 0,imgpath);
				}
			});
			// Purchase state comes only from the locally stored id list, so an item added on
			// another row or in an earlier session is shown as already stocked.
			if(!ifPurchase(e1.getGoodsid())){
				stockbtn1.setText("免费进货");
				stockbtn1.setEnabled(true);
				stockbtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type 1 tells the callbacks to update stockbtn1; the button is made
						// unclickable until one of them restores it.
						requestForPurchases(e1,1);	
						//防止重复点击，立即设为false，回调中设为true
						stockbtn1.setClickable(false);
					}
				});
			}else{
				// An item already in the stored list gets a disabled button, and any earlier
				// listener stays attached but cannot fire.
				stockbtn1.setText("已进货");
				stockbtn1.setEnabled(false);
			}
			addtoCartBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					joinBuy(e1);
				}
			});
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//商品标签
					if(!TextUtils.isEmpty(e1.getLableicon())){
						// The label image appears only when lableicon is non-empty; otherwise it
						// is GONE so it leaves no gap. It is sized by computSize, which makes the
						// width a percentage of screen width and the height a percentage of that
						// width, and positioned by computMargin.
						product_item_layout_lableicon1.setVisibility(View.VISIBLE);
						Goodslableicon goodslableicon = FastjsonTools.toJsonObj(e1.getLableicon(), Goodslableicon.class);
						//加载标签
						syncImageLoader.loadImage(product_item_layout_lableicon1, goodslableicon.getImage(), 2, 0, 0,false, null);
						//重新设置标签大小
						int[] sizes=new int[2];
						if(computSize(goodslableicon.getWidth(), goodslableicon.getHeight(),sizes)){
							setImageSize(product_item_layout_lableicon1, sizes[0], sizes[1]);
						}
						//重新设置标签位置
						int[] margins=new int[2];
						// Both margins are percentages of screen width; the size or margin is left
						// unchanged when the values are missing or not numbers.
						if(computMargin(goodslableicon.getMargintop(), goodslableicon.getMarginleft(), margins)){
							setImageMargin(product_item_layout_lableicon1, margins[0], margins[1]);
						}
					}else{
						product_item_layout_lableicon1.setVisibility(View.GONE);
					}
				}
			});
			
		} else{
			// INVISIBLE keeps the slot's space, so an item bound to the left half keeps its column
			// width.
			v1.setVisibility(View.INVISIBLE);
		}
		if (data.size() > 1) {
			// Made visible again here because an earlier bind with only one item may have left it
			// INVISIBLE.
			v2.setVisibility(View.VISIBLE);
			e2 = data.get(1);
			countryName2.setText(e2.getCountryname());
			goodsName2.setText(e2.getGoodsname());
			description2.setText(e2.getDescreption());
			myprice2.setText(e2.getMyprice());
			marketPrice2.setText(Tools.getMarketPrice(e2.getMarketprice()));
			commission2.setText(e2.getCommission());
			sellnum2.setText(e2.getSellingnum());
			final BannerSizeEnty bannerSizeEnty2 = FastjsonTools.toJsonObj(e2.getGoodsimage(),BannerSizeEnty.class);
			setImageSize(img2, bannerSizeEnty2);
			final String imgpath=bannerSizeEnty2.getImage();
			syncImageLoader.loadImage(img2, imgpath, 2, 0, 0,false, null);
			syncImageLoader.loadImage(countryicon2, e2.getCountryicon(), 2, 0, 0,false, null);
			countryicon2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WebJumpUtil.jump(context, null, null, e2.getCountryaction());
				}
			});
			v2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = bannerSizeEnty2.getAction();
					WebJumpUtil.jump(context,null,null,url);
					// Same as the left card, but reported with position 1.
					Tools.sendYouMengStatistics(context, tabType,groupid, group_number, 1,imgpath);
				}
			});
			if(!ifPurchase(e2.getGoodsid())){
				stockbtn2.setText("免费进货");
				stockbtn2.setEnabled(true);
				stockbtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type 2 routes callback updates to stockbtn2.
						requestForPurchases(e2, 2);
						//防止重复点击，立即设为false，回调中设为true
						stockbtn2.setClickable(false);
					}
				});
			}else{
				stockbtn2.setText("已进货");
				stockbtn2.setEnabled(false);
			}
			addtoCartBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					joinBuy(e2);
				}
			});
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//商品标签
					if(!TextUtils.isEmpty(e2.getLableicon())){
						product_item_layout_lableicon2.setVisibility(View.VISIBLE);
						Goodslableicon goodslableicon = FastjsonTools.toJsonObj(e2.getLableicon(), Goodslableicon.class);
						//加载标签
						syncImageLoader.loadImage(product_item_layout_lableicon2, goodslableicon.getImage(), 2, 0, 0,false, null);
						//重新设置标签大小
						int[] sizes=new int[2];
						if(computSize(goodslableicon.getWidth(), goodslableicon.getHeight(),sizes)){
							setImageSize(product_item_layout_lableicon2, sizes[0], sizes[1]);
						}
						//重新设置标签位置
						int[] margins=new int[2];
						if(computMargin(goodslableicon.getMargintop(), goodslableicon.getMarginleft(), margins)){
							setImageMargin(product_item_layout_lableicon2, margins[0], margins[1]);
						}
					}else{
						product_item_layout_lableicon2.setVisibility(View.GONE);
					}
				}
			});
		} else {
			v2.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Sizes the whole row as an AbsListView child; screen width times the width percentage gives
	 * the width, and that width times the height percentage gives the height.
	 */
	private void setViewSize(String width, String height) {
		int[] s = new int[2];
		if (computSize(width, height, s)) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(s[0], s[1]);
			productItemView.setLayoutParams(lp);
		}
	}

	/**
	 * Applies the banner's percentage size only when computSize succeeds, so bad data keeps the
	 * layout's default size.
	 */
	private void setImageSize(ImageView imageView, BannerSizeEnty bannerSizeEnty) {
		int[] size = new int[2];
		if(computSize(bannerSizeEnty.getWidth(), bannerSizeEnty.getHeight(), size)){
			setImageSize(imageView, size[0], size[1]);
		}
	}
	
	private void setImageSize(ImageView imageSize,int width,int height){
		// The cast requires the image's parent to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) imageSize.getLayoutParams();  
		lp.width=width;  
		lp.height=height;  
		imageSize.setLayoutParams(lp);  
	}
	
	/**
	 * The same RelativeLayout parent rule as setImageSize; only the top and left margins change.
	 */
	private void setImageMargin(ImageView imageView,int topMargin,int leftMargin){
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) imageView.getLayoutParams();  
		lp.topMargin=topMargin;  
		lp.leftMargin=leftMargin;  
		imageView.setLayoutParams(lp); 
	}

	/**
	 * 将百分数转换成int size[0]宽,size[1]高
	 */
	private boolean computSize(String width, String height, int[] size) {
		// Example: width "50", height "75", screen 1080 gives size[0]=540 and size[1]=405. Both
		// strings are parsed before any write, so on failure the array is untouched and false is
		// returned.
		boolean flag=true;
		if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
			try {
				float widthPercent = (float) Float.valueOf(width) / 100;
				float heightPercent = (float) Float.valueOf(height) / 100;
				size[0] = (int) (Tools.getScreenWidth() * widthPercent);
				size[1] = (int) (size[0] * heightPercent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				flag=false;
			}
		}else{
			flag=false;
		}
		return flag;
	}

	/**
	 * 将百分数转换成int 
	 * 以屏幕宽度为基准计算margin
	 * margin[0]上距离margin[1]左距离
	 */
	private boolean computMargin(String top, String left, int[] margin) {
		// Both margins use screen width as the base. Example: top "10", left "5", screen 1080
		// gives margin[0]=108 and margin[1]=54. An empty or non-numeric value returns false and
		// writes nothing.
		boolean flag=true;
		if (!TextUtils.isEmpty(top) && !TextUtils.isEmpty(left)) {
			try {
				float widthPercent = (float) Float.valueOf(top) / 100;
				float heightPercent = (float) Float.valueOf(left) / 100;
				margin[0] = (int) (Tools.getScreenWidth() * widthPercent);
				margin[1] = (int) (Tools.getScreenWidth() * heightPercent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				flag=false;
			}
		}else{
			flag=false;
		}
		return flag;
	}

	public View getProductItemView() {
		return productItemView;
	}

	/**加入购物车**/
	private void joinBuy(final ProductItemEnty enty) {
		// AddCartTools first checks this goods id with count 1 and "0"; it calls doAddToCart,
		// which sends the real request through addTocart.
		new AddCartTools(context,new BeforeAddToCartInterface() {
				@Override
				public void doAddToCart() {
					addTocart(enty);
				}
			}).addToCartBefore(enty.getGoodsid(), 1, "0");
	}
	
	/**加入购物车**/
	private void addTocart(ProductItemEnty enty){
		try {
			// A non-numeric goods id throws here, the outer catch swallows it, and no request is
			// sent.
			int goodId = Integer.parseInt(enty.getGoodsid());
			String appid = SharePerferenceHelper.getAppId();
			// The request always sends shop id 0 and count 1, whatever the stored shop id is.
			long shop_id = 0;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("usertoken", SharePerferenceHelper.getToken());
			jsonObject.put("appid", appid);
			jsonObject.put("goodid", goodId);
			jsonObject.put("shopid", shop_id);
			jsonObject.put("count", 1);
			String addCartUrl = WebUtil.toUrl("http://apprestful.shop.example:8080/addtocart/android/");
			WebUtil.PostRequest(addCartUrl, jsonObject, new IWebCallback() {
				@Override
				public void webCallback(String jsonString) {
					// The raw response body is handed on unparsed; all interpretation happens in
					// showJoinBuyCarDialog.
					showJoinBuyCarDialog(jsonString);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**显示加入购物车Dialog**/
	private void showJoinBuyCarDialog(String jsonString) {
		try {
			JSONObject object = new JSONObject(jsonString);
			// Only the exact status "success" counts. A missing status or bad JSON is caught below
			// and shows nothing.
			if (object.getString("status").equals("success")) {
				JSONObject jsonObject = null;
				try {
					// The dialog object is optional. When it is absent, getJSONObject throws,
					// jsonObject stays null and a toast is shown instead.
					jsonObject = object.getJSONObject("dialog");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject == null) {
					Tools.toastShow("加入购物车成功！");
				} else {
					String title = jsonObject.getString("title");
					String ok = jsonObject.getString("ok");
					String cancel = jsonObject.getString("cancel");
					DialogSet.showJoinBuyCarDialog(context,title, ok, cancel);
				}
				// The local cart counter goes up by one on every success, whether a dialog or a
				// toast was shown.
				int count = SharePerferenceHelper.getCartGoodsCount() + 1;
				SharePerferenceHelper.saveCartGoodsCount(count);
			} else {
				String message = object.getString("message");
				Tools.toastShow(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**免费进货**/
	private void requestForPurchases(final ProductItemEnty enty,final int type){
		// Both callbacks hide this loader, so it stays up only while the request is pending.
		LoadingDialog.showLoadingDialog(context);
		// The path ends with the token, the goods id and the literal segment "null", which stands
		// in the reason position that showFreePurchaseDialog fills.
		String sortChangeUrl = WebUtil.toUrl("http://apprestful.shop.example:8080/addtomyshop/android/")+ SharePerferenceHelper.getToken() + "/" + enty.getGoodsid()+"/null";
		WebUtil.sendRequest(sortChangeUrl, null,new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// If the body fails to parse or lacks "success", the catch below runs after the
				// loader is hidden, and the button stays unclickable.
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject result = new JSONObject(jsonString);
					boolean success = result.getBoolean("success");
					if (!success) {
						String msg = result.getString("msg");
						Tools.toastShow(msg);
						if (type == 1) {
							stockbtn1.setClickable(true);
						} else if (type == 2) {
							stockbtn2.setClickable(true);
						}
					} else {
						// On success the button is disabled for good, and the id is stored so
						// later binds of this item show it as stocked.
						Tools.toastShow("添加成功");
						try {
							if (type == 1) {
								stockbtn1.setText("已进货");
								stockbtn1.setEnabled(false);
							} else if (type == 2) {
								stockbtn2.setText("已进货");
								stockbtn2.setEnabled(false);
							}
							//存储进货信息
							addPurchases(enty.getGoodsid());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				// The second callback only hides the loader and makes the button clickable again
				// for the chosen half.
				LoadingDialog.hideLoadingDialog();
				if (type == 1) {
						stockbtn1.setClickable(true);
					} else if (type == 2) {
						stockbtn2.setClickable(true);
					}
				
			}
		});
	}
	
	/**免费进货对话框**/
	private void showFreePurchaseDialog(final ProductItemEnty enty,final int type) {
		// A non-cancelable dialog can only be closed by its two buttons; the back button restores
		// clickability, and the submit button closes it only on success.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		// The content is set after show(); the findViewById calls below depend on that order,
		// because the views exist only after setContentView.
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_reason);
		window.setBackgroundDrawable(new BitmapDrawable());
		final EditText et_reason = (EditText) dialog
				.findViewById(R.id.dialog_et_reason);
		View btn_reason = dialog
				.findViewById(R.id.dialog_button_reason);
		View btn_back = dialog.findViewById(R.id.dialog_button_back);
		btn_reason.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = et_reason.getText().toString().trim();
				if(TextUtils.isEmpty(reason)){
					// An empty reason becomes the literal "null" path segment, matching
					// requestForPurchases.
					reason="null";
				}
				String 	sortChangeUrl= WebUtil.toUrl("http://apprestful.shop.example:8080/addtomyshop/android/")
							+ SharePerferenceHelper.getToken() + "/" + enty.getGoodsid()+"/"+reason;
				WebUtil.sendRequest(sortChangeUrl, new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						try {
							JSONObject result = new JSONObject(jsonString);
							boolean success = result.getBoolean("success");
							if (!success) {
								String msg = result.getString("msg");
								Tools.toastShow(msg);
								if (type == 1) {
									stockbtn1.setClickable(true);
								} else if (type == 2) {
									stockbtn2.setClickable(true);
								}
							} else {
								Tools.toastShow("添加成功");
								try {
									if (type == 1) {
										stockbtn1.setText("已进货");
										stockbtn1.setEnabled(false);
									} else if (type == 2) {
										stockbtn2.setText("已进货");
										stockbtn2.setEnabled(false);
									}
									//存储进货信息
									WebUtil.addPurchases(context,enty.getGoodsid());
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only restores the button that was disabled for this request and sends
				// nothing.
				if (type == 1) {
					stockbtn1.setClickable(true);
				} else if (type == 2) {
					stockbtn2.setClickable(true);
				}
				dialog.dismiss();
			}
		});
	}

	/**显示免费进货按钮**/
	public void showStockBlock() {
		// Changes both halves together; showStockBlock and hideStockBlock are the only places the
		// block's visibility is set.
		stockblock1.setVisibility(View.VISIBLE);
		stockblock2.setVisibility(View.VISIBLE);
	}

	/**隐藏免费进货按钮**/
	public void hideStockBlock() {
		stockblock1.setVisibility(View.GONE);
		stockblock2.setVisibility(View.GONE);
	}
	
	
	/**是否进货**/
	private boolean ifPurchase(String goodsid){
		// The stored value is a JSON array of goods-id strings. A linear scan with exact string
		// equality means "12" and "012" are treated as different ids.
		String purchases = SharePerferenceHelper.getPurchases();
		Log.i("purchases", purchases);
		if(!TextUtils.isEmpty(purchases)){
			List<String> arr = FastjsonTools.toJsonArray(purchases, String.class);
			for(int i=0;i<arr.size();i++){
				if (arr.get(i).equals(goodsid)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**移除进货**/
	private void removePurchases(String goodsid){
		// Reads the stored array, removes entries equal to goodsid and saves the rest with
		// List.toString.
		String purchases = SharePerferenceHelper.getPurchases();
		if(!TextUtils.isEmpty(purchases)){
			try {
				List<String> arr = FastjsonTools.toJsonArray(purchases, String.class);
				for(int i=0;i<arr.size();i++){
					if (arr.get(i).equals(goodsid)) {
						arr.remove(i);
					}
				}
				SharePerferenceHelper.savePurchases(arr.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**存储进货**/
	private void addPurchases(String goodsid){
		// Appends without checking for duplicates, so a repeated success stores the id twice;
		// ifPurchase still returns true.
		String purchases = SharePerferenceHelper.getPurchases();
		if(!TextUtils.isEmpty(purchases)){
			try {
				List<String> arr = FastjsonTools.toJsonArray(purchases, String.class);
				arr.add(goodsid);
				SharePerferenceHelper.savePurchases(arr.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// No stored list yet, so a new one is started with just this id.
			List<String> arr =new ArrayList<String>(); 
			arr.add(goodsid);
			SharePerferenceHelper.savePurchases(arr.toString());
		}
	}

}

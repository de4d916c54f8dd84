/*
 * Renders a list of server-configured page blocks, one MainEnty per row, each shown by a widget
 * chosen from the entry's group id. getItemViewType turns the group id into one of fifteen view
 * types, and getView works on that type in three steps: it builds a widget and stores it as the
 * row's tag when no view is given, otherwise reads the widget back from the tag, and then binds
 * the entry's data to it. Reuse holds only because the list hands back a recycled view for the
 * same view type, so each tag cast matches. The context must be a MainActivity, since most widgets
 * are given its view pager when built.
 */
package com.mileza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mileza.fragment.BannerView;
import com.mileza.fragment.CategoryView;
import com.mileza.fragment.FlashPurchaseView;
import com.mileza.fragment.SingleProductView;
import com.mileza.fragment.TView;
import com.mileza.fragment.TextBlockView;
import com.mileza.fragment.TypeView;
import com.mileza.module.MainEnty;
import com.mileza.myviews.BrandRecommendationView;
import com.mileza.myviews.GroupPurchaseView;
import com.mileza.myviews.ImageTitleView;
import com.mileza.myviews.ProductItemView;
import com.mileza.myviews.SelectionRecommendationView;
import com.mileza.ui.MainActivity;

import java.util.List;

public class MainAdapter extends BaseAdapter{
	/**
	 * Used to build every widget and cast to MainActivity for the view pager, so any other Context
	 * type fails with a ClassCastException on the first row built with that cast.
	 */
	private Context context;
	private List<MainEnty> data;
	/**
	 * Passed unchanged to the constructor of every row widget.
	 */
	private String tabType;
	public MainAdapter(Context context, List<MainEnty> data, String tabype){
		this.context = context;
		this.data = data;
		this.tabType = tabype;
	}
	@Override
	public int getCount() {
		// The list size is read on each call, so the row count follows the list as it stands when
		// the adapter is asked.
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public int getViewTypeCount() {
		// Must be greater than the largest value getItemViewType returns, here 14, since the list
		// keeps one recycle pool per type in the range 0 to count minus one.
		return ViewType.ITEM_TYPE_COUNT;
	}
	// maps the server group id to a view type
	@Override
	public int getItemViewType(int position) {
		// The mapping is not in order: 1001 gives 2 (banner with index) and 1002 gives 1
		// (category), so a ViewType value cannot be derived from the group id by subtraction.
		int groupid = data.get(position).getGroupid();
		int result = -1;
		switch (groupid) {
			case 1000:
				result = ViewType.VIEW_TYPE_TextBlock;
				break;
			case 1001:
				result = ViewType.VIEW_TYPE_Banner_Hasindex;
				break;
			case 1002:
				result = ViewType.VIEW_TYPE_Category;
				break;
			case 1003:
				result = ViewType.VIEW_TYPE_Banner_Noindex;
				break;
			case 1004:
				result = ViewType.VIEW_TYPE_T_Left;
				break;
			case 1005:
				result = ViewType.VIEW_TYPE_GroupPurchase;
				break;
			case 1006:
				result = ViewType.VIEW_TYPE_T_Right;
				break;
			case 1007:
				result = ViewType.VIEW_TYPE_IMAGETITLE;
				break;
			case 1008:
				result = ViewType.VIEW_TYPE_FlashPurchase;
				break;
			case 1009:
				result = ViewType.VIEW_TYPE_PINGPAI;
				break;
			case 1010:
				result = ViewType.VIEW_TYPE_SELECTRECOMMENDATION;
				break;	
			case 1011:
				result = ViewType.VIEW_TYPE_SINGLEPRODUCT;
				break;	
			case 1012:
				result = ViewType.VIEW_TYPE_BRANDRECOMMENDATION;
				break;	
			case 1013:
				result = ViewType.VIEW_TYPE_Type;
				break;	
			case 1014:
				result = ViewType.VIEW_TYPE_PRODUCTITEM;
				break;	
		}
		// Any other group id returns -1, the adapter value for a row that is never recycled.
		// getView builds an empty row for -1.
		return result;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each local below is filled by at most one branch, the one matching this row's type; the
		// others stay null and the bind step never touches them.
		MainEnty mEnty = data.get(position);
		TextBlockView textBlockView = null;
		BannerView bannerView_Hasindex = null;
		BannerView bannerView_Noindex = null;
		CategoryView ce = null;
		TView t_left = null;
		TView t_right = null;
		GroupPurchaseView groupPurchaseView = null;
		ImageTitleView imageTitleView = null;
		FlashPurchaseView flashPurchaseView = null;
		SelectionRecommendationView selectionRecommendationView = null;
		BrandRecommendationView brandRecommendationView = null;
		SingleProductView singleProductView = null;
		ProductItemView productItemView = null;
		TypeView typeView = null;
		if (convertView == null) {
			// getItemViewType is recomputed from the same entry in each of the three switches, so
			// all three agree on this row's type within one call.
			switch (getItemViewType(position)) {
			case ViewType.VIEW_TYPE_TextBlock:
				textBlockView = new TextBlockView(context,tabType);
				textBlockView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = textBlockView.getTextBlockView();
				convertView.setTag(textBlockView);
				break;
			case ViewType.VIEW_TYPE_Banner_Hasindex:
				bannerView_Hasindex = new BannerView(context,tabType);
				bannerView_Hasindex.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = bannerView_Hasindex.getBannerView();
				convertView.setTag(bannerView_Hasindex);
				break;
			// Built exactly like the banner with index; the two types differ only in the index
			// visibility set at bind time.
			case ViewType.VIEW_TYPE_Banner_Noindex:
				bannerView_Noindex = new BannerView(context,tabType);
				bannerView_Noindex.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = bannerView_Noindex.getBannerView();
				convertView.setTag(bannerView_Noindex);
				break;
			case ViewType.VIEW_TYPE_Category:
				ce = new CategoryView(context,tabType);
				// showLine and removeBorder are applied only when the widget is built, which is
				// why this type is kept apart from VIEW_TYPE_PINGPAI, which builds the same
				// CategoryView without them.
				ce.showLine();
				ce.removeBorder();
				ce.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = ce.getCategoryView();
				convertView.setTag(ce);
				break;
			case ViewType.VIEW_TYPE_T_Left:
				// The left or right type is fixed when the row is built, so left and right must stay
				// separate view types.
				t_left = new TView(context, TView.TYPE_LEFT,tabType);
				t_left.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = t_left.getTView();
				convertView.setTag(t_left);
				break;
			case ViewType.VIEW_TYPE_T_Right:
				t_right = new TView(context, TView.TYPE_RIGHT,tabType);
				t_right.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = t_right.getTView();
				convertView.setTag(t_right);
				break;
			case ViewType.VIEW_TYPE_GroupPurchase:
				groupPurchaseView = new GroupPurchaseView(context,tabType);
				groupPurchaseView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = groupPurchaseView.getGroupPurchaseView();
				convertView.setTag(groupPurchaseView);
				break;
				
			case ViewType.VIEW_TYPE_IMAGETITLE:
				imageTitleView = new ImageTitleView(context,tabType);
				imageTitleView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = imageTitleView.getImageTitleView();
				convertView.setTag(imageTitleView);
				break;
				
			case ViewType.VIEW_TYPE_FlashPurchase:
				flashPurchaseView = new FlashPurchaseView(context,tabType);
				flashPurchaseView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = flashPurchaseView.getFlashPurchaseView();
				convertView.setTag(flashPurchaseView);
				break;
				
			case ViewType.VIEW_TYPE_PINGPAI:
				ce = new CategoryView(context,tabType);
				ce.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = ce.getCategoryView();
				convertView.setTag(ce);
				break;	
			case ViewType.VIEW_TYPE_SELECTRECOMMENDATION: //精选推荐
				selectionRecommendationView = new SelectionRecommendationView(context, tabType);
				selectionRecommendationView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = selectionRecommendationView.getSelectionRecommendationView();
				convertView.setTag(selectionRecommendationView);
				break;	
			case ViewType.VIEW_TYPE_BRANDRECOMMENDATION:   //品牌推荐
				brandRecommendationView = new BrandRecommendationView(context, tabType);
				convertView = brandRecommendationView.getBrandRecommendationView();
				convertView.setTag(brandRecommendationView);
				break;	
			case ViewType.VIEW_TYPE_SINGLEPRODUCT:
				singleProductView = new SingleProductView(context,tabType);
				singleProductView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = singleProductView.getSingleProductView();
				convertView.setTag(singleProductView);
				break;	
			case ViewType.VIEW_TYPE_Type:
				typeView = new TypeView(context, tabType);
				typeView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = typeView.getTypeView();
				convertView.setTag(typeView);
				break;	
			case ViewType.VIEW_TYPE_PRODUCTITEM:
				productItemView = new ProductItemView(context,tabType);
				productItemView.setXLConflictViewPager(((MainActivity)context).getViewPager());
				convertView = productItemView.getProductItemView();
				convertView.setTag(productItemView);
				break;
			// The blank View has no tag and no case in the reuse or bind switches, so nothing is
			// ever bound to it.
			default:
				convertView = new View(context);
				break;	
			}
		} else {
			// The list passes back only a view built for the same type, so the tag holds the
			// widget built above for that type; a mismatched tag would throw a ClassCastException
			// here.
			switch (getItemViewType(position)) {
			case ViewType.VIEW_TYPE_TextBlock:
				textBlockView = (TextBlockView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_Category:
				ce = (CategoryView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_Banner_Hasindex:
				bannerView_Hasindex = (BannerView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_Banner_Noindex:
				bannerView_Noindex = (BannerView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_T_Left:
				t_left = (TView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_T_Right:
				t_right = (TView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_GroupPurchase:
				groupPurchaseView = (GroupPurchaseView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_IMAGETITLE:
				imageTitleView = (ImageTitleView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_FlashPurchase:
				flashPurchaseView = (FlashPurchaseView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_PINGPAI:
				ce = (CategoryView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_SELECTRECOMMENDATION:
				selectionRecommendationView = (SelectionRecommendationView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_BRANDRECOMMENDATION:
				brandRecommendationView = (BrandRecommendationView) convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_SINGLEPRODUCT:
				singleProductView = (SingleProductView)convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_Type:
				typeView = (TypeView)convertView.getTag();
				break;
			case ViewType.VIEW_TYPE_PRODUCTITEM:
				productItemView = (ProductItemView)convertView.getTag();
				break;
			}
		}
		// Binding runs on every call, for new and reused rows alike, so each widget shows this
		// position's entry rather than the one it was built or last bound for. Most widgets take
		// the items, the group id as a String (1003 becomes "1003") and the group number; four
		// take the whole entry.
		switch (getItemViewType(position)) {
		case ViewType.VIEW_TYPE_TextBlock:
			textBlockView.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_Banner_Hasindex:
			// ts is in seconds and is turned into milliseconds, so ts 3 gives an interval of 3000.
			// When ts is 0 or less no interval is set, and a reused banner keeps whatever interval
			// its previous bind gave it.
			if (mEnty.getTs() > 0) {
				bannerView_Hasindex.setFlipInterval(mEnty.getTs() * 1000);
			}
			// The size is set on every bind because a reused banner may have last shown an entry
			// of another size.
			bannerView_Hasindex.setBannerViewSize(mEnty.getWidth(), mEnty.getHeight());
			bannerView_Hasindex.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			// The only difference from the banner without index: the index is shown here and
			// hidden for VIEW_TYPE_Banner_Noindex.
			bannerView_Hasindex.setIndexVisibility(View.VISIBLE);
			break;
		case ViewType.VIEW_TYPE_Banner_Noindex:
			if (mEnty.getTs() > 0) {
				bannerView_Noindex.setFlipInterval(mEnty.getTs() * 1000);
			}
			bannerView_Noindex.setBannerViewSize(mEnty.getWidth(), mEnty.getHeight());
			bannerView_Noindex.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			bannerView_Noindex.setIndexVisibility(View.GONE);
			break;
		case ViewType.VIEW_TYPE_Category:
			ce.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_T_Left:
			t_left.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_T_Right:
			t_right.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_GroupPurchase:
			groupPurchaseView.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_IMAGETITLE:
			imageTitleView.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_FlashPurchase:
			flashPurchaseView.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_PINGPAI:
			ce.bindData(
					mEnty.getItems(),
					mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			break;
		case ViewType.VIEW_TYPE_SELECTRECOMMENDATION:
			selectionRecommendationView.bindData(mEnty);
			break;
		case ViewType.VIEW_TYPE_BRANDRECOMMENDATION:
			brandRecommendationView.bindData(mEnty);
			break;
		case ViewType.VIEW_TYPE_SINGLEPRODUCT:
			singleProductView.bindData(mEnty.getItems(),  mEnty.getGroupid() + "",
					mEnty.getGroup_number());
			singleProductView.setIndexVisibility(View.VISIBLE);
			break;
		case ViewType.VIEW_TYPE_Type:
			typeView.bindData(mEnty);
			break;
		case ViewType.VIEW_TYPE_PRODUCTITEM:
			productItemView.bindData(mEnty);
			break;
		}
		return convertView;
	}
	/**
	 * Row types the list uses for recycling; they must stay distinct and run from 0 to
	 * ITEM_TYPE_COUNT minus one, here 0 to 14. A new type needs the next number, a larger
	 * ITEM_TYPE_COUNT, a group id case in getItemViewType and a case in each of the three switches
	 * of getView.
	 */
	class ViewType {
		public static final int ITEM_TYPE_COUNT = 15;
		public static final int VIEW_TYPE_TextBlock = 0;
		public static final int VIEW_TYPE_Category = 1;
		public static final int VIEW_TYPE_Banner_Hasindex = 2;
		public static final int VIEW_TYPE_Banner_Noindex = 3;
		public static final int VIEW_TYPE_T_Left = 4;
		public static final int VIEW_TYPE_T_Right = 5;
		public static final int VIEW_TYPE_GroupPurchase = 6;
		public static final int VIEW_TYPE_IMAGETITLE = 7;
		public static final int VIEW_TYPE_FlashPurchase = 8;
		public static final int VIEW_TYPE_PINGPAI = 9;	
		public static final int VIEW_TYPE_SELECTRECOMMENDATION = 10;  //精选推荐
		public static final int VIEW_TYPE_BRANDRECOMMENDATION = 11;
		public static final int VIEW_TYPE_SINGLEPRODUCT = 12;
		public static final int VIEW_TYPE_Type = 13;
		public static final int VIEW_TYPE_PRODUCTITEM = 14;
	}

}

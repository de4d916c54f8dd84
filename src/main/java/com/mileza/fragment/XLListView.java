/*
 * Extends ListView with a pull-down header and a pull-up footer that are hidden by negative
 * padding and revealed by changing that padding. onInterceptTouchEvent takes over vertical drags,
 * and onTouchEvent turns half of each finger move into header or footer padding. On release it
 * either animates the view back or starts a refresh through OnRefreshListener. One state field
 * (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) serves both ends, and the downLoading,
 * upLoading and preLoading flags block new refreshes until the owner calls onRefreshComplete.
 * onScroll tracks the visible range that the pull checks use and can start a pre-load near the end
 * of the list.
 */
package com.mileza.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.mileza.R;

import java.text.SimpleDateFormat;

public class XLListView extends ListView implements AbsListView.OnScrollListener {

	private int firstVisibleItem = 0;

	/**
	 * Set in onScroll; it is one past the last visible row (first plus visible count), so it
	 * equals the adapter count when the final row shows.
	 */
	private int lastVisibleItem = 0;

	// 实际的RefreshListener回调对象
	private OnRefreshListener mOnRefreshListener;

	// 实际的onScrollChanged回调对象
	private OnScrollListener mOnScrollListener;

	// RefreshListview首部的HeaderView以及属性参数定义（下拉刷新）

	private LinearLayout headerView;

	private TextView title;
	
	private TextView subTitle;
	
	
	/**
	 * Natural header height measured in init; a top padding of minus this value hides the header
	 * and zero shows it fully.
	 */
	private int headContentHeight = 0;

	// RefreshListview尾部的FooterView以及属性参数定义（上拉加载更多）

	private LinearLayout footerView;
	
	private TextView footerTitle;

	/**
	 * Natural footer height; a bottom padding of minus this value collapses the footer and zero
	 * shows it.
	 */
	private int footContentHeight = 0;

	// 用于记录RefreshListview屏幕滑动时的上一个Y值

	private float preY = 0.0f;

	/**
	 * Raw Y of the touch down, used with touchSlop to decide interception; curX and curY hold the
	 * previous move's raw position, and preY holds the last Y consumed by onTouchEvent.
	 */
	private float downY = 0.0f;

	private float curX = 0.0f;

	private float curY = 0.0f;

	// 是否正在进行RefreshListview下拉刷新的回调（true表示正在回调，false表示没有回调）

	private boolean downLoading = false;

	// 是否正在进行RefreshListview上拉加载更多的回调（true表示正在回调，false表示没有回调）

	private boolean upLoading = false;

	/**
	 * Set when onScroll starts a pre-load, together with upLoading; while it is set, the header
	 * only shows a pre-load label and never starts a pull-down refresh.
	 */
	private boolean preLoading = false;

	/**
	 * Set by onRefreshComplete and forced true by setPreLoadEnble; a pre-load only starts while it
	 * is true.
	 */
	private boolean hasMore = false;

	// 是否启用滚动预加载
	private boolean preLoadEnble = false;

	// 状态值用于标记RefreshListview属于下拉刷新和上拉加载更多中哪种状态

	private int state = DONE;

	// RefreshListview状态值的常量定义

	private static final int PULL_To_REFRESH = 0;

	private static final int RELEASE_To_REFRESH = 1;

	private static final int REFRESHING = 2;

	private static final int DONE = 3;

	/**
	 * Minimum vertical distance in pixels from the down point before a drag is intercepted.
	 */
	private int touchSlop = 0;

	// 用于记录上一次更新日期

	private SharedPreferences sp;

	public XLListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XLListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XLListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration.get(this.getContext());

		touchSlop = ViewConfiguration.getTouchSlop();
		// 创建RefreshListview首部的HeaderView，添加到RefreshListview的首部位置

		headerView = (LinearLayout) LayoutInflater.from(this.getContext())
				.inflate(R.layout.pull_to_refresh_header, null, true);
		
		title = (TextView)headerView.findViewById(R.id.pull_to_refresh_title);
		
		subTitle = (TextView)headerView.findViewById(R.id.pull_to_refresh_subtitle);
		
		
		// Measured before being attached so its height is known; see measureView.
		measureView(headerView);

		headContentHeight = headerView.getMeasuredHeight();

		// Example: a 60 px header gets top padding -60, which puts it fully above the first row.
		headerView.setPadding(0, -1 * headContentHeight, 0, 0);

		this.addHeaderView(headerView);

		// 创建RefreshListview尾部的FooterView，添加到RefreshListview的尾部位置

		footerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_footer, null, true);

		footerTitle = (TextView)footerView.findViewById(R.id.pull_to_refresh_footertitle);
		
		
		measureView(footerView);

		footContentHeight = footerView.getMeasuredHeight();

		// Same trick at the bottom: a negative bottom padding equal to the footer height collapses
		// it until a pull-up or a load reveals it.
		footerView.setPadding(0, 0, 0, -1 * footContentHeight);

		this.addFooterView(footerView);
		
		// Mode 0 is private storage; only changeHeadherViewLable reads and writes its update_time
		// entry.
		sp = this.getContext().getSharedPreferences("xl_listview", 0);

		// 监听myListview的onscrollChanged事件，处理回调
		this.setOnScrollListener(this);
	}

	// 处理myListview的onInterceptTouchEvent事件，在Down事件时记录y值
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN resets every tracking coordinate to the raw touch point, so the deltas
			// in both touch methods start from zero.
			curX = ev.getRawX();
			downY = curY = preY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts when this move is more vertical than horizontal since the last event and
			// the finger is more than touchSlop from the down point. Example: down at y 100, slop
			// 16, then a move to y 120 with x changed by 3 gives 20 > 3 and 20 > 16, so the list
			// takes the gesture from its child.
			float tempX = ev.getRawX();
			float tempY = ev.getRawY();
			
			// 纵向滑动且超过触摸阈值时拦截事件
			if (Math.abs(tempY - curY) > Math.abs(tempX - curX) && 
					Math.abs(tempY - downY) > touchSlop){
				curX = tempX;
				curY = tempY;
				return true;
			}
			// Stored even when not intercepting, so the direction test always compares consecutive
			// moves.
			curX = tempX;
			curY = tempY;
			
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	// 处理myListview的onTouchEvent事件，在Up事件时处理回调，Move事件时处理下拉和上拉效果显示
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// The local Y shadows the field curY. Only half the movement reaches the padding: a 40
			// px drag down adds 20 to the header's top padding, while preY - curY makes an upward
			// drag positive for the footer.
			float curY = ev.getRawY();

			// With mode Both and a list short enough that the first and last rows both show, the
			// header and the footer both receive the same move.
			if ((mode == Mode.Start || mode == Mode.Both)
					&& canDownPull()) {
				changeHeaderViewByMove((int) (curY - preY) / 2);
			}

			if ((mode == Mode.End || mode == Mode.Both)
					&& canUpPull()) {
				changeFooterViewByMove((int) (preY - curY) / 2);
			}

			// Advanced after each move so that the next delta covers only new movement.
			preY = curY;
			break;
		case MotionEvent.ACTION_UP:
			if (canDownPull()
					&& (mode == Mode.Start || mode == Mode.Both)) {
				changeHeaderViewByUp();
			}
			if ((mode == Mode.End || mode == Mode.Both)
					&& canUpPull()) {
				changeFooterViewByUp();

			}
			break;
		// Runs the same release logic as ACTION_UP, so an interrupted gesture does not leave the
		// header or footer half open.
		case MotionEvent.ACTION_CANCEL:
			if (canDownPull()
					&& (mode == Mode.Start || mode == Mode.Both)) {
				changeHeaderViewByUp();
			}
			if ((mode == Mode.End || mode == Mode.Both)
					&& canUpPull()) {
				changeFooterViewByUp();
			}
			break;
		}
		// Always defers to ListView afterwards, so the list still scrolls while the padding
		// changes.
		return super.onTouchEvent(ev);
	}

	// onScrollStateChanged回调
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	// onScroll回调，记录ListView当前屏幕中的第一个Item
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The adapter returned by getAdapter may be a wrapper whose count also includes the header
		// and footer rows.
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		ListAdapter adapter = this.getAdapter();
		// While a pull-down refresh runs and the header has scrolled off, its padding is fixed at
		// 0 so it is fully open when scrolled back; the footer gets the same treatment during a
		// pull-up load when the end is not visible.
		if (firstVisibleItem > 0 && downLoading == true
				&& this.upLoading == false) {
			headerView.setPadding(0, 0, 0, 0);
		} else if (adapter != null && downLoading == false
				&& this.upLoading == true && lastVisibleItem < adapter.getCount()) {
			footerView.setPadding(0, 0, 0, 0);
		} 
		
		if(preLoadEnble){
			// Near-end test: total 20, first 10 and visible 7 give 17 >= 17, so a pre-load is
			// allowed; an empty list never qualifies.
			boolean preEnble = totalItemCount > 0 
					&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1 - 2);
			
			if(preLoading == false && downLoading == false && upLoading == false 
					&& preEnble && hasMore && firstVisibleItem > 0){
				// Setting preLoading and upLoading together stops this block from firing again and
				// blocks footer pulls until onRefreshComplete; resetting state to DONE drops any
				// half-made pull.
				preLoading = true;
				state = DONE;
				footerView.setPadding(0, 0, 0, 0);
				
				upLoading = true;
				changeFooterViewLable("正在刷新...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onScrollRefresh(this);
				}
				

				
			}
		}
		
		// Forwarded after this view's own handling, with the same arguments.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, 
					visibleItemCount, totalItemCount);
		}

	}

	// 判断是否满足下拉刷新的条件
	private boolean canDownPull() {
		boolean result = false;
		// True only when the header row is first visible and has not been pushed above fully
		// hidden; otherwise the call also forces the header back to hidden, so it has a side
		// effect.
		if ((this.firstVisibleItem == 0)
				&& (headerView.getPaddingTop() >= -1 * headContentHeight)) {
			result = true;
		} else {
			headerView.setPadding(0, -1 * headContentHeight, 0, 0);
		}
		return result;
	}

	private boolean canUpPull() {
		ListAdapter adapter = this.getAdapter();
		// True when the last row is on screen and the adapter is not empty.
		if ((adapter != null) && (lastVisibleItem == adapter.getCount()) && (lastVisibleItem > 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * showsub only chooses the subtitle's visibility; its text is always refreshed from the stored
	 * time, where 0 means no refresh has been recorded. With istime true, the current time is
	 * saved after the text is set, so the subtitle shows the previous refresh and the new time
	 * appears on the next pull.
	 */
	private void changeHeadherViewLable(String titletext, boolean showsub, boolean istime){
		title.setText(titletext);
		if(showsub){
			subTitle.setVisibility(View.VISIBLE);
		}
		else{
			subTitle.setVisibility(View.GONE);
		}
		long lastUpdateTime = sp.getLong("update_time", 0);
		if(lastUpdateTime == 0){
			subTitle.setText("首次下拉刷新");
		}
		else{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String ctime = formatter.format(lastUpdateTime);
			subTitle.setText("上次更新于:" + ctime);
		}
		if(istime){
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("update_time",System.currentTimeMillis());
			editor.commit();
		}
		
	}

	// RefreshListview的Move事件处理(ListView状态改变，下拉刷新头部样式改变)
	private void changeHeaderViewByMove(int deltaY) {
		// Runs unless a pull-up load is active, except that during a pre-load the header still
		// follows the finger, showing only the pre-load label.
		if (upLoading == false || (upLoading && preLoading)) {
			if (downLoading == false) {
				// State changes test the padding before this move's delta is added, so they lag
				// one event behind. Example: header 60 high at padding -60; after 120 px of drag
				// the padding reaches 0, and the next move switches to RELEASE_To_REFRESH.
				if (state == DONE) {
					// 开始拖动RefreshListview，Header样式：下拉刷新，ListView状态：初始化
					state = PULL_To_REFRESH;
					headerView.setPadding(0, -1 * headContentHeight, 0, 0);
				} else if (state == PULL_To_REFRESH) {
					// 下拉RefreshListview幅度超过Header高度时，Header样式：松开立即刷新，ListView状态：初始化
					if (headerView.getPaddingTop() >= 0) {
						state = RELEASE_To_REFRESH;
						if(preLoading){
							changeHeadherViewLable("正在预加载数据...", true, false);
						}
						else{
							changeHeadherViewLable("松开立即刷新...", true, false);
						}
						
					} else {
						if(preLoading){
							changeHeadherViewLable("正在预加载数据...", true, false);
						}
						else{
							changeHeadherViewLable("下拉刷新...", true, false);
						}
						
					}
					headerView.setPadding(0, headerView.getPaddingTop() + deltaY, 0, 0);
				} else if (state == RELEASE_To_REFRESH) {
					// 未下拉至Header高度
					if (headerView.getPaddingTop() < 0) {
						state = PULL_To_REFRESH;
					}
					headerView.setPadding(0, headerView.getPaddingTop() + deltaY, 0, 0);
				}
			} else {
				// 正在刷新时拖动ListView
				if (headerView.getPaddingTop() >= 0) {
					// When the header is already open during a refresh it follows the finger; if
					// it is pushed up past fully open, it is pinned at 0 so it stays visible.
					headerView.setPadding(0, headerView.getPaddingTop() + deltaY, 0, 0);
				} else {
					headerView.setPadding(0, 0, 0, 0);
				}
			}
		}

	}

	// RefreshListview的Up事件处理(ListView状态改变，下拉刷新头部样式改变,视情况处理回调)
	private void changeHeaderViewByUp() {
		if (upLoading == false || (upLoading && preLoading)) {
			if (downLoading == false) {
				// PULL_To_REFRESH snaps the header back to hidden. RELEASE_To_REFRESH starts a
				// refresh, unless a pre-load is running, in which case the header just hides.
				if (state == PULL_To_REFRESH) {
					// 下拉刷新幅度没超过Header高度时，Header弹回至最高点
					state = DONE;
					animateHeaderView(-1 * headContentHeight);
				} else if (state == RELEASE_To_REFRESH) {
					// 下拉刷新幅度超过Header高度时，样式变为正在刷新，然后执行onPullDownToRefresh回调
					if(preLoading){
						state = DONE;
						animateHeaderView(-1 * headContentHeight);
					}
					else{
						state = REFRESHING;
						animateHeaderView(0);
						// Stays true until onRefreshComplete, which blocks footer gestures and
						// another header refresh.
						downLoading = true;
						changeHeadherViewLable("正在刷新...", false ,false);
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onPullDownToRefresh(this);
						}
					}
					
				}

			} else if (headerView.getPaddingTop() >= 0) {
				// 正在刷新时弹回刷新
				animateHeaderView(0);
			} else {
				// A header that is partly hidden during a refresh is reopened fully at once,
				// without animation.
				headerView.setPadding(0, 0, 0, 0);
			}
		}

	}

	private void changeFooterViewLable(String titletext){
		footerTitle.setText(titletext);
	}
	// RefreshListview的Move事件处理(ListView状态改变，上拉加载更多头部样式改变)
	private void changeFooterViewByMove(int deltaY) {
		// Mirror of the header logic, using bottom padding, but skipped entirely during a
		// pull-down refresh; while a load runs, the padding follows the finger with no clamp.
		if (downLoading == false) {
			if (upLoading == false) {
				if (state == DONE) {
					// 开始拖动RefreshListview，Footer样式：上拉刷新，ListView状态：初始化
					state = PULL_To_REFRESH;
					footerView.setPadding(0, 0, 0, -1 * footContentHeight);
				} else if (state == PULL_To_REFRESH) {
					// 上拉RefreshListview幅度超过Footer高度时，Footer样式：松开立即刷新，ListView状态：初始化
					if (footerView.getPaddingBottom() >= 0) {
						state = RELEASE_To_REFRESH;
						changeFooterViewLable("松开立即刷新...");
					} else {
						changeFooterViewLable("上拉刷新...");
					}
					footerView.setPadding(0, 0, 0, footerView.getPaddingBottom() + deltaY);
				} else if (state == RELEASE_To_REFRESH) {
					// 未上拉至Footer高度
					if (footerView.getPaddingBottom() < 0) {
						state = PULL_To_REFRESH;
					}
					footerView.setPadding(0, 0, 0, footerView.getPaddingBottom() + deltaY);
				}
			} else {
				// 正在刷新时拖动ListView
				footerView.setPadding(0, 0, 0, footerView.getPaddingBottom() + deltaY);
			}
		}

	}

	// RefreshListview的Up事件处理(ListView状态改变，上拉加载更多头部样式改变,视情况处理回调)
	private void changeFooterViewByUp() {
		if (downLoading == false) {
			if (upLoading == false) {
				// A release below the threshold hides the footer again; past it, the footer stays
				// open, upLoading is set and onPullUpToRefresh asks for more data.
				if (state == PULL_To_REFRESH) {
					// 上拉刷新幅度没超过Footer高度时，Footer弹回
					state = DONE;
					animateFooterView(-1 * footContentHeight);
				} else if (state == RELEASE_To_REFRESH) {
					// 上拉刷新幅度超过Footer高度时，样式变为正在刷新，然后执行onPullUpToRefresh回调
					state = REFRESHING;
					animateFooterView(0);
					upLoading = true;
					changeFooterViewLable("正在刷新...");
					if (mOnRefreshListener != null) {
						if(preLoading == false)
							mOnRefreshListener.onPullUpToRefresh(this);
					}
					
				}

			} else if (footerView.getPaddingBottom() > 0) {
				// 正在刷新时弹回刷新
				animateFooterView(0);
			}
		}
	}

	/**
	 * 刷新完毕后恢复RefreshListview初始界面
	 */
	public void onRefreshComplete(String str, boolean hasMore) {
		// Must be called after every refresh or pre-load, since until then the loading flags block
		// new ones. str becomes the label of whichever end was loading, hasMore false stops
		// further pre-loads, and only the header path saves a new update time.
		this.hasMore = hasMore;
		if (downLoading) {
			downLoading = false;
			state = DONE;
			changeHeadherViewLable(str, false, true);
			animateHeaderView(-1 * headContentHeight);
		}
		if (upLoading) {
			upLoading = false;
			state = DONE;
			changeFooterViewLable(str);
			animateFooterView(-1 * footContentHeight);
		}
		if(preLoading){
			preLoading = false;
		}
	}
	
	private void animateHeaderView(int end){
		// Animates over 300 ms from the current padding to end through ViewWrapper, so
		// -headContentHeight hides the header and 0 shows it.
		ObjectAnimator.ofInt(new ViewWrapper(headerView),"paddingTop", headerView.getPaddingTop(), end).setDuration(300).start();
	}
	
	private void animateFooterView(int end){
		ObjectAnimator.ofInt(new FooterViewWrapper(footerView),"paddingBottom", footerView.getPaddingBottom(), end).setDuration(300).start();
	}
	

	/**
	 * Animation target exposing paddingTop. The setter zeroes the other sides. Public, as the
	 * animator calls the setter by reflection from its own package.
	 */
	public class ViewWrapper {
		private View mTargetView;
		
		public ViewWrapper(View target){
			mTargetView = target;
		}
		
		
		public int getPaddingTop() {
			return mTargetView.getPaddingTop();
		}
		
		public void setPaddingTop(int paddingTop) {
			mTargetView.setPadding(0, paddingTop, 0, 0);
			mTargetView.requestLayout();
		}
		
	}
	
	/**
	 * Footer counterpart of ViewWrapper, exposing the paddingBottom property that
	 * animateFooterView drives; its setter likewise zeroes the other sides.
	 */
	public class FooterViewWrapper {
		private View mTargetView;
		
		public FooterViewWrapper(View target){
			mTargetView = target;
		}
		
		
		public int getPaddingBottom() {
			return mTargetView.getPaddingBottom();
		}
		
		public void setPaddingBottom(int paddingBottom) {
			mTargetView.setPadding(0, 0, 0, paddingBottom);
			mTargetView.requestLayout();
		}
		
	}
	
	private void setState(int state){
		this.state = state;
	}
	
	/**
	 * Start enables header pulls, End enables footer pulls and Both enables either; Disable
	 * matches no test in onTouchEvent.
	 */
	enum Mode{
		Start, End, Disable, Both
	}
	
	
	/**
	 * With the default Disable, no pull gesture works until setMode is called.
	 */
	private Mode mode = Mode.Disable;

	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	/**
	 * Also sets hasMore so that a pre-load can start before the first onRefreshComplete reports
	 * otherwise.
	 */
	public void setPreLoadEnble(boolean preLoad){
		this.preLoadEnble = preLoad;
		this.hasMore = true;
	}
	
	
	
	public LinearLayout getHeaderView() {
		return headerView;
	}

	public LinearLayout getFooterView() {
		return footerView;
	}
	
	/**
	 * 执行下拉刷新的回调接口
	 */

	interface OnRefreshListener {

		/**
		 * Sent on release past the header threshold when no pre-load is running; the owner answers
		 * with onRefreshComplete.
		 */
		void onPullDownToRefresh(ListView refreshView);

		/**
		 * Sent when the footer is released past its threshold.
		 */
		void onPullUpToRefresh(ListView refreshView);

		/**
		 * Sent from onScroll when pre-loading is enabled, more data exists and the end is near;
		 * onRefreshComplete clears the pre-load.
		 */
		void onScrollRefresh(ListView refreshView);
	}

	/**
	 * 设定实现了RefreshListener接口的对象
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mOnRefreshListener = refreshListener;
	}

	/**
	 * 设定实现了OnScrollListener接口的对象
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		// Takes the nested OnScrollListener type, so it only sets the target that
		// onScrollStateChanged and onScroll forward to; init registers this view itself with the
		// framework through ListView's own setter.
		mOnScrollListener = onScrollListener;
	}

	/**
	 * 滚动接口
	 */
	interface OnScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
	
	private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view inflated with a null parent has no layout params, so width defaults to matching
        // the parent and height to wrapping content.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed height is measured exactly; otherwise UNSPECIFIED lets the view report its
        // natural content height, which init then reads.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
	}

}

/*
 * Bottom-aligned dialog with two linked wheels for choosing a province and one of its cities.
 * PROVINCES and CITIES are parallel tables: the province wheel's index selects both a name and the
 * row of cities the city wheel shows, and onChanged swaps that row in whenever the province wheel
 * moves. The confirm button reads both wheels, builds the result text, hands it to the callback
 * and then dismisses the dialog.
 */
package com.mileza.myviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.mileza.R;
import com.mileza.wheel.widget.OnWheelChangedListener;
import com.mileza.wheel.widget.WheelView;
import com.mileza.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择省市的对话框：底部全宽显示，左边滚轮选省，右边滚轮选该省的市。
 * 确定后把"省 市"（直辖市只有市名）交给回调，然后关闭。
 */
public class ProvinceDialog extends Dialog implements View.OnClickListener,
		OnWheelChangedListener {

	/**
	 * 省、直辖市、自治区，下标与CITIES一一对应
	 */
	private static final String[] PROVINCES = { "北京市", "天津市", "上海市", "重庆市", "河北省",
			"山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省", "江苏省", "浙江省", "安徽省",
			"福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省", "广西壮族自治区",
			"海南省", "四川省", "贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省",
			"宁夏回族自治区", "新疆维吾尔自治区" };

	/**
	 * Each row lists the cities of the province at the same index, so the two arrays must keep the
	 * same length and order; the four municipality rows hold only their own name, which onClick
	 * relies on to return a single name.
	 */
	private static final String[][] CITIES = {
			{ "北京市" },
			{ "天津市" },
			{ "上海市" },
			{ "重庆市" },
			{ "石家庄市", "唐山市", "秦皇岛市", "邯郸市", "邢台市", "保定市", "张家口市", "承德市", "沧州市",
					"廊坊市", "衡水市" },
			{ "太原市", "大同市", "阳泉市", "长治市", "晋城市", "朔州市", "晋中市", "运城市", "忻州市", "临汾市",
					"吕梁市" },
			{ "呼和浩特市", "包头市", "乌海市", "赤峰市", "通辽市", "鄂尔多斯市", "呼伦贝尔市", "巴彦淖尔市",
					"乌兰察布市", "兴安盟", "锡林郭勒盟", "阿拉善盟" },
			{ "沈阳市", "大连市", "鞍山市", "抚顺市", "本溪市", "丹东市", "锦州市", "营口市", "阜新市", "辽阳市",
					"盘锦市", "铁岭市", "朝阳市", "葫芦岛市" },
			{ "长春市", "吉林市", "四平市", "辽源市", "通化市", "白山市", "松原市", "白城市", "延边朝鲜族自治州" },
			{ "哈尔滨市", "齐齐哈尔市", "鸡西市", "鹤岗市", "双鸭山市", "大庆市", "伊春市", "佳木斯市", "七台河市",
					"牡丹江市", "黑河市", "绥化市", "大兴安岭地区" },
			{ "南京市", "无锡市", "徐州市", "常州市", "苏州市", "南通市", "连云港市", "淮安市", "盐城市", "扬州市",
					"镇江市", "泰州市", "宿迁市" },
			{ "杭州市", "宁波市", "温州市", "嘉兴市", "湖州市", "绍兴市", "金华市", "衢州市", "舟山市", "台州市",
					"丽水市" },
			{ "合肥市", "芜湖市", "蚌埠市", "淮南市", "马鞍山市", "淮北市", "铜陵市", "安庆市", "黄山市", "滁州市",
					"阜阳市", "宿州市", "六安市", "亳州市", "池州市", "宣城市" },
			{ "福州市", "厦门市", "莆田市", "三明市", "泉州市", "漳州市", "南平市", "龙岩市", "宁德市" },
			{ "南昌市", "景德镇市", "萍乡市", "九江市", "新余市", "鹰潭市", "赣州市", "吉安市", "宜春市", "抚州市",
					"上饶市" },
			{ "济南市", "青岛市", "淄博市", "枣庄市", "东营市", "烟台市", "潍坊市", "济宁市", "泰安市", "威海市",
					"日照市", "临沂市", "德州市", "聊城市", "滨州市", "菏泽市" },
			{ "郑州市", "开封市", "洛阳市", "平顶山市", "安阳市", "鹤壁市", "新乡市", "焦作市", "濮阳市", "许昌市",
					"漯河市", "三门峡市", "南阳市", "商丘市", "信阳市", "周口市", "驻马店市", "济源市" },
			{ "武汉市", "黄石市", "十堰市", "宜昌市", "襄阳市", "鄂州市", "荆门市", "孝感市", "荆州市", "黄冈市",
					"咸宁市", "随州市", "恩施土家族苗族自治州", "仙桃市", "潜江市", "天门市", "神农架林区" },
			{ "长沙市", "株洲市", "湘潭市", "衡阳市", "邵阳市", "岳阳市", "常德市", "张家界市", "益阳市", "郴州市",
					"永州市", "怀化市", "娄底市", "湘西土家族苗族自治州" },
			{ "广州市", "韶关市", "深圳市", "珠海市", "汕头市", "佛山市", "江门市", "湛江市", "茂名市", "肇庆市",
					"惠州市", "梅州市", "汕尾市", "河源市", "阳江市", "清远市", "东莞市", "中山市", "潮州市", "揭阳市",
					"云浮市" },
			{ "南宁市", "柳州市", "桂林市", "梧州市", "北海市", "防城港市", "钦州市", "贵港市", "玉林市", "百色市",
					"贺州市", "河池市", "来宾市", "崇左市" },
			{ "海口市", "三亚市", "三沙市", "儋州市", "五指山市", "琼海市", "文昌市", "万宁市", "东方市" },
			{ "成都市", "自贡市", "攀枝花市", "泸州市", "德阳市", "绵阳市", "广元市", "遂宁市", "内江市", "乐山市",
					"南充市", "眉山市", "宜宾市", "广安市", "达州市", "雅安市", "巴中市", "资阳市", "阿坝藏族羌族自治州",
					"甘孜藏族自治州", "凉山彝族自治州" },
			{ "贵阳市", "六盘水市", "遵义市", "安顺市", "毕节市", "铜仁市", "黔西南布依族苗族自治州",
					"黔东南苗族侗族自治州", "黔南布依族苗族自治州" },
			{ "昆明市", "曲靖市", "玉溪市", "保山市", "昭通市", "丽江市", "普洱市", "临沧市", "楚雄彝族自治州",
					"红河哈尼族彝族自治州", "文山壮族苗族自治州", "西双版纳傣族自治州", "大理白族自治州",
					"德宏傣族景颇族自治州", "怒江傈僳族自治州", "迪庆藏族自治州" },
			{ "拉萨市", "日喀则市", "昌都市", "林芝市", "山南市", "那曲市", "阿里地区" },
			{ "西安市", "铜川市", "宝鸡市", "咸阳市", "渭南市", "延安市", "汉中市", "榆林市", "安康市", "商洛市" },
			{ "兰州市", "嘉峪关市", "金昌市", "白银市", "天水市", "武威市", "张掖市", "平凉市", "酒泉市", "庆阳市",
					"定西市", "陇南市", "临夏回族自治州", "甘南藏族自治州" },
			{ "西宁市", "海东市", "海北藏族自治州", "黄南藏族自治州", "海南藏族自治州", "果洛藏族自治州",
					"玉树藏族自治州", "海西蒙古族藏族自治州" },
			{ "银川市", "石嘴山市", "吴忠市", "固原市", "中卫市" },
			{ "乌鲁木齐市", "克拉玛依市", "吐鲁番市", "哈密市", "昌吉回族自治州", "博尔塔拉蒙古自治州",
					"巴音郭楞蒙古自治州", "阿克苏地区", "克孜勒苏柯尔克孜自治州", "喀什地区", "和田地区",
					"伊犁哈萨克自治州", "塔城地区", "阿勒泰地区" } };

	private Context mContext;
	private ProvinceInterface provinceCallback;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private Button mBtnConfirm;

	public ProvinceDialog(Context ctx, ProvinceInterface callback) {
		super(ctx);
		this.mContext = ctx;
		this.provinceCallback = callback;
		initView(ctx);
	}

	/**
	 * 与ProGoodsTypesDialog相同：无标题、全宽、贴在屏幕底部，点外部关闭
	 */
	private void initView(Context ctx) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The view is inflated without a parent and then set as content, so the window attributes
		// below decide its size and position.
		View mDialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_province, null, true);
		setContentView(mDialogView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// An empty bitmap drawable replaces the default window background, so only the layout's
		// own background shows.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		getWindow().setWindowAnimations(R.style.mystyleDialog);
		setCanceledOnTouchOutside(true);

		mViewProvince = (WheelView) findViewById(R.id.dialog_province_wv_province);
		mViewCity = (WheelView) findViewById(R.id.dialog_province_wv_city);
		mBtnConfirm = (Button) findViewById(R.id.dialog_province_btn_confirm);
		// Only the province wheel is watched; the city wheel needs no listener because its value
		// is read on confirm.
		mViewProvince.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);

		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, PROVINCES));
		mViewProvince.setVisibleItems(7);
		// The city wheel starts with the first province's row, matching the first entry of the
		// province wheel.
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, CITIES[0]));
		mViewCity.setVisibleItems(7);
	}

	/**
	 * 显示
	 */
	public void showDialog() {
		show();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A new province shows its cities, starting again from the first.
		if (wheel == mViewProvince) {
			// A fresh adapter is built on every change; newValue is always a valid row because
			// CITIES has the same length as PROVINCES, which backs this wheel.
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, CITIES[newValue]));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_province_btn_confirm) {
			String province = PROVINCES[mViewProvince.getCurrentItem()];
			// The city index comes from the city wheel and is applied to the chosen province's
			// row, so it must lie within that row. Example: province 4 and city 1 give 河北省 and
			// 唐山市, so the result is "河北省 唐山市", while province 0 gives just "北京市".
			String city = CITIES[mViewProvince.getCurrentItem()][mViewCity.getCurrentItem()];
			// 直辖市只给市名
			String result = province.equals(city) ? province : province + " " + city;
			provinceCallback.getProvinceResult(result);
			dismiss();
		}
	}

	/**
	 * Receives the chosen text: province and city separated by one space, or the municipality name
	 * alone.
	 */
	public interface ProvinceInterface {
		public void getProvinceResult(String result);
	}
}

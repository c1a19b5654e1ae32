package com.android.ydl.duefun.view.widget.wheelview;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.android.ydl.duefun.R;

/**
 * A dialog (dlg_city_picker) with a province wheel and a wheel of that province's main cities.
 */
public class CityPicker {

	/** Told the chosen names when the user confirms. */
	public interface PickerListner {
		void OnPick(String province, String city);
	}

	/** Each province with its main cities, separated by commas. */
	private static final String[][] CITIES = {
			{ "北京", "北京" },
			{ "天津", "天津" },
			{ "上海", "上海" },
			{ "重庆", "重庆" },
			{ "河北", "石家庄,唐山,秦皇岛,邯郸,保定,张家口,承德,沧州,廊坊" },
			{ "山西", "太原,大同,阳泉,长治,晋城,运城,临汾" },
			{ "内蒙古", "呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔" },
			{ "辽宁", "沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口" },
			{ "吉林", "长春,吉林,四平,通化,白山,延边" },
			{ "黑龙江", "哈尔滨,齐齐哈尔,牡丹江,佳木斯,大庆,鸡西" },
			{ "江苏", "南京,无锡,徐州,常州,苏州,南通,扬州,镇江" },
			{ "浙江", "杭州,宁波,温州,嘉兴,湖州,绍兴,金华,台州" },
			{ "安徽", "合肥,芜湖,蚌埠,淮南,马鞍山,安庆,黄山,阜阳" },
			{ "福建", "福州,厦门,莆田,三明,泉州,漳州,南平,龙岩" },
			{ "江西", "南昌,景德镇,萍乡,九江,新余,赣州,上饶" },
			{ "山东", "济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,威海,临沂" },
			{ "河南", "郑州,开封,洛阳,平顶山,安阳,新乡,焦作,南阳" },
			{ "湖北", "武汉,黄石,十堰,宜昌,襄阳,荆州,孝感,黄冈" },
			{ "湖南", "长沙,株洲,湘潭,衡阳,岳阳,常德,张家界,郴州" },
			{ "广东", "广州,深圳,珠海,汕头,佛山,江门,湛江,惠州,东莞,中山" },
			{ "广西", "南宁,柳州,桂林,梧州,北海,玉林" },
			{ "海南", "海口,三亚" },
			{ "四川", "成都,自贡,攀枝花,泸州,德阳,绵阳,宜宾,南充" },
			{ "贵州", "贵阳,六盘水,遵义,安顺" },
			{ "云南", "昆明,曲靖,玉溪,保山,昭通,丽江,大理" },
			{ "西藏", "拉萨,日喀则" },
			{ "陕西", "西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林" },
			{ "甘肃", "兰州,嘉峪关,金昌,白银,天水,酒泉" },
			{ "青海", "西宁,海东" },
			{ "宁夏", "银川,石嘴山,吴忠,固原" },
			{ "新疆", "乌鲁木齐,克拉玛依,吐鲁番,哈密,喀什" },
			{ "台湾", "台北,高雄,台中,台南" },
			{ "香港", "香港" },
			{ "澳门", "澳门" } };

	private final Activity activity;
	private PickerListner listener;

	public CityPicker(Activity activity) {
		this.activity = activity;
	}

	public void setPickerListner(PickerListner listener) {
		this.listener = listener;
	}

	/** Shows the dialog; the sure button reports the choice, both buttons close it. */
	public void show() {
		View view = LayoutInflater.from(activity).inflate(R.layout.dlg_city_picker, null);
		ScreenInfo screen = new ScreenInfo(activity);
		view.setMinimumWidth(screen.getWidth());
		final WheelView wvProvince = (WheelView) view.findViewById(R.id.province);
		final WheelView wvCity = (WheelView) view.findViewById(R.id.city);
		wvProvince.TEXT_SIZE = wvCity.TEXT_SIZE = screen.getHeight() / 100 * 3;

		final String[] provinces = new String[CITIES.length];
		for (int i = 0; i < CITIES.length; i++) {
			provinces[i] = CITIES[i][0];
		}
		wvProvince.setAdapter(new ArrayWheelAdapter<String>(provinces));
		wvCity.setAdapter(new ArrayWheelAdapter<String>(cities(0)));
		wvProvince.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
			@Override
			public void onItemChanged(WheelView wheel, int oldItem, int newItem) {
				wvCity.setAdapter(new ArrayWheelAdapter<String>(cities(newItem)));
				wvCity.setCurrentItem(0);
			}
		});

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		view.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = wvProvince.getCurrentItem();
				if (listener != null) {
					listener.OnPick(provinces[p], cities(p)[wvCity.getCurrentItem()]);
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_datetime_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static String[] cities(int province) {
		return CITIES[province][1].split(",");
	}
}

/*
 * Pages through point-of-interest results, each page showing a numbered title, a place line and
 * the distance in kilometres from the car location. With more than one item the pager reports many
 * pages and maps each page index onto the list by modulo, so swiping keeps cycling through the
 * items. A tap on a page's go image passes that item to the Go callback.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.base.BaseApplication;
import com.bean.PoiBean;
import com.zenmelia.R;

import java.util.List;

public class DriveRouteViewPagerAdapter extends PagerAdapter{
	private List<PoiBean> list;
	private Context context;
	private Go g;

	public DriveRouteViewPagerAdapter(Context context, List<PoiBean> list,
			Go go) {
		this.list = list;
		this.context = context;
		this.g=go;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the inflated page view itself as the key object.
		return view == object;
	}

	@Override
	public int getCount() {
		// An empty list gives no page and a single item one page. Any other size reports 1000
		// pages that cycle through the list.
		return list.size() <= 1 ? list.size() : 1000;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Maps the page index back into the list; with 3 items, page 4 shows item 1.
		final PoiBean item = list.get(position % list.size());
		View view = LayoutInflater.from(context).inflate(
				R.layout.select_address, null);
		TextView tv_tltle = (TextView) view.findViewById(R.id.tv_tltle);
		TextView tv_snippet = (TextView) view.findViewById(R.id.tv_snippet);
		TextView tv_distance = (TextView) view.findViewById(R.id.end_address);
		ImageView go = (ImageView) view.findViewById(R.id.go);
		go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(g!=null){
					g.go(item);
					Log.e("item", "item=="+item);
				}
			}
		});

		double distance1 = 0.0;
		if (BaseApplication.carLocationInfo!=null) {
			float _distance = AMapUtils.calculateLineDistance(new LatLng(BaseApplication.carLocationInfo.getLatitude(), BaseApplication.carLocationInfo.getLongitude()),
					new LatLng(item.getLatitude(),item.getLongitude()));
			// Converts metres to kilometres truncated to one decimal, so 5678 m becomes 5.6. It
			// stays 0.0 without a car location.
			distance1 = (int) (_distance / 1000.0 * 10.0) / 10.0;
		}
		// The prefix is the one-based list index, so with 3 items page 4 is titled "2." followed
		// by the name.
		tv_tltle.setText((position % list.size() + 1)+"."+item.getTitle());

		String add =item.getCityName() + item.getAdName() + item.getSnippet();
		tv_distance.setText(distance1 + "公里");
		tv_snippet.setText(add);
		// The page must be added to the container here; destroyItem removes the same view when the
		// pager drops it.
		container.addView(view);
		return view;
	}
	public interface Go {
		public void go(PoiBean item);
	}
}

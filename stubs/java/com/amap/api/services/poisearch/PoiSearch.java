// Stand-in for the AMap SDK: keyword place search over the stand-in's place list (PlaceList).
// searchPOIAsyn answers on the main looper with rCode 0 (success); no network is used.
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Matches the query's keyword (and category, if any) in its city, and posts the page asked for. */
	public void searchPOIAsyn() {
		List<PoiItem> matches = new ArrayList<PoiItem>();
		for (PlaceList.Place place : PlaceList.search(query.keyword, query.city)) {
			if (query.ctgr == null || place.typeDes.contains(query.ctgr)) {
				matches.add(place.toPoiItem());
			}
		}
		int from = Math.min(matches.size(), query.pageNum * query.pageSize);
		int to = Math.min(matches.size(), from + query.pageSize);
		final PoiResult result = new PoiResult(new ArrayList<PoiItem>(matches.subList(from, to)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** A keyword search: keyword, category ("" = any) and city ("" = any); page 0 first. */
	public static class Query {
		final String keyword;
		final String ctgr;
		final String city;
		int pageSize = 20;
		int pageNum;

		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}
}

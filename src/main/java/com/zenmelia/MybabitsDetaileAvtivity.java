/*
 * Renders the detail page for one driving-habit category. onCreate reads a "tag" int and a
 * DriveHabitsBean from the Intent extras. initView uses the tag to pick that category's title,
 * score and text lines from the bean, then inflates one row per line into linear_add.
 */
package com.zenmelia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.bean.DriveHabitsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的习惯详情页面
 */
public class MybabitsDetaileAvtivity extends BaseActivity {

	private TextView tv_tag, tv_score;
	private MybabitsDetaileAvtivity context;
	private LinearLayout linear_add;
	private DriveHabitsBean bean;
	private int tag = 0;
	private List<String> list = new ArrayList<String>();
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybabits_detaile_avtivity);
		context = this;

		// Bundle.getInt returns 0 when "tag" is absent, so a missing tag shows the first category.
		tag = getIntent().getExtras().getInt("tag");
		bean = (DriveHabitsBean) getIntent().getExtras().get("bean");

		if (bean == null) {
			finish();
		} else {
			inflater = LayoutInflater.from(context);
			list.clear();
			initView();
		}
	}

	private void initView() {
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_score = (TextView) findViewById(R.id.tv_score);
		linear_add = (LinearLayout) findViewById(R.id.linear_add);

		// A tag outside 0 to 4 matches no case, so the title and score keep their layout text and
		// no rows are added. For example, tag 2 with a civilization score of 85 shows 文明 and "得分 :
		// 85分".
		switch (tag) {
			case 0:
				tv_tag.setText("预判");
				list.addAll(bean.getListPrediction());
				tv_score.setText("得分 :  " + bean.getPrediction() + "分");
				break;
			case 1:
				tv_tag.setText("安全");
				list.addAll(bean.getListSafety());
				tv_score.setText("得分 :  " + bean.getSafety() + "分");
				break;
			case 2:
				tv_tag.setText("文明");
				list.addAll(bean.getListCivilization());
				tv_score.setText("得分 :  " + bean.getCivilization() + "分");
				break;
			case 3:
				tv_tag.setText("操控");
				list.addAll(bean.getListControl());
				tv_score.setText("得分 :  " + bean.getControl() + "分");
				break;
			case 4:
				tv_tag.setText("护车");
				list.addAll(bean.getListEscortcar());
				tv_score.setText("得分 :  " + bean.getEscortcar() + "分");
				break;
		}

		for (int i = 0; i < list.size(); i++) {
			// With a null parent, addView attaches each row with default LinearLayout parameters.
			View view = inflater.inflate(R.layout.babits_detaile_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_video);
			tv.setText(list.get(i));
			linear_add.addView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags;
		// Back is consumed so the fade transition replaces default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			flags = true;
		} else {
			flags = super.onKeyDown(keyCode, event);
		}
		return flags;
	}
}

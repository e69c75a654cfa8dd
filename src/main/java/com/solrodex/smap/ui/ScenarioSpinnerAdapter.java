package com.solrodex.smap.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the photo screens' category/scenario spinners: one label per row, shown in the
 * TextView textViewResourceId of the layout resource (custam_spinner_item / tv_text1).
 */
public class ScenarioSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param resource 項目のレイアウトID
	 * @param textViewResourceId 項目のTextViewのID
	 * @param objects 表示する項目
	 */
	public ScenarioSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		// textViewResourceId has to be a TextView inside the resource layout, or ArrayAdapter
		// fails when it builds a row.
		super(context, resource, textViewResourceId, objects);
	}
}

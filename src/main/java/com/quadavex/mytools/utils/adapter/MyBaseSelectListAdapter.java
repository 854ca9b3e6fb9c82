/*
 * Keeps selection state beside the row data: one index for single choice and a list of items for
 * multiple choice, independent of each other and of the data list. Every change redraws the rows
 * so bindView can read getSelectIndex or isSelect; none of these changes reports a count to the
 * listener.
 */
package com.quadavex.mytools.utils.adapter;

import android.content.Context;

import java.util.ArrayList;

/**可选择的列表Adapter：单选记录选中的位置(getSelectIndex)，多选记录选中的数据(getSelectDatas)，
 * 选择与数据列表分开保存，替换数据后选择仍保留
 */
public abstract class MyBaseSelectListAdapter<T> extends MyBaseListAdapter<T> {
	/**
	 * Holds a position, so after data is replaced or removed it points at whatever row now sits
	 * there.
	 */
	private int selectIndex = -1;
	private ArrayList<T> selectDatas = new ArrayList<T>();

	public MyBaseSelectListAdapter(Context context, ArrayList<T> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		super(context, datas, myBaseListAdapterListener);
	}

	/**单选位置，未选时为-1
	 */
	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
		notifyDataSetChanged();
	}

	/**清除全部选择
	 */
	public void cleanSelects() {
		selectIndex = -1;
		selectDatas.clear();
		notifyDataSetChanged();
	}

	/**切换data的选中状态
	 */
	public void changeSelects(T data) {
		// remove returns false when data was not selected, so it is added instead; matching uses
		// equals, so equal items share one selection.
		if (!selectDatas.remove(data)) {
			selectDatas.add(data);
		}
		notifyDataSetChanged();
	}

	public boolean isSelect(T data) {
		return selectDatas.contains(data);
	}

	/**已选中的数据，按选择顺序
	 */
	public ArrayList<T> getSelectDatas() {
		// Returns the live list, not a copy; editing it directly does not trigger a redraw.
		return selectDatas;
	}
}

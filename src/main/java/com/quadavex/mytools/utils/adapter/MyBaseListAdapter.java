/*
 * Base class for row adapters over an ArrayList it holds by reference. getView inflates and
 * prepares a row once, stores its holder in the row's tag, and rebinds recycled rows on every
 * call. Mutating methods change that list and redraw. Adding, removing and replacing the whole
 * list also report the new count to the optional listener, while in-place updates only redraw
 * unless upDateData(true) is used.
 */
package com.quadavex.mytools.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**列表Adapter基类
 * 1.子类提供行布局getLayout()、新行的setLayoutParams()、getViewHolder()和每次绑定的bindView()
 * 2.数据变化通过upDateData/addData/removeData，刷新后把数据条数告诉MyBaseListAdapterListener
 */
public abstract class MyBaseListAdapter<T> extends BaseAdapter {
	private Context context;
	private ArrayList<T> datas;
	private MyBaseListAdapterListener myBaseListAdapterListener;

	public MyBaseListAdapter(Context context, ArrayList<T> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
		this.context = context;
		this.datas = datas;
		this.myBaseListAdapterListener = myBaseListAdapterListener;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows; getItem and the mutating methods still need a non-null
		// list.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself, while parent still
			// supplies layout params for the row's root.
			convertView = LayoutInflater.from(context).inflate(getLayout(), parent, false);
			setLayoutParams(convertView);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder set when it was created, so getViewHolder runs
			// once per row view, not once per position.
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so sizing that depends on position belongs here,
		// not in setLayoutParams.
		reSetLayoutParams(convertView, position);
		bindView(convertView, holder, datas.get(position), position);
		return convertView;
	}

	/**每次绑定前调用，默认不处理
	 */
	protected void reSetLayoutParams(View convertView, int position) {
	}

	/**用新的列表(直接持有该对象)替换全部数据
	 */
	public void upDateData(ArrayList<T> datas) {
		this.datas = datas;
		notifyChange();
	}

	/**数据已在原列表上修改后重绘
	 */
	public void upDateData() {
		notifyDataSetChanged();
	}

	/**替换index处的数据
	 */
	public void upDateData(T data, int index) {
		// index must be within the current size, or set throws.
		datas.set(index, data);
		notifyDataSetChanged();
	}

	/**重绘全部行；isWatch为true时同时把数据条数告诉listener
	 */
	public void upDateData(boolean isWatch) {
		if (isWatch) {
			notifyChange();
		} else {
			notifyDataSetChanged();
		}
	}

	public void addData(T data) {
		datas.add(data);
		notifyChange();
	}

	public void removeData(T data) {
		// Removes the first element equal to data; if none matches, the list is unchanged but the
		// listener is still told the count.
		datas.remove(data);
		notifyChange();
	}

	public void removeData(int position) {
		// With T as Integer, an int argument selects this overload and removes by position, not by
		// value.
		datas.remove(position);
		notifyChange();
	}

	private void notifyChange() {
		notifyDataSetChanged();
		if (myBaseListAdapterListener != null) {
			// Runs after the redraw is requested and passes getCount, so a null list reports 0.
			myBaseListAdapterListener.watchItemSize(getCount());
		}
	}

	/**当前持有的数据列表(非拷贝)
	 */
	public ArrayList<T> getDatas() {
		return datas;
	}

	public T getDataByIndex(int index) {
		return datas.get(index);
	}

	public Context getContext() {
		return context;
	}

	/**行内自己处理长按的控件(会吃掉点击)用它：点击仍当作整行的点击交给列表的OnItemClickListener
	 */
	protected final View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View row = v;
			// Climbs from the clicked view to the row, which is the direct child of the
			// AdapterView; v must sit inside a list row.
			while (!(row.getParent() instanceof AdapterView)) {
				row = (View) row.getParent();
			}
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			// The list supplies the position, so it stays correct after rows are recycled.
			int position = list.getPositionForView(row);
			// Delivers the click through the list's OnItemClickListener, just as a tap on the row
			// would.
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	};

	protected abstract int getLayout();

	/**新建行时调用一次
	 */
	protected abstract void setLayoutParams(View convertView);

	/**新建行时调用一次，返回的holder保存在行的tag中
	 */
	protected abstract ViewHolder getViewHolder(View convertView);

	protected abstract void bindView(View convertView, ViewHolder holder, T data, int position);

	/**子类的行视图持有者继承此类
	 */
	public class ViewHolder {
	}

	public interface MyBaseListAdapterListener {
		/**数据变化后的条数*/
		public void watchItemSize(int size);
	}
}

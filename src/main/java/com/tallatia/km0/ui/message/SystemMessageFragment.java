/*
 * Shows a fixed list of ten MessageData objects made with the default constructor and bound
 * through MessageListAdapter. Nothing is loaded from the network, and the item-count callback does
 * nothing.
 */
package com.tallatia.km0.ui.message;

import android.view.View;
import android.widget.ListView;

import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.MessageData;

import java.util.ArrayList;

public class SystemMessageFragment extends MyFragment {
	private ListView lvContent;

	private MessageListAdapter messageListAdapter;

	@Override
	protected int getLayoutById() {
		return R.layout.fragment_system_message;
	}

	@Override
	protected void initView(View parent) {
		this.lvContent = (ListView) parent
				.findViewById(R.id.lv_content_fragment_system_message);
	}

	@Override
	protected void initControl(View parent) {
		ArrayList<MessageData> datas = new ArrayList<MessageData>();
		// The rows are filled here once, before the adapter is created, so each one shows whatever
		// a new MessageData holds.
		for (int i = 0; i < 10; i++) {
			datas.add(new MessageData());
		}
		this.messageListAdapter = new MessageListAdapter(getActivity(), datas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {

					}
				});
		lvContent.setAdapter(messageListAdapter);
	}
}

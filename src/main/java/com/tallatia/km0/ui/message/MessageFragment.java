/*
 * Hosts the user's message list as the single page of a tab-and-pager layout, and asks that page
 * to reload each time this fragment becomes visible. initView finds the tab strip and the pager,
 * and initControl then builds the one-page list and binds it through the tab strip. initView must
 * therefore run first so that layTop and vpContent are set.
 */
package com.tallatia.km0.ui.message;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.tallatia.km0.R;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.MainApp;

import java.util.ArrayList;

public class MessageFragment extends MyFragment {
	private MyTabLayout layTop;
	private MineMessageFragment mineMessageFragment;
	private FragmentPagerAdapter fragmentPagerAdapter;
	
	private ViewPager vpContent;

	@Override
	protected int getLayoutById() {
		return R.layout.fragment_message;
	}

	@Override
	protected void doWhileVisible() {
		// A reload is requested only when getUserData(true) returns a user. mineMessageFragment is
		// created in initControl, so this relies on initControl having run before the fragment is
		// first shown.
		UserData data = MainApp.getInstance().getUserData(true);
		if (data != null) {
			mineMessageFragment.refresh();
		} else {
			data = MainApp.getInstance().getUserData(false);
		}
		super.doWhileVisible();
	}

	@Override
	protected void doWhileHide() {
		super.doWhileHide();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView(View parent) {
		this.layTop = (MyTabLayout) parent
				.findViewById(R.id.lay_top_fragment_message);
		this.vpContent = (ViewPager) parent
				.findViewById(R.id.vp_content_fragment_message);

		// Only one page is bound in initControl, so the tab strip is hidden and the pager shows
		// that page alone.
		layTop.setVisibility(View.GONE);
	}

	@Override
	protected void initControl(View parent) {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The page is kept in a field so that doWhileVisible can call refresh on it.
		fragments.add(this.mineMessageFragment = new MineMessageFragment());

		this.fragmentPagerAdapter = this.layTop.bindPager(vpContent,
				getChildFragmentManager(), fragments,
				new FragmentPagerAdapter.ExtraPageChangeListener() {

					@Override
					public void controlerChange(int position) {
					}
				});
	}

	private void getMessage() {
	}

}

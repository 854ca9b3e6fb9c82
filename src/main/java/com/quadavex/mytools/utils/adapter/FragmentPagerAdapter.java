/*
 * Binds a list of fragments to a ViewPager and reports every selected page index to one listener.
 * The constructor installs itself as the adapter and the page-change listener, then reports the
 * current page once, because onPageSelected does not fire for the starting page. Pages are
 * identified by fragment object identity, so replacing a list entry makes the pager drop the old
 * page and create the new one once notifyDataSetChanged runs.
 */
package com.quadavex.mytools.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**把一组Fragment绑定到ViewPager：构造时即设为该ViewPager的适配器，
 * 先报告当前页，之后每次切换页面都通过ExtraPageChangeListener报告新页码
 * @see com.quadavex.mytools.widget.MyTabLayout #
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private ExtraPageChangeListener extraPageChangeListener;

	public FragmentPagerAdapter(ViewPager viewPager, FragmentManager fragmentManager, ArrayList<Fragment> fragments, ExtraPageChangeListener extraPageChangeListener) {
		super(fragmentManager);
		this.fragments = fragments;
		this.extraPageChangeListener = extraPageChangeListener;
		viewPager.setAdapter(this);
		// This setter holds a single listener, so it replaces any listener set earlier on the same
		// pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				FragmentPagerAdapter.this.extraPageChangeListener.controlerChange(position);
			}
		});
		if (fragments.size() > 0) { // no page, nothing to report
			// Reports the pager's current item, normally 0 for a freshly attached adapter.
			extraPageChangeListener.controlerChange(viewPager.getCurrentItem());
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance; the base class asks for it only when no fragment tagged
		// with the matching item id already exists.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**按Fragment对象区分页面，替换后的页面会重新创建而不是复用旧Fragment
	 */
	@Override
	public long getItemId(int position) {
		// The base class tags fragments with this id, so a different object at the same position
		// gets a new tag and is added, instead of the old fragment being reattached.
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		// A fragment no longer in the list gets POSITION_NONE, which makes ViewPager destroy that
		// page; entries still present report their current index.
		return index < 0 ? POSITION_NONE : index;
	}

	/**换成新的Fragment列表并刷新
	 */
	public void updateFragments(ArrayList<Fragment> fragments) {
		// The new list is kept by reference, so later outside edits need updateFragments() before
		// they show.
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	/**列表内容已在外部修改后刷新
	 */
	public void updateFragments() {
		notifyDataSetChanged();
	}

	/**替换index处的页面
	 */
	public void updateFragment(int index, Fragment fragment) {
		// With identity-based ids, the old fragment at index is removed and the new one created.
		fragments.set(index, fragment);
		notifyDataSetChanged();
	}

	public interface ExtraPageChangeListener {
		/**页面切换到index*/
		public void controlerChange(int index);
	}
}

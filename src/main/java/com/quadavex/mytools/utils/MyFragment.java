/*
 * Base class for pages shown in a ViewPager. Subclasses supply a layout id and two init hooks that
 * run once per view creation, then receive visible and hidden callbacks. Visibility hints are
 * ignored while no view exists: the flag is raised only after initView and initControl finish, and
 * it is lowered in onDestroyView. A hint that arrives before the view exists is caught up in
 * onActivityCreated by reading getUserVisibleHint.
 */
package com.quadavex.mytools.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**Fragment基类
 * 1.getLayoutById()返回布局，创建视图后依次调用initView()、initControl()
 * 2.页面对用户可见/不可见时(setUserVisibleHint，如ViewPager切换)调用doWhileVisible()/doWhileHide()；
 *   视图还未创建时收到的可见状态在视图创建后补调doWhileVisible()
 */
public abstract class MyFragment extends Fragment {
	/**
	 * Cleared only by the base doWhileVisible, so an override that skips super keeps it true.
	 */
	private boolean isInitial = true; //第一次可见之前为true
	private boolean isViewCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View parentView = inflater.inflate(getLayoutById(), container, false);
		initView(parentView);
		initControl(parentView);
		// Set only after both init hooks, so a hint arriving during them does not call
		// doWhileVisible on a half-built view.
		isViewCreated = true;
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers a page already marked visible before its view existed, such as the first page of
		// a pager.
		if (getUserVisibleHint()) {
			doWhileVisible();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lowered so hints between onDestroyView and the next onCreateView reach no released
		// views.
		isViewCreated = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isViewCreated) {
			return;
		}
		if (isVisibleToUser) {
			doWhileVisible();
		} else {
			doWhileHide();
		}
	}

	/**页面变为可见时调用，子类重写后需调用super(结束初始状态)
	 */
	protected void doWhileVisible() {
		isInitial = false;
	}

	/**页面变为不可见时调用
	 */
	protected void doWhileHide() {
	}

	/**第一次可见(doWhileVisible)完成之前为true
	 */
	protected boolean isInitial() {
		return isInitial;
	}

	protected abstract int getLayoutById();

	protected abstract void initView(View parentView);

	protected abstract void initControl(View parentView);
}

/*
 * Keeps a RadioGroup of tab buttons and a ViewPager in step in both directions. Tapping a tab
 * moves the pager to that child's index and, when the group sits inside a HorizontalScrollView,
 * scrolls it toward the tab. Swiping a page reaches the listener built in bindPager, which records
 * the index, raises isScrollChange and checks the matching tab. The raised flag makes the
 * resulting onCheckedChanged return early, so the check does not push the page back to the pager.
 * bindPager must be called before tab taps can move the pager.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;

import java.util.ArrayList;

/**此RadioGroup的子RadioButton只能设置id为不同的资源id 
 * @see FragmentPagerAdapter #</br>
 * | RadioGroup [LinearLayout的子类] [视情况实际而定]</br>
 * |--- RadioButton [值可以直接是RadioButton 不在下级也OK了]</br>
 * |--- RadioButton</br>
 * |--- ...</br>
 */
public class MyTabLayout extends RadioGroup implements RadioGroup.OnCheckedChangeListener{
	//是否是从拖动页面引起的控制器变更
	private boolean isScrollChange = false; 
	private ViewPager mViewPager;
	private FragmentPagerAdapter.ExtraPageChangeListener mExtraPageChangeListener;
	/**
	 * Index of the page last reported by the pager; only the page-change listener updates it, not
	 * tab taps.
	 */
	private int nowIndex = 0; 
	
	public MyTabLayout(Context context) {
		super(context);
		init();
	}

	public MyTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		this.setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(isScrollChange){
			//防止多次滑动形成死循环
			isScrollChange = false;
			return;
		}else {
			// The child's position in the group is used as the page index, so tabs must be direct
			// children placed in page order.
			RadioButton radioButton = ((RadioButton)findViewById(checkedId));
			if(mViewPager != null){
				//点击控制器时同步切换页面
				mViewPager.setCurrentItem(group.indexOfChild(radioButton));
				isScrollChange = false;
			}
			if(group.getParent() instanceof HorizontalScrollView){
				int left = radioButton.getLeft();
				if(nowIndex != 0){
					// Shifts the scroll target left by the width of the tab at nowIndex. Example:
					// clicked tab left edge 300, tab at nowIndex 100 wide, so the view scrolls to
					// 200.
					left -= group.getChildAt(nowIndex).getWidth();
				} 
				((HorizontalScrollView)group.getParent()).smoothScrollTo(left, 0);
			}
		}
	}


	/**绑定ViewPager 与上面相适应的初始化 后续不调用此函数无法控制viewpager
	 * @param viewPager
	 * @param fragmentList
	 * @param fragmentManager
	 * @return 
	 * @see FragmentPagerAdapter #
	 */
	public FragmentPagerAdapter bindPager(ViewPager viewPager,FragmentManager fragmentManager,ArrayList<Fragment> fragmentList,FragmentPagerAdapter.ExtraPageChangeListener extraPageChangeListener) {
		mViewPager = viewPager;
		mExtraPageChangeListener = extraPageChangeListener;
		return new FragmentPagerAdapter(viewPager, fragmentManager, fragmentList, new FragmentPagerAdapter.ExtraPageChangeListener() {
			@Override
			public void controlerChange(int index) {
				nowIndex = index;
				isScrollChange = true;
				mExtraPageChangeListener.controlerChange(index);
				check(getChildAt(index).getId());
			}
		});
	}

	public boolean isScrollChange() {
		return isScrollChange;
	}

	public void setScrollChange(boolean isScrollChange) {
		this.isScrollChange = isScrollChange;
	}
}

/*
 * Shows one forum section: its name and description in two TextViews, and a MyTabLayout bound to a
 * ViewPager holding one LastFragmentOfMode page for that section. setFormeData supplies the
 * FormeData before the fragment is shown. It survives recreation as JSON under "FormeData" and is
 * passed on to the child page. Page changes and visibility report the current index to an optional
 * ModeFragmentListener. Child list fragments fetch the pager through getVpContent.
 */
package com.tallatia.km0.ui.home.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;

import java.util.ArrayList;

public class ModeFragment extends MyFragment {

	private MyTabLayout layTop;
	private ViewPager vpContent;
	private TextView tvTitle,tvDescription;
	private FormeData formeData;
	/**
	 * The last page index reported by controlerChange. It starts at 0 and only changes while a
	 * listener is set, since the assignment sits inside that null check.
	 */
	private int nowIndex=0;
	
	/**
	 * Implemented by the host to hear which page index is current, both on page changes and when
	 * this fragment becomes visible.
	 */
	public static interface ModeFragmentListener{
		public void whatToDo(int nowIndex);
	}
	
	private ModeFragmentListener modeFragmentListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restored before the view is built, so initView and initControl can read formeData after
		// the system recreates this fragment.
		if(savedInstanceState!=null){
			String formeDataStr = savedInstanceState.getString("FormeData");
			if(formeDataStr!=null){
				formeData = MyBaseUtils.getJsonData(formeDataStr,new TypeToken<FormeData>(){});
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		if(outState!=null){
			Gson gson = new Gson();
			outState.putString("FormeData", gson.toJson(formeData));
		}
	}

	@Override
	protected int getLayoutById() {
		return R.layout.fragment_mode;
	}
	
	@Override
	protected void doWhileVisible(){
		// The listener hears the remembered index before super runs, each time the fragment
		// becomes visible.
		if(modeFragmentListener!=null){
			modeFragmentListener.whatToDo(nowIndex);
		}
		super.doWhileVisible();
	}

	@Override
	protected void initView(View parent) {
		layTop = (MyTabLayout) parent.findViewById(R.id.lay_top_mode_fragment);
		vpContent = (ViewPager) parent.findViewById(R.id.vp_content_mode_fragment);
		tvTitle = (TextView) parent.findViewById(R.id.tv_title_mode_fragment);
		tvDescription = (TextView) parent.findViewById(R.id.tv_description_mode_fragment);

		// formeData must be set by now, through setFormeData or restored state; a null here throws
		// NullPointerException.
		tvTitle.setText(formeData.getName());
		tvDescription.setText(formeData.getDes());
	}
	
	private FragmentPagerAdapter mFragmentPagerAdapter;
	
	@Override
	protected void initControl(View parent){

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The only page gets the same FormeData object, so its requests carry this section's fid.
		fragments.add(new LastFragmentOfMode().setFormeData(formeData));
		
		// bindPager is given the child fragment manager because the pages are nested inside this
		// fragment; the pager adapter it returns is kept in a field.
		mFragmentPagerAdapter = layTop.bindPager(vpContent,
				getChildFragmentManager(), fragments,new FragmentPagerAdapter.ExtraPageChangeListener() {
					
					@Override
					public void controlerChange(int index) {
						if(modeFragmentListener!=null){
							nowIndex=index;
							modeFragmentListener.whatToDo(index);
						}
					}
				});
	}
	
	/**
	 * The child list fragments call this from their own initControl, through getParentFragment, to
	 * pass the pager on to PostListAdapter.
	 */
	public ViewPager getVpContent(){
		return vpContent;
	}
	
	public FormeData getFormeData(){
		return formeData;
	}
	
	public ModeFragment setFormeData(FormeData formeData){
		this.formeData=formeData;
		
		return this;
	}

	public ModeFragmentListener getModeFragmentListener() {
		return modeFragmentListener;
	}

	/**
	 * Returns this for chaining with setFormeData when the fragment is built.
	 */
	public ModeFragment setModeFragmentListener(ModeFragmentListener modeFragmentListener) {
		this.modeFragmentListener = modeFragmentListener;
		
		return this;
	}

}

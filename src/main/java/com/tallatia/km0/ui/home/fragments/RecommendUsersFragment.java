/*
 * Holds a single button that opens RecommendUserActivity. initView finds the button and
 * initControl makes the fragment its click listener.
 */
package com.tallatia.km0.ui.home.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.quadavex.mytools.utils.MyFragment;
import com.tallatia.km0.R;
import com.tallatia.km0.ui.recommend.RecommendUserActivity;

/**
 * 推荐用户
 * 
 */
public class RecommendUsersFragment extends MyFragment implements View.OnClickListener {

	private Button btnGetRecommend;
	
	@Override
	protected int getLayoutById() {
		return R.layout.fragment_recommend_users;
	}

	@Override
	protected void initView(View parent) {
		btnGetRecommend = (Button) parent.findViewById(R.id.btn_get_recommend_fragment_recommend_users);
	}

	@Override
	protected void initControl(View parent) {
		btnGetRecommend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id. Only the recommend button's id starts the activity,
		// and any other id does nothing.
		switch (v.getId()) {
		case R.id.btn_get_recommend_fragment_recommend_users:
		{
			startActivity(new Intent(getActivity(),RecommendUserActivity.class));
		}
			break;

		default:
			break;
		}
	}
}

/*
 * Shows one part's details in three steps. It first reads a JSON PartData from the launching
 * Intent's "data" extra and fills the title and price from it at once. It then posts the part's
 * pid, plus the uid when getUserData(true) returns a user, to the Motipart endpoint. On a result
 * code of 0 the reply replaces mPartData and supplies the description and the attachment list,
 * which getImages turns into one ImageFragment page per image in an auto-scrolling pager. The
 * order onCreate, initView, initControl, getPartDetail matters: initView reads mPartData, and the
 * request needs its pid.
 */
package com.tallatia.km0.ui.post;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter.ExtraPageChangeListener;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.HeaderBarView.HeaderBarListener;
import com.quadavex.mytools.widget.MyTabLayout;
import com.quadavex.mytools.widget.viewpager.AutoScrollViewPager;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.PartData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.fragments.ImageFragment;
import com.tallatia.km0.utils.BaseTask;

import java.util.ArrayList;

/**配件界面
 */
public class PartActivity extends FragmentActivity {

	/**顶部标题栏**/
	private HeaderBarView mHeaderBarView;
	private TextView tvTitle;
	private TextView tvDes;
	private TextView tvPrice;
	private AutoScrollViewPager mViewPager;
	private MyTabLayout layTabHeader;
	private TextView tvImageIndex;
	
	/**部件信息**/
	private PartData mPartData;
	/**图片数据**/
	private ArrayList<AttachmentData> imageDatas;
	
	/*
	 * 初始化
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part);
		String partDataStr=getIntent().getStringExtra("data");
		// A missing or empty extra ends the activity, and the return keeps initView and the
		// request from running with no part data.
		if(TextUtils.isEmpty(partDataStr)){
			finish();
			return;
		}
		// The anonymous TypeToken subclass carries the target type PartData to the JSON parser.
		mPartData=MyBaseUtils.getJsonData(partDataStr, new TypeToken<PartData>() {});
		initView();
		initControl();
	}
	
	/*
	 * 初始化界面
	 */
	private void initView() {
		mViewPager=(AutoScrollViewPager) findViewById(R.id.vp_lay_header_chosen);
		tvTitle=(TextView) findViewById(R.id.tv_title_activity_part);
		tvDes=(TextView) findViewById(R.id.tv_content_description_activity_part);
		tvPrice=(TextView) findViewById(R.id.tv_all_cost_activity_part);
		tvImageIndex=(TextView) findViewById(R.id.tv_image_index_activity_part);
		layTabHeader=(MyTabLayout) findViewById(R.id.lay_bottom_header_chosen);
		mHeaderBarView=(HeaderBarView) findViewById(R.id.hb_part_activity_main);
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_1_km0), null, null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.6f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setVisibility(View.GONE);
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
		mHeaderBarView.setTitle("");
		
		// The title joins type and name with " : ", so type "A" and name "B" read "A : B".
		tvTitle.setText(mPartData.getType()+" : "+mPartData.getName());
		// A refer_cost of 0 means no quote, so part_price is formatted with a fixed placeholder
		// string instead of the number; both branches make the view visible.
		if(mPartData.getRefer_cost()==0){
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setText(String.format(getString(R.string.part_price), "暂无报价"));
		}else{
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setText(String.format(getString(R.string.part_price), mPartData.getRefer_cost()));
		}
	}

	/*
	 * 初始化控件事件
	 */
	private void initControl() {
		mHeaderBarView.setHeaderBarListener(new HeaderBarListener() {
			@Override
			public void rightButtonClick(View rightButton) {}
			@Override
			public void leftButtonClick(View leftButton) {
				finish();
			}
		});
		
		// The request starts last because its callback writes into tvDes and the pager, which
		// initView has already bound.
		getPartDetail();
	}

	/**获取配件详情
	 */
	private void getPartDetail() {
		RequestParams requestParams=new RequestParams();
		requestParams.addBodyParameter("pid", String.valueOf(mPartData.getPid()));
		// The uid is sent only when a user object is available; getUserData(true) is called again
		// to read it.
		if(MainApp.getInstance().getUserData(true)!=null){
			requestParams.addBodyParameter("uid", String.valueOf(MainApp.getInstance().getUserData(true).getUid()));
		}
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getMotipart(), requestParams, new BaseTask<String>(this,null) {
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result=responseInfo.result;
				ResultData<PartData> rDetail=MyBaseUtils.getJsonData(result, new TypeToken<ResultData<PartData>>() {});
				// Only result 0 changes the screen, and then only the images and description; the
				// title and price keep the values from the intent copy, and a failure leaves
				// everything as it was.
				if(rDetail.getResult()==0){
					mPartData=rDetail.getData();
					imageDatas=mPartData.getAttatchs();
					
					//显示图片
					getImages();
					// description
					if(!TextUtils.isEmpty(mPartData.getContent())){
						tvDes.setText(mPartData.getContent());
					}else{
						tvDes.setText("暂无描述");
					}
				}
			}
			@Override
			public void failure(HttpException error, String msg,Object... datas) {}
		});
	}
	
	/**显示图片信息
	 */
	private void getImages(){

		// With no attachments no adapter is built, so the pager stays empty and the index text is
		// never set.
		if(imageDatas==null||imageDatas.size()==0){
			return;
		}
		
		ArrayList<Fragment> fragments=new ArrayList<Fragment>();
		for(int i=0;i<imageDatas.size();i++){
			// Each fragment gets the whole list plus its own index, so three images give pages for
			// positions 0, 1 and 2, each holding all three.
			fragments.add(new ImageFragment().setAttachmentDatas(imageDatas, i));
		}
		
		new FragmentPagerAdapter(mViewPager, getSupportFragmentManager(), fragments, new ExtraPageChangeListener() {
			@Override
			public void controlerChange(int index) {
				// The page index is shown plus one over the total, so index 1 with three images
				// reads "2/3".
				tvImageIndex.setText(String.valueOf((index+1)+"/"+imageDatas.size()));
			}
		});
		
		// With a single image, auto-scroll is stopped so the pager does not keep cycling one page.
		if(imageDatas.size()==1){
			mViewPager.stopAutoScroll();
		}
	}
	
}

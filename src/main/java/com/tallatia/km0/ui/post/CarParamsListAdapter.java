/*
 * Fills list rows with CarParamsItemData items, one name text and one content text per row. It
 * gives MyBaseListAdapter the row layout, a holder that keeps the row's two TextViews once they
 * are looked up by ID, and a bind step that copies each item's name and content into that holder's
 * views.
 */
package com.tallatia.km0.ui.post;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.tallatia.km0.R;
import com.tallatia.km0.data.CarParamsItemData;

import java.util.ArrayList;

public class CarParamsListAdapter extends MyBaseListAdapter<CarParamsItemData>{

    public CarParamsListAdapter(Context context, ArrayList<CarParamsItemData> datas, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, datas, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View view) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_car_params;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        CarParamsViewHolder carParamsViewHolder = new CarParamsViewHolder();
        carParamsViewHolder.setTvName((TextView)convertView.findViewById(R.id.tv_name_item_car_params));
        carParamsViewHolder.setTvContent((TextView)convertView.findViewById(R.id.tv_content_item_car_params));
        return carParamsViewHolder;
    }

    @Override
    protected void bindView(View view, ViewHolder viewHolder, CarParamsItemData item, int position) {
        // The cast holds only while every holder comes from getViewHolder in this class.
        CarParamsViewHolder carParamsViewHolder = (CarParamsViewHolder)viewHolder;

        carParamsViewHolder.getTvName().setText(item.getName());
        carParamsViewHolder.getTvContent().setText(item.getContent());
    }

    /**
     * Holds the name and content TextViews of one row view.
     */
    class CarParamsViewHolder extends ViewHolder{

        private TextView tvName,tvContent;

        public TextView getTvName() {
            return tvName;
        }

        public void setTvName(TextView tvName) {
            this.tvName = tvName;
        }

        public TextView getTvContent() {
            return tvContent;
        }

        public void setTvContent(TextView tvContent) {
            this.tvContent = tvContent;
        }
    }
}

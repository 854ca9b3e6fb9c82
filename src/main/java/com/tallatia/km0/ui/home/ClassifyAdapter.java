/*
 * Lists categories as rows, each with a name and a horizontal list of items, and routes taps by
 * row position. Row 0 holds EssenceData items and also shows a right button that opens the full
 * essence list. Rows 1 and 2 hold FormeData items, which open in ModeActivity and WebShowActivity.
 * Each tap serializes the tapped item to JSON under the "data" extra, so the order of the
 * ClassifyData list decides which screen each category opens.
 */
package com.tallatia.km0.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.listview.MyHorizontalScrollListView;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ClassifyData;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.ui.common.WebShowActivity;

import java.util.ArrayList;

/**
 * 对各类数据列表进行展示的adapter
 */
public class ClassifyAdapter extends MyBaseListAdapter<ClassifyData> {

    public ClassifyAdapter(Context context, ArrayList<ClassifyData> list, MyBaseListAdapterListener myBaseListAdapterListener) {
        super(context, list, myBaseListAdapterListener);
    }

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_classify;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        // bindView casts its holder to ClassifyViewHolder, so this method must keep returning that
        // type with all four views set.
        ClassifyViewHolder classifyViewHolder = new ClassifyViewHolder();
        classifyViewHolder.setTvName((TextView) convertView.findViewById(R.id.tv_name_item_classify));
        classifyViewHolder.setLvContent((MyHorizontalScrollListView) convertView.findViewById(R.id.lv_content_item_classify));
        classifyViewHolder.setBtnRight((Button) convertView.findViewById(R.id.btn_right_item_classify));
        classifyViewHolder.setvSeparator(convertView.findViewById(R.id.v_seperator_item_classify));
        return classifyViewHolder;
    }


    @Override
    protected void bindView(View convertView, ViewHolder holder, final ClassifyData data, int position) {
        ClassifyViewHolder classifyViewHolder = (ClassifyViewHolder) holder;
        // Both branches set visibility because row views can be reused; only row 0 shows the right
        // button.
        if (position == 0) {
            classifyViewHolder.getBtnRight().setVisibility(View.VISIBLE);
        } else {
            classifyViewHolder.getBtnRight().setVisibility(View.GONE);
        }
        classifyViewHolder.getTvName().setText(data.getName());
        // A null adapter leaves the horizontal list with whatever adapter it already had.
        if (data.getAdapter() != null) {
            classifyViewHolder.getLvContent().setAdapter(data.getAdapter());
        }
        // Each row position maps to a fixed item type and target screen; positions above 2 get no
        // new listener.
        switch (position) {
            case 0:
                classifyViewHolder.getLvContent().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The cast assumes row 0's nested adapter returns EssenceData items.
                        EssenceData essenceData = (EssenceData) adapterView.getAdapter().getItem(position);
                        Gson gson = new Gson();
                        getContext().startActivity(new Intent(getContext(), EssenceActivity.class).putExtra("data", gson.toJson(essenceData)));
                    }
                });
                classifyViewHolder.getBtnRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button opens the whole essence list and passes no data.
                        getContext().startActivity(new Intent(getContext(), EssenceListActivity.class));
                    }
                });
                break;
            case 1:
                classifyViewHolder.getLvContent().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Row 1's items must be FormeData; the JSON goes to ModeActivity.
                        FormeData formeData = (FormeData) adapterView.getAdapter().getItem(position);
                        Gson gson = new Gson();
                        getContext().startActivity(new Intent(getContext(), ModeActivity.class).putExtra("data", gson.toJson(formeData)));
                    }
                });
                break;
            case 2:
                classifyViewHolder.getLvContent().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        FormeData formeData = (FormeData) adapterView.getAdapter().getItem(position);
                        Gson gson = new Gson();
                        // WebShowActivity reads this "data" extra back into FormeData and loads
                        // its access path.
                        getContext().startActivity(new Intent(getContext(), WebShowActivity.class).putExtra("data", gson.toJson(formeData)));
                    }
                });
                break;
            default:
                break;
        }
        // Hides the separator on the last row only. For example, with three rows, position 2 has
        // no separator and positions 0 and 1 show it.
        if (position == getCount() - 1) {
            classifyViewHolder.getvSeparator().setVisibility(View.GONE);
        } else {
            classifyViewHolder.getvSeparator().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the four views of one row so bindView does not have to look them up again.
     */
    class ClassifyViewHolder extends ViewHolder {
        private TextView tvName;
        private MyHorizontalScrollListView lvContent;
        private Button btnRight;
        private View vSeparator;

        public TextView getTvName() {
            return tvName;
        }

        public void setTvName(TextView tvName) {
            this.tvName = tvName;
        }

        public MyHorizontalScrollListView getLvContent() {
            return lvContent;
        }

        public void setLvContent(MyHorizontalScrollListView lvContent) {
            this.lvContent = lvContent;
        }

        public Button getBtnRight() {
            return btnRight;
        }

        public void setBtnRight(Button btnRight) {
            this.btnRight = btnRight;
        }

        public View getvSeparator() {
            return vSeparator;
        }

        public void setvSeparator(View vSeparator) {
            this.vSeparator = vSeparator;
        }
    }

}

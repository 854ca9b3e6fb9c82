/*
 * Wraps a PopupWindow around a list so that a supplied adapter's rows drop down beneath an anchor
 * view and report taps back to the caller. The constructor stores the context, anchor, adapter and
 * listener, then inflates the layout, and only then binds the adapter and click handler, because
 * binding needs the list found during inflation. toggle() shows and hides the window. A row tap or
 * a touch on the content closes it, and setFocusable with setOutsideTouchable lets a touch outside
 * close it too.
 */
package com.quadavex.mytools.widget.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quadavex.mytools.R;
import com.quadavex.mytools.widget.listview.ListViewWithDynamicHeight;

public class MyDropDownView extends PopupWindow {
    public interface MyDropDownViewListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private Context context;
    private View parent;
    private MyDropDownViewListener myDropDownViewListener;

    private ListViewWithDynamicHeight lvMenuMore;
    private BaseAdapter baseAdapter;

    public MyDropDownView(Context context, View parent, BaseAdapter baseAdapter, MyDropDownViewListener myDropDownViewListener) {
        this.context = context;
        this.baseAdapter = baseAdapter;
        this.parent = parent;
        this.myDropDownViewListener = myDropDownViewListener;

        // initView must run before initControl: it assigns lvMenuMore, which initControl
        // dereferences.
        initView();
        initControl();
    }

    private void initView() {
        LinearLayout layMenuMore = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_menu_0, null);
        setContentView(layMenuMore);
        // Any touch that reaches the content layout closes the popup; returning false leaves the
        // touch unconsumed so the views still handle it as usual.
        layMenuMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowing()) {
                    dismiss();
                }
                return false;
            }
        });

        // 设置弹出窗体的宽
        this.setWidth(parent.getWidth());
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        // The popup width was fixed above from parent.getWidth() at construction, so an anchor not
        // yet laid out gives a width of 0.
        lvMenuMore = (ListViewWithDynamicHeight) layMenuMore.findViewById(R.id.lv_more_0);
    }

    private void initControl() {
        lvMenuMore.setAdapter(baseAdapter);
        lvMenuMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; with null, a tap only closes the popup.
                if(myDropDownViewListener != null) myDropDownViewListener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
    }

    public void toggle() {
        if (this.isShowing()) {
            this.dismiss();
        } else {
            // Places the popup directly below the anchor passed to the constructor.
            this.showAsDropDown(parent);
        }
    }


}

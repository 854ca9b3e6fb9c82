/*
 * A text field with a send button that hands the typed text to a SimpleInputListener. Each
 * constructor clears any children, inflates the input layout at full width and hooks the send
 * button to this view's onClick. The listener is optional and is set afterwards.
 */
package com.quadavex.mytools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadavex.mytools.R;

/**简单的输入框
 * 发送按钮+输入框 至于请自行改进
 */
public class SimpleInputLayout extends LinearLayout implements View.OnClickListener{
	private View contentView;
	private EditText edContent;
	private Button btnSend; 
	
	private SimpleInputListener simpleInputListener;

	public SimpleInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public SimpleInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public SimpleInputLayout(Context context) {
		super(context);
		init();
	}

	private void init(){
		removeAllViews();
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.input, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(contentView);
		edContent = (EditText) contentView.findViewById(R.id.ed_send_input);
		btnSend = (Button) contentView.findViewById(R.id.btn_send_input);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Without a listener the tap does nothing. The text is passed as it is, including when the
		// field is empty, and the field is not cleared, so the listener must clear it through
		// getEdContent if needed.
		if(simpleInputListener != null && v == btnSend){
			simpleInputListener.inputString(edContent.getText().toString());
		}
	}

	public View getContentView() {
		return contentView;
	}

	public EditText getEdContent() {
		return edContent;
	}

	public Button getBtnSend() {
		return btnSend;
	}

	public SimpleInputListener getSimpleInputListener() {
		return simpleInputListener;
	}

	public void setSimpleInputListener(SimpleInputListener simpleInputListener) {
		this.simpleInputListener = simpleInputListener;
	}
	/**
	 * Implemented by the owner to receive the field's text each time send is tapped.
	 */
	public interface SimpleInputListener{
		public void inputString(String stringContent);
	}
}

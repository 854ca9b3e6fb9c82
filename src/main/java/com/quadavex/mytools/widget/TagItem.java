/*
 * Shows one TagData's content as a removable tag: tapping its delete button takes the item out of
 * the ViewGroup that holds it. Only the constructor that takes a TagData fills the text and wires
 * the button. With the XML constructors both stay unset until setTagData is called.
 */
package com.quadavex.mytools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavex.mytools.R;
import com.quadavex.mytools.data.TagData;

/**
 * @see TagData #
 */
public class TagItem extends LinearLayout{
	private TextView textViewContent;
	private ImageButton buttonDelete;
	private TagData tagData;
	
	@SuppressLint("NewApi")
	public TagItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public TagItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public TagItem(Context context, TagData tagData) {
		super(context);
		init();
		setTagData(tagData);
	}
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag, null);
		textViewContent = (TextView) view.findViewById(R.id.textview_item_tag);
		buttonDelete = (ImageButton) view.findViewById(R.id.button_delete_item_tag);
		addView(view);
	}
	public TagData getTagData() {
		return tagData;
	}
	/**
	 * tagData must not be null, since its content is read at once. Calling this again replaces
	 * both the text and the click listener.
	 */
	public void setTagData(TagData tagData) {
		this.tagData = tagData;
		textViewContent.setText(tagData.getContent());
		buttonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelf();
			}
		});
	}
	/**
	 * The item must be attached to a ViewGroup parent when the delete button is tapped.
	 */
	private void removeSelf(){
		((ViewGroup)getParent()).removeView(this);
	}
}

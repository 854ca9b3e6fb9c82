/*
 * Scales the left, top, right and bottom compound drawables of an EditText by a factor for each
 * side. The factors come from MyView styleable attributes in XML, defaulting to 1, or from the
 * setters, which invalidate the view. On every onDraw, each drawable's bounds are recomputed from
 * its intrinsic size before the text is drawn.
 */
package com.quadavex.mytools.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quadavex.mytools.R;

/**
 * 扩充CompoundDrawables大小的EditText
 *  具有默认4个属性，上下左右大小改变，具体请查看attrs
 */
public class DrawableSizeEditText extends EditText {

    // 图片显示的大小
    private float leftDrawableSize = 1;
    /**
     * Like leftDrawableSize, a multiplier of the drawable's intrinsic size: 1 leaves it unchanged
     * and 0.5 halves it.
     */
    private float rightDrawableSize = 1;
    private float topDrawableSize = 1;
    private float bottomDrawableSize = 1;

    /**
     * 在代码中通过new创建当前对象会执行此构造函数
     */
    public DrawableSizeEditText(Context context) {
        // There is no AttributeSet here, so every factor stays at 1 until a setter changes it.
        super(context);
        init();
    }

    /**
     * 在xml布局文件中使用当前控件会调用此构造函数
     */
    public DrawableSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    /**
     * 在xml布局文件设置了style属性
     */
    public DrawableSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
        init();
    }

    private void init(){

    }

    private void adjustDrawableSize(){
    	 Drawable[] drawables = this.getCompoundDrawables();
    	 // getCompoundDrawables returns left, top, right, bottom, which is why index 1 maps to top
    	 // and index 2 to right.
    	 for(int  i=0;i<drawables.length;i++){
    		 Drawable drawable = drawables[i];
    		 if(drawable!=null){
    			 float rate = 1;
    			 switch(i){
    			 	case 0: rate = leftDrawableSize;break;
    			 	case 1: rate = topDrawableSize;break;
    			 	case 2: rate = rightDrawableSize;break;
    			 	case 3: rate = bottomDrawableSize;break;
    			 }
    			 // The cast truncates: a 25 by 25 drawable at rate 0.5 gets 12 by 12 bounds.
    			 int w = (int) (drawable.getIntrinsicWidth() * rate);
    			 int h = (int) (drawable.getIntrinsicHeight() * rate);
    			 // 按对应属性调整CompoundDrawable大小
    			 drawable.setBounds(0,0 , w ,h);
    		 }
    	 }
    	 // Hands the same drawables back with their new bounds; setCompoundDrawables uses the
    	 // bounds as they were set.
    	 setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
         
    }
    
    

    /**
     * 初始化Attribute的自定义数据
     * @param attributeSet
     */
    private void initAttrs(AttributeSet attributeSet) {
        if(attributeSet != null) {
            // Each missing attribute falls back to 1, and recycle releases the TypedArray after
            // the reads.
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.MyView);
            leftDrawableSize = typedArray.getFloat(R.styleable.MyView_leftDrawableSize,1);
            rightDrawableSize = typedArray.getFloat(R.styleable.MyView_rightDrawableSize,1);
            topDrawableSize = typedArray.getFloat(R.styleable.MyView_topDrawableSize,1);
            bottomDrawableSize = typedArray.getFloat(R.styleable.MyView_bottomDrawableSize,1);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applied on every draw, so a new drawable or factor takes effect the next time the view
        // draws.
        adjustDrawableSize();
        // 一定要记得onDraw,要不就不显示Drawable
        super.onDraw(canvas);
    }

    
    /**
     * 重新调整drawableLeft
     */
    public void setLeftDrawableSize(float leftDrawableSize){
        // invalidate schedules onDraw, which is where the factor is actually applied.
        this.leftDrawableSize = leftDrawableSize;
        invalidate();
    }
    
    
    /**
     * 重新调整drawableRight
     */
    public void setRightDrawableSize(float rightDrawableSize){
        this.rightDrawableSize = rightDrawableSize;
        invalidate();
    }
    
    
    /**
     * 重新调整drawableTop
     */
    public void setTopDrawableSize(float topDrawableSize){
        this.topDrawableSize = topDrawableSize;
        invalidate();
    }
    
    
    /**
     * 重新调整drawableBottom
     */
    public void setBottomDrawableSize(float bottomDrawableSize){
        this.bottomDrawableSize = bottomDrawableSize;
        invalidate();
    }
}

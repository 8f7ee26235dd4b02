/*
 * Transparent multi-line EditText used as a writing area of fixed size. The first height it is
 * laid out with is kept in height, and MaxLengthFilter uses it to cap how tall the text may grow.
 * When a tap is released below the text, newlines are appended until that row exists. When a tap
 * lands right of a line's text, spaces are inserted so the caret ends near the touch. A long press
 * turns this padding off for that gesture.
 */
package com.brivanix.kuaiya.paintpad.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * {@link EditText} whose taps beyond the written text are padded with new lines and spaces.
 */
public class FullEditText 
        extends EditText
{
	View mCanvasView;
	
	final private int EDIT_TEXT_PADDING = 22;
	/**
	 * First nonzero height from onSizeChanged, kept afterwards so a later shrink (for example a
	 * keyboard appearing) does not lower the cap MaxLengthFilter reads.
	 */
	int height;
	boolean mIsLongPress;
	public static final float LANDSCAPE_MIN_SCALE = 1.612245f;
	float mScale;
	
    public FullEditText(Context context)
    {
        super(context);
        
        InitializeView();
    }
    
    public FullEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        InitializeView();
    }
    
    public FullEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        InitializeView();
    }
    
    private void InitializeView()
    {   	
    	setBackgroundColor(Color.TRANSPARENT);
    	
    	setOnLongClickListener(onLongClickListener);
    	
    	// Filter, user entry length
    	setFilters(new InputFilter[] { new MaxLengthFilter(this) });
    	
    	setGravity(Gravity.TOP);
    	setInputType(InputType.TYPE_CLASS_TEXT);
    	setSingleLine(false);
    	
    	setFocusable(true);
    	setFocusableInTouchMode(true);
    	setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    	
    }
    
    /**
     * Get edited text by user, without trailing blank lines and spaces
     */
    public String getBodyText() 
    {
        String value = this.getText().toString();
        value = value.replaceAll("\\s+$", "");
        return value;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (height == 0) 
        	height = h;
        
        Log.e("Corvin","h:"+h);
    }
    
    /**
     * Returns false so the default long-press handling still runs; the flag only stops the tap
     * padding in onTouchEvent.
     */
    View.OnLongClickListener onLongClickListener = 
    		new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					mIsLongPress = true;
					return false;
				}
			};
    @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Reset on every press so a long press in an earlier gesture does not block padding now.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mIsLongPress = false;
		}
		// The superclass runs first so its cursor placement happens before any padding is added.
		boolean ret = super.onTouchEvent(event);
		
		if(event.getAction() == MotionEvent.ACTION_UP && !mIsLongPress)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			int n = this.getLineCount();
			Rect r = new Rect();
			if(n > 0)
			{
				int lineNum = 0;
				//文字区域以下的区域点击
				this.getLineBounds(n-1, r);
				if(r.bottom < y)
				{
					// With the last line's bottom at 100, a line height of 40 and a tap at y 190:
					// (190-100)/40+1 = 3 newlines.
					lineNum = (y - r.bottom) / (this.getLineHeight()) + 1;
					for(int i = 0; i < lineNum; i++)
						this.append("\n");
				}
				int linecount=getLineCount();
				int selectedLine = 0;
				// Rescans after the newlines are appended, so the tapped row now has a line whose
				// bounds contain y.
				for(int i = 0; i < linecount; i++)
				{
					this.getLineBounds(i, r);
					if(y > r.top && y <= r.bottom)
					{
						String data = this.getText().toString(); 
						int lenght = data.length();
						int end = this.getLayout().getLineEnd(i);
						int sWidth = (int) this.getLayout().getLineWidth(i);
						selectedLine = i;
						Log.d("Corvin","end:"+end+",width:"+sWidth+","+lenght+","+x+",n"+selectedLine);
						if(x > sWidth)
						{
							// One space per 10 px past the line's text width; a tap 35 px beyond
							// adds 3.
							int space = (int) ((event.getX() - sWidth) / 10);
							String spaceStr= "";
							for(int j = 0; j < space; j++)
								spaceStr += " ";
							// end before the text's length means a later line follows. Spaces go
							// at end-1, ahead of this line's last character, and the caret is set
							// just after them.
							if(end<lenght)
							{
								getText().insert(end-1, spaceStr);
								if(getText().length()>0)
								{
									setSelection(spaceStr.length()+end-1);
								}
								invalidate();
							}
							else
							{
								// On the last line the spaces go at the very end, and the caret
								// follows them.
								append(spaceStr);
								if(getText().length()>0)
								{
									setSelection(getText().length());
								}
							}
						}
					}
				}
						
			}
		}
		
		return ret;
	}
    
	public void setCanvasView(View canvasView)
	{
		mCanvasView = canvasView;
	}
}

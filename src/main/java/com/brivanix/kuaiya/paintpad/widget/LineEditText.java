/*
 * Transparent EditText that, when a tap is released right of its first layout line, pads that line
 * with spaces so the caret lands near the touch. It also watches layout height changes to clear a
 * first-selection flag that callers can set again.
 */
package com.brivanix.kuaiya.paintpad.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class LineEditText extends EditText 
{
	/**
	 * Set again by setFirstSelectedText, which also zeroes beforeHeight. It is cleared by the
	 * first changed layout whose height differs from beforeHeight.
	 */
	private boolean mbFirstSelectedText = true;
	private View mCanvasView;
    private final int SPACE_WIDTH = 12;
    /**
     * Makes onLayout ignore the first changed layout, so the initial sizing neither records a
     * height nor clears the flag.
     */
    private boolean mbStart = true;
    
    public void setFirstSelectedText(boolean val) 
    {
		mbFirstSelectedText = val;
		beforeHeight = 0;
	}
    
    public LineEditText(Context context)
    {
        super(context);
        
        InitializeView();
    }
    
    public LineEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        InitializeView();
    }
    
    public LineEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        InitializeView();
    }
    
    private void InitializeView()
    {
        setBackgroundColor(Color.TRANSPARENT);
    }
	
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
    {
    	super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean ret = super.onKeyDown(keyCode, event);
    	
    	if(keyCode == KeyEvent.KEYCODE_DEL)
    	{
    		int start, end;
    		start = getSelectionStart();
    		end = getSelectionEnd();
    	}
    	return ret;
    }
    
    /**
     * Height from the last recorded layout change. Zero after a reset, so the next changed layout
     * of any nonzero height counts as a change.
     */
    int beforeHeight = 0;
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) 
    {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) 
        {
            if (mbStart) 
            {
                mbStart = false;
            } else {
                if (bottom - top != beforeHeight) 
                {
                    if (mbFirstSelectedText) {
                        mbFirstSelectedText = false;
                    }
                    beforeHeight = bottom - top;
                } 
            }
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The superclass handles the touch first, so the padding follows its cursor placement.
		boolean ret = super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP)
		{ 
			String spaceStr= "";
			String data = this.getText().toString(); 
			int lenght = data.length();
			int end = this.getLayout().getLineEnd(0);
			int sWidth = (int) this.getLayout().getLineWidth(0);
			if(event.getX() > sWidth)
			{
				// One space per SPACE_WIDTH (12) px past the line's text. A tap 30 px beyond
				// adds 2.
				int space = (int) ((event.getX() - sWidth) / SPACE_WIDTH);
				for(int j = 0; j < space; j++)
					spaceStr += " ";
				if(end<lenght)
				{
					// Text continues past the first line, so the spaces go before that line's last
					// character and the caret follows them.
					getText().insert(end-1, spaceStr);
					if(getText().length()>0)
					{
						setSelection(spaceStr.length()+end-1);
					}
					invalidate();
				}
				else
				{
					// The whole text fits on one line, so the spaces are appended and the caret
					// moved to the end.
					append(spaceStr);
					if(getText().length()>0)
					{
						setSelection(getText().length());
					}
				}
			}
			
		}
		return ret;
	}

	public void setCanvasView(View cav) 
	{
		this.mCanvasView = cav;
	}
	

}

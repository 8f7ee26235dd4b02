/*
 * InputFilter for FullEditText that stops an edit from making the text taller than the editor's
 * recorded height. It applies the pending edit to a copy of the current text and lays that copy
 * out in a DynamicLayout with the editor's paint, width, alignment and spacing. It then compares
 * the new height against the limit. The result is null to accept the edit, "" to reject it, or a
 * shortened prefix of the inserted text. The do/while(false) acts as a block that break can leave
 * early.
 */
package com.brivanix.kuaiya.paintpad.widget;

import android.text.DynamicLayout;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

public final class  MaxLengthFilter
        implements InputFilter
{
    private Toast toast = null;
    final FullEditText editText;
    
    public MaxLengthFilter(FullEditText editText) 
    {
        super();
        this.editText = editText;
    }

	@Override
	public final CharSequence filter(CharSequence src, int start, int end,
			Spanned dst, int dstart, int dend) 
	{
		Log.d("Corvin","filter:"+src+","+start+","+end+","+dstart);
        // Null tells the framework to keep the edit unchanged; it is the default whenever no limit
        // is hit.
        CharSequence ss = null;
        
        do
        {
            // Before the editor has a layout nothing can be measured, so the edit is accepted.
            if(editText==null || editText.getLayout() == null )
            {
                break;
            }
            
            Layout layout = editText.getLayout();
            
            // Zero width rejects every edit, since no height can be computed for it.
            if(layout.getWidth() <= 0)
            {
                ss = "";
                break;
            }
            
            // Stays 0 until FullEditText has been sized, and in that case any text with height
            // exceeds it.
            final int maxHeight = editText.height;
            
            SpannableStringBuilder newText = new SpannableStringBuilder(dst);
            
            newText.replace(dstart, dend, src.subSequence(start, end));
            
            DynamicLayout newLayout = new DynamicLayout(newText.toString(), layout.getPaint(), layout.getWidth(), layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
            
            Log.d("Corvin","height:"+maxHeight);
            if(newLayout.getHeight() > maxHeight)
            {
            	// A single Toast is created and reused for later overflows.
            	if(toast==null)
                toast = Toast.makeText(editText.getContext(), "Max length!!", Toast.LENGTH_SHORT);
                toast.show();
                
                int tRemoveStart = newLayout.getLineCount() - 1;
                int tRemoveEnd = newLayout.getLineEnd(tRemoveStart);
                tRemoveStart = newLayout.getLineStart(tRemoveStart);
                
                int tRemoved = newLayout.getLineEnd(newLayout.getLineCount() - 1) - newLayout.getLineStart(newLayout.getLineCount() - 1);
                // Both terms measure the last line's length and cancel, so tRemoved starts equal
                // to end.
                tRemoved = end - tRemoved + (tRemoveEnd - tRemoveStart);
                
                // Only an edit that inserts characters is trimmed. A pure deletion leaves ss null
                // and is accepted.
                if(tRemoved > start) 
                {
                	Log.d("Corvin","here:"+tRemoved+","+start+","+end+","+src);
                    // Drops one inserted character per pass until the text fits or none remain.
                    // For 5 inserted characters that fit after dropping 2, the first 3 are kept.
                    do
                    {
                        tRemoved--;
                        newText = new SpannableStringBuilder(dst);
                        newText.replace(dstart, dend, src.subSequence(start, tRemoved));
                        newLayout = new DynamicLayout(newText.toString(), layout.getPaint(), layout.getWidth(), layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
                    } while((newLayout.getHeight() > maxHeight) && tRemoved != start);

                    try
                    {
                       ss = src.subSequence(start, tRemoved);
                    }
                    catch(Exception e)
                    {
                    	// If the prefix cannot be taken, the whole insertion is rejected.
                    	ss = "";
                        Log.d("Corvin","here",e);
                    }
                }
            }
            
            Log.d("Corvin","ss:"+ss);
        } while(false);
        
        return ss;
	}

}

package com.brivanix.kuaiya.paintpad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.thumbnail.ThumbnailLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Grid of earlier papers. Picking one returns its path to the caller as the "selectedDoodlePath"
 * extra. Cancelling returns no extra.
 */
public class DmPaintOldPaper extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String TAG = "DmPaintOldPaper";
	public static final int REQUEST_CODE = 10017;
	
	private String mSelectedPaperPath = null;/*选择涂鸦背景*/
	LayoutInflater mInflater = null;/* 加载GridView数据*/
    ThumbnailLoader mAsyncImageLoader = null;/*加载本地文件*/
    private GridView mGridView = null;
    OldPaperAdapter mAdapter = null;
    ArrayList mList = null; //files in the file list
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(getApplicationContext()); 
        mAsyncImageLoader = new ThumbnailLoader(getApplicationContext());
        // The loader is reset here because onBackToPad releases it on every exit.
        mAsyncImageLoader.reset();
		setContentView(R.layout.dm_paint_old_paper);
        Button btn = (Button) this.findViewById(R.id.dm_paper_old_paper_cancel_button);
        btn.setOnClickListener(this);
        mGridView = (GridView) this.findViewById(R.id.gridid);
        mList = new ArrayList();
        mAdapter = new OldPaperAdapter(this, getApplicationContext(), mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
		
		// The list starts empty. PaperListLoader is started only after the adapter is bound to
		// mList.
		PaperListLoader task = new PaperListLoader(this);
        task.start();
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Releases the loader however the screen is left. A result set here comes after finish,
	    // too late to reach the caller.
	    onBackToPad();
	}

	@Override
	public void onBackPressed() {
	    // Leaving by the back key still returns an intent, with the path only if one was picked.
	    onBackToPad();
	    super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// No break here; it falls through to default, which only breaks.
		case R.id.dm_paper_old_paper_cancel_button: {
			/*返回DmPaintPad，并传select的path */
			onBackToPad();
			DmPaintOldPaper.this.finish();
        }
		default:
			break;
		}
	}
	
	/*返回DmPaintPad，并传select的path */
	private void onBackToPad() {
		mAsyncImageLoader.release();
		Intent intent = new Intent();
		if(mSelectedPaperPath != null) {
		    intent.putExtra("selectedDoodlePath", mSelectedPaperPath);
		}
        // The result code is always RESULT_CANCELED, even when a path was picked. Callers must
        // check for the extra, not the code.
        this.setResult(RESULT_CANCELED, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	    //Record the selected picture and return back to paint pad.
	    mSelectedPaperPath = (String) mAdapter.getItem(position);
	    onBackToPad();
	    DmPaintOldPaper.this.finish();
	}
	
	@Override  
    protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
    }  
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);
    }  
}

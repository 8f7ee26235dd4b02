/*
 * Lets the user pick a drawing background and returns it to the caller as an activity result.
 * Tapping a built-in paper finishes at once with its drawable id in the "resourceId" extra. The
 * camera and gallery buttons first fetch a picture and pass it to CropImage, sized to the pad's
 * width and height. The cropped PNG's file Uri then comes back as the result data. Both kinds of
 * answer use RESULT_OK, so a caller tells them apart by the extra versus the data Uri.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brivanix.kuaiya.paintpad.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class DmPaintPadBackGroundActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "DmPaintPadBackGroundActivity";
	// 裁剪后图片
    private static final int PHOTO_RESOULT = 3;
    /**
     * Fixed name under the external storage root. getTempFile, delfile and onActivityResult all
     * build the same File from it, so the crop output is found by this name rather than through
     * the returned intent.
     */
    public static final String TEMP_PHOTO_FILE = "cropImage.png";// 裁剪照片存放的地址
    /**
     * Request codes, matched in onActivityResult to tell which stage of the camera or gallery,
     * then crop, chain has just ended.
     */
    private static final int CAMERA_REQUEST = 1;// 拍照
    private static final int PICK_REQUEST = 2;// 从相册中选择
    private static final String IMAGE_UNSPECIFIED = "image/*";
	
    /**
     * Target size of the cropped picture in pixels, read from the launching intent; both stay 0
     * when the caller passes no "width" or "height" extra.
     */
    private int width;
	private int height;
	
	private Button canclebutton;
	private View pdb_cammer,pdb_photo,
	             pdb_tianzige,pdb_hongwenge,pdb_zuowenzhi,
	             pdb_jiuzhiwen,pdb_bianxingjingang,pdb_fendian,
	             pdb_katong,pdb_yazai,pdb_yazaipiao,
	             pdb_white,pdb_kechengbiao;
	void initallView(){
	    canclebutton= (Button)findViewById(R.id.dm_paintbg_cancel_button);
	    canclebutton.setOnClickListener(this);
	    pdb_cammer = findViewById(R.id.pdb_cammer);
	    pdb_cammer.setOnClickListener(this);
	    
	    pdb_photo = findViewById(R.id.pdb_photo);
	    pdb_photo.setOnClickListener(this);
	    
	    pdb_tianzige = findViewById(R.id.pdb_tianzige);
	    pdb_tianzige.setOnClickListener(this);
	    pdb_hongwenge = findViewById(R.id.pdb_hongwenge);
	    pdb_hongwenge.setOnClickListener(this);
	    pdb_zuowenzhi = findViewById(R.id.pdb_zuowenzhi);
	    pdb_zuowenzhi.setOnClickListener(this);
	    pdb_jiuzhiwen = findViewById(R.id.pdb_jiuzhiwen);
	    pdb_jiuzhiwen.setOnClickListener(this);
	    pdb_bianxingjingang = findViewById(R.id.pdb_bianxingjingang);
	    pdb_bianxingjingang.setOnClickListener(this);
	    pdb_fendian = findViewById(R.id.pdb_fendian);
	    pdb_fendian.setOnClickListener(this);
	    pdb_katong = findViewById(R.id.pdb_katong);
	    pdb_katong.setOnClickListener(this);
	    pdb_yazai = findViewById(R.id.pdb_yazai);
	    pdb_yazai.setOnClickListener(this);
	    pdb_yazaipiao = findViewById(R.id.pdb_yazaipiao);
	    pdb_yazaipiao.setOnClickListener(this);
	    pdb_white = findViewById(R.id.pdb_white);
	    pdb_white.setOnClickListener(this);
	    pdb_kechengbiao = findViewById(R.id.pdb_kechengbiao);
	    pdb_kechengbiao.setOnClickListener(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dm_paint_pad_item);
		// Must follow setContentView, since the views looked up in initallView exist only once the
		// layout is inflated.
		initallView();
		// Removes any crop file left by an earlier visit before a new crop creates it again.
		delfile();
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
	}
	
	// 执行裁剪动作，跳转到裁剪页面
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(this, CropImage.class);// 开启另一个Activity
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        // The crop box ratio is height over width, with aspectX fixed at 1. For a 480 by 800 pad,
        // aspectY is 800/480 ≈ 1.667, and outputX and outputY ask for exactly 480 by 800 pixels.
        float outputY = ((float)height)/(float)width;
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1.0F);// 裁剪框宽高比
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", width);// 宽高设置
        intent.putExtra("outputY", height);
        // The crop is written to the shared temp file; with no external storage mounted,
        // getTempUri gives null and that null is what gets passed.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());// 裁剪后图片地址
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // Asks for the image through the file rather than as bitmap data in the result intent, so
        // onActivityResult reads TEMP_PHOTO_FILE.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_RESOULT);// 启动剪切activity
    }
    
    // 得到SDCard路径作为图片临时路径
    private Uri getTempUri() {
        File f = getTempFile();
        return f == null ? null : Uri.fromFile(f);
    }
    // 得到SDCard临时文件
    private File getTempFile() {
        if (isSDCARDMounted()) {
            File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
            return f;
        }
        return null;
    }
	// 判断SDCard是否存在
    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }
    
    /**
     * Ends with RESULT_OK and the chosen drawable id in "resourceId"; no data Uri is set, which is
     * how this differs from the crop result.
     */
    private void finishWithResource(int id){
        Intent localIntent = new Intent();
        localIntent.putExtra("resourceId", id);
        setResult(RESULT_OK,localIntent);
        finish();
    }
    
    void delfile(){
    	File file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
    	if(file.exists()){
    		file.delete();
    	}
    }
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		// No result is set here, so the caller receives RESULT_CANCELED with no intent.
		case R.id.dm_paintbg_cancel_button:{
			finish();
		}break;
		
		case R.id.pdb_cammer:{
	        // The camera writes its shot to temp.jpg in the external storage root, and
	        // onActivityResult rebuilds that same path to find it.
	        final String fileName = ("temp.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // resolveActivity gives null when no installed app handles the intent; starting it
            // anyway would throw ActivityNotFoundException, so a toast is shown instead.
            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, CAMERA_REQUEST);
            } else {
                Toast.makeText(DmPaintPadBackGroundActivity.this, R.string.dm_cannot_browse_picture, Toast.LENGTH_LONG).show();
            }
		}break;
		
		case R.id.pdb_photo:{
            // Picks from the shared image store; the chosen image's content Uri comes back as the
            // result data and goes straight to cropping.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			if(intent.resolveActivity(getPackageManager()) != null){
                startActivityForResult(intent, PICK_REQUEST);
            }
            else{
            	Toast.makeText(DmPaintPadBackGroundActivity.this, R.string.dm_cannot_browse_picture, Toast.LENGTH_LONG).show();
            }
		}break;
		
		// Each built-in paper maps its button to one drawable and finishes at once, skipping the
		// camera, gallery and crop steps.
		case R.id.pdb_white:{
			finishWithResource(R.drawable.throw_bg_none_thumbnails);
		}break;
		case R.id.pdb_tianzige:{
			finishWithResource(R.drawable.throw_bg_tianzige_);
		}break;
		case R.id.pdb_hongwenge:{
			finishWithResource(R.drawable.throw_bg_hengtiaowen_);
		}break;
		case R.id.pdb_zuowenzhi:{
			finishWithResource(R.drawable.throw_bg_zuowenzhi_);
		}break;
		case R.id.pdb_jiuzhiwen:{
			finishWithResource(R.drawable.throw_bg_jiuzhiwen);
		}break;
		case R.id.pdb_bianxingjingang:{
			finishWithResource(R.drawable.throw_bg_bianxingjingang);
		}break;
		case R.id.pdb_fendian:{
			finishWithResource(R.drawable.throw_bg_fendian_);
		}break;
		case R.id.pdb_katong:{
			finishWithResource(R.drawable.throw_bg_katongshouji);
		}break;
		case R.id.pdb_yazai:{
			finishWithResource(R.drawable.throw_bg_yazai);
		}break;
		case R.id.pdb_yazaipiao:{
			finishWithResource(R.drawable.throw_bg_yazaipiaobo);
		}break;
		case R.id.pdb_kechengbiao:{
		    finishWithResource(R.drawable.throw_bg_kechengbiao);
		}break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled shot or crop goes no further.
		if(requestCode == CAMERA_REQUEST){
			File camera = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			// Cropping starts only for a successful shot and only when the caller supplied a
			// non-zero width and height.
			if(resultCode == RESULT_OK && width != 0 && height != 0){
				startPhotoZoom(Uri.fromFile(camera));
			}
			
		}else if(requestCode == PICK_REQUEST){
			// Without returned data there is no image to crop, so the flow stops here.
			if (data != null){
                startPhotoZoom(data.getData());
            }
		}else if(requestCode == PHOTO_RESOULT){
			/*完成剪切，返回图片地址*/
			File result = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			// The temp file is made before cropping, so a finished crop is one that returned
			// RESULT_OK with that file still there.
			if(resultCode == RESULT_OK && result.exists()){
				 // The result carries the cropped file's Uri as data, with no "resourceId" extra.
				 Intent localIntent = new Intent();
                 Uri imageUri = Uri.fromFile(result);
                 localIntent.setData(imageUri);
                 setResult(RESULT_OK, localIntent);
                 finish();
			}
		}
	}
	
	/**
	 * Reports the pause and resume of this screen to the MobclickAgent analytics session.
	 */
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

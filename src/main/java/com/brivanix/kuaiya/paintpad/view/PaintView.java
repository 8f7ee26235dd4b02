/*
 * An Android View for freehand drawing and shapes on layered bitmaps, with pinch-to-zoom and
 * panning. drawLocked composites the layers in order: stretched background, user background, the
 * drawing layer mBitmap, text layer, the live tool overlay and an optional watermark. onDraw
 * applies pan and zoom before calling drawLocked, and getSnapShoot renders the same layers
 * unzoomed. onTouchEvent builds a new tool for each one-finger stroke and maps touch points back
 * into bitmap coordinates. It draws the stroke into mBitmap through mCanvas and records the tool
 * in PaintUndoManager when the finger lifts, while a second finger switches to zoom mode.
 * setCanvasWidthAndHeight and setCallBack must both be called before the first touch.
 */
package com.brivanix.kuaiya.paintpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.paintpad.painter.BrushPainter;
import com.brivanix.kuaiya.paintpad.painter.EraserPainter;
import com.brivanix.kuaiya.paintpad.painter.HighlighterPainter;
import com.brivanix.kuaiya.paintpad.painter.PenPainter;
import com.brivanix.kuaiya.paintpad.shape.ShapeArrow;
import com.brivanix.kuaiya.paintpad.shape.ShapeLine;
import com.brivanix.kuaiya.paintpad.shape.ShapeOval;
import com.brivanix.kuaiya.paintpad.shape.ShapeRect;
import com.brivanix.kuaiya.paintpad.shape.ShapeStar;
import com.brivanix.kuaiya.paintpad.shape.ShapeTriangle;
import com.brivanix.kuaiya.paintpad.util.BitmapLoader;
import com.brivanix.kuaiya.paintpad.tool.Brush;
import com.brivanix.kuaiya.paintpad.tool.Lifecycle;
import com.brivanix.kuaiya.paintpad.tool.PaintRenderer;
import com.brivanix.kuaiya.paintpad.tool.TouchTool;

import java.io.FileInputStream;

public class PaintView extends View {
	/**
	 * Set once setCanvasWidthAndHeight has sized and created the drawing layer; after that, later
	 * calls to that method are ignored.
	 */
	boolean canvasIsCreated = false;

	/**
	 * Draws into mBitmap; it is pointed at the layer again in createCanvasBitmap, on every
	 * touch-down and in setTempForeBitmap, because mBitmap can be replaced.
	 */
	Canvas mCanvas = null;

	/**
	 * 当前涂抹工具实例
	 */
	private TouchTool mCurrentPainter = null;

	/**
	 * 画纸内容图层
	 */
	private Bitmap mBitmap = null;
	
	//添加的文字位图
	private Bitmap mTextBitmap = null;

	/**
	 * 涂抹背景
	 */
	private Bitmap mBackground = null;

	/**
	 * 用户背景图层
	 */
	private Bitmap mUserBackBitmap = null;
	
	/**
	 * Holds BitmapLoader.copyBitmap's result for the layer built in setForeBitMap; clearAll and
	 * setForeBitMap recycle it.
	 */
	Bitmap mOrgBitMap = null;
	/**
	 * 水印图片
	 */
	private Bitmap mWaterBitmap = null;
	/**
	 * Size of the drawing layer in pixels, set by setCanvasWidthAndHeight; it also limits panning
	 * and places the watermark.
	 */
	int mBitmapWidth = 0;
	int mBitmapHeight = 0;

	/**
	 * Reused for every bitmap draw.
	 */
	private Paint mBitmapPaint = null;

	/**
	 * 操作堆栈管理，用于撤销/重做
	 */
	private PaintUndoManager mUndoStack = null;

	/**
	 * 默认画笔颜色
	 */
	private int mPenColor = 0xFF000000;

	/**
	 * 默认画笔粗细
	 */
	private int mPenSize = 7;

	/**
	 * 默认橡皮擦粗细
	 */
	private int mEraserSize = 10;

	/**
	 * Told when strokes reset, start and stop; ACTION_DOWN calls it without a null check, so it
	 * must be set before the first touch.
	 */
	private Lifecycle mCallBack = null;

	/**
	 * Values 1 to 6 choose line, rect, oval, arrow, triangle or star in setShape;
	 * setCurrentShapeType maps any other value to 1.
	 */
	private int mCurrentShapeType = 0;

	private PaintRenderer mCurrentShape = null;

	/**
	 * Per createNewPen: 1 is pen, 2 is eraser, 3 is highlighter and 4 is brush.
	 */
	int mPaintType;

	private Paint.Style mStyle = Paint.Style.STROKE;

	/**
	 * True only from a stroke's ACTION_UP until the next touch event; it hides the tool overlay in
	 * drawLocked, since the stroke is already drawn into mBitmap.
	 */
	private boolean isTouchUp = false;

	/**
	 * Set when a touch-down only reset an active callback; the rest of that gesture draws nothing,
	 * and the flag clears when the gesture ends without drawing.
	 */
	private boolean cancelChoice;
	
	private boolean addWaterMark;
	private int waterMarkX;
	private int waterMarkY;
	
	/**
	 * File decoded as the background when the canvas is first sized, so it must be set before
	 * setCanvasWidthAndHeight to have any effect.
	 */
	private String preLoadPath;
	
	public PaintView(Context context) {
		this(context, null);
	}

	public PaintView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors lead here, so init runs once for each view.
	 */
	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Undo stack capacity
	 */
	private int mStackedSize = 20;
	/**
	 * The source rect covers the whole background bitmap and the destination is what it is
	 * stretched into; the destination starts at screen size and becomes the canvas size in
	 * setCanvasWidthAndHeight.
	 */
	private Rect backgroundRect;
	private Rect backgroundRectDst;

	/**
	 * 清空所有操作
	 */
	public void clearAll() {
		// Both layers are recycled, then createCanvasBitmap makes an empty layer at the stored
		// size and points mCanvas at it.
		recycleMBitmap();
		recycleOrgBitmap();
		// 清空堆栈
		mUndoStack.clear();
		createCanvasBitmap(this.mBitmapWidth, this.mBitmapHeight);
		invalidate();
	}
	
	/**
	 * 创建画纸内容图层
	 */
	final void createCanvasBitmap(int width, int height) {
		// Bitmap.createBitmap throws on a zero width or height, so this needs sizes from
		// setCanvasWidthAndHeight.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
	}

	/**
	 * Builds a new tool from the current type, size, color and style, so settings changed since
	 * the last stroke apply to the next one; a type outside 1 to 4 leaves mCurrentPainter null.
	 */
	void createNewPen() {
		TouchTool pen = null;
		switch (mPaintType) {
		case 1:
			pen = new PenPainter(mPenSize, mPenColor, mStyle);
			break;
		case 2:
			pen = new EraserPainter(mEraserSize);
			break;
		case 3:
			pen = new HighlighterPainter(mPenSize, mPenColor, mStyle);
			break;
		case 4:
			pen = new BrushPainter(mPenSize, mPenColor, mStyle);
			break;
		}
		mCurrentPainter = pen;
		setShape();
	}

	/**
	 * Midpoint of the first two pointers; it is only called once a second pointer is down.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void recycleMBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private void recycleOrgBitmap() {
		if (mOrgBitMap != null && !mOrgBitMap.isRecycled()) {
			mOrgBitMap.recycle();
			mOrgBitMap = null;
		}
	}

	private void setShape() {
		if (mCurrentPainter instanceof Brush) {
			switch (mCurrentShapeType) {
			case 1:
				mCurrentShape = new ShapeLine((Brush) mCurrentPainter);
				break;
			case 2:
				mCurrentShape = new ShapeRect((Brush) mCurrentPainter);
				break;
			case 3:
				mCurrentShape = new ShapeOval((Brush) mCurrentPainter);
				break;
			case 4:
				mCurrentShape = new ShapeArrow((Brush) mCurrentPainter);
				break;
			case 5:
				mCurrentShape = new ShapeTriangle((Brush) mCurrentPainter);
				break;
			case 6:
				mCurrentShape = new ShapeStar((Brush) mCurrentPainter);
				break;
			}
			((Brush) mCurrentPainter).setPainter(mCurrentShape);
		}
	}

	/**
	 * Distance between the first two pointers: points (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public boolean canRedo() {
		return mUndoStack.canRedo();
	}

	public boolean canUndo() {
		return mUndoStack.canUndo();
	}

	/**
	 * Serializes only the drawing layer, without the background, text or watermark.
	 */
	public byte[] getBitmapArry() {
		return BitmapLoader.toByteArray(mBitmap);
	}

	public int getCanvasHeight() {
		return mBitmapHeight;
	}

	public int getCanvasWidth() {
		return mBitmapWidth;
	}

	public int getCurrentPainter() {
		return mPaintType;
	}

	public int getPenColor() {
		return mPenColor;
	}

	public int getPenSize() {
		return mPenSize;
	}

	public String getPreLoadPath() {
		return preLoadPath;
	}

	/**
	 * 获得当前画纸的图片
	 */
	public Bitmap getSnapShoot() {
		// Renders the same layers as the screen at canvas size, without zoom or pan.
		Bitmap bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		drawLocked(canvas);
		return bitmap;
	}

	public Bitmap getTextBitmap() {
		return mTextBitmap;
	}

	public Bitmap getUserBackBitmap() {
		return mUserBackBitmap;
	}

	public boolean hasDraw() {
		return mUndoStack.hasActions();
	}

	/**
	 * mStackedSize is already 20 here because field initializers run before the constructor body,
	 * even for fields declared further down.
	 */
	private void init() {
		mCanvas = new Canvas();
		mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.throw_bg_hengtiaowen_);
		mWaterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.throw_bg_watermark);

		// 启用抖动
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mBitmapPaint.setAntiAlias(true);
		mUndoStack = new PaintUndoManager(this, this, mStackedSize);

		// 默认为画笔涂抹
		mPaintType = 1;
		mCurrentShapeType = 1;
		createNewPen();
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		backgroundRect = new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight());
		// Until setCanvasWidthAndHeight runs, the background is stretched to the full screen.
		backgroundRectDst = new Rect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 画板内容绘制方法
	 */
	private void drawLocked(Canvas canvas) {
		// Order matters, as each later draw covers the earlier ones.
		if (mBackground != null && !mBackground.isRecycled()) {
			canvas.drawBitmap(mBackground, backgroundRect, backgroundRectDst, mBitmapPaint);
		}
		if (mUserBackBitmap != null && !mUserBackBitmap.isRecycled()) {
			canvas.drawBitmap(mUserBackBitmap, 0, 0, mBitmapPaint);
		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
		if (mTextBitmap != null && !mTextBitmap.isRecycled()) {
			canvas.drawBitmap(mTextBitmap, 0, 0, mBitmapPaint);
		}
		// The live overlay is skipped after a stroke ends, during zoom, and for the eraser (2) and
		// brush (4); the eraser is drawn into mBitmap on every move instead.
		if ((!isTouchUp) && (mode != ZOOM) && mCurrentPainter != null && mPaintType != 4
				&& mPaintType != 2) {
			mCurrentPainter.drawOverlay(canvas);
		}
		if(addWaterMark){
			// Centered across and flush with the bottom: a 720x1280 canvas and a 200x60 watermark
			// give (260, 1220).
			waterMarkX = (mBitmapWidth  - mWaterBitmap.getWidth())/2;
			waterMarkY = mBitmapHeight - mWaterBitmap.getHeight();
			canvas.drawBitmap(mWaterBitmap, waterMarkX, waterMarkY, mBitmapPaint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * 绘制界面内容
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Clears the canvas before the zoomed layers are drawn.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		
		// Pan is kept in bitmap units, so it is multiplied by zoom to get screen pixels before
		// scaling around scalePoint.
		canvas.translate(trans.x * zoom, trans.y * zoom);
		canvas.scale(zoom, zoom, scalePoint.x, scalePoint.y);

		drawLocked(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Any new event clears isTouchUp, so the overlay can show again.
		isTouchUp = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The previous stroke's tool is dropped here; after this, only the undo manager holds
			// it.
			mCurrentPainter = null;
			// If the callback is active, this touch only resets it and marks the gesture to draw
			// nothing.
			if (mCallBack.isActive()) {
				cancelChoice = true;
				mCallBack.reset();
			} else {
				start.set(event.getX(), event.getY());
                
                // Points mCanvas at the current layer in case mBitmap was replaced since the last
                // stroke.
                mCanvas.setBitmap(mBitmap);
                createNewPen();
                
                // This reverses onDraw's transform to turn screen points into bitmap points: with
                // zoom 2, scalePoint (100,100), trans (10,0) and touch x 300, it gives 100 + 200/2
                // - 10 = 190.
                float curX = scalePoint.x + (x - scalePoint.x) / zoom;
                float trueX = curX - trans.x;
                float curY = scalePoint.y + (y - scalePoint.y) / zoom;
                float trueY = curY - trans.y;
                mCurrentPainter.onTouchDown(trueX,trueY);
                mCurrentPainter.draw(mCanvas);
                
                // A new stroke removes anything that could be redone.
                mUndoStack.clearRedo();
                mCallBack.reset();
                invalidate();
			}
            break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
            // A pinch only starts if the fingers are more than SLOP pixels apart.
            oldDist = spacing(event);
            if (oldDist > SLOP) {
                if (!cancelChoice) {
                    // A pending selection is drawn into the layer and added to the undo history
                    // before zooming begins.
                    if (mCurrentPainter != null && mCurrentPainter.hasSelection()) {
                        mUndoStack.addAction(mCurrentPainter);
                        if (mCallBack != null) {
                            mCallBack.stop();
                        }
                        mCurrentPainter.drawOverlay(mCanvas);
                        mCurrentPainter = null;
                        
                        invalidate();
                    }
                }
                mode = ZOOM;
                midPoint(startCenter, event);
                // midMove keeps the last midpoint, so each move pans by how far the midpoint
                // moved.
                midMove.set(startCenter);
            }
            break;
		case MotionEvent.ACTION_MOVE:
			// In zoom mode a move pans and scales. After one finger of a pinch lifts
			// (ZOOM_EXITING), moves do nothing until every finger is up. Otherwise a move extends
			// the stroke.
			if (mode == ZOOM) {
                midPoint(midTmp, event);
                float dx = midTmp.x - midMove.x;
                float dy = midTmp.y - midMove.y;
                
                midMove.set(midTmp);
                float newDist = spacing(event);
                // Zoom changes by the relative change in distance: fingers going from 100 to 150
                // apart add 0.5, and the result is kept between 1 and 3.5.
                if (newDist > SLOP && Math.abs(newDist - oldDist) > SLOP) {
                    // >1   放大, (+)最大为3.5
                    // <1   缩小, (-)最小为画布1:1大小
                    float myZoom = (newDist - oldDist) / oldDist;
                    zoom += myZoom;
                    oldDist = newDist;
                    
                    scalePoint.set(midMove);
                    
                    if (zoom > 3.5f) {
                        zoom = 3.5f;
                    }

                    if (zoom < 1) {
                        zoom = 1f;
                    }
                }
                
                trans.set(trans.x + dx, trans.y + dy);
                
                // Pan is limited to the hidden part on each side of the pivot: at zoom 2, uz is
                // 0.5, so with scalePoint.x 200, trans.x cannot go above 100; at zoom 1, pan is
                // forced to 0.
                float uz = 1f - 1f / zoom;
                if (trans.x > 0 && scalePoint.x * uz < trans.x) {
                    trans.x = scalePoint.x * uz;
                }
                if (trans.x < 0 && (mBitmapWidth - scalePoint.x) * uz < -trans.x) {
                    trans.x = -(mBitmapWidth - scalePoint.x) * uz;
                }
                if (trans.y > 0 && scalePoint.y * uz < trans.y) {
                    trans.y = scalePoint.y * uz;
                }
                if (trans.y < 0 && (mBitmapHeight - scalePoint.y) * uz < -trans.y) {
                    trans.y = -(mBitmapHeight - scalePoint.y) * uz;
                }

                invalidate();
                
            } else if (mode != ZOOM_EXITING){
                if (!cancelChoice) {
                    
                    float curX = scalePoint.x + (x - scalePoint.x) / zoom;
                    float trueX = curX - trans.x;
                    float curY = scalePoint.y + (y - scalePoint.y) / zoom;
                    float trueY = curY - trans.y;
                    
                    mCurrentPainter.onTouchMove(trueX,trueY);
                    
                    // The eraser is drawn into the layer on every move; the other tools appear
                    // only as an overlay until touch-up.
                    if (mPaintType == 2) {
                        mCurrentPainter.drawOverlay(mCanvas);
                    }
                    mCallBack.start();
                    invalidate();
                }
            }
        
            break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting after a pinch only leaves zoom mode and records no stroke.
			if (mode == ZOOM || mode == ZOOM_EXITING) {
                mode = NONE;
            } else if (!cancelChoice) {

                float curX = scalePoint.x + (x - scalePoint.x) / zoom;
                float trueX = curX - trans.x;
                float curY = scalePoint.y + (y - scalePoint.y) / zoom;
                float trueY = curY - trans.y;
                
                // The finished stroke is drawn into the layer and its tool is kept in the undo
                // history.
                mCurrentPainter.onTouchUp(trueX,trueY);
                mCurrentPainter.drawOverlay(mCanvas);
                
                mUndoStack.addAction(mCurrentPainter);
                if (mCallBack != null) {
                    mCallBack.stop();
                }
                invalidate();
                isTouchUp = true;
                // cancelChoice is already false on this path, so it is left alone.
                break;
			}
			// Reached after a pinch or a drawn-nothing gesture; clears the flag for the next
			// touch.
			cancelChoice = false;
            
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
            // Lifting one finger of a pinch ends zooming but blocks drawing until the gesture
            // ends.
            if (mode == ZOOM) {
                mode = ZOOM_EXITING;
            }
            break;

		}
		// Every event is consumed, so the view receives the whole gesture.
		return true;
	}

	private static final int NONE = 0;
    private static final int ZOOM = 1;
    private static final int ZOOM_EXITING = 2;
    private int mode = NONE;
    
    private int screenWidth;
    private int screenHeight;

    /**
     * zoom stays between 1 and 3.5, trans is the pan in bitmap units and scalePoint is the pivot
     * for scaling.
     */
    private float zoom = 1.0f;
    private PointF start = new PointF();
    private PointF scalePoint = new PointF();
    private PointF startCenter = new PointF();
    private PointF midMove = new PointF();
    private PointF midTmp = new PointF();
    private PointF trans = new PointF();
    private float oldDist = 1f;
    /**
     * Smallest pixel distance that starts a pinch, and smallest change in distance that alters
     * zoom.
     */
    private static final float SLOP = 10f;
	/**
	 * 进行重做操作
	 */
	public void redo() {
		if (mUndoStack != null) {
			mUndoStack.redo();
		}
	}

	/**
	 * Reloads the default background resource; setBackgroundBitMap recycles the current one.
	 */
	public void resetBackground() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.throw_bg_hengtiaowen_);
		setBackgroundBitMap(bitmap);
	}

	public void resetState() {
		mUndoStack.clear();
	}

	/**
	 * scalePoint is left unchanged, which does not matter because scaling by 1 around any point
	 * changes nothing.
	 */
	public void resetZoom() {
		zoom = 1.0f;
		trans.x = 0;
		trans.y = 0;
		invalidate();
	}

	/**
	 * 设置涂抹背景
	 */
	public void setBackgroundBitMap(Bitmap bitmap) {
		// The old background is recycled, so callers must not keep using it; the source rect is
		// rebuilt for the new size while the destination stays the same.
		mBackground.recycle();
		mBackground = bitmap;
		backgroundRect = new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight());
		invalidate();
	}

	public void setCallBack(Lifecycle callBack) {
		mCallBack = callBack;
	}

	public void setCanvasWidthAndHeight(int width, int height) {
		// Runs only once; later calls are ignored, even with different sizes.
		if (!canvasIsCreated) {
			this.mBitmapWidth = width;
			this.mBitmapHeight = height;
			// From here on, the background is stretched to the canvas size instead of the screen.
			backgroundRectDst = new Rect(0, 0, mBitmapWidth, mBitmapHeight);
			createCanvasBitmap(this.mBitmapWidth, this.mBitmapHeight);
			canvasIsCreated = true;
			FileInputStream fis = null;
			try {
				// Any read or decode failure is swallowed and the current background stays; the
				// stream is closed in finally.
				if(preLoadPath!=null){
					fis = new FileInputStream(preLoadPath);
					Bitmap preBmp = BitmapLoader.decodeSampledBitmap(fis, mBitmapWidth, mBitmapHeight);
					if(preBmp!=null){
						setBackgroundBitMap(preBmp);
					}
				}
			} catch (Exception e) {
			}finally{
				if(fis!=null){
					try{
					fis.close();
					}catch(Exception e){
						
					}
				}
			}
		}

	}

	/**
	 * Takes effect at the next touch-down, when createNewPen builds the tool; any other value
	 * falls back to pen (1).
	 */
	public void setCurrentPainterType(int paintType) {
		switch (paintType) {
		case 1:
		case 2:
		case 3:
		case 4:
			this.mPaintType = paintType;
			break;
		default:
			this.mPaintType = 1;
			break;
		}
	}

	/**
	 * Applies from the next stroke; values outside 1 to 6 fall back to line (1).
	 */
	public void setCurrentShapeType(int type) {
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			mCurrentShapeType = type;
			break;
		default:
			mCurrentShapeType = 1;
			break;
		}
	}

	public void setEraserSize(int mEraserSize) {
		this.mEraserSize = mEraserSize;
	}

	/**
	 * 设置画纸内容图片
	 */
	public void setForeBitMap(Bitmap bmp) {
		// bmp is drawn into a new view-sized layer at the top left, and any dimension larger than
		// the view is squeezed to fit: a 720x1280 view and a 1000x800 bmp draw into 720x800.
		Bitmap temp = null;
		if (bmp != null) {
			// 回收已经存在的画纸资源
			recycleMBitmap();
			recycleOrgBitmap();
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (bmp != null) {
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();
			Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
			Rect dst = new Rect();

			// The view must already be laid out, because a zero width or height makes createBitmap
			// throw.
			temp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			if (temp != null) {
				Canvas canvas = new Canvas(temp);
				if (bmpWidth <= viewWidth && bmpHeight <= viewHeight) {
					dst.set(src);
				} else if (bmpHeight > viewHeight && bmpWidth <= viewWidth) {
					dst.set(0, 0, bmpWidth, viewHeight);
				} else if (bmpHeight <= viewHeight && bmpWidth > viewWidth) {
					dst.set(0, 0, viewWidth, bmpHeight);
				} else if (bmpHeight > viewHeight && bmpWidth > viewWidth) {
					dst.set(0, 0, viewWidth, viewHeight);
				}
				canvas.drawBitmap(bmp, src, dst, null);
			}
		}

		// mCanvas keeps pointing at the old layer until the next touch-down points it here.
		mBitmap = temp;
		mOrgBitMap = BitmapLoader.copyBitmap(mBitmap);
		// The caller's bitmap is recycled here and must not be used afterwards.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		invalidate();
	}

	public void setPenColor(int mPenColor) {
		this.mPenColor = mPenColor;
	}

	public void setPenSize(int mPenSize) {
		this.mPenSize = mPenSize;
	}

	public void setPenStyle(Paint.Style style) {
		mStyle = style;
	}

	public void setPreLoadPath(String preLoadPath) {
		this.preLoadPath = preLoadPath;
	}

	/**
	 * 临时替换画纸内容图层
	 */
	protected void setTempForeBitmap(Bitmap bmp) {
		// A null bmp leaves the layer alone; otherwise the layer becomes BitmapLoader.copyBitmap's
		// result and mCanvas is pointed at it at once.
		if (bmp != null) {
			recycleMBitmap();
			mBitmap = BitmapLoader.copyBitmap(bmp);
			if (mBitmap != null && mCanvas != null) {
				mCanvas.setBitmap(mBitmap);
				invalidate();
			}
		}
	}

	/**
	 * 设置带有文字的画板
	 */
	public void setTextBitmap(Bitmap textBitmap) {
		// Recycles the previous text layer; this setter does not call invalidate, so the change
		// appears on the next redraw.
		if (mTextBitmap != null && !mTextBitmap.isRecycled()) {
			mTextBitmap.recycle();
			mTextBitmap = null;
		}
		mTextBitmap = textBitmap;
	}

	public void setUserBackBitmap(Bitmap mUserBackBitmap) {
		// Stores the reference without recycling the previous user layer.
		this.mUserBackBitmap = mUserBackBitmap;
		invalidate();
	}

	@Override
	public String toString() {
		return "mPaint" + mCurrentPainter + mUndoStack;
	}

	/**
	 * 进行撤销操作
	 */
	public void undo() {
		if (mUndoStack != null) {
			mUndoStack.undo();
		}
	}

}

/*
 * Runs a drawing screen built around a PaintView canvas, with pen styles and sizes, an eraser,
 * nine colors, undo, background pictures, a movable image overlay, old doodles, and save, share
 * and send. onCreate reads the launch extras, binds the plugin helper and calls init, which finds
 * the views, wires the listeners and attaches the canvas. Toolbar and panel clicks go through
 * onClick to the onClickButton methods, and sub-activities report back through onActivityResult by
 * request code. The flags canSave, canSend and backgroundChanged decide when New, Old paper and
 * Quit ask first and whether Send writes a new file. save writes the canvas snapshot to a
 * timestamped PNG, and lastFileName links one save to the next so that the earlier file is
 * removed.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.kuaiya.paintpad.R;
import com.brivanix.kuaiya.paintpad.util.AppUtils;
import com.brivanix.kuaiya.paintpad.util.BitmapLoader;
import com.brivanix.kuaiya.paintpad.util.DoodlePathManager;
import com.brivanix.kuaiya.paintpad.view.PaintView;
import com.brivanix.kuaiya.paintpad.widget.FullEditText;
import com.brivanix.library.plugin.service.client.PluginHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the eight toolbar views and the three share-panel
 * buttons. onClick tells them apart by view id.
 */
public class DmPaintPad extends Activity implements OnClickListener {
    public static final int REQUEST_CODE = 10007;
    public static final String TAG = "Paint";
    /**
     * Static, so every handler reaches it without a reference to the activity. onCreate creates
     * and binds a new one and onDestroy unbinds it. Event calls on it sit inside try blocks, so a
     * failing plugin call does not stop the button's own work.
     */
    public static PluginHelper pluginHelper;
    /**
     * The nine pen colors, read in initColor. COLOR1 to COLOR3 belong to the first radio group,
     * COLOR4 to COLOR6 to the second and COLOR7 to COLOR9 to the third, which matches the groups
     * that colorChangeListener clears for each id.
     */
    int COLOR1;
    int COLOR2;
    int COLOR3;
    int COLOR4;
    int COLOR5;
    int COLOR6;
    int COLOR7;
    int COLOR8;
    int COLOR9;
    /**
     * Set when a background comes from the launch path or the background picker, and cleared only
     * by the New dialog. New and Old paper ask before going on while it is true.
     */
    boolean backgroundChanged;
    private Bitmap bitmap;
    /**
     * Changed together with the save and share buttons by setButtonEnabled, and also set to false
     * by clear. Quit asks to save only while it is true. In Send it means the strokes must be
     * written to a new file.
     */
    private boolean canSave;
    /**
     * True when the paper holds a launch path or a picked old doodle that can be sent as it is.
     * Send then returns selectedDoodlePath without saving, unless there are strokes too. A new
     * background or clear sets it back to false.
     */
    private boolean canSend;
    /**
     * Filled by the global layout listener in initPaintView from the measured size of
     * paintViewLayout.
     */
    int canvasHeight;
    int canvasWidth;
    /**
     * Holds the dialog shown most recently by alertNew or alertQuit. The button handlers dismiss
     * it through this field.
     */
    Dialog exitdialog;
    private String imei;
    /**
     * True when the launch intent carried a non-empty path. Here it only picks the analytics event
     * name sent on Send.
     */
    private boolean isSendBack;
    /**
     * Path of the file written by this session's latest save. The next save deletes it. It is null
     * after clear, after a launch picture is applied and after an old doodle is loaded, so those
     * files survive.
     */
    private String lastFileName;
    private FullEditText mFullText;
    SharedPreferences mPreferences;
    private ProgressDialog mpDialog;
    /**
     * Raw sendToDoodle extra. onCreate decodes it into bitmap. While it is non-null, the More
     * button opens the share panel with save and share forced on.
     */
    private String picData = null;
    PaintView mPaintView = null;
    private View quitButton = null;
    private View newButton = null;
    private ImageView eraserButton = null;
    private View backgroundButton = null;
    private ImageView penSizeButton = null;
    private ImageView undoButton = null;
    private TextView oldPaperButton = null;
    private TextView savePaperButton = null;
    private TextView sharePaperButton = null;
    private ImageView imageButtonMoreButton = null;
    private TextView sendButton = null;
    LinearLayout paintViewLayout = null;
    LinearLayout penSizeLayout = null;
    RelativeLayout eraserSizeLayout = null;
    FrameLayout imageLayout = null;
    private LinearLayout shareLayout = null;
    RadioGroup colorRadioGroup1 = null;
    RadioGroup colorRadioGroup2 = null;
    RadioGroup colorRadioGroup3 = null;
    private RadioGroup penStyleRadioGroup = null;
    private RadioGroup penSizeRadioGroup = null;
    private RadioGroup eraserSizeRadioGroup = null;
    /**
     * Last pen type the user chose: 1 for plain, 4 and 3 from the style group. The eraser sets
     * type 2 on the canvas, and setToLastPenTeype restores this value from it.
     */
    private int mPenType = 1;
    /**
     * Font size behind the two size spans built in initializeData.
     */
    private float mSettingFontSize = 38.0F;
    /**
     * Filled by initializeData: slot 0 a black color span, slots 1 and 2 size spans of 38.
     */
    private Object[] mTextAttributeSpans = new Object[3];
    /**
     * Launch path extra. It goes to the PaintView before the view is attached, and a non-empty
     * value makes init mark the paper as changed and sendable.
     */
    private String preLoadPath;
    private boolean qqflag = false;
    private boolean bindsina = false;
    private boolean bindqq = false;
    private boolean bindrenren = false;
    private boolean sendsina = false;
    private String filepath = null;
    private String contString = null;
    private String userName;
    private TextView sendButtonGuide;
    /**
     * Path of the old doodle picked last. Send returns it directly when canSend is true and
     * canSave is false.
     */
    private String selectedDoodlePath;
    /**
     * Set on the first Send that has to save. A later tap then skips saving, filePath stays null
     * and the activity does not finish a second time with another file.
     */
    private boolean sendClicked;
    private boolean networkflag = false;
    /**
     * Shared by all three color groups. Checking a button in one group clears the other two, so at
     * most one of the nine colors is checked. It also hides the pen-size panel and leaves the
     * eraser for the last pen before any color is set.
     */
    RadioGroup.OnCheckedChangeListener colorChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
            penSizeLayout.setVisibility(View.INVISIBLE);
            setToLastPenTeype();
            RadioButton checkedRadioButton = (RadioButton)checkedGroup.findViewById(checkedId);
            // clearCheck on the other groups calls this listener again with no id. findViewById
            // then returns null and the guard skips the switch, so clearing never changes the pen
            // color or clears more groups.
            if (checkedRadioButton != null && checkedRadioButton.isChecked()){
                switch (checkedId) {
                    case R.id.RadioButtonColor01:
                        colorRadioGroup2.clearCheck();
                        colorRadioGroup3.clearCheck();
                        mPaintView.setPenColor(COLOR1);
                        break;
                    case R.id.RadioButtonColor02:
                        colorRadioGroup2.clearCheck();
                        colorRadioGroup3.clearCheck();
                        mPaintView.setPenColor(COLOR2);
                        break;
                    case R.id.RadioButtonColor03:
                        colorRadioGroup2.clearCheck();
                        colorRadioGroup3.clearCheck();
                        mPaintView.setPenColor(COLOR3);
                        break;
                    case R.id.RadioButtonColor04:
                        colorRadioGroup1.clearCheck();
                        colorRadioGroup3.clearCheck();
                        mPaintView.setPenColor(COLOR4);
                        break;
                    case R.id.RadioButtonColor05:
                        colorRadioGroup1.clearCheck();
                        colorRadioGroup3.clearCheck();
                        mPaintView.setPenColor(COLOR5);
                        break;
                    case R.id.RadioButtonColor06:
                        colorRadioGroup1.clearCheck();
                        colorRadioGroup3.clearCheck();
                        mPaintView.setPenColor(COLOR6);
                        break;
                    case R.id.RadioButtonColor07:
                        colorRadioGroup2.clearCheck();
                        colorRadioGroup1.clearCheck();
                        mPaintView.setPenColor(COLOR7);
                        break;
                    case R.id.RadioButtonColor08:
                        colorRadioGroup2.clearCheck();
                        colorRadioGroup1.clearCheck();
                        mPaintView.setPenColor(COLOR8);
                        break;
                    case R.id.RadioButtonColor09:
                        colorRadioGroup2.clearCheck();
                        colorRadioGroup1.clearCheck();
                        mPaintView.setPenColor(COLOR9);
                        break;
                }
            }
        }
    };

    /**
     * Shows the shared confirm dialog with the new-paper texts. The caller's listener receives all
     * three controls and decides by view id: callers treat the left button as save and continue,
     * the right as discard and continue, and the cancel image as close only.
     */
    private void alertNew(View.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dm_paintpad_exit_dialog, null);
        exitdialog = new Dialog(this, R.style.dm_alert_dialog);
        TextView title = (TextView)layout.findViewById(R.id.paitpad_exit_dialog_title_id);
        // The same title string goes into two title views of the layout.
        title.setText(R.string.dm_paitpad_exit_dialog_title);
        TextView saveTitle = (TextView)layout.findViewById(R.id.dm_paintpad_exit_dialog_title);
        saveTitle.setText(R.string.dm_paitpad_exit_dialog_title);
        TextView content = (TextView)layout.findViewById(R.id.dm_paintpad_exit_con);
        content.setText(R.string.dm_paitpad_exit_dialog_contnt);
        Button sureLeft = (Button)layout.findViewById(R.id.dm_paintpad_exit_dialog_sure_left);
        Button buttonRight = (Button)layout.findViewById(R.id.dm_paintpad_exit_dialog_right);
        ImageView cancle = (ImageView)layout.findViewById(R.id.dm_paintpad_exit_dialog_cancle);
        sureLeft.setOnClickListener(listener);
        buttonRight.setOnClickListener(listener);
        cancle.setOnClickListener(listener);
        exitdialog.setContentView(layout);
        exitdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitdialog.show();
    }

    /**
     * Builds the same dialog layout with the quit texts, but with fixed handlers. Left saves
     * without a toast and then finishes, right finishes without saving, and cancel only closes the
     * dialog.
     */
    private void alertQuit() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dm_paintpad_exit_dialog, null);
        exitdialog = new Dialog(this, R.style.dm_alert_dialog);
        TextView title = (TextView)layout.findViewById(R.id.paitpad_exit_dialog_title_id);
        title.setText(R.string.dm_paintpad_exit_title);
        TextView saveTitle = (TextView)layout.findViewById(R.id.dm_paintpad_exit_dialog_title);
        saveTitle.setText(R.string.dm_paintpad_exit_title);
        TextView content = (TextView)layout.findViewById(R.id.dm_paintpad_exit_con);
        content.setText(R.string.dm_paintpad_exit_content);
        Button sureLeft = (Button)layout.findViewById(R.id.dm_paintpad_exit_dialog_sure_left);
        Button buttonRight = (Button)layout.findViewById(R.id.dm_paintpad_exit_dialog_right);
        ImageView cancle = (ImageView)layout.findViewById(R.id.dm_paintpad_exit_dialog_cancle);
        sureLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitdialog.dismiss();
                // The saved path is ignored. The activity finishes even when the write fails or
                // storage is not mounted.
                save(false);
                finish();
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitdialog.dismiss();
                finish();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitdialog.dismiss();
            }
        });
        exitdialog.setContentView(layout);
        exitdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitdialog.show();
    }

    /**
     * Returns to a blank paper. It hides the panels, clears strokes, state, background and zoom on
     * the canvas, refreshes the undo button and the color checks, and turns save, share and send
     * off.
     */
    final void clear() {
        setAllLayoutInvisable();
        this.mPaintView.clearAll();
        this.mPaintView.resetState();
        this.mPaintView.resetBackground();
        this.mPaintView.resetZoom();
        updateUndoRedo();
        updateColorView();
        setButtonEnabled(false);
        // Needed on its own: setButtonEnabled does nothing when canSave is already false, and send
        // could still be on from canSend.
        enableSendButton(false);
        this.canSend = false;
        this.canSave = false;
        // A new paper: the next save must not delete the file saved for the old one.
        this.lastFileName = null;
    }

    private void disableUndoButton() {
        this.undoButton.setImageResource(R.drawable.throw_common_tool_return_notclickable);
        this.undoButton.setEnabled(false);
    }

    /**
     * Enables or disables Send and swaps its background between the normal and the not-clickable
     * drawable.
     */
    private void enableSendButton(boolean b) {
        sendButton.setEnabled(b);
        if (b){
            sendButton.setBackgroundResource(R.drawable.throw_common_throwpaper);
        } else {
            sendButton.setBackgroundResource(R.drawable.throw_common_throwpaper_notclickable);
        }
    }

    /**
     * Counterpart of disableUndoButton, with the clickable icon.
     */
    final void enableUndoButton() {
        undoButton.setImageResource(R.drawable.throw_common_tool_return);
        undoButton.setEnabled(true);
    }

    /**
     * Finds the toolbar views. With a userName, the send label and its guide copy are formatted
     * from dm_paintpad_send; otherwise both show dm_paintpad_send_select.
     */
    private void findButtonById() {
        this.quitButton = findViewById(R.id.imageButtonQuit);
        this.newButton = findViewById(R.id.imageButtonNew);
        this.backgroundButton = findViewById(R.id.imageButtonBackGcd);
        this.sendButton = (TextView)findViewById(R.id.imageButtonSend);
        this.sendButtonGuide = (TextView)findViewById(R.id.sendButton_guide);
        if (userName != null) {
            this.sendButton.setText(String.format(getResources().getString(R.string.dm_paintpad_send), userName));
            this.sendButtonGuide.setText(String.format(getResources().getString(R.string.dm_paintpad_send), userName));
        } else {
            this.sendButton.setText(getResources().getString(R.string.dm_paintpad_send_select));
            this.sendButtonGuide.setText(getResources().getString(R.string.dm_paintpad_send_select));
        }
        this.eraserButton = (ImageView)findViewById(R.id.imageButtonEraser);
        this.penSizeButton = (ImageView)findViewById(R.id.imageButtonPen);
        this.penSizeButton.setImageResource(R.drawable.throw_common_tool_brush_current);
        this.undoButton = (ImageView)findViewById(R.id.imageButtonUndo);
        // Undo starts disabled. updateUndoRedo turns it on once the canvas reports something to
        // undo.
        this.undoButton.setEnabled(false);
        this.imageButtonMoreButton = (ImageView)findViewById(R.id.imageButtonMore);
        this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
    }

    /**
     * Order matters. initGuide needs mPreferences, which onCreate sets first. initButtons must run
     * before initPaintView, which may touch the send and undo buttons. initShareButton must run
     * before the preload branch, because setButtonEnabled(true) uses the save and share buttons.
     */
    private void init(){
        initGuide();
        initLayout();
        initButtons();
        initPaintView();
        initCallBack();
        initPenSizeGroup();
        initPenStyleGroup();
        initColorGroup();
        initEraseSizeGroup();
        initShareButton();
        // A launch path counts as a changed and sendable paper. setButtonEnabled(true) also makes
        // canSave true, so Quit asks first and Send saves a new file.
        if (this.preLoadPath != null && this.preLoadPath.length() > 0) {
            this.backgroundChanged = true;
            this.canSend = true;
            setButtonEnabled(true);
        }
    }

    /**
     * The eight toolbar views that get this activity as click listener. The share-panel buttons
     * are wired separately in initShareButton.
     */
    private List initButtonList() {
        List list = new ArrayList();
        list.add(this.quitButton);
        list.add(this.newButton);
        list.add(this.sendButton);
        list.add(this.eraserButton);
        list.add(this.backgroundButton);
        list.add(this.penSizeButton);
        list.add(this.undoButton);
        list.add(this.imageButtonMoreButton);
        return list;
    }

    private void initButtons() {
        findButtonById();
        Iterator iter = initButtonList().iterator();
        while (iter.hasNext()){
            ((View)iter.next()).setOnClickListener(this);
        }
    }

    private void initCallBack() {
        this.mPaintView.setCallBack(new PaintViewCallback(this));
    }

    /**
     * Resolves the nine color resources. It runs after init, which is enough because
     * colorChangeListener reads these fields only when a color is picked.
     */
    private void initColor(Resources resources) {
        this.COLOR1 = resources.getColor(R.color.dm_paintpad_color1);
        this.COLOR2 = resources.getColor(R.color.dm_paintpad_color2);
        this.COLOR3 = resources.getColor(R.color.dm_paintpad_color3);
        this.COLOR4 = resources.getColor(R.color.dm_paintpad_color4);
        this.COLOR5 = resources.getColor(R.color.dm_paintpad_color5);
        this.COLOR6 = resources.getColor(R.color.dm_paintpad_color6);
        this.COLOR7 = resources.getColor(R.color.dm_paintpad_color7);
        this.COLOR8 = resources.getColor(R.color.dm_paintpad_color8);
        this.COLOR9 = resources.getColor(R.color.dm_paintpad_color9);
    }

    /**
     * The single colorChangeListener is installed on all three groups so they act as one
     * nine-button choice.
     */
    private void initColorGroup() {
        this.colorRadioGroup1 = (RadioGroup)findViewById(R.id.colorRadioGroup);
        this.colorRadioGroup2 = (RadioGroup)findViewById(R.id.colorRadioGroup2);
        this.colorRadioGroup3 = (RadioGroup)findViewById(R.id.colorRadioGroup3);
        this.colorRadioGroup1.setOnCheckedChangeListener(this.colorChangeListener);
        this.colorRadioGroup2.setOnCheckedChangeListener(this.colorChangeListener);
        this.colorRadioGroup3.setOnCheckedChangeListener(this.colorChangeListener);
    }

    /**
     * Eraser sizes are 5, 10 and 15. Picking one also hides the eraser panel. With a launch
     * picture this runs twice, and the second call just replaces the listener.
     */
    private void initEraseSizeGroup() {
        this.eraserSizeRadioGroup = (RadioGroup)findViewById(R.id.eraseRaidoGroup);
        this.eraserSizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
                DmPaintPad.this.eraserSizeLayout.setVisibility(View.INVISIBLE);
                switch (checkedId) {
                    case R.id.RadioButtonEraser01:
                        DmPaintPad.this.mPaintView.setEraserSize(5);
                        break;
                    case R.id.RadioButtonEraser02:
                        DmPaintPad.this.mPaintView.setEraserSize(10);
                        break;
                    case R.id.RadioButtonEraser03:
                        DmPaintPad.this.mPaintView.setEraserSize(15);
                        break;
                }
            }
        });
    }

    /**
     * The guide overlay shows while the show_paint_guide preference is true, which is the default.
     * Tapping its cover hides it and stores false, so it appears on the first start only.
     */
    private void initGuide() {
        boolean bGuide = this.mPreferences.getBoolean("show_paint_guide", true);
        final View view = findViewById(R.id.guide);
        if (!bGuide) {
            view.setVisibility(View.GONE);
        } else {
            findViewById(R.id.first_start_cover).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    view.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = DmPaintPad.this.mPreferences.edit();
                    editor.putBoolean("show_paint_guide", false);
                    // commit writes the preference at once, so the guide stays hidden even if the
                    // activity ends right after the tap.
                    editor.commit();
                }
            });
        }
    }

    /**
     * Finds the containers that the panel toggles, the canvas setup and the image overlay use
     * later.
     */
    private void initLayout(){
        this.mFullText = (FullEditText)findViewById(R.id.edittext);
        this.imageLayout = (FrameLayout)findViewById(R.id.imageLayout);
        this.paintViewLayout = (LinearLayout)findViewById(R.id.paintViewLayout);
        this.eraserSizeLayout = (RelativeLayout)findViewById(R.id.eraseSizeSelectLayout);
        this.penSizeLayout = (LinearLayout)findViewById(R.id.sizeSelectLayoutPen);
        this.shareLayout = (LinearLayout)findViewById(R.id.dm_paint_share_and_more);
    }

    /**
     * Creates the canvas and adds it to paintViewLayout. A canvas size can only be set after
     * layout, so a global layout listener waits for a non-zero layout width, passes width and
     * height to the PaintView, and removes itself on a later pass once getCanvasWidth is no longer
     * zero.
     */
    private void initPaintView() {
        this.mPaintView = new PaintView(this);
        this.mPaintView.setPreLoadPath(this.preLoadPath);
        this.paintViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // While the canvas size is zero and the layout is still zero too, a pass changes
                // nothing. For example, a first pass at 0 wide is skipped and a later one at 720
                // by 1000 sets the canvas.
                if (DmPaintPad.this.mPaintView.getCanvasWidth() == 0) {
                    if (DmPaintPad.this.paintViewLayout.getWidth() != 0) {
                        DmPaintPad.this.canvasWidth = DmPaintPad.this.paintViewLayout.getWidth();
                        DmPaintPad.this.canvasHeight = DmPaintPad.this.paintViewLayout.getHeight();
                        DmPaintPad.this.mPaintView.setCanvasWidthAndHeight(DmPaintPad.this.canvasWidth, DmPaintPad.this.canvasHeight);
                    }
                } else {
                    DmPaintPad.this.paintViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // A picture passed in with the launch intent becomes the background, and send is enabled
        // right away. A picture that could not be read leaves the blank paper.
        if (this.bitmap != null) {
            // Send is enabled straight away, but canSend stays false, so Send saves the picture as
            // a new file.
            enableSendButton(true);
            this.lastFileName = null;
            this.mPaintView.setBackgroundBitMap(bitmap);
            this.mPaintView.resetZoom();
            this.mPaintView.resetState();
            updateUndoRedo();
            this.mPaintView.invalidate();
            this.paintViewLayout.addView(this.mPaintView);
            initEraseSizeGroup();
        } else {
            this.paintViewLayout.addView(this.mPaintView);
        }

    }

    /**
     * Pen sizes are 3, 7 and 10. Picking one hides the pen panel.
     */
    private void initPenSizeGroup() {
        this.penSizeRadioGroup = (RadioGroup)findViewById(R.id.penRaidoGroup);
        this.penSizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
                DmPaintPad.this.penSizeLayout.setVisibility(View.INVISIBLE);
                switch (checkedId){
                    case R.id.RadioButtonPen01:
                        DmPaintPad.this.mPaintView.setPenSize(3);
                        break;
                    case R.id.RadioButtonPen02:
                        DmPaintPad.this.mPaintView.setPenSize(7);
                        break;
                    case R.id.RadioButtonPen03:
                        DmPaintPad.this.mPaintView.setPenSize(10);
                        break;
                }
            }
        });
    }

    /**
     * Style buttons map to tool types 1, 4 and 3. setToLastPenTeype runs first, so choosing a
     * style while erasing goes back to a pen, and setToolTyle then records the new type in
     * mPenType.
     */
    private void initPenStyleGroup() {
        this.penStyleRadioGroup = (RadioGroup)findViewById(R.id.penStyleRaidoGroup);
        this.penStyleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
                DmPaintPad.this.penSizeLayout.setVisibility(View.INVISIBLE);
                DmPaintPad.this.setToLastPenTeype();
                switch (checkedId){
                    case R.id.RadioButtonPenStyle01:
                        DmPaintPad.this.setToolTyle(1);
                        break;
                    case R.id.RadioButtonPenStyle02:
                        DmPaintPad.this.setToolTyle(4);
                        break;
                    case R.id.RadioButtonPenStyle03:
                        DmPaintPad.this.setToolTyle(3);
                        break;
                }
            }
        });
    }

    /**
     * Builds the three text spans from mSettingFontSize. The factor 1.0 makes the third span the
     * same size as the second, 38.
     */
    private void initializeData() {
        this.mTextAttributeSpans[0] = new ForegroundColorSpan(Color.BLACK);
        this.mTextAttributeSpans[1] = new AbsoluteSizeSpan((int)this.mSettingFontSize);
        this.mTextAttributeSpans[2] = new AbsoluteSizeSpan((int)(1.0f * this.mSettingFontSize));
    }

    final void loadOldDoodle() {
        // Handled in onActivityResult under this request code, which reads selectedDoodlePath.
        startActivityForResult(new Intent(getApplicationContext(), DmPaintOldPaper.class), DmPaintOldPaper.REQUEST_CODE);
    }

    /**
     * Midpoint of the first two pointers. Pointers at (100, 200) and (300, 400) give (200, 300).
     * The event must hold at least two pointers.
     */
    private void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Switches back to the stored pen type and toggles the pen panel. Opening it hides the eraser
     * and share panels and resets the More icon.
     */
    private void onCLickButtonPen() {
        this.penSizeButton.setImageResource(R.drawable.throw_common_tool_brush_current);
        this.eraserButton.setImageResource(R.drawable.throw_common_tool_eraser);
        this.mPaintView.setCurrentPainterType(this.mPenType);
        if (this.penSizeLayout.isShown()) {
            setAllLayoutInvisable();
        } else {
            this.penSizeLayout.setVisibility(View.VISIBLE);
            this.eraserSizeLayout.setVisibility(View.INVISIBLE);
            this.shareLayout.setVisibility(View.INVISIBLE);
            this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
        }
    }

    private void onClickButtonBlurPen() {
        setToolTyle(3);
    }

    private void onClickButtonEmboss() {
        setToolTyle(4);
    }

    /**
     * Toggles the eraser panel and swaps the pen and eraser icons. Type 2 is set on every tap,
     * even when the tap closes the panel.
     */
    private void onClickButtonEraser() {
        penSizeButton.setImageResource(R.drawable.throw_common_tool_brush);
        eraserButton.setImageResource(R.drawable.throw_common_tool_eraser_current);
        if (eraserSizeLayout.isShown()) {
            setAllLayoutInvisable();
        } else {
            eraserSizeLayout.setVisibility(View.VISIBLE);
            penSizeLayout.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.INVISIBLE);
            imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
        }
        mPaintView.setCurrentPainterType(2);
    }

    /**
     * Quit asks to save only while canSave is true. A paper with only a changed background
     * finishes without a prompt.
     */
    private void onClickButtonExit() {
        if (isChoiceShown()) {
            setAllLayoutInvisable();
        }
        if (canSave) {
            alertQuit();
        } else {
            finish();
        }
    }

    /**
     * Hides the panels and opens the background picker, which answers under request code 1.
     */
    private void onClickButtonLoad(){
        setAllLayoutInvisable();
        startLoadActivity();
    }

    /**
     * Asks before clearing whenever anything could be lost: strokes, a background or a sendable
     * picture. Without any of these it only resets the zoom.
     */
    private void onClickButtonNew() {
        if (isChoiceShown()){
            setAllLayoutInvisable();
        }
        if (canSave || backgroundChanged || canSend) {
            alertNew(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() ==  R.id.dm_paintpad_exit_dialog_sure_left) {
                        save(false);
                        clear();
                        exitdialog.dismiss();
                        // clear leaves backgroundChanged alone, so it is reset here after a
                        // confirmed new paper.
                        backgroundChanged = false;
                    } else if (v.getId() == R.id.dm_paintpad_exit_dialog_right) {
                        clear();
                        exitdialog.dismiss();
                        backgroundChanged = false;
                    } else if (v.getId() == R.id.dm_paintpad_exit_dialog_cancle) {
                        exitdialog.dismiss();
                    }
                }
            });
        } else {
            mPaintView.resetZoom();
        }
    }

    private void onClickButtonPlainPen() {
        setToolTyle(1);
    }

    /**
     * Redoes on the canvas and then refreshes undo and the save buttons from the new canvas state.
     */
    private void onClickButtonRedo() {
        setAllLayoutInvisable();
        mPaintView.redo();
        updateUndoRedo();
    }

    /**
     * Hides the panels and saves with a toast on success. Returns the written path or null.
     */
    private String onClickButtonSave() {
        setAllLayoutInvisable();
        return save(true);
    }

    /**
     * Ends the activity with a result holding a file path. With strokes, or when nothing sendable
     * is loaded, it saves a new file. With a picked old doodle and no strokes (canSend true,
     * canSave false), it returns selectedDoodlePath without writing.
     */
    private void onClickButtonSend() {
        setAllLayoutInvisable();
        String filePath = null;
        Intent intent = null;
        if (canSave || !canSend) {
            if (!sendClicked) {
                sendClicked = true;
                filePath = save(false);
            }
        } else {
            filePath = this.selectedDoodlePath;
        }
        // save returns a name only when it wrote the file. A null here means unmounted storage, a
        // failed write or a repeated tap, and the activity stays open.
        if (filePath != null) {
            intent = new Intent();
            // Callers read the path from the fileName extra and the id from imei, passed through
            // from the launch intent.
            intent.putExtra("fileName", filePath);
            intent.putExtra("imei", imei);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Toggles the share panel. While the panel is open the More icon shows its pressed image.
     */
    private void onClickButtonShare() {
        if (this.shareLayout.isShown()) {
            setAllLayoutInvisable();
            this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
        } else {
            this.shareLayout.setVisibility(View.VISIBLE);
            this.penSizeLayout.setVisibility(View.INVISIBLE);
            this.eraserSizeLayout.setVisibility(View.INVISIBLE);
            this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_pressed);
        }
    }

    /**
     * Toggles the text editor. Showing it removes the text bitmap from the canvas. Hiding it
     * renders the FullEditText through its drawing cache and passes a copy to the canvas, or null
     * when no cache could be built.
     */
    private void onClickButtonSwitchMode() {
        Bitmap textBitmap = null;
        View editor = findViewById(R.id.editor);
        if (editor.getVisibility() == View.GONE) {
            editor.setVisibility(View.VISIBLE);
            this.mPaintView.setTextBitmap(null);
            return;
        } else {
            editor.setVisibility(View.GONE);
            FullEditText v = this.mFullText;
            v.clearFocus();
            v.setPressed(false);
            // Caching is forced on and the cache background set to 0 so that the snapshot is
            // transparent. Both settings are put back once the copy exists.
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);
            // A cache built earlier with another background color must be thrown away, or
            // getDrawingCache would return the old one.
            if (color != 0) {
                v.destroyDrawingCache();
            }
            v.buildDrawingCache();
            Bitmap cacheBitmap = v.getDrawingCache();
            if (cacheBitmap == null) {
                Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
            } else {
                // A copy is needed because destroyDrawingCache on the next line frees the cache
                // bitmap.
                textBitmap = Bitmap.createBitmap(cacheBitmap);
                v.destroyDrawingCache();
                v.setWillNotCacheDrawing(willNotCache);
                v.setDrawingCacheBackgroundColor(color);
            }
            this.mPaintView.setTextBitmap(textBitmap);
        }
    }

    /**
     * Undoes on the canvas, then updateUndoRedo may turn off undo, save and share when nothing is
     * left.
     */
    private void onClickButtonUndo() {
        setAllLayoutInvisable();
        this.mPaintView.undo();
        updateUndoRedo();
    }

    /**
     * Returns the full path of the written PNG, or null. It returns null when storage is not
     * mounted, when no snapshot was taken and when writing fails. showRet adds a toast on success
     * only. The plugin save event is sent whenever storage is mounted, even after a failed write.
     */
    final String save(boolean showRet){
        Bitmap bitmap = null;
        String fileName = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String doodleDir = DoodlePathManager.getInstance(getApplicationContext()).getDoodleDir();
            // The name is the local time to the second, so two saves within one second share a
            // name and the second overwrites the first.
            String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            fileName = doodleDir + File.separator + name + ".png";
            try {
                // Errors such as running out of memory while taking the snapshot are caught.
                // bitmap then stays null, no file is written, and no name is returned.
                bitmap = this.mPaintView.getSnapShoot();
            } catch (Error err) {
                Log.e("Tobin", "getSnapShoot:" + err);
                fileName = null;
            }
            // Logs the snapshot and name even when either is null.
            Log.d("Tobin", "getSnapShoot:" + bitmap + ", name:" + fileName);
            // The file from this session's previous save is deleted after the new one is written,
            // so repeated saves leave a single file. A save within the same second has the same
            // name, and its file is the one just written, so it is kept.
            String previousFile = this.lastFileName;
            if (bitmap != null && fileName != null && !fileName.equalsIgnoreCase("")) {
                BufferedOutputStream bos = null;
                try {
                    // write to a temporary file first, then rename it to the final name
                    String tmpFile = fileName + ".dm";
                    // The temporary .dm file is renamed only after the stream has been flushed and
                    // closed, so a file under the final .png name holds a whole image.
                    File file = new File(tmpFile);
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    // PNG is lossless, so the quality 100 has no effect on the result.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                    file.renameTo(new File(fileName));
                    if (previousFile != null && !previousFile.equals(fileName)) {
                        File pref = new File(previousFile);
                        if (pref.exists()) {
                            pref.delete();
                        }
                    }
                    if (showRet) {
                        Toast.makeText(this, R.string.dm_paitpad_save_done, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "exception when saving image", e);
                    fileName = null;
                } finally {
                    // On success the stream is already closed. This close matters when compress or
                    // flush throws.
                    AppUtils.closeQuietly(bos);
                }
                // The snapshot is used only here, so it is recycled whether the write worked or
                // failed.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Null when nothing was written, so the next save deletes nothing.
            this.lastFileName = fileName;
            try {
                // Sent for every attempt with mounted storage. A failing plugin call is only
                // logged.
                pluginHelper.requestMethod("sendDoodleSaveEvent");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return fileName;
    }

    /**
     * Closes the pen, eraser and share panels, resets the More icon and redraws the canvas where
     * the panels were.
     */
    final void setAllLayoutInvisable() {
        this.penSizeLayout.setVisibility(View.INVISIBLE);
        this.eraserSizeLayout.setVisibility(View.INVISIBLE);
        this.shareLayout.setVisibility(View.INVISIBLE);
        this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
        this.mPaintView.invalidate();
    }

    /**
     * Acts only when the value changes. With canSave already false, a call with false leaves Send
     * as it was, which keeps a sendable old doodle sendable. With canSave true, a call with false
     * also disables Send, so callers that need Send enable it again afterwards.
     */
    final void setButtonEnabled(boolean b) {
        if (this.canSave != b) {
            this.canSave = b;
            this.savePaperButton.setEnabled(b);
            this.sharePaperButton.setEnabled(b);
            enableSendButton(b);
            if (b) {
                this.sharePaperButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.throw_common_share, 0, 0);
                this.savePaperButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.throw_common_save, 0, 0);
            } else {
                this.sharePaperButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.throw_dropdown_share_notclickable, 0, 0);
                this.savePaperButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.throw_dropdown_save_notclickable, 0, 0);
            }
        }
    }

    /**
     * Only leaves the eraser (type 2). Any other active tool is kept.
     */
    final void setToLastPenTeype() {
        if(this.mPaintView.getCurrentPainter() == 2) {
            this.mPaintView.setCurrentPainterType(this.mPenType);
        }
    }

    /**
     * Sets the tool on the canvas and remembers it as the pen to return to after erasing.
     */
    final void setToolTyle(int type) {
        mPaintView.setCurrentPainterType(type);
        this.mPenType = type;
    }

    /**
     * Distance between the first two pointers. Pointers at (0, 0) and (30, 40) give 50.
     */
    final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt((x * x) + (y * y));
    }

    /**
     * Opens the background picker by explicit class, passing the current canvas size as width and
     * height. The result comes back under request code 1.
     */
    private void startLoadActivity() {
        Intent intent = new Intent(this, DmPaintPadBackGroundActivity.class);
        intent.putExtra("width", mPaintView.getCanvasWidth());
        intent.putExtra("height", mPaintView.getCanvasHeight());
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Unchecks every color. Each clearCheck calls colorChangeListener with no id, which hides the
     * pen panel and may leave the eraser but sets no color.
     */
    private void updateColorView() {
        this.colorRadioGroup1.clearCheck();
        this.colorRadioGroup2.clearCheck();
        this.colorRadioGroup3.clearCheck();
    }

    /**
     * Undo follows canUndo. With nothing to undo and nothing drawn, save and share go off, and
     * Send is turned back on when canSend holds, because setButtonEnabled(false) may just have
     * disabled it.
     */
    private void updateUndoRedo() {
        if (this.mPaintView.canUndo()){
            enableUndoButton();
        } else {
            disableUndoButton();
            if (!this.mPaintView.hasDraw()) {
                setButtonEnabled(false);
                if (this.canSend) {
                    enableSendButton(this.canSend);
                }
            }
        }
    }

    /**
     * Save and share start disabled. setButtonEnabled or the More button with picData turns them
     * on.
     */
    public void initShareButton() {
        this.oldPaperButton = (TextView)findViewById(R.id.dm_old_paper_button);
        this.savePaperButton = (TextView)findViewById(R.id.dm_save_paper_button);
        this.sharePaperButton = (TextView)findViewById(R.id.dm_share_paper_button);
        this.savePaperButton.setEnabled(false);
        this.sharePaperButton.setEnabled(false);
        this.oldPaperButton.setOnClickListener(this);
        this.savePaperButton.setOnClickListener(this);
        this.sharePaperButton.setOnClickListener(this);
    }

    /**
     * isShown is also false when an ancestor is hidden, so this reports only panels actually on
     * screen.
     */
    public boolean isChoiceShown() {
        return this.penSizeLayout.isShown() || this.eraserSizeLayout.isShown() || this.shareLayout.isShown();
    }

    /**
     * Handles three request codes: 1 for a background, 1111 for a movable image overlay and
     * DmPaintOldPaper.REQUEST_CODE for an old doodle. An exception inside a case returns early and
     * skips the super call.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // A content Uri is decoded at full size. A null decode leaves the paper
                    // untouched.
                    Uri selectedImgUri = data.getData();
                    if (selectedImgUri != null) {
                        ContentResolver cr = getContentResolver();
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            InputStream in = cr.openInputStream(selectedImgUri);
                            Bitmap tempBitmap = BitmapFactory.decodeStream(in, null, options);
                            AppUtils.closeQuietly(in);
                            if (tempBitmap != null) {
                                // A new background is no longer the sendable picture, so Send has
                                // to save again.
                                this.canSend = false;

                                this.backgroundChanged = true;
                                this.mPaintView.setBackgroundBitMap(tempBitmap);
                                this.mPaintView.resetZoom();
                            }
                            // Leaves the switch and reaches the super call.
                            break;
                        } catch (Exception e) {
                            return;
                        }
                    } else if(resultCode == Activity.RESULT_OK && data.getIntExtra("resourceId", 0) != 0) {
                        MobclickAgent.onEvent(getApplicationContext(), "behavior", "selectBg");
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), data.getIntExtra("resourceId", 0));
                        this.backgroundChanged = true;
                        this.canSend = false;
                        this.mPaintView.setBackgroundBitMap(bmp);
                        this.mPaintView.resetZoom();
                    }
                }
                break;
            case 1111:
                if (data != null){
                    Uri selectedImgUri = data.getData();
                    ContentResolver cr = getContentResolver();
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // First pass reads only the image size to choose a sample factor.
                        options.inJustDecodeBounds = true;
                        InputStream in = cr.openInputStream(selectedImgUri);
                        BitmapFactory.decodeStream(in, null, options);
                        AppUtils.closeQuietly(in);
                        // Factor per axis is the ceiling of image size over view size. It is
                        // applied only when both exceed 1, using the larger. A 3000 by 2000 image
                        // on a 720 by 1000 view gives 5 and 2, so inSampleSize is 5.
                        int xSample = (int)Math.ceil((float)options.outWidth / this.mPaintView.getWidth());
                        int ySample = (int)Math.ceil((float)options.outHeight / this.mPaintView.getHeight());
                        if (xSample > 1 && ySample > 1) {
                            if (xSample > ySample) {
                                options.inSampleSize = xSample;
                            } else {
                                options.inSampleSize = ySample;
                            }
                        }
                        // The first stream has been read, so the second decode opens a new one.
                        options.inJustDecodeBounds = false;
                        in = cr.openInputStream(selectedImgUri);
                        final Bitmap imageBitmap = BitmapFactory.decodeStream(in, null, options);
                        AppUtils.closeQuietly(in);
                        // The overlay is added centered above the canvas in imageLayout. It does
                        // not join the canvas strokes.
                        final ImageView image = new ImageView(getApplicationContext());
                        image.setImageBitmap(imageBitmap);
                        this.imageLayout.addView(image, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                        // One finger drags the overlay. A second finger switches to zoom and
                        // rotate, each rebuilt from the original bitmap.
                        image.setOnTouchListener(new View.OnTouchListener() {
                            // bmp keeps the untouched decode, so each transform starts from it and
                            // scaling does not pile up. lastBitmap is the transform shown last,
                            // kept so it can be recycled.
                            private Bitmap lastBitmap;
                            private float oldDist;
                            private boolean zooming;
                            private PointF downPoint1 = new PointF();
                            private PointF downPoint2 = new PointF();
                            private Bitmap bmp = imageBitmap;
                            private float zoom = 1.0f;
                            private float degree = 0.0f;
                            private float lastDegree = 0.0f;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Position of the first pointer in the overlay's own coordinates.
                                int left = (int)event.getX();
                                int top = (int)event.getY();
                                // Masking drops the pointer index so the action can be compared
                                // directly.
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    // Remembers where the finger landed and raises this overlay
                                    // above any others.
                                    case MotionEvent.ACTION_DOWN: {
                                        this.downPoint1.set(event.getX(), event.getY());
                                        image.bringToFront();
                                        imageLayout.invalidate();
                                        break;
                                    }
                                    // Lifting one of two fingers keeps the current rotation as the
                                    // base for the next two-finger gesture.
                                    case MotionEvent.ACTION_POINTER_UP:
                                        this.lastDegree = this.degree;
                                        // falls through
                                    case MotionEvent.ACTION_UP: {
                                        this.zooming = false;
                                        break;
                                    }
                                    // Dragging shifts the view by the finger's offset from the
                                    // down point. Down at (50, 50) and now at (60, 45) moves it 10
                                    // right and 5 up, which keeps the down point under the finger.
                                    case MotionEvent.ACTION_MOVE: {
                                        if (!this.zooming) {
                                            image.layout(
                                                    left - ((int)this.downPoint1.x) + image.getLeft(),
                                                    top - ((int)this.downPoint1.y) + image.getTop(),
                                                    ((left + image.getWidth()) - ((int)this.downPoint1.x)) + image.getLeft(),
                                                    ((top + image.getHeight()) - ((int)this.downPoint1.y)) + image.getTop());
                                        } else {
                                            float newDist = spacing(event);
                                            // Spreads of 10 px or less, and changes of 10 px or
                                            // less, are ignored, so small finger movements do not
                                            // rebuild the bitmap.
                                            if (newDist > 10.0f) {
                                                if (Math.abs(newDist - this.oldDist) > 10.0f) {
                                                    // The zoom grows by a tenth of the relative change
                                                    // in finger spread. With oldDist 200 and newDist 240
                                                    // it gains (40 / 200) / 10 = 0.02. oldDist then
                                                    // follows, so a spread held still adds nothing more.
                                                    this.zoom += (newDist - this.oldDist) / this.oldDist / 10.0f;
                                                    this.oldDist = newDist;

                                                    Matrix matrix = new Matrix();
                                                    matrix.postScale(this.zoom, this.zoom);
                                                    PointF point1 = new PointF(event.getX(0), event.getY(0));
                                                    PointF point2 = new PointF(event.getX(1), event.getY(1));
                                                    // Angle of the line from the first finger's down
                                                    // point to the second finger's down point. The
                                                    // rotation is how far the current line between the
                                                    // fingers has turned from it.
                                                    double startAngle = Math.atan2(this.downPoint2.y - this.downPoint1.y, this.downPoint2.x - this.downPoint1.x);
                                                    // radians to degrees, added to the rotation kept from the previous gesture
                                                    this.degree = this.lastDegree + (float)((Math.atan2(point2.y - point1.y, point2.x - point1.x) - startAngle) * 57.29577951);
                                                    matrix.postRotate(this.degree);
                                                    // Rebuilt from the original bmp with filtering,
                                                    // applying scale and then rotation.
                                                    Bitmap transformed = Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), matrix, true);
                                                    image.setImageBitmap(transformed);
                                                    // The previous transform is recycled unless it is
                                                    // the original bmp or the bitmap now shown.
                                                    if (transformed != this.lastBitmap && this.lastBitmap != this.bmp && this.lastBitmap != null) {
                                                        this.lastBitmap.recycle();
                                                        this.lastBitmap = null;
                                                    }
                                                    this.lastBitmap = transformed;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // A second finger starts zoom mode, recording the start spread
                                    // and its down point and counting rotation from zero on top of
                                    // lastDegree.
                                    case MotionEvent.ACTION_POINTER_DOWN: {
                                        this.degree = 0.0f;
                                        this.oldDist = spacing(event);
                                        this.downPoint2.set(event.getX(1), event.getY(1));
                                        this.zooming = true;
                                        break;
                                    }
                                }
                                // The touch is consumed, so move and up events keep coming to this
                                // overlay.
                                return true;
                            }
                        });
                        // Refreshes undo and the save buttons after the overlay is placed.
                        this.updateUndoRedo();
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case DmPaintOldPaper.REQUEST_CODE:
                if(data != null) {
                    // A cancelled pick has no path and keeps the doodle opened before, for Send.
                    String selected = data.getStringExtra("selectedDoodlePath");
                    Log.d(TAG, "select = " + selected);
                    if(selected != null){
                        this.selectedDoodlePath = selected;
                        MobclickAgent.onEvent(getApplicationContext(), "behavior", "selectOldPaper");
                        try {
                            // Decodes the picked file sampled to the view size, so a large doodle
                            // does not load at full size.
                            Bitmap bmp = BitmapLoader.decodeSampledBitmap(new FileInputStream(this.selectedDoodlePath), this.mPaintView.getWidth(), this.mPaintView.getHeight());
                            if(bmp != null) {
                                // The loaded doodle is sendable as it is: save and share go off
                                // and Send goes on. lastFileName is cleared so the next save
                                // cannot delete the file just opened.
                                this.canSend = true;
                                setButtonEnabled(false);
                                this.enableSendButton(true);
                                this.lastFileName = null;
                                this.mPaintView.setBackgroundBitMap(bmp);
                                this.mPaintView.resetZoom();
                                this.mPaintView.resetState();
                                this.updateUndoRedo();
                                // Strokes are cleared after the background is set, so the old
                                // doodle shows without earlier drawing.
                                this.mPaintView.clearAll();
                                this.mPaintView.invalidate();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "FAILED LOADING", e);
                            return;
                        }
                    }
                }
                break;
        }
        // Reached only when no case returned early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes each click by view id. Analytics and plugin events are sent before the button's own
     * work, and plugin failures are swallowed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonQuit:
                onClickButtonExit();
                break;
            case R.id.imageButtonNew:
                onClickButtonNew();
                break;
            case R.id.imageButtonUndo:
                onClickButtonUndo();
                break;
            case R.id.imageButtonPen:
                onCLickButtonPen();
                break;
            case R.id.imageButtonEraser:
                onClickButtonEraser();
                break;
            case R.id.imageButtonBackGcd:
                MobclickAgent.onEvent(getApplicationContext(), "onClick", "changeBg");
                try{
                    pluginHelper.requestMethod("sendDoodleClickBGEvent");
                } catch (Exception e) {
                }
                onClickButtonLoad();
                break;
            case R.id.dm_old_paper_button:
                MobclickAgent.onEvent(getApplicationContext(), "onClick", "oldPa");
                this.shareLayout.setVisibility(View.INVISIBLE);
                this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
                // Asks first only when there are strokes or a changed background. Left saves with
                // a toast and then opens the picker, right opens it without saving.
                if(this.canSave || this.backgroundChanged) {
                    alertNew(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getId() ==  R.id.dm_paintpad_exit_dialog_sure_left) {
                                save(true);
                                exitdialog.dismiss();
                                loadOldDoodle();
                            } else if(v.getId() ==  R.id.dm_paintpad_exit_dialog_right) {
                                exitdialog.dismiss();
                                loadOldDoodle();
                            } else if (v.getId() ==  R.id.dm_paintpad_exit_dialog_cancle) {
                                exitdialog.dismiss();
                            }
                        }
                    });
                } else {
                    this.loadOldDoodle();
                }
                break;
            case R.id.dm_save_paper_button:
                this.shareLayout.setVisibility(View.INVISIBLE);
                this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
                onClickButtonSave();
                break;
            case R.id.dm_share_paper_button:
                try{
                    pluginHelper.requestMethod("sendDoodleClickShareEvent");
                } catch (Exception e) {
                }
                this.shareLayout.setVisibility(View.INVISIBLE);
                this.imageButtonMoreButton.setImageResource(R.drawable.throw_common_more_normal);
                // Sharing always writes a new file first. If storage is not mounted or the write
                // fails, filePath is null and the JSON is sent without a path key.
                String filePath = save(false);
                try {
                    JSONObject json = new JSONObject();
                    json.put("message", getResources().getString(R.string.dm_paintpad_sns_message));
                    json.put("path", filePath);
                    // The share request is a JSON text holding the message string and the saved
                    // path.
                    DmPaintPad.pluginHelper.sendRequest(json.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imageButtonMore:
                // With a launch picture, More always opens the share panel and forces save and
                // share on, whatever canSave says. Without one it toggles the panel as usual.
                if (picData != null) {
                    this.shareLayout.setVisibility(View.VISIBLE);
                    this.savePaperButton.setEnabled(true);
                    this.sharePaperButton.setEnabled(true);
                    this.sharePaperButton.setOnClickListener(this);
                    this.savePaperButton.setOnClickListener(this);
                    this.sharePaperButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.throw_common_share, 0, 0);
                    this.savePaperButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.throw_common_save, 0, 0);
                } else {
                    onClickButtonShare();
                }
                break;
            case R.id.imageButtonSend:
                String sendEvent = null;
                // sendBack when the activity was opened with a path, send otherwise.
                if (isSendBack) {
                    sendEvent = "sendBack";
                } else {
                    sendEvent = "send";
                }
                MobclickAgent.onEvent(getApplicationContext(), "onClick", sendEvent);
                try{
                    pluginHelper.requestMethod("sendDoodleClickSendEvent");
                } catch (Exception e) {
                }
                onClickButtonSend();
                break;
        }
    }


    /**
     * Binds the plugin first, because later handlers use it. The layout is set before init looks
     * up views, and bitmap and mPreferences are ready before init reads them. Colors and spans
     * come after init, which is enough because they are read only on later input.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginHelper = new PluginHelper();
        pluginHelper.bind(this);
        setContentView(R.layout.paintpad_main);
        imei = getIntent().getStringExtra("imei");
        preLoadPath = getIntent().getStringExtra("path");
        this.isSendBack = !TextUtils.isEmpty(preLoadPath);
        getIntent().getStringExtra("argument");
        picData = getIntent().getStringExtra("sendToDoodle");
        // May give null, for example when picData is absent or unreadable. initPaintView then
        // shows the blank paper.
        bitmap = BitmapLoader.decodeBitmap(picData, getApplicationContext());
        mPreferences = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        init();
        initializeData();
        Resources resources = getResources();
        initColor(resources);
        UMGameAgent.init(this);
    }

    /**
     * Recycles the launch picture, which the canvas used as its background, and unbinds the plugin
     * helper.
     */
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        pluginHelper.unbind(this);
    }

    /**
     * Back is consumed on key down. Every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = false;
        // Back follows the same path as the quit button, so unsaved strokes prompt before leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            onClickButtonExit();
            done = true;
        } else {
            done = super.onKeyDown(keyCode, event);
        }
        return done;
    }

    /**
     * Pauses the analytics session. onResume resumes it, so the two calls stay paired.
     */
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
    }

    /**
     * Shows a progress dialog with the given message and keeps it in mpDialog. titleID is not
     * used.
     */
    void showDefaultDialog(int titleID, int messageID) {
        this.mpDialog = new ProgressDialog(this);
        this.mpDialog.setMessage(getString(messageID));
        this.mpDialog.show();
    }
}

/*
 * Checks the pad's own screen: layout on opening, the first-start guide, the prompts behind new
 * and quit, sharing, built-in papers, and the events sent to the host. The prompts have three
 * answers: cancle keeps the drawing, right discards it, and sure_left saves before going on; an
 * empty paper skips the prompt. ShadowMobclickAgent records analytics events, while s.service
 * records requests to the host.
 */
package com.brivanix.kuaiya.paintpad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;

import com.brivanix.kuaiya.paintpad.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The pad's screen, its prompts, share, the built-in papers and the events that reach the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class)
public class PadScreenTest {
    /**
     * The default paper colour, reused by the other pad tests.
     */
    static final int PAPER = 0xFFFFF8E1;
    static final int INK = 0xFF000000;

    /**
     * The recorded events list is static, so it is cleared before each test to keep events from
     * earlier tests out.
     */
    @Before
    public void clearEvents() {
        ShadowMobclickAgent.events.clear();
    }

    @Test
    public void opensLaidOutWithGuideThatHidesForGood() {
        PadSupport s = new PadSupport();
        assertTrue(s.pad.findViewById(R.id.imageButtonPen).isShown());
        assertTrue(s.pad.findViewById(R.id.RadioButtonColor09).isLaidOut());
        // The canvas is as wide as its layout.
        assertEquals(s.pad.paintViewLayout.getWidth(), s.pad.mPaintView.getCanvasWidth());
        assertEquals(PAPER, s.pad.mPaintView.getSnapShoot().getPixel(10, 10));
        assertFalse(s.pad.findViewById(R.id.imageButtonUndo).isEnabled());
        View guide = s.pad.findViewById(R.id.guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        s.click(R.id.first_start_cover);
        assertEquals(View.GONE, guide.getVisibility());
        // A second pad made later starts with the guide already gone, so the dismissal is
        // remembered beyond one activity.
        assertEquals(View.GONE, new PadSupport().pad.findViewById(R.id.guide).getVisibility());
    }

    @Test
    public void newPaperPromptClearsCancelsOrSavesFirst() {
        PadSupport s = new PadSupport();
        s.click(R.id.imageButtonNew);
        // No stroke yet, so no dialog is ever created.
        assertEquals("an empty paper asks nothing", null, s.pad.exitdialog);
        s.stroke(20, 50, 200, 50);
        s.click(R.id.imageButtonNew);
        s.answer(R.id.dm_paintpad_exit_dialog_cancle);
        assertEquals(INK, s.pad.mPaintView.getSnapShoot().getPixel(100, 50));
        s.click(R.id.imageButtonNew);
        s.answer(R.id.dm_paintpad_exit_dialog_right);
        assertEquals(PAPER, s.pad.mPaintView.getSnapShoot().getPixel(100, 50));
        assertFalse(s.pad.findViewById(R.id.imageButtonSend).isEnabled());
        // Discarding clears the paper and writes no file.
        assertEquals(0, PadSupport.doodles().length);
        s.stroke(20, 80, 200, 80);
        s.click(R.id.imageButtonNew);
        s.answer(R.id.dm_paintpad_exit_dialog_sure_left);
        assertEquals(PAPER, s.pad.mPaintView.getSnapShoot().getPixel(100, 80));
        File[] saved = PadSupport.doodles();
        assertEquals(1, saved.length);
        // The saved file holds the stroke that was then cleared from the screen.
        assertEquals(INK, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(100, 80));
    }

    @Test
    public void quitFinishesAtOnceOrAfterThePrompt() {
        PadSupport empty = new PadSupport();
        empty.click(R.id.imageButtonQuit);
        assertTrue(empty.pad.isFinishing());

        PadSupport s = new PadSupport();
        s.stroke(20, 50, 200, 50);
        // Back raises the same prompt as the quit button.
        s.pad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.answer(R.id.dm_paintpad_exit_dialog_cancle);
        assertFalse(s.pad.isFinishing());
        s.click(R.id.imageButtonQuit);
        s.answer(R.id.dm_paintpad_exit_dialog_right);
        assertTrue(s.pad.isFinishing());
        assertEquals(0, PadSupport.doodles().length);

        PadSupport saving = new PadSupport();
        saving.stroke(20, 50, 200, 50);
        saving.click(R.id.imageButtonQuit);
        saving.answer(R.id.dm_paintpad_exit_dialog_sure_left);
        assertTrue(saving.pad.isFinishing());
        assertEquals(1, PadSupport.doodles().length);
    }

    @Test
    public void shareSavesAndSendsTheMessageAndPathToTheHost() throws Exception {
        PadSupport s = new PadSupport();
        s.stroke(20, 50, 200, 50);
        s.saveAtStartOfSecond();
        s.click(R.id.imageButtonMore);
        s.click(R.id.dm_share_paper_button);
        File[] saved = PadSupport.doodles();
        assertEquals(1, saved.length);
        String share = s.service.requests.get(s.service.requests.size() - 1);
        // The share request is "2:" followed by JSON carrying the message and the saved file's
        // path.
        assertTrue(share, share.startsWith("2:"));
        JSONObject json = new JSONObject(share.substring(2));
        assertEquals("My doodle", json.getString("message"));
        assertEquals(saved[0].getPath(), json.getString("path"));
    }

    @Test
    public void builtInPaperBecomesTheBackground() {
        PadSupport s = new PadSupport();
        s.click(R.id.imageButtonBackGcd);
        Intent chooser = shadowOf(s.pad).getNextStartedActivityForResult().intent;
        // The chooser is told the canvas width.
        assertEquals(s.pad.mPaintView.getCanvasWidth(), chooser.getIntExtra("width", 0));
        DmPaintPadBackGroundActivity papers = Robolectric.buildActivity(DmPaintPadBackGroundActivity.class, chooser).setup().get();
        papers.findViewById(R.id.pdb_tianzige).performClick();
        // A built-in paper finishes the chooser at once, with no crop step.
        assertTrue(papers.isFinishing());
        shadowOf(s.pad).receiveResult(chooser, shadowOf(papers).getResultCode(), shadowOf(papers).getResultIntent());
        assertEquals(0xFFE8F5E9, s.pad.mPaintView.getSnapShoot().getPixel(100, 100));
        assertTrue(ShadowMobclickAgent.events.contains("behavior/selectBg"));
    }

    @Test
    public void backgroundShareSendAndSaveEventsReachTheHost() {
        PadSupport s = new PadSupport();
        s.stroke(20, 50, 200, 50);
        s.click(R.id.imageButtonBackGcd);
        s.click(R.id.imageButtonMore);
        s.click(R.id.dm_save_paper_button);
        s.click(R.id.imageButtonMore);
        s.click(R.id.dm_share_paper_button);
        s.click(R.id.imageButtonSend);
        // Save sends only its save event; share and send each send their click event and then a
        // save event; the background click sends none.
        String[] methods = {"sendDoodleClickBGEvent", "sendDoodleSaveEvent", "sendDoodleClickShareEvent",
                "sendDoodleSaveEvent", "sendDoodleClickSendEvent", "sendDoodleSaveEvent"};
        int next = 0;
        for (String request : s.service.requests) {
            if (request.startsWith("10:")) {
                // Only "10:" requests are checked, and each must be the next expected method.
                assertEquals("10:{\"method\":\"" + methods[next++] + "\"}", request);
            }
        }
        // A seventh such request would overrun methods above, so exactly six are allowed.
        assertEquals(methods.length, next);
        // Only the background and send clicks reach the analytics shadow.
        assertEquals("[onClick/changeBg, onClick/send]", ShadowMobclickAgent.events.toString());
        // Sending sets the pad's result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(s.pad).getResultCode());
    }
}

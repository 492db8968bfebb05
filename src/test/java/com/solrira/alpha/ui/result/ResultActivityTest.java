/*
 * Robolectric tests that launch ResultActivity on a picture this class draws, wait for recognition
 * to finish, then check the screen, dialogs, clipboard, crop request, use counter, rate prompt,
 * interstitial and logged events. start() must run first in every test: it sets the shared
 * controller and activity, and the later helpers reach views, the fragment and dialogs through
 * them. Recognition finishes on another thread and posts back to the main looper, so waitFor idles
 * that looper until a condition holds. Events are counted from the log lines EventTracker writes.
 */
package com.solrira.alpha.ui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.solrira.alpha.R;
import com.solrira.alpha.constant.EventType;
import com.solrira.alpha.dialog.LoadingDialog;
import com.solrira.alpha.dialog.RateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * A fresh folder per test, so each test can create text.png once without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both are set by start() and are null until then, so every test calls start first.
     */
    private ActivityController<ResultActivity> controller;
    private ResultActivity activity;

    /**
     * Paints black 40-point sans text on white, line i at x 30 with baseline 70 + 70i, and writes
     * PNG, or JPEG for a .jpg name; an existing file is overwritten, which lets a test change the
     * picture behind the same path.
     */
    private static void draw(File file, int width, int height, String... lines) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 30, 70 + 70 * i);
        }
        g.dispose();
        ImageIO.write(image, file.getName().endsWith(".jpg") ? "jpg" : "png", file);
    }

    /**
     * Polls every 20 ms for up to 30 s, idling the main looper each round, because the recognition
     * result is posted there and in Robolectric's paused looper mode posted work runs only when
     * the test idles it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the latest loading dialog is dismissed, and returns it. */
    private static LoadingDialog recognized() throws InterruptedException {
        // Captured before waiting, so it must be the loading dialog of the recognition just
        // started; any other latest dialog fails the cast.
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        return dialog;
    }

    /** Starts the app as its launcher would, on the given file, and waits for the recognition. */
    private File start(File file) throws InterruptedException {
        Intent intent = new Intent().putExtra("filePath", file.getAbsolutePath());
        // setup() runs create, start and resume and makes the activity visible, so the fragment's
        // view exists and recognition has begun.
        controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        activity = controller.get();
        // Blocks until the loading dialog closes, which the tests take as the end of recognition.
        recognized();
        return file;
    }

    private File startOnText(String... lines) throws IOException, InterruptedException {
        File file = folder.newFile("text.png");
        // The height grows with the lines: two lines give 700 by 220, leaving room below the last
        // baseline at 140.
        draw(file, 700, 80 + 70 * lines.length, lines);
        return start(file);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static long events(EventType type) {
        return ShadowLog.getLogsForTag("EventTracker").stream().filter(log -> log.msg.equals(type.name())).count();
    }

    private MoPubInterstitial interstitial() throws ReflectiveOperationException {
        // Reads ResultFragment's private interstitialAd from the first fragment by reflection;
        // renaming that field breaks these tests.
        Field field = ResultFragment.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (MoPubInterstitial) field.get(activity.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void startShowsPictureAndRecognizedLines() throws Exception {
        startOnText("HELLO WORLD", "SECOND LINE");
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.loading_prompt), ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
        ImageView loadingImage = dialog.findViewById(R.id.loading_image);
        assertEquals(R.mipmap.loading, shadowOf(loadingImage.getDrawable()).getCreatedFromResId());
        assertEquals(700, ((BitmapDrawable) ((ImageView) view(R.id.src_img)).getDrawable()).getBitmap().getWidth());
        EditText edit = view(R.id.orc_result_edit);
        // The drawn lines come back joined by one line break, as OcrCallbackAdapter joins them.
        assertEquals("HELLO WORLD\nSECOND LINE", edit.getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        // 180 degrees marks the text as shown; the arrow test sees 0 once it is hidden.
        assertEquals(180f, view(R.id.bottom_click).getRotation(), 0f);
        assertEquals(1, events(EventType.Event_PhotoAnalysis_Show));
        assertEquals(1, events(EventType.Event_PhotoResult_Show));
    }

    @Test
    public void missingFileShowsNoPictureAndTheErrorClosesTheDialog() throws Exception {
        // The path names no file, so recognition fails and its message, not text, reaches the
        // result field.
        start(new File(folder.getRoot(), "missing.png"));
        assertNull(((ImageView) view(R.id.src_img)).getDrawable());
        EditText edit = view(R.id.orc_result_edit);
        assertTrue(edit.getText().toString().startsWith("Cannot read image file"));
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void ocrAgainReadsTheFileAtFilePathAgain() throws Exception {
        File file = startOnText("FIRST PICTURE");
        Dialog first = ShadowDialog.getLatestDialog();
        // Redrawing the same path after the first run shows that ocr-again reads the file anew.
        draw(file, 700, 150, "ANOTHER PICTURE");
        view(R.id.btn_orc_again).performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        recognized();
        assertEquals("ANOTHER PICTURE", ((EditText) view(R.id.orc_result_edit)).getText().toString());
        assertEquals(1, events(EventType.Event_PhotoResult_OCRagain_click));
        // Two analysis events: one from start, one from the second recognition.
        assertEquals(2, events(EventType.Event_PhotoAnalysis_Show));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        startOnText("COPY ME");
        view(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = ((EditText) view(R.id.orc_result_edit)).getText().toString();
        assertEquals("COPY ME", text);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copy success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events(EventType.Event_PhotoResult_Copy_Click));
    }

    @Test
    public void arrowAndPictureHideAndShowTheText() throws Exception {
        startOnText("TEXT");
        View edit = view(R.id.orc_result_edit);
        View arrow = view(R.id.bottom_click);
        // Clicking the arrow hides the text and turns the arrow to 0; clicking the picture shows
        // the text again at 180.
        arrow.performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(0f, arrow.getRotation(), 0f);
        view(R.id.src_img).performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(180f, arrow.getRotation(), 0f);
    }

    @Test
    public void cropResultIsShownOnlyWhenOkAndOcrAgainReadsIt() throws Exception {
        File file = startOnText("CROP");
        ImageView image = view(R.id.src_img);
        view(R.id.btn_scan).performClick();
        // A cancelled result leaves the picture unchanged at its original 700 width.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(700, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        view(R.id.btn_scan).performClick();
        // The second request is the crop intent: the original file as data, 720 by 720 output,
        // written to a .jpg in the app's external pictures folder.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(file), crop.getData());
        assertEquals(720, crop.getIntExtra("outputX", 0));
        assertEquals(720, crop.getIntExtra("outputY", 0));
        File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getParentFile());
        assertTrue(output.getName().endsWith(".jpg"));
        // The test plays the crop app, writing the output before reporting OK; 300 by 120 tells it
        // apart from the 700-wide original.
        draw(output, 300, 120, "CROPPED");
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // After a crop, ocr-again recognizes the cropped file, not the one at filePath.
        view(R.id.btn_orc_again).performClick();
        recognized();
        assertEquals("CROPPED", ((EditText) view(R.id.orc_result_edit)).getText().toString());
    }

    @Test
    public void pausesCountUsesShowRatePromptThenInterstitial() throws Exception {
        startOnText("COUNT");
        List<String> heard = new ArrayList<>();
        // Set after the view already loaded the ad, so loaded is never heard here.
        interstitial().setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            public void onInterstitialLoaded(MoPubInterstitial interstitial) { heard.add("loaded"); }
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) { heard.add("failed"); }
            public void onInterstitialShown(MoPubInterstitial interstitial) { heard.add("shown"); }
            public void onInterstitialClicked(MoPubInterstitial interstitial) { heard.add("clicked"); }
            public void onInterstitialDismissed(MoPubInterstitial interstitial) { heard.add("dismissed"); }
        });
        File useCount = new File(activity.getFilesDir(), "useCount");
        // Each pause counts one use, writes the total to useCount and logs a back click.
        controller.pause();
        // The count is stored as bare decimal text, which FileUtils.readInt reads back; the only
        // dialog so far is the loading one.
        assertEquals("1", new String(Files.readAllBytes(useCount.toPath())));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.resume().pause();
        // The second pause shows the rate prompt.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Its width is 95% of the display, truncated: a 1080-pixel display gives 1026.
        assertEquals((int) (displayWidth * 0.95), rate.getWindow().getAttributes().width);
        controller.resume().pause();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(heard.isEmpty());
        controller.resume().pause();
        assertEquals("4", new String(Files.readAllBytes(useCount.toPath())));
        // Only the fourth pause shows the interstitial, and only once.
        assertEquals(List.of("shown"), heard);
        assertEquals(4, events(EventType.Event_PhotoResult_BackClick));
    }

    @Test
    public void interstitialLoadsWithTheViewAndIsDestroyedWithTheActivity() throws Exception {
        startOnText("AD");
        MoPubInterstitial interstitial = interstitial();
        // Ready already after start, since the fragment loads the ad with its view.
        assertTrue(interstitial.isReady());
        controller.pause().stop().destroy();
        // Destroying the activity destroys the interstitial, which clears ready.
        assertFalse(interstitial.isReady());
    }

    @Test
    public void rateOpensTheStorePageAndLaterOnlyCloses() throws Exception {
        startOnText("RATE");
        for (int id : new int[] {R.id.btn_rate, R.id.btn_later}) {
            // Each round resets useCount to 1, so the next pause is the second use and brings the
            // rate prompt.
            try (FileOutputStream out = activity.openFileOutput("useCount", Context.MODE_PRIVATE)) {
                out.write('1');
            }
            controller.pause();
            Dialog rate = ShadowDialog.getLatestDialog();
            rate.findViewById(id).performClick();
            assertFalse(rate.isShowing());
            controller.resume();
        }
        // Only btn_rate starts an activity: the store page first, then nothing else.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.solrira.alpha"), store.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Shows a captured image, runs text recognition on it, and lets the user copy the text, toggle the
 * text panel, crop the image and recognize it again. onCreateView reads the path and starts a
 * RecognizeTask, which calls runOcr; the OCR callback later writes the text into resultEdit and
 * dismisses loadingDialog. A crop goes to an external crop activity, and onActivityResult then
 * points filePath at the cropped file for the re-recognize button. The expanded flag, resultEdit's
 * visibility and bottomButton's rotation are kept in step by startRecognition, the OCR callback
 * and the toggle in onClick, while onPause counts uses to decide on a rating dialog or an
 * interstitial ad.
 */
package com.solrira.alpha.ui.result;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.solrira.alpha.R;
import com.solrira.alpha.analytics.EventTracker;
import com.solrira.alpha.constant.EventType;
import com.solrira.alpha.dialog.LoadingDialog;
import com.solrira.alpha.dialog.RateDialog;
import com.solrira.alpha.ocr.callback.OcrCallbackAdapter;
import com.solrira.alpha.ocr.callback.OcrResultCallback;
import com.solrira.alpha.util.FileUtils;

import f.a.a.a.a.a_2;
import f.a.a.a.a.c_2;
import f.a.a.a.a.e_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultFragment extends Fragment implements View.OnClickListener, MoPubInterstitial.InterstitialAdListener {
    private static final String TAG = "ResultFragment";
    /**
     * Request code for the crop activity; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_IMAGE = 3;
    private ImageView srcImage;
    private EditText resultEdit;
    private ImageView bottomButton;
    private LoadingDialog loadingDialog;
    /**
     * Path that the re-recognize button reads; it starts as the argument and is replaced by the
     * crop output path after a successful crop.
     */
    private String filePath;
    /**
     * Never reassigned, so every crop starts from the original argument file, not from an earlier
     * crop.
     */
    private File imageFile;
    private Bitmap bitmap;
    private MoPubInterstitial interstitialAd;

    /**
     * True means the text panel is hidden (GONE) with the arrow at 0 degrees; false means the text
     * is visible with the arrow at 180 degrees.
     */
    private boolean expanded = false;
    /**
     * Stays null until a crop has been launched; each launch replaces it with a new temp file's
     * URI.
     */
    private Uri outputUri;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_result,container,false);
        resultEdit=root.findViewById(R.id.orc_result_edit);
        bottomButton=root.findViewById(R.id.bottom_click);
        resultEdit.setTextSize(16);
        loadingDialog=new LoadingDialog(getContext(),getString(R.string.loading_prompt),R.mipmap.loading);
        // The "filePath" argument is required. The re-recognize button reads this same path again
        // later, or the crop's output once a crop has come back.
        filePath=getArguments().getString("filePath");
        imageFile=new File(filePath);
        // Recognition starts even if the file is missing; only the preview below depends on the
        // file existing.
        startRecognition(imageFile);
        srcImage=root.findViewById(R.id.src_img);
        if (imageFile.exists()){
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            srcImage.setImageBitmap(bitmap);
        }
        srcImage.setOnClickListener(this);
        RadioButton copy=root.findViewById(R.id.btn_copy);
        RadioButton orc_again=root.findViewById(R.id.btn_orc_again);
        root.findViewById(R.id.btn_scan).setOnClickListener(this);
        copy.setOnClickListener(this);
        orc_again.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        // Created and loaded here so isReady() can already be true when onPause checks it.
        interstitialAd=new MoPubInterstitial(getActivity(),"YOUR_MOPUB_AD_UNIT_ID");
        interstitialAd.setInterstitialAdListener(this);
        interstitialAd.load();
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_scan:
                Uri uri=Uri.fromFile(imageFile);
                Intent intent=new Intent("com.android.camera.action.CROP");
                intent.putExtra("noFaceDetection",true);
                intent.setDataAndType(uri,"image/*");
                intent.putExtra("crop","true");
                intent.putExtra("scale",true);
                intent.putExtra("circleCrop",false);
                intent.putExtra("outputX",720);
                intent.putExtra("outputY",720);
                // With return-data false the crop activity writes its image to EXTRA_OUTPUT
                // instead of returning it in the result intent.
                intent.putExtra("return-data",false);
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat(getString(R.string.DateFormat));
                // createTempFile adds its own random characters after this prefix, so two crops
                // within the same timestamp still get distinct files.
                String timeStamp =simpleDateFormat.format(new Date()) + "_";
                File storageDir =getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File image = null;
                try {
                    image = File.createTempFile(timeStamp, ".jpg", storageDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without an output file no crop is launched, and outputUri keeps whatever
                    // value it had before.
                    return;
                }
                outputUri=Uri.fromFile(image);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT,outputUri);
                startActivityForResult(intent,REQUEST_IMAGE);
                break;
            case R.id.btn_copy:
                EventTracker.of(EventType.Event_PhotoResult_Copy_Click).send();
                ClipboardManager clipboardManager=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("copy success", resultEdit.getText());
                clipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getContext(),"copy success",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_orc_again:
                EventTracker.of(EventType.Event_PhotoResult_OCRagain_click).send();
                // A new dialog replaces the field; the OCR callback dismisses whichever dialog the
                // field holds when the result arrives.
                loadingDialog=new LoadingDialog(getContext(),getString(R.string.loading_prompt),R.mipmap.loading);
                // Re-reads the file at filePath, which onActivityResult points at a cropped output.
                startRecognition(new File(filePath));
                break;
            case R.id.bottom_click:
            case R.id.src_img:
                // Flips the panel; after a finished recognition expanded is false, so the first
                // tap hides the text and the next one shows it again.
                if (expanded){
                    resultEdit.setVisibility(View.VISIBLE);
                    bottomButton.setRotation(180);
                    expanded=false;
                }
                else {
                    resultEdit.setVisibility(View.GONE);
                    bottomButton.setRotation(0);
                    expanded=true;
                }
                break;
            default:
                Log.e(TAG,"unkonw button");
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd !=null)
            interstitialAd.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.of(EventType.Event_PhotoResult_BackClick).send();
        FileOutputStream fileOutputStream;
        Context context=getContext();
        // 累计使用次数
        try {
            // The counter is stored as decimal text; MODE_PRIVATE overwrites the file, so it holds
            // only the new value, e.g. "3" after "2".
            Integer i= FileUtils.readInt("useCount", context);
            fileOutputStream=context.openFileOutput("useCount",Context.MODE_PRIVATE);
            fileOutputStream.write(String.valueOf(i+1).getBytes());
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read back from the file, so the decision below uses the value just written.
        Integer j= FileUtils.readInt("useCount", getContext());
        // The rating dialog appears only when the count is exactly 2; on other even counts (4, 6,
        // …) the interstitial shows if it has loaded, and odd counts show nothing.
        if (j==2){
            Dialog rateDialog=new RateDialog(getContext());
            Window dialogWindow=rateDialog.getWindow();
            Display display=getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Dialog width is 95% of the display width, e.g. 1080 px gives 1026 px.
            p.width=(int)(display.getWidth()*0.95);
            dialogWindow.setAttributes(p);
            rateDialog.show();
        }else if (j%2==0 && interstitialAd.isReady()){
            interstitialAd.show();
        }
    }

    /**
     * Collapses the text panel while recognition runs; the OCR callback makes it visible again
     * with the result.
     */
    private void startRecognition(File imageFile){
        resultEdit.setVisibility(View.GONE);
        bottomButton.setRotation(0);
        expanded=true;
        new RecognizeTask().execute(imageFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Context context=getActivity();
        // Only the crop request is handled here. outputUri stays null until a crop has been
        // launched. The crop's output is what the re-recognize button reads from then on.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && outputUri !=null){
            try {
                a_2 scanHelper=new a_2(getContext());
                InputStream in=context.getContentResolver().openInputStream(outputUri);
                Bitmap cropped=BitmapFactory.decodeStream(in);
                in.close();
                // Only the path changes here; the cropped image is recognized when the
                // re-recognize button is next pressed.
                filePath=outputUri.getPath();
                // The decoded crop is handed to scanHelper, and the preview then shows the bitmap
                // returned by scanHelper.a().
                scanHelper.c=cropped;
                scanHelper.a.a(cropped,false);
                scanHelper.b=new c_2();
                scanHelper.a.a(new e_2(scanHelper.a, scanHelper.b));
                srcImage.setImageBitmap(scanHelper.a());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * None of the ad listener methods react; they exist to satisfy the interface.
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }

    /**
     * onPreExecute shows loadingDialog, and doInBackground only submits the OCR request. The
     * dialog is closed later by the OCR callback, or by onCancelled if the task is cancelled.
     */
    private class RecognizeTask extends AsyncTask<File, Integer, String> {
        @Override
        protected String doInBackground(File... files) {
            Log.i(TAG, "start doInBackground");
            EventTracker.of(EventType.Event_PhotoAnalysis_Show).send();
            runOcr(ResultFragment.this,files[0]);
            // The returned "OK" is not used; onPostExecute only logs.
            return "OK";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "start onCancelled");
            loadingDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i(TAG, "start onPostExecute");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
            Log.i(TAG, "start onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG, "start onProgressUpdate");
        }

    }

   /**
    * Static, so the fragment is passed in explicitly; the callback reaches its fields through that
    * reference.
    */
   private static void runOcr(final ResultFragment resultFragment, File file) {

        Context context=resultFragment.getContext();
        String filePath=file.getAbsolutePath();
        // 调用通用文字识别接口
        OcrResultCallback ocrResultCallback= orcResult -> {
            EventTracker.of(EventType.Event_PhotoResult_Show).send();
            resultFragment.resultEdit.setVisibility(View.VISIBLE);
            resultFragment.bottomButton.setRotation(180);
            resultFragment.expanded=false;
            resultFragment.resultEdit.setText(orcResult);
            resultFragment.loadingDialog.dismiss();
        };
        GeneralBasicParams params = new GeneralBasicParams();
        // Asks the recognition service to detect the text's orientation before reading it.
        params.setDetectDirection(true);
        params.setImageFile(new File(filePath));
        // The adapter wraps the lambda, which is called with the recognized text once the request
        // finishes.
        OCR.getInstance(context).recognizeGeneralBasic(params,new OcrCallbackAdapter(ocrResultCallback));
    }
}

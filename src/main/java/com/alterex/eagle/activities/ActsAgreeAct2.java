/*
 * Shows a document whose URL and title arrive as intent extras, keeping a copy in the download
 * directory named by the MD5 of the URL plus ".pdf". initView reads file_url, so getBundle must
 * have filled it first. A click opens the cached file in an external PDF viewer or, if none
 * exists, starts downloadPdf on a background thread. That thread reports progress, success or
 * failure as messages to the main-thread handler, which switches between the progress bar and the
 * button and sets isPdfExist.
 */
package com.alterex.eagle.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.view.LoadingPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 协议
 */
public class ActsAgreeAct2 extends BaseActivity {

    /**
     * Message codes sent by downloadPdf and handled by the handler below.
     */
    private static final int DOWN_SUCCESS=1;
    private static final int DOWN_FAIL=2;
    private static final int DOWN_PROGRESS=3;
    private Button openPdf;
    private NumberProgressBar downProgress;
    private boolean isPdfExist;
    private File mPdfFile;
    /**
     * Joined directly to the MD5 name with no separator added, so the directory string is used
     * exactly as returned.
     */
    private static String PDF_PATH= FileUtils.getDownloadDir();
    private String file_url;
    private String file_name;

    /**
     * Created during activity construction on the main thread, so its messages run there and it
     * can touch the views that the worker thread must not.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DOWN_SUCCESS:
                    openPdf.setVisibility(View.VISIBLE);
                    downProgress.setVisibility(View.GONE);
                    openPdf.setText(R.string.open_protocol);
                    // From now on a click opens the file instead of downloading again.
                    isPdfExist=true;
                    break;
                case DOWN_FAIL:
                    openPdf.setVisibility(View.VISIBLE);
                    downProgress.setVisibility(View.GONE);
                    // isPdfExist stays false, so the next click retries the download.
                    openPdf.setText(R.string.down_protocol);
                    break;
                case DOWN_PROGRESS:
                    // The boxed Integer percentage put in msg.obj by downloadPdf.
                    downProgress.setProgress((int)msg.obj);
                    break;
            }
        }
    };

    @Override
    public void getBundle() {
        file_url =getIntent().getExtras().getString("file_url");
        file_name =getIntent().getExtras().getString("file_name");
        super.getBundle();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_acts_agree_outer;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, 0, file_name);
        // Hashing the URL gives each URL a fixed file name, so reopening the same document finds
        // the earlier download.
        String pdfMd5Name=StringUtils.getMD5(file_url);
        // 保存路径
        mPdfFile = new File(PDF_PATH+pdfMd5Name + ".pdf");
        // 本地是否已经有了
        isPdfExist = isPdfExists(mPdfFile);
        TextView pdfName = (TextView) findViewById(R.id.tv_page_change);
        openPdf = (Button) findViewById(R.id.btn_open_pdf);
        downProgress= (NumberProgressBar) findViewById(R.id.number_progress_bar);
        pdfName.setText(file_name);
        // Otherwise the button keeps the text from the layout until a download succeeds.
        if (isPdfExist){
            openPdf.setText(R.string.open_protocol);
        }
        return mLoadedView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_open_pdf:
                if (isPdfExist){
                    openPdfOuter();
                }else {
                    // Hiding the button while the thread runs stops a second click from starting a
                    // parallel download into the same file.
                    downProgress.setVisibility(View.VISIBLE);
                    openPdf.setVisibility(View.GONE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadPdf();
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开外部PDF
     */
    private void openPdfOuter() {
        // 打开PDF
        Uri path = Uri.fromFile(mPdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未检测到打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    private void downloadPdf() {
        // 网络加载、保存到指定路径
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL e = new URL(file_url);
            HttpURLConnection conn= (HttpURLConnection) e.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            // Total byte count used below as the denominator of the percentage.
            long bytetotal = conn.getContentLength();
            long bytesum = 0;
            int byteread = 0;
            float oldProgress=0;
            is = conn.getInputStream();
            fos = new FileOutputStream(mPdfFile);
            byte[] buf = new byte[8 * 1024];
            while ((byteread = is.read(buf)) != -1) {
                bytesum += byteread;
                fos.write(buf, 0, byteread);
                // Example: after 4096 of 8192 bytes, 4096*100/8192 = 50.
                int progress=(int) (bytesum*100/bytetotal);
                // Only whole-percent changes are posted; with 8 KB reads of a 1 MB file, the first
                // read gives 8192*100/1048576 = 0, so no message is sent.
                if (progress != oldProgress){
                    Message msg=Message.obtain();
                    msg.what=DOWN_PROGRESS;
                    msg.obj=progress;
                    handler.sendMessage(msg);
                }
                oldProgress=progress;
            }
            handler.sendEmptyMessage(DOWN_SUCCESS);
            // The finally block still closes both streams after this return.
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file so isPdfExists will not report a broken download as
            // complete next time.
            mPdfFile.delete();
            handler.sendEmptyMessage(DOWN_FAIL);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isFile rules out a directory that happens to have the cache file's name.
     */
    public boolean isPdfExists(File pdfFile) {
        return pdfFile.exists() && pdfFile.isFile();
    }
}

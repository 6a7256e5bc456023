/*
 * Shows a PDF agreement. The extras give its URL and title, load downloads the document to a fixed
 * file in the download directory, and initView renders the file that load wrote, with a page
 * counter.
 */
package com.alterex.eagle.activities;

import android.view.View;
import android.widget.TextView;

import com.pelnodor.utils.CDLog;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.HttpHelper;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.view.LoadingPage;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.InputStream;

public class ActsAgreeAct extends BaseActivity implements OnPageChangeListener {
	private String file_url;
	private String file_name;
	private TextView currPage;
    /**
     * One path is shared by every instance, so each download overwrites the previous PDF.
     */
    private static String PDF_PATH= FileUtils.getDownloadDir()+"pdf_user.pdf";
    @Override
    public void  getBundle(){
        file_url=getIntent().getExtras().getString("file_url");
        file_name=getIntent().getExtras().getString("file_name");
        super. getBundle();
    }

	@Override
    protected LoadingPage.LoadResult load() {

        // The stream is written to the file before the null check, so the result only reports
        // whether the download produced a stream.
        HttpHelper.HttpResult download = HttpHelper.download(file_url);
        InputStream inputStream = download.getInputStream();
        FileUtils.writeFile(inputStream,PDF_PATH,true);
        CDLog.debug("PDF_PATH==>>"+PDF_PATH);
        return inputStream!=null?LoadingPage.LoadResult.SUCCEED: LoadingPage.LoadResult.ERROR;
    }
	@Override
	public int getLayout() {
	  return	R.layout.activity_acts_agree;
	}

	@Override
	public View initView(View mLoadedView) {
    assignEvent(R.drawable.back_icon, 0,file_name);

        PDFView pdfView= (PDFView) findViewById(R.id.pdfView);
        currPage=(TextView)findViewById(R.id.tv_page_change);

        pdfView.fromFile(new File(PDF_PATH))
                .showMinimap(false)
                .onPageChange(this)
                .defaultPage(1)
                .load();

	  return mLoadedView;
	}

    @Override
    public void onPageChanged(int page, int pageCount) {
        // For example, page 3 of 10 shows "3/10".
        currPage.setText(String.format("%d/%d",page,pageCount));
    }
}

/*
 * Downloads a product PDF from the app's server and shows it in a PDFView. onCreate builds the
 * address from the domain, the productpdf path and the "pdf_link" extra, then starts
 * PdfDownloadTask. The task opens the HTTP connection on a worker thread and hands the open stream
 * back to the main thread for the viewer, or shows a toast when nothing came back.
 */
package com.callatia.b2b_demo.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.callatia.s244_myfamilymart.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ViewPdfActivity extends Activity {
    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras; getExtras returns null otherwise and this line
        // throws.
        String pdflink=bundle.getString("pdf_link");
        pdfView = (PDFView)findViewById(R.id.pdfView);

        // The extra is appended without encoding, so any characters it contains go into the URL
        // unchanged.
        String pdflinkform= getString(R.string.domain_name)+getString(R.string.productpdf)+pdflink;
        Log.d("pdflinkform",pdflinkform);


        PdfDownloadTask pdfDownloadTask=new PdfDownloadTask();
        pdfDownloadTask.execute(pdflinkform);
    }

    /**
     * Only the first parameter is used as the address; the stream is opened in doInBackground and
     * read by the viewer on the main thread.
     */
    class PdfDownloadTask extends AsyncTask<String, Integer, InputStream> {
        protected InputStream downloadStream(String... params){
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200, or any IOException, leaves the stream null, and that
                // null is reported to the user instead of being handed to the viewer.
                int statusCode = urlConnection.getResponseCode();

                // 200 represents HTTP OK
                if(statusCode == HttpURLConnection.HTTP_OK) { inputStream = new BufferedInputStream(urlConnection.getInputStream()); } } catch (IOException e) { } return inputStream; } protected void showPdf(InputStream inputStream){
            // The viewer reads and renders the still-open network stream.
            pdfView.fromStream(inputStream).load();
        }

        @Override
        protected InputStream doInBackground(String... params) {
            return downloadStream(params);
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream == null) {
                Toast.makeText(ViewPdfActivity.this, "Unable to load PDF", Toast.LENGTH_LONG).show();
                return;
            }
            showPdf(inputStream);
        }
    }
}

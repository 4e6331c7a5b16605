/*
 * Shows a web page in a WebView with JavaScript enabled and keeps link navigation inside the view;
 * cancel() closes the screen.
 */
package eu.calritor.addition;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Author extends Activity {

    WebView web_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_web);

        web_show=findViewById(R.id.author_web);

        web_show.getSettings().setJavaScriptEnabled(true);

        web_show.loadUrl("http://www.author-site.example");

        // Returning false lets the WebView load each clicked link itself instead of handing it to
        // another app.
        web_show.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    public void cancel(View view){

        finish();
    }

}

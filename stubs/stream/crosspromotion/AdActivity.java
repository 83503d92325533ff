// Stands in for the crosspromotion ad service's AdActivity (stream.crosspromotion): shows the
// page at the AD_URL extra in a WebView, titled with AD_TITLE.
package stream.crosspromotion;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AdActivity extends Activity {

    public static final String AD_URL = "AD_URL";
    public static final String AD_DEVELOPER_ID = "AD_DEVELOPER_ID";
    public static final String AD_TITLE = "AD_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(AD_TITLE));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(AD_URL));
    }
}

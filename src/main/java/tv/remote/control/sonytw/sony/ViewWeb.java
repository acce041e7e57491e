/*
 * Help screen activity: it sets the help layout and loads the bundled help.html asset into that
 * layout's WebView.
 */
package tv.remote.control.sonytw.sony;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import tv.remote.control.sonytw.R;

public class ViewWeb extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        WebView myWebView = this.findViewById(R.id.webview);
        myWebView.loadUrl("file:///android_asset/help.html");
    }
}

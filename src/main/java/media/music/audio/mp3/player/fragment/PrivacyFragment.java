/*
 * Shows the privacy policy page inside an embedded WebView. onCreateView inflates the layout and
 * passes it to setupWebView, which marks a fragment as open, sets the header title and starts
 * loading the page.
 */
package media.music.audio.mp3.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import media.music.audio.mp3.player.MainActivity;
import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.control.AppData;

public class PrivacyFragment extends android.support.v4.app.Fragment {

    private void setupWebView(View rootView) {

        AppData.setFragmentOpened(true);
        MainActivity.updateHeader(getString(R.string.privacy_policy), false);

        WebView help_webview = (WebView) rootView.findViewById(R.id.help_webview);
        WebSettings webSettings = help_webview.getSettings();
        // JavaScript is enabled before loadUrl so that the first page already runs with it.
        webSettings.setJavaScriptEnabled(true);
        help_webview.loadUrl("http://www.google.com");
        help_webview.setWebViewClient(new PolicyWebViewClient());
    }


    /**
     * Loads each requested link in the same view and returns true, so tapped links stay inside
     * this WebView instead of going to another app.
     */
    public class PolicyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        setupWebView(rootView);

        return rootView;
    }

}

package app.feature;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.core.util.log.LogTags;
import com.garrebex.vlj_v_b1.R;

public class HtmlFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_html, null);
        Bundle args = getArguments();
        String html = args.getString("URL");

        Log.v(LogTags.TAG,(new StringBuilder()).append("htmlfilePath : ").append(html).toString());
        WebView kindWebView = (WebView)v.findViewById(R.id.kindWebView);
        kindWebView.getSettings().setJavaScriptEnabled(true);
        // Style 0 is SCROLLBARS_INSIDE_OVERLAY.
        kindWebView.setScrollBarStyle(0);
        kindWebView.getSettings().setLoadWithOverviewMode(true);
        kindWebView.getSettings().setUseWideViewPort(true);
        kindWebView.loadUrl((new StringBuilder()).append("file:///").append(html).toString());

        return v;
    }
}

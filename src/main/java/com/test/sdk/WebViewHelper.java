/*
 * Shows a full-screen web page overlay on top of the game, with a title, a close button, and
 * tracking events sent when it opens and closes. A singleton stores the Cocos2dxActivity that
 * setActivity registers. addWebView reads that activity and posts all view work to the UI thread,
 * so setActivity must run first. The overlay is inflated from a layout and added as a content
 * view. Its WebView gets a client that reports certificate errors in a dialog and leaves other
 * loading to the defaults. Closing removes the overlay and destroys the WebView.
 */
package com.test.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.test.ludo.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebViewHelper {
    private static final String LOG_TAG = WebViewHelper.class.getSimpleName();

    private Cocos2dxActivity activity;

    /**
     * Private constructor, so the instance in Holder is the only one.
     */
    private WebViewHelper() {

    }

    public static WebViewHelper getInstance() {
        return Holder.INSTANCE;
    }

    public Cocos2dxActivity getActivity() {
        return activity;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    /**
     * tag is concatenated into the tracking JSON without escaping, so it must not contain quotes
     * or backslashes; for example, tag faq gives popup_name popup_faq. Each call adds a new
     * overlay, and nothing here stops several from stacking.
     */
    public static void addWebView(final String title, final String faqUrl, String tag) {
        WebViewHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GASDKHelper.trackEvent("track", "popup_show", "{\"scene\":\"hall\",\"popup_name\":\"popup_" + tag +"\"}");

                LayoutInflater inflater = (LayoutInflater) WebViewHelper.getInstance().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.faq_layout, null);
                // FILL_PARENT is the older name of MATCH_PARENT, so the overlay covers the whole
                // content area.
                FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
                WebViewHelper.getInstance().getActivity().addContentView(view,params);

                TextView tv = view.findViewById(R.id.tv_title);
                tv.setText(title);
                final WebView webView = view.findViewById(R.id.webView);
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
    
                    @Override
                    public void onPageStarted(WebView view, String faqUrl, Bitmap favicon) {
                        LogUtils.d(LOG_TAG + " onPageStarted");
                        super.onPageStarted(view, faqUrl, favicon);
                    }
    
                    @Override
                    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewHelper.getInstance().getActivity());
    
                        String message = "SSL Certificate error.";
                        switch(error.getPrimaryError()){
                            case SslError.SSL_UNTRUSTED:
                                message = "The certificate authority is not trusted.";
                                break;
                            case SslError.SSL_EXPIRED:
                                message = "The certificate has expired.";
                                break;
                            case SslError.SSL_IDMISMATCH:
                                message = "The certificate Hostname mismatch.";
                                break;
                            case SslError.SSL_NOTYETVALID:
                                message = "The certificate is not yet valid.";
                                break;
                        }
                        message += " The page is not loaded.";
    
                        builder.setTitle("SSL Certificate Error");
                        builder.setMessage(message);
                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
    
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }
    
                    @Override
                    public void onPageFinished(WebView view, String faqUrl) {
                        LogUtils.d(LOG_TAG + " onPageFinished");
                        super.onPageFinished(view, faqUrl);
                    }
    
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        // The super result is discarded; returning null tells the WebView to fetch
                        // the resource over the network itself.
                        super.shouldInterceptRequest(view, request);
                        return null;
                    }
                });
    
                WebSettings webSettings = webView.getSettings();
                // Script must be enabled both for the page and for calls through the JavaApi
                // interface added below.
                webSettings.setJavaScriptEnabled(true);
                // Remove the built-in search box bridge
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                // JavaScript will call into Java code using this 'JavaApi' label
                webView.addJavascriptInterface(WebViewHelper.getInstance().getActivity(), "JavaApi");
                // DOM storage, database and app cache let pages keep data locally, while password
                // and form-data saving are switched off.
                webSettings.setAllowContentAccess(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setSavePassword(false);
                webSettings.setSaveFormData(false);
                // A wide viewport plus overview mode lays the page out at its declared viewport
                // width and zooms out to fit the screen.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
    
                // Loading starts only after the client and settings are in place, so the first
                // page already uses them.
                webView.loadUrl(faqUrl);
    
                Button closeBtn = view.findViewById(R.id.btn_close);
                // The close click sends the close event first. The parent check makes a second
                // click a no-op once the overlay is gone, and the WebView is destroyed only after
                // it has been detached.
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d(LOG_TAG + " btn_close click");
                        GASDKHelper.trackEvent("track", "popup_close", "{\"scene\":\"hall\",\"popup_name\":\"popup_" + tag + "\"}");
    
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if(parent != null) {
                            parent.removeView(view);
                            webView.destroy();
                        }
                    }
                });
            }
        });
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees a single creation across threads.
     */
    private static class Holder {
        private static final WebViewHelper INSTANCE = new WebViewHelper();
    }
}

/*
 * Hosts one WebView and wires it to a WebViewPresenter. onCreate creates the view and routes link
 * loads, page finishes and SSL errors to the presenter. It then builds the presenter and asks it
 * to show the URL. The presenter calls back through the page field, whose setPresenter is the only
 * place the presenter field is assigned. All static starters share createIntent's url and title
 * extras, and onStart and onStop pair the receiver registration.
 */
package com.elnovel.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.network2.AppServices;
import c.app.signin.SignInManager;

import com.elnovel.ui.BaseActivity;

/**
 * Shows an account web page (help, account merge, subscription, legal pages) in a WebView. Links
 * with the app's schemes and merge results are handled by {@link WebViewPresenter}.
 */
public class WebViewActivity extends BaseActivity {

    private WebPresenter presenter;
    private WebView webView;

    private static Intent createIntent(@NonNull Context context, @NonNull String url,
                                       @Nullable String title) {
        // title may be null, in which case the extra is stored as null.
        return new Intent(context, WebViewActivity.class).putExtra("url", url).putExtra("title", title);
    }

    /** Shows the page at this URL under this title. */
    public static void launch(@NonNull Context context, @NonNull String url, @Nullable String title) {
        context.startActivity(createIntent(context, url, title));
    }

    /** Shows the account merge page under this title. */
    public static void open(@NonNull Context context, @Nullable String title) {
        launch(context, AppServices.getUserSettings(context).getAccountMergeUrl(), title);
    }

    /** Shows the page at this URL; the fragment gets the result under the request code. */
    public static void openForResult(@NonNull Context context, @NonNull Fragment fragment,
                                     int requestCode, @NonNull String url) {
        // No title extra is given, so this intent carries a null title. The result is delivered to
        // the fragment's onActivityResult under requestCode.
        fragment.startActivityForResult(createIntent(context, url, null), requestCode);
    }

    /** Shows the page at this path on the account web host. */
    public static void startWithPath(@NonNull Context context, @NonNull String path) {
        Uri host = Uri.parse(AppServices.getUserSettings(context).getAccountMergeUrl());
        launch(context, new Uri.Builder().scheme(host.getScheme()).encodedAuthority(host.getEncodedAuthority())
                .appendEncodedPath(path).build().toString(), null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link; false lets it load.
                return presenter.handleUrl(WebViewActivity.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                presenter.scheduleScale(view);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The presenter decides whether to proceed or cancel on the handler.
                presenter.onReceivedSslError(WebViewActivity.this, handler, error);
            }
        });
        // The constructed object isn't stored here. The presenter field is set only through
        // page.setPresenter, so the calls below rely on the constructor having made that call.
        new WebViewPresenter(page, AppServices.getSessionManager(this),
                AppServices.getCredentialsManager(this),
                new SignInManager(AppServices.getCredentialsManager(this)), getResources());
        // Must come after the presenter is built. The intent carries the url and title extras that
        // createIntent added.
        presenter.showUrl(savedInstanceState, getIntent(), webView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so the receiver is registered only between
        // onStart and onStop.
        presenter.registerUserInfoReceiver(this);
    }

    @Override
    protected void onStop() {
        presenter.unregisterUserInfoReceiver(this);
        super.onStop();
    }

    /** The page the presenter drives; a result ends it. */
    private final WebPage page = new WebPage() {
        @Override
        public void setPresenter(@NonNull WebPresenter webPresenter) {
            presenter = webPresenter;
        }

        @Override
        public void setResult(int resultCode) {
            // Sets the result before finishing, so a fragment that used openForResult receives
            // resultCode.
            WebViewActivity.this.setResult(resultCode);
            finish();
        }

        @Override
        public void showErrorMessage(int messageId) {
            Toast.makeText(WebViewActivity.this, messageId, Toast.LENGTH_LONG).show();
        }

        @Override
        public void setTitle(@Nullable CharSequence title) {
            WebViewActivity.this.setTitle(title);
        }

        @Override
        public void loadUrl(@NonNull String url) {
            webView.loadUrl(url);
        }
    };

    @Override
    public String getScreenName() {
        return "Web";
    }
}

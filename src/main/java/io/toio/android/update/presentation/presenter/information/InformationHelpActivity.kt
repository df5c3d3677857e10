/*
 * Shows a help page in a WebView. The screen title and the page URL both come from serializable
 * extras, looked up with the keys on InformationActivity's companion. While the WebView has
 * history, the back key steps through those pages before it leaves the screen.
 */
package io.toio.android.update.presentation.presenter.information

import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.BaseActivity
import io.toio.android.update.R

class InformationHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_information_help)

        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        } ?: kotlin.run {
            IllegalAccessException("Toolbar cannot be null")
        }
        val intent = intent
        val extras = intent.extras
        val title = extras?.getSerializable(InformationActivity.companion.titleKey) as String
        this.title = title

        // A plain WebViewClient keeps followed links inside this WebView, so the pages build up
        // the history that onKeyDown walks back through.
        val webView: WebView = findViewById(R.id.webview)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val url = extras?.getSerializable(InformationActivity.companion.urlKey) as String
        webView.loadUrl(url)
    }

    /**
     * Finds the same view again by its id. When there is no page to go back to, or the key is not
     * back, the default handling runs, and a back press then closes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val webView: WebView = findViewById(R.id.webview)
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // If the WebView has more pages, go back to the previous page
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}

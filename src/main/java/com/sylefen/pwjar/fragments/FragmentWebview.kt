/*
 * Shows web content inside the app, with a back button that walks the WebView history first.
 * onCreateView inflates the layout, binds webView, and only then calls fillTitle and setButtons,
 * so webView is set before fillTitle loads a page. When the history is used up, confirming the
 * dialog runs exitWebviewUrl through WMLBrowser and closes the fragment. setExitWebviewUrl changes
 * that target.
 */
package com.sylefen.pwjar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.app.AlertDialog

import com.sylefen.posweb_app.R
import com.renmevik.wmlsjava.WMLBrowser

open class FragmentWebview : FragmentBase() {
    private var hash: String? = null
    private lateinit var webView: WebView

    /**
     * The $ is followed by a parenthesis, not by a name or a brace, so Kotlin keeps this text
     * literal without escaping.
     */
    private var exitWebviewUrl = "$(VWBACK)"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // -1 means no subclass chose a layout, so the default webview layout is used.
        if (layoutId == -1) layoutId = R.layout.fragment_webview

        view = inflater.inflate(layoutId, container, false)
        webView = view.findViewById(R.id.fragment_webview_webview)!!

        fillTitle()

        setButtons()

        return view
    }

    private fun setButtons() {
        val backButton = view.findViewById<ImageButton>(R.id.fragment_webview_button_back)!!

        backButton.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setPositiveButton("Sí", { dialog, which ->
                    // User confirm the cancelation
                    WMLBrowser.go(exitWebviewUrl)
                    endFragment()
                })
                    .setNegativeButton("Cancelar", null)
                    .setTitle("Desea volver a la aplicación?")

                val dialog: AlertDialog = builder.create()
                dialog.show()
            }
        }
    }

    override fun fillTitle() {
        setWebviewTitle("Google")

        loadUrl("https://www.google.com.br", true)
    }

    fun loadUrl(url: String, isJavaScriptRequired: Boolean) {
        // Every link the user follows is loaded in this same WebView. A request with no URL
        // returns false and is left to the WebView.
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
                val requestedUrl = request?.url?.toString() ?: return false
                webView?.loadUrl(requestedUrl)
                return true
            }
        })

        val webSettings = webView.getSettings()
        webSettings?.setLoadsImagesAutomatically(true)

        // JavaScript is only ever switched on here. Passing false leaves any earlier setting
        // unchanged.
        if (isJavaScriptRequired) {
            val webSettings = webView.getSettings()
            webSettings?.javaScriptEnabled = true
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.loadUrl(url)
    }

    fun setWebviewTitle(title: String) {
        view.findViewById<TextView>(R.id.fragment_webview_title)!!.text = title
    }

    /**
     * Must be called before the user confirms leaving, because the dialog reads this field at
     * click time.
     */
    fun setExitWebviewUrl(url: String) {
        exitWebviewUrl = url
    }
}

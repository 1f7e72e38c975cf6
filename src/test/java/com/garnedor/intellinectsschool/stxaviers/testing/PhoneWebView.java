package com.garnedor.intellinectsschool.stxaviers.testing;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's web view (Robolectric's loads nothing): it gets the page the app asks for from the
 * replacement servers, loadUrl as GET and postUrl as POST, carrying the cookies the server sets;
 * loadDataWithBaseURL shows the HTML it is given. Each page load runs later on the main thread and
 * calls the app's onPageStarted and onPageFinished. A reply that is not text/html goes to the
 * app's DownloadListener, as a browser does. The page's text and links are kept for the screen.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
    private static final Pattern LINK = Pattern.compile("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>");

    @RealObject
    private WebView web;
    private String pageUrl;
    private final List<String> text = new ArrayList<>();
    private final Map<String, String> links = new LinkedHashMap<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        load("GET", url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        load("POST", url, postData);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        new Handler(Looper.getMainLooper()).post(() -> show(baseUrl == null || baseUrl.isEmpty() ? "about:blank" : baseUrl, data));
    }

    private void load(String method, String url, byte[] body) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                CookieManager cookies = CookieManager.getInstance();
                if (cookies.getCookie(url) != null) {
                    connection.setRequestProperty("Cookie", cookies.getCookie(url));
                }
                String userAgent = web.getSettings().getUserAgentString();
                connection.setRequestProperty("User-Agent", userAgent);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                for (String cookie : connection.getHeaderFields().getOrDefault("Set-Cookie", new ArrayList<>())) {
                    cookies.setCookie(url, cookie);
                }
                String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
                if (!type.equals("text/html")) {
                    if (getDownloadListener() != null) {
                        getDownloadListener().onDownloadStart(url, userAgent, connection.getHeaderField("Content-Disposition"),
                                type, connection.getContentLengthLong());
                    }
                    connection.disconnect();
                    return;
                }
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    show(url, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                show(url, "<p>Web page not available: " + e + "</p>");
            }
        });
    }

    private void show(String url, String html) {
        if (getWebViewClient() != null) {
            getWebViewClient().onPageStarted(web, url, null);
        }
        pageUrl = url;
        text.clear();
        links.clear();
        Matcher link = LINK.matcher(html);
        while (link.find()) {
            String href = link.group(1);
            try {
                href = new URL(new URL(url), href).toString();
            } catch (IOException e) {
                // not a web address: followed as it stands
            }
            links.put(plain(link.group(2)).trim(), href);
        }
        String body = html.replaceAll("(?is)<head.*?</head>", "")
                .replaceAll("(?i)</?(br|p|li|tr|h\\d|div|ul|ol|table|form)\\b[^>]*>", "\n")
                .replaceAll("(?i)</t[dh]>", " | ");
        for (String line : plain(body).split("\n")) {
            line = line.replaceAll("\\s+", " ").replaceAll("( \\|)+ *$", "").trim();
            if (!line.isEmpty()) {
                text.add(line);
            }
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(web, url);
        }
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /** The address of the page shown, or null before the first page. */
    public String pageUrl() {
        return pageUrl;
    }

    /** The shown page's text, a line for each block. */
    public List<String> text() {
        return new ArrayList<>(text);
    }

    /** A tap on the link whose text contains the given text: false if the page has none. */
    public boolean follow(String linkText) {
        for (Map.Entry<String, String> link : links.entrySet()) {
            if (link.getKey().contains(linkText)) {
                load("GET", link.getValue(), null);
                return true;
            }
        }
        return false;
    }
}

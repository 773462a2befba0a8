/*
 * Sends a URI to a handler chosen by a key built from the URI's host and path. Handlers and an
 * optional fallback are registered first; route then looks up the key with an exact match. If
 * nothing matches, it uses the fallback handler, or logs the URI and returns false.
 */
package com.elnovel.ui.navigation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.util.AppLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

public class UriRouter {
    private Map<String, UriHandler> handlers;
    private UriHandler defaultHandler;

    public UriRouter() {
        this.handlers = Maps.newHashMap();
    }

    void registerHandler(String name, UriHandler handler) {
        Preconditions.checkArgument(!TextUtils.isEmpty(name),
                "Cannot associate a null or empty path with a URI handler.");
        Preconditions.checkNotNull(handler, "Cannot associate a URI with a null handler.");
        // Registering the same name again replaces the earlier handler.
        this.handlers.put(name, handler);
    }

    boolean route(Context context, Uri uri) {
        String key = uri.getHost();
        if (TextUtils.isEmpty(key)) {
            // A missing host becomes empty, so the key is then built from the path alone.
            key = "";
        }
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            key = (key.length() > 0) ? key + "/" + path : path;
        }

        // Only the whole key matches, so "series" alone does not catch "series/42".
        UriHandler handler = handlers.get(key);
        if (handler != null) {
            return handler.handle(context, uri);
        } else if (defaultHandler != null) {
            return defaultHandler.handle(context, uri);
        } else {
            AppLog.debug("UriRouter", "No associated handler or default handler available, URI not routed - " + uri);
            return false;
        }
    }

    void setDefaultHandler(UriHandler handler) {
        // Passing null removes the fallback, so unmatched URIs are logged and return false.
        this.defaultHandler = handler;
    }
}

/*
 * Glide module that lets Glide fetch Uri models with the client session's cookie.
 * registerComponents appends a factory whose loader accepts non-file Uris. Each accepted Uri
 * becomes a GlideUrl through BaseGlideUrlLoader and is handed to the GlideUrl loader Glide already
 * has. On the way, a cookie header is added when the session has cookies and the Uri's host is the
 * backend. File Uris are declined, so other registered loaders read them.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.net.Uri;

import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

@GlideModule
public class PeoplbrainGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places this loader after the loaders already registered for Uri to InputStream.
        registry.append(Uri.class, InputStream.class, new CookieLoaderFactory(context));
    }

    /**
     * The context is kept so that each loader can look up the session client when it builds
     * headers.
     */
    static class CookieLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private Context context;

        CookieLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            ModelLoader<GlideUrl, InputStream> urlLoader = multiFactory.build(GlideUrl.class, InputStream.class);
            return new CookieUrlLoader(urlLoader, context);
        }

        @Override
        public void teardown() {
        }
    }

    private static class CookieUrlLoader extends BaseGlideUrlLoader<Uri> {
        private Context context;

        CookieUrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader, Context context) {
            super(concreteLoader);
            this.context = context;
        }

        /**
         * The full Uri string serves as both the fetched URL and the cache key, so width, height
         * and options change neither.
         */
        protected String getUrlKey(Uri model, int width, int height, Options options) {
            return model.toString();
        }

        public boolean isRemoteUri(Uri model) {
            if (model == null || model.toString() == null || model.toString().length() <= 4 || !model.toString().substring(0, 4).equals("file"))
                return true;
            else
                return false;
        }

        @Override
        public boolean handles(Uri model) {
            return isRemoteUri(model);
        }

        @Override
        protected Headers getHeaders(Uri model, int width, int height, Options options) {
            return loadWithCookies(model, width, height, options);
        }

        @Override
        protected String getUrl(Uri model, int width, int height, Options options) {
            return getUrlKey(model, width, height, options);
        }

        /**
         * Headers are built for each request, so a cookie set later is picked up. Without a
         * backend host or a cookie, the parent loader's default headers are used.
         */
        protected Headers loadWithCookies(Uri model, int width, int height, Options options) {
            if (PeoplbrainClientSession.getInstance() != null && PeoplbrainClientSession.getInstance().getClient(context) != null && PeoplbrainClientSession.getInstance().getClient(context).getCookies() != null
                    && PeoplbrainClientSession.getInstance().isBackendHost(context, model)) {
                return new LazyHeaders.Builder()
                        .addHeader("cookie", PeoplbrainClientSession.getInstance().getClient(context).getCookies())
                        .build();

            }

            return super.getHeaders(model, width, height, options);
        }
    }
}

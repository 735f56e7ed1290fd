/*
 * Lazily builds and caches three Retrofit bindings of TeaMovieApiInterface, each with its own base
 * URL, converter and OkHttp client: JSON for subtitle search, plain text for HTML pages, and JSON
 * for uploads. Base URLs come from system properties, with defaults. Each getter builds on its
 * first call and returns the cached binding afterwards, so the property value read at that moment
 * stays in effect.
 */
package com.veldalio.lithiumplayer.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TeaMoviesApiRequest {
    /**
     * This field is public and can be reassigned from outside. Setting it to null makes the next
     * getter call rebuild it while reusing clientOpenSub.
     */
    public static TeaMovieApiInterface requestRestOpensub;
    private static TeaMovieApiInterface requestHtml;
    private static TeaMovieApiInterface serviceUpload;
    private static OkHttpClient clientOpenSub;
    private static OkHttpClient clientHtml;

    public static TeaMovieApiInterface getInstanceRequestOpensub() {
        if (requestRestOpensub == null) {
            if (clientOpenSub == null) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // The BODY level logs headers and full bodies of both requests and responses.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                clientOpenSub = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("subtitles.api.url", "https://rest.opensubtitles.org"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                    .client(clientOpenSub)
                    .build();

            requestRestOpensub = retrofit.create(TeaMovieApiInterface.class);

        }
        return requestRestOpensub;
    }

    public static TeaMovieApiInterface getHtml() {
        if (requestHtml == null) {
            if (clientHtml == null) {
                Interceptor interceptor = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Adds the browser User-Agent to every request on clientHtml; addHeader
                        // appends to, rather than replaces, any User-Agent already present.
                        Request request = chain.request().newBuilder()
                                .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36"
                                )
                                .build();
                        return chain.proceed(request);
                    }
                };
                clientHtml = new OkHttpClient.Builder().addInterceptor(interceptor).build();
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("subtitles.page.url", "https://clipwatching.com"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                    .client(clientHtml)
                    .build();
            requestHtml = retrofit.create(TeaMovieApiInterface.class);

        }
        return requestHtml;
    }

    public static TeaMovieApiInterface getServiceUpload() {
        if (serviceUpload == null) {
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Rebuilds each request with its original method and body before forwarding
                    // it.
                    Request request = original.newBuilder()
                            .method(original.method(), original.body())
                            .build();
                    return chain.proceed(request);
                }
            };
            // Unlike the other two clients, this one is not kept in a field; it is created only
            // when serviceUpload is first built.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("subtitles.upload.url", "https://subtitle-upload.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                    .client(client)
                    .build();
            serviceUpload = retrofit.create(TeaMovieApiInterface.class);
        }

        return serviceUpload;
    }

}

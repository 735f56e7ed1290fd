/*
 * Declares Retrofit endpoints returning RxJava Observables: subtitle searches by IMDb id or by
 * free query for movies and TV episodes, a playlist-items query, a form post for a video link, a
 * form post to any path returning raw text, and a multipart file upload. TeaMoviesApiRequest binds
 * this interface to different base URLs and converters, so each method works only through the
 * binding built for its server.
 */
package com.veldalio.lithiumplayer.network;

import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface TeaMovieApiInterface {

	@GET("/search/{episode}/{imdbid}/{season}/{language}")
	Observable<JsonElement> getOpensubTvshows(@Path("episode") String episode,
			@Path("season") String seasion,
			@Path("imdbid") String imdbid,
			@Path("language") String language,
			@Header("user-agent") String userAgent
	);

	@GET("/search/{imdbid}/{language}")
	Observable<JsonElement> getOpensubMovies(@Path("imdbid") String imdbid,
											 @Path("language") String language,
											 @Header("user-agent") String userAgent
	);

	@GET("/search/{query}/{language}")
	Observable<JsonElement> searchByQueryMovie(@Path("query") String query,
				   @Path("language") String language,
				   @Header("user-agent") String userAgent
	);
	@GET("/search/{episode}/{query}/{season}/{language}")
	Observable<JsonElement> searchByQueryTvShow(@Path("episode") String episode,
					@Path("query") String query,
					@Path("season") String seasion,
					@Path("language") String language,
					@Header("user-agent") String userAgent
	);

	@GET("/youtube/v3/playlistItems")
	Observable<JsonElement> getYoutubeListItem(@QueryMap Map<String, String> options);


	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@POST("/api/v2/get_link_yt")
	Observable<JsonElement> getVideoYoutube(@FieldMap Map<String, String> map);

	/**
	 * encoded = true keeps slashes in fullUrl unescaped, so a path with several segments is
	 * inserted unchanged. The String result needs the scalars converter of the client that serves
	 * it.
	 */
	@FormUrlEncoded
	@POST("{fullUrl}")
	Observable<String> getHtmlPost(@Path(value = "fullUrl", encoded = true) String fullUrl, @FieldMap Map<String, String> options);

	@Multipart
	@POST("/file/upload")
	Observable<JsonElement> uploadFile(
			@Part("partner_code") RequestBody partner_code,
			@Part("request_time") RequestBody request_time,
			@Part("filename") RequestBody filename,
			@Part("hash") RequestBody hash,
			@Part MultipartBody.Part file
	);
}

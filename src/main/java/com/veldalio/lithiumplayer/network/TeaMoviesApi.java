/*
 * Static helpers that wrap the Retrofit interface. The subtitle methods turn each argument into
 * the prefixed segment form the search paths expect, pick the matching binding from
 * TeaMoviesApiRequest, and return the Observable without subscribing. Upload and HTML posting pass
 * through with little change.
 */
package com.veldalio.lithiumplayer.network;

import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class TeaMoviesApi {

    public static Observable<JsonElement> uploadSubtitles(RequestBody partner_code,
                                                          RequestBody request_time,
                                                          RequestBody filename,
                                                          RequestBody hash,
                                                          MultipartBody.Part file) {
        return TeaMoviesApiRequest.getServiceUpload().uploadFile(partner_code, request_time, filename, hash, file);
    }

    public static Observable<JsonElement> getOpensubMovie(String imdb, String language) {
        // Each value becomes a "name-value" path segment. For example, imdb "1234567" and language
        // "eng" become "imdbid-1234567" and "sublanguageid-eng". A null argument turns into the
        // text "null" through string concatenation.
        imdb = "imdbid-" + imdb;
        language = "sublanguageid-" + language;
        return TeaMoviesApiRequest.getInstanceRequestOpensub().getOpensubMovies(imdb, language, "novaapp v1.0.0");
    }

    public static Observable<JsonElement> searchSubByQueryMovie(String query, String language) {
        query = "query-" + query;
        language = "sublanguageid-" + language;
        return TeaMoviesApiRequest.getInstanceRequestOpensub().searchByQueryMovie(query, language, "novaapp v1.0.0");
    }

    public static Observable<JsonElement> searchSubByQueryTvShow(String query,
                                                                 String season,
                                                                 String episode,
                                                                 String language) {
        query = "query-" + query;
        language = "sublanguageid-" + language;
        season = "season-" + season;
        episode = "episode-" + episode;
        return TeaMoviesApiRequest.getInstanceRequestOpensub().searchByQueryTvShow(episode, query, season, language, "novaapp v1.0.0");
    }

    public static Observable<JsonElement> getOpensubTvShow(String season, String episode, String imdb, String language) {
        episode = "episode-" + episode;
        season = "season-" + season;
        imdb = "imdbid-" + imdb;
        language = "sublanguageid-" + language;
        // This method takes season first, but the interface expects (episode, season, imdb,
        // language). The prefixed locals are passed in the interface's order, so each value lands
        // in its own segment.
        return TeaMoviesApiRequest.getInstanceRequestOpensub().getOpensubTvshows(episode, season, imdb, language, "novaapp v1.0.0");
    }

    public static Observable<String> getHtmlPost(String fullUrl, String query) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("query", query);
        // Besides "query", the form always carries an "l" field with an empty value.
        options.put("l", "");
        return TeaMoviesApiRequest.getHtml().getHtmlPost(fullUrl, options);
    }

}

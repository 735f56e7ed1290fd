/*
 * Plays a video in a VideoView, or hands it to a cast device, starting at the later of the launch
 * position and the last position reached, and draws subtitles itself by polling. Launch data comes
 * either from a MediaData extra or from separate extras for URL, title, movie id and start
 * position. A ticker posted on the main handler every TICK_MS shows the caption for the current
 * time and moves the bottom bar; it runs from preparation or resume until the next pause.
 * Subtitles come from the partner data, from an .srt beside the file, or from a dialog that
 * searches two sources, and they pass through download, unzip and parse tasks before landing in
 * subtitles on the main thread. Each pause after preparation saves the position to the recent
 * database or reports it through SaveDataTask.
 */
package com.veldalio.lithiumplayer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.adapter.SubAdapter;
import com.veldalio.lithiumplayer.callback.ConvertSubCallback;
import com.veldalio.lithiumplayer.callback.DownloadSubCallback;
import com.veldalio.lithiumplayer.callback.GetSubsceneDirectCallback;
import com.veldalio.lithiumplayer.callback.GetSubsceneListener;
import com.veldalio.lithiumplayer.callback.OnParseSubtitleCallback;
import com.veldalio.lithiumplayer.callback.OnUnzipCallback;
import com.veldalio.lithiumplayer.database.DatabaseHelper;
import com.veldalio.lithiumplayer.model.MediaData;
import com.veldalio.lithiumplayer.model.Recent;
import com.veldalio.lithiumplayer.model.Subtitles;
import com.veldalio.lithiumplayer.network.TeaMoviesApi;
import com.veldalio.lithiumplayer.subtitles.Caption;
import com.veldalio.lithiumplayer.subtitles.FormatSRT;
import com.veldalio.lithiumplayer.subtitles.TimedTextObject;
import com.veldalio.lithiumplayer.task.ConvertStrToVttTask;
import com.veldalio.lithiumplayer.task.DownloadSubTask;
import com.veldalio.lithiumplayer.task.GetLinkDirectSubscene;
import com.veldalio.lithiumplayer.task.GetSubSceneTask;
import com.veldalio.lithiumplayer.task.ParseSubtitleTask;
import com.veldalio.lithiumplayer.task.SaveDataTask;
import com.veldalio.lithiumplayer.task.UnZipFileTask;
import com.veldalio.lithiumplayer.util.IntentUtil;
import com.veldalio.lithiumplayer.util.TinyDB;
import com.veldalio.lithiumplayer.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import pl.droidsonroids.casty.Casty;

/**
 * Plays a local file or a stream from where it was left, with its subtitles, and keeps the
 * position reached when the user leaves. A partner app may start it with a MediaData.
 */
public class PlayerActivity extends AppCompatActivity {
    /**
     * Refresh period in ms for captions and the bottom bar, so a caption can appear up to 200 ms
     * late.
     */
    private static final int TICK_MS = 200;
    private VideoView videoView;
    private TextView tvSubtitle;
    private ProgressBar pbBottom;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String movieId;
    private String urlPlay;
    private String title;
    /**
     * Launch position in ms. Playback and casting start at the larger of this and lastPosition.
     */
    private long startPosition;
    private MediaData mediaData;
    /**
     * This and recordId are read only for MediaData launches and are passed to SaveDataTask on
     * each pause.
     */
    private String callerId;
    private String recordId;
    /**
     * Set once the VideoView reports it is prepared. Until then onPause saves nothing and onResume
     * does not restart playback.
     */
    private boolean prepared;
    /**
     * Position in ms reached at the last pause or at the handoff to a cast device. It is used both
     * to resume here and to start the cast.
     */
    private int lastPosition;
    /**
     * Parsed captions keyed by start time in ms. While this is null, showCaption keeps the caption
     * line empty and hidden.
     */
    private TimedTextObject subtitles;
    /**
     * The file the current captions came from. castVideo converts it to WebVTT for the cast
     * device.
     */
    private File subtitleFile;
    /**
     * Null on TV devices or when cast setup threw, and isCasting() is then false.
     */
    private Casty casty;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            showCaption(position);
            // The max is set again on every tick because the duration is known only after
            // preparation. A duration of zero or less leaves the bar untouched.
            if (pbBottom.getVisibility() == View.VISIBLE && videoView.getDuration() > 0) {
                pbBottom.setMax(videoView.getDuration());
                pbBottom.setProgress(position);
            }
            // The runnable reposts itself, and only onPause and onDestroy end the loop by removing
            // it.
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.videoView);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        pbBottom = findViewById(R.id.pbBottom);
        TextView tvTitle = findViewById(R.id.tvTitle);

        // A MediaData extra marks a partner launch, which brings the URL, title, start position
        // and the ids used for reporting back. Otherwise the plain extras are read, and movieId
        // becomes the key in the recent database.
        mediaData = getIntent().getParcelableExtra(IntentUtil.MEDIA_DATA);
        if (mediaData != null) {
            urlPlay = mediaData.getUrlPlay();
            title = mediaData.getName();
            startPosition = mediaData.getCurrentDuration();
            callerId = getIntent().getStringExtra(IntentUtil.CALLER_ID);
            recordId = getIntent().getStringExtra(IntentUtil.RECORD_ID);
        } else {
            urlPlay = getIntent().getStringExtra(IntentUtil.MOVIE_PLAY_URL);
            title = getIntent().getStringExtra(IntentUtil.MOVIE_TITLE);
            movieId = getIntent().getStringExtra(IntentUtil.MOVIE_ID);
            // A missing extra means 0, the start of the video.
            startPosition = getIntent().getLongExtra("currentpos", 0);
        }
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        findViewById(R.id.btnSearchSub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSubtitles();
            }
        });
        TinyDB tinyDB = new TinyDB(this);
        // The saved color index, 0 when unset, picks an entry of Utils.getColors, which is parsed
        // as a color string.
        tvSubtitle.setTextColor(Color.parseColor(Utils.getColors(this).get(tinyDB.getInt("color_sub", 0))));
        // The default size index is 15 on TV and 3 elsewhere. The chosen entry of getSubsSize is
        // parsed as a size in sp.
        int sizeIndex = tinyDB.getInt("index_sub_size", Utils.isDirectToTV(this) ? 15 : 3);
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(Utils.getSubsSize(this).get(sizeIndex)));
        // The ticker updates this bar only while it is visible.
        pbBottom.setVisibility(tinyDB.getBoolean("is_show_bottom_progress") ? View.VISIBLE : View.GONE);

        // Cast is set up before the source is chosen, because an already connected session sends
        // the video to the cast device instead of the local view.
        setupCast();
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Takes the later position, so a later preparation does not jump back. For
                // example, a launch position of 60000 with a pause at 75000 seeks to 75000.
                videoView.seekTo((int) Math.max(startPosition, lastPosition));
                videoView.start();
                // Removed first so that repeated preparations leave a single ticker loop.
                handler.removeCallbacks(ticker);
                handler.post(ticker);
            }
        });
        if (isCasting()) {
            castVideo();
        } else if (urlPlay != null && urlPlay.startsWith("http")) {
            videoView.setVideoURI(Uri.parse(urlPlay));
        } else {
            videoView.setVideoPath(urlPlay);
        }
        // Subtitles load even while casting, and once parsed they are sent to the cast device
        // again.
        loadSubtitles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first start comes from onPrepared, and while casting the local view stays paused.
        if (prepared && !isCasting()) {
            // Returns to the position recorded in onPause.
            videoView.seekTo(lastPosition);
            videoView.start();
            handler.post(ticker);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ticker stops even before preparation, because onPrepared or onResume posts it again.
        handler.removeCallbacks(ticker);
        if (!prepared) {
            return;
        }
        // Position and duration are read before pause(). A duration of zero or less is stored as
        // an empty string and reported as 0.
        lastPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        videoView.pause();
        // Only plain launches carry movieId. Each pause replaces that id's row with the new
        // position.
        if (!TextUtils.isEmpty(movieId)) {
            Recent recent = new Recent();
            recent.setId(movieId);
            recent.setCurrentPos(String.valueOf(lastPosition));
            recent.setDuration(duration > 0 ? String.valueOf(duration) : "");
            new DatabaseHelper(this).saveRecent(recent);
        }
        if (mediaData != null) {
            // Partner launches report the position on every pause, together with the caller and
            // record ids.
            new SaveDataTask(mediaData, Math.max(duration, 0), getApplicationContext(), lastPosition).execute(callerId, recordId);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the handler no longer holds a runnable that refers to this
        // activity.
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    private void showCaption(int position) {
        Caption caption = null;
        if (subtitles != null) {
            // floorEntry gives the last caption that starts at or before now, and that caption
            // counts only until its end. A caption running 1000 to 3000 shows at 2500, and at 3200
            // the line is emptied.
            Map.Entry<Integer, Caption> entry = subtitles.captions.floorEntry(position);
            if (entry != null && position <= entry.getValue().end) {
                caption = entry.getValue();
            }
        }
        tvSubtitle.setText(caption == null ? "" : caption.content);
        // INVISIBLE rather than GONE keeps the view's space in the layout when captions come and
        // go.
        tvSubtitle.setVisibility(caption == null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The partner's subtitle (a file or a URL, maybe zipped), else an .srt beside a local video
     * with the same name.
     */
    private void loadSubtitles() {
        if (mediaData != null && !TextUtils.isEmpty(mediaData.getSubUrl())) {
            String subUrl = mediaData.getSubUrl();
            // The partner's encoding is passed on either way, and an http link is downloaded
            // first.
            if (subUrl.startsWith("http")) {
                downloadSubtitle(subUrl, mediaData.getSubEncoding());
            } else {
                openSubtitle(subUrl, mediaData.getSubEncoding());
            }
        } else if (urlPlay != null && !urlPlay.startsWith("http") && urlPlay.lastIndexOf('.') > 0) {
            File srt = new File(urlPlay.substring(0, urlPlay.lastIndexOf('.')) + ".srt");
            if (srt.isFile()) {
                openSubtitle(srt.getAbsolutePath(), "");
            }
        }
    }

    private void downloadSubtitle(String url, final String encoding) {
        // The downloaded file goes through openSubtitle, so a zipped download is unpacked before
        // parsing.
        new DownloadSubTask(new DownloadSubCallback() {
            @Override
            public void downloadSubStart() {
            }

            @Override
            public void downloadSubSuccess(String path) {
                openSubtitle(path, encoding);
            }

            @Override
            public void downloadSubError() {
                Toast.makeText(PlayerActivity.this, "Subtitle download failed", Toast.LENGTH_SHORT).show();
            }
        }, this).execute(url);
    }

    private void openSubtitle(String path, final String encoding) {
        // Decides by the file's content rather than its name, so an archive without a .zip
        // extension is still unpacked.
        if (!isZip(path)) {
            parseSubtitle(path, encoding);
            return;
        }
        // Extracts into cache/subtitle and parses the path the task reports. A null path leaves
        // the current subtitles unchanged.
        new UnZipFileTask(new OnUnzipCallback() {
            @Override
            public void unZipStart() {
            }

            @Override
            public void unzipSuccess(String srtPath) {
                if (srtPath != null) {
                    parseSubtitle(srtPath, encoding);
                }
            }
        }, new WeakReference<>(getApplicationContext())).execute(path, new File(getCacheDir(), "subtitle").getAbsolutePath());
    }

    private static boolean isZip(String path) {
        // Zip archives begin with the bytes 'P' and 'K'. A file that cannot be opened, or a read
        // giving fewer than two bytes, counts as not zipped.
        byte[] magic = new byte[2];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(magic) == 2 && magic[0] == 'P' && magic[1] == 'K';
        } catch (IOException e) {
            return false;
        }
    }

    private void parseSubtitle(final String path, String encoding) {
        ParseSubtitleTask task = new ParseSubtitleTask(path, encoding);
        task.setOnParseSubtitleCallback(new OnParseSubtitleCallback() {
            @Override
            public void onParseSubtitleCallback(InputStream is, String charset, FormatSRT formatSRT) {
                try {
                    final TimedTextObject parsed = formatSRT.parseFile(new File(path).getName(), is, charset);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            subtitles = parsed;
                            subtitleFile = new File(path);
                            // A parse that finishes during a cast sends the video again, so the
                            // cast also gets these subtitles.
                            if (isCasting()) {
                                castVideo();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A file that fails to parse is only logged, and the earlier subtitles stay in
                    // place.
                    Log.e("PlayerActivity", "subtitle not readable: " + path, e);
                } finally {
                    try {
                        // The stream is closed here whether or not parsing worked.
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Searches subtitles in the language of the settings, through the search API (by imdb id when
     * a partner gave one, else by title) and through the search page, and lists what both find.
     */
    private void searchSubtitles() {
        TinyDB tinyDB = new TinyDB(this);
        // The language name goes to the page search and the three-letter code goes to the API.
        // They default to English and eng.
        final String language = tinyDB.getStringDefaultValue("country_code", "English");
        String languageCode = tinyDB.getStringDefaultValue("country_code_alpha3", "eng");
        // Strips a final extension of 2 to 4 letters or digits, so Some.Film.mkv becomes
        // Some.Film.
        final String query = TextUtils.isEmpty(title) ? "" : title.replaceAll("\\.[A-Za-z0-9]{2,4}$", "");
        // A partner launch with an episode above 0 counts as a show. That switches the API to the
        // season-and-episode query and the page task to show mode.
        final boolean isShow = mediaData != null && mediaData.getCurrentEpisode() > 0;
        final ArrayList<Subtitles> found = new ArrayList<>();
        final SubAdapter adapter = new SubAdapter(found, this);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Subtitles").setView(list).create();
        // Counts the two searches still running, held in an array so the anonymous classes can
        // change it. Each search, whether it succeeds or fails, runs searchEnded once.
        final int[] searching = {2};
        final Runnable searchEnded = new Runnable() {
            @Override
            public void run() {
                // Closes the dialog only when both searches are done and nothing was found.
                // Results that arrive before that are still added to the open list.
                if (--searching[0] == 0 && found.isEmpty()) {
                    dialog.dismiss();
                    Toast.makeText(PlayerActivity.this, "No subtitles found", Toast.LENGTH_SHORT).show();
                }
            }
        };
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // found backs the adapter directly, so a list position indexes straight into
                // found.
                chooseSubtitle(found.get(position));
            }
        });
        dialog.show();

        Observable<JsonElement> search;
        // With an id from the partner, the API is queried by that id, plus season and episode for
        // shows. Otherwise it is queried by the cleaned title.
        if (mediaData != null && !TextUtils.isEmpty(mediaData.getImdbId())) {
            search = isShow ? TeaMoviesApi.getOpensubTvShow(String.valueOf(mediaData.getCurrentSeason()),
                    String.valueOf(mediaData.getCurrentEpisode()), mediaData.getImdbId(), languageCode)
                    : TeaMoviesApi.getOpensubMovie(mediaData.getImdbId(), languageCode);
        } else {
            search = TeaMoviesApi.searchSubByQueryMovie(query, languageCode);
        }
        search.subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(final JsonElement result) {
                // Rows become Subtitles on the main thread, where found and the adapter are
                // changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each row has to carry all five named fields, and the zip link is the one
                        // kept for download.
                        for (JsonElement element : result.getAsJsonArray()) {
                            JsonObject row = element.getAsJsonObject();
                            Subtitles subtitles = new Subtitles();
                            subtitles.setName(row.get("SubFileName").getAsString());
                            subtitles.setLink_sub(row.get("ZipDownloadLink").getAsString());
                            subtitles.setEncoding(row.get("SubEncoding").getAsString());
                            // Marked as an API result, so chooseSubtitle downloads its link as it
                            // is.
                            subtitles.setSources("Opensubtitles");
                            subtitles.setCountryName(row.get("LanguageName").getAsString());
                            found.add(subtitles);
                        }
                        adapter.notifyDataSetChanged();
                        searchEnded.run();
                    }
                });
            }
        }, endOnMain(searchEnded));

        // The system property subscene.url overrides the base URL of the page search.
        final String site = System.getProperty("subscene.url", "https://subscene.com");
        TeaMoviesApi.getHtmlPost(site + "/subtitles/searchbytitle", query).subscribe(new Consumer<String>() {
            @Override
            public void accept(String page) {
                // Only the first title in the results is followed. With no title this search just
                // ends.
                Element titleLink = Jsoup.parse(page).selectFirst(".search-result .title a");
                if (titleLink == null) {
                    handler.post(searchEnded);
                    return;
                }
                // The task delivers each subtitle through the listener, and each is posted to the
                // main thread. onPostExecute ends this search when the task is done.
                GetSubSceneTask task = new GetSubSceneTask(new WeakReference<Context>(PlayerActivity.this), isShow ? 1 : 0, language,
                        new GetSubsceneListener() {
                            @Override
                            public void getSubSceneSuccess(final Subtitles subtitles) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        found.add(subtitles);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }) {
                    @Override
                    protected void onPostExecute(ArrayList<Subtitles> subtitles) {
                        super.onPostExecute(subtitles);
                        handler.post(searchEnded);
                    }
                };
                // The result's href is appended to the site base, so it has to be a path.
                task.setUrlDetail(site + titleLink.attr("href"));
                if (isShow) {
                    task.setCurrentSeason(mediaData.getCurrentSeason());
                    task.setCurrentEpisode(mediaData.getCurrentEpisode());
                }
                // Runs on the thread pool rather than the default serial executor, so it does not
                // wait behind other tasks.
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, endOnMain(searchEnded));
    }

    /**
     * Error path shared by both searches. It logs the error and ends the search on the main
     * thread, so a failure counts the same as an empty result.
     */
    private Consumer<Throwable> endOnMain(final Runnable searchEnded) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                Log.e("PlayerActivity", "subtitle search failed", error);
                handler.post(searchEnded);
            }
        };
    }

    /** A page of the search site first gives its file's direct link. */
    private void chooseSubtitle(final Subtitles subtitles) {
        // Results from any source other than the page search are downloaded straight from their
        // link.
        if (!"Subscene".equals(subtitles.getSources())) {
            downloadSubtitle(subtitles.getLink_sub(), subtitles.getEncoding());
            return;
        }
        // Page results link to a detail page, so the direct file URL is resolved first and then
        // downloaded with the same encoding.
        GetLinkDirectSubscene direct = new GetLinkDirectSubscene();
        direct.setGetSubsceneDirectCallback(new GetSubsceneDirectCallback() {
            @Override
            public void getSubSceneDirectSuccess(String url) {
                downloadSubtitle(url, subtitles.getEncoding());
            }

            @Override
            public void getSubSceneDirectError() {
                Toast.makeText(PlayerActivity.this, "Subtitle download failed", Toast.LENGTH_SHORT).show();
            }
        });
        direct.execute(subtitles.getLink_sub());
    }

    private void setupCast() {
        // No casting on TV devices, so casty stays null.
        if (Utils.isDirectToTV(this)) {
            return;
        }
        // If cast setup throws, casty stays null and playback stays local.
        try {
            casty = Casty.create(new WeakReference<Activity>(this));
            casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                @Override
                public void onConnected() {
                    // Connecting during playback hands the video over at the current position.
                    castVideo();
                }

                @Override
                public void onDisconnected() {
                }
            });
        } catch (RuntimeException e) {
            casty = null;
        }
    }

    private boolean isCasting() {
        return casty != null && casty.isConnected();
    }

    /** Hands the video, and its subtitles as WebVTT, to the cast device instead of playing here. */
    private void castVideo() {
        // Pauses local playback and records where it was, so the cast starts there. Before
        // preparation the launch position is used instead.
        if (prepared) {
            lastPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (subtitleFile == null) {
            sendToCast(null);
            return;
        }
        // With subtitles loaded, they are converted to WebVTT first, and the cast starts only once
        // the conversion reports success.
        new ConvertStrToVttTask(new ConvertSubCallback() {
            @Override
            public void convertSubSuccess(File vtt) {
                sendToCast(vtt.getAbsolutePath());
            }
        }).execute(subtitleFile);
    }

    private void sendToCast(String vtt) {
        // Every caller gets here only with casty set up. The cast starts at the later of the
        // launch and last positions, with vtt null when there are no subtitles.
        casty.getPlayer().loadMediaAndPlay(new pl.droidsonroids.casty.MediaData.Builder(urlPlay)
                .setTitle(title)
                .setPosition(Math.max(startPosition, lastPosition))
                .setSubtitle(vtt)
                .build());
    }
}

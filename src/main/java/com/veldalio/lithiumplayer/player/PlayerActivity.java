package com.veldalio.lithiumplayer.player;

import android.app.Activity;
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
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.callback.ConvertSubCallback;
import com.veldalio.lithiumplayer.callback.DownloadSubCallback;
import com.veldalio.lithiumplayer.callback.OnParseSubtitleCallback;
import com.veldalio.lithiumplayer.callback.OnUnzipCallback;
import com.veldalio.lithiumplayer.database.DatabaseHelper;
import com.veldalio.lithiumplayer.model.MediaData;
import com.veldalio.lithiumplayer.model.Recent;
import com.veldalio.lithiumplayer.subtitles.Caption;
import com.veldalio.lithiumplayer.subtitles.FormatSRT;
import com.veldalio.lithiumplayer.subtitles.TimedTextObject;
import com.veldalio.lithiumplayer.task.ConvertStrToVttTask;
import com.veldalio.lithiumplayer.task.DownloadSubTask;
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
import java.util.Map;

import pl.droidsonroids.casty.Casty;

/**
 * Plays a local file or a stream from where it was left, with its subtitles, and keeps the
 * position reached when the user leaves. A partner app may start it with a MediaData.
 */
public class PlayerActivity extends AppCompatActivity {
    private static final int TICK_MS = 200;
    private VideoView videoView;
    private TextView tvSubtitle;
    private ProgressBar pbBottom;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String movieId;
    private String urlPlay;
    private String title;
    private long startPosition;
    private MediaData mediaData;
    private String callerId;
    private String recordId;
    private boolean prepared;
    private int lastPosition;
    private TimedTextObject subtitles;
    private File subtitleFile;
    private Casty casty;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            showCaption(position);
            if (pbBottom.getVisibility() == View.VISIBLE && videoView.getDuration() > 0) {
                pbBottom.setMax(videoView.getDuration());
                pbBottom.setProgress(position);
            }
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
            startPosition = getIntent().getLongExtra("currentpos", 0);
        }
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        TinyDB tinyDB = new TinyDB(this);
        tvSubtitle.setTextColor(Color.parseColor(Utils.getColors(this).get(tinyDB.getInt("color_sub", 0))));
        int sizeIndex = tinyDB.getInt("index_sub_size", Utils.isDirectToTV(this) ? 15 : 3);
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(Utils.getSubsSize(this).get(sizeIndex)));
        pbBottom.setVisibility(tinyDB.getBoolean("is_show_bottom_progress") ? View.VISIBLE : View.GONE);

        setupCast();
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoView.seekTo((int) Math.max(startPosition, lastPosition));
                videoView.start();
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
        loadSubtitles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (prepared && !isCasting()) {
            videoView.seekTo(lastPosition);
            videoView.start();
            handler.post(ticker);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(ticker);
        if (!prepared) {
            return;
        }
        lastPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        videoView.pause();
        if (!TextUtils.isEmpty(movieId)) {
            Recent recent = new Recent();
            recent.setId(movieId);
            recent.setCurrentPos(String.valueOf(lastPosition));
            recent.setDuration(duration > 0 ? String.valueOf(duration) : "");
            new DatabaseHelper(this).saveRecent(recent);
        }
        if (mediaData != null) {
            new SaveDataTask(mediaData, Math.max(duration, 0), getApplicationContext(), lastPosition).execute(callerId, recordId);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    private void showCaption(int position) {
        Caption caption = null;
        if (subtitles != null) {
            Map.Entry<Integer, Caption> entry = subtitles.captions.floorEntry(position);
            if (entry != null && position <= entry.getValue().end) {
                caption = entry.getValue();
            }
        }
        tvSubtitle.setText(caption == null ? "" : caption.content);
        tvSubtitle.setVisibility(caption == null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The partner's subtitle (a file or a URL, maybe zipped), else an .srt beside a local video
     * with the same name.
     */
    private void loadSubtitles() {
        if (mediaData != null && !TextUtils.isEmpty(mediaData.getSubUrl())) {
            String subUrl = mediaData.getSubUrl();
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
                Log.e("PlayerActivity", "subtitle download failed");
            }
        }, this).execute(url);
    }

    private void openSubtitle(String path, final String encoding) {
        if (!isZip(path)) {
            parseSubtitle(path, encoding);
            return;
        }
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
                            if (isCasting()) {
                                castVideo();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("PlayerActivity", "subtitle not readable: " + path, e);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        task.execute();
    }

    private void setupCast() {
        if (Utils.isDirectToTV(this)) {
            return;
        }
        try {
            casty = Casty.create(new WeakReference<Activity>(this));
            casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                @Override
                public void onConnected() {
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
        if (prepared) {
            lastPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (subtitleFile == null) {
            sendToCast(null);
            return;
        }
        new ConvertStrToVttTask(new ConvertSubCallback() {
            @Override
            public void convertSubSuccess(File vtt) {
                sendToCast(vtt.getAbsolutePath());
            }
        }).execute(subtitleFile);
    }

    private void sendToCast(String vtt) {
        casty.getPlayer().loadMediaAndPlay(new pl.droidsonroids.casty.MediaData.Builder(urlPlay)
                .setTitle(title)
                .setPosition(Math.max(startPosition, lastPosition))
                .setSubtitle(vtt)
                .build());
    }
}

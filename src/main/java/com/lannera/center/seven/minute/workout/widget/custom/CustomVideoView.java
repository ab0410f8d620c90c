package com.lannera.center.seven.minute.workout.widget.custom;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.lannera.center.seven.minute.workout.R;

import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Custom TextureView for displaying exercise demonstration videos.
 * Handles video playback, thumbnail caching, and surface management.
 */
public class CustomVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    // Thread pool for background operations
    private static final Executor executor = Executors.newCachedThreadPool();
    
    // Cache for video thumbnails
    private static LruCache<Integer, Bitmap> thumbnailCache;

    // Media player instance for video playback
    private MediaPlayer mediaPlayer = null;
    private Surface surface;
    
    // Surface texture that the video renders to
    private SurfaceTexture surfaceTexture = null;
    
    // Current video index to play
    private int videoIndex = -1;
    
    // Overlay view shown while video is loading
    private View coverView;
    
    // Control flags for playback state
    public boolean shouldPlay = true;
    /**
     * Set when the surface goes away; resumePlayback then waits longer before hiding the cover and
     * clears it again.
     */
    public boolean surfaceDestroyed = false;
    /**
     * False from the start of each preparation until onPrepared runs.
     */
    public boolean prepared;

    private long preparedTime;

    /**
     * Constructor
     * @param context Context
     * @param attrs XML attributes
     */
    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    /**
     * Loads a thumbnail image for the specified video index
     * @param videoIndex Index of the video
     * @return Bitmap thumbnail or null if not found
     */
    private Bitmap loadThumbnail(int videoIndex) {
        // Reads thumb_image/<index>.png from assets and stores it in the cache once the cache
        // exists. Any failure returns null.
        Bitmap thumbnail = null;
        try {
            InputStream inputStream = getContext().getAssets().open("thumb_image/" + videoIndex + ".png");
            
            if (inputStream != null) {
                thumbnail = BitmapFactory.decodeStream(inputStream);
                
                if (thumbnail != null && thumbnailCache != null) {
                    thumbnailCache.put(videoIndex, thumbnail);
                }
                
                inputStream.close();
            }
            
        } catch (Exception e) {
        }
        return thumbnail;
    }

    /**
     * Creates a cache for video thumbnails based on available memory
     */
    private void createThumbnailCache() {
        // The budget is one eighth of the max heap in KB, and sizeOf also counts KB, so the units
        // match. Example: a 256 MB heap gives 32768 KB.
        int availableMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = availableMemory / 8;

        thumbnailCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Initialize view settings
     */
    private void setupView() {
        setSurfaceTextureListener(this);
        setOpaque(true);
    }

    /**
     * Clears the thumbnail cache in a background thread
     */
    public static void evictThumbnailCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (thumbnailCache != null) {
                        // Uses the same lock as the lookup in onSurfaceTextureAvailable, so
                        // eviction never runs in the middle of a get or put.
                        synchronized (thumbnailCache) {
                            thumbnailCache.evictAll();
                        }
                    }
                } catch (Exception ignored) {
                    // No action needed
                }
            }
        }).start();
    }

    /**
     * Starts playback of the current video
     */
    public void startPlayback() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        // prepare() blocks, so setup runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepared = false;
                    
                    // A new player gets a Surface on the current surfaceTexture. A reused one is
                    // only reset and keeps its earlier Surface. releasePlayer nulls the player, so
                    // the next surface always gets a fresh one.
                    if (mediaPlayer == null) {
                        // Create new player
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setSurface(surface = new Surface(surfaceTexture));
                    } else {
                        // Reuse existing player
                        mediaPlayer.reset();
                    }

                    // Open video file from assets
                    AssetFileDescriptor afd = getContext().getAssets()
                            .openFd("videos/" + videoIndex + "_M.mp4");
                    // The asset is videos/<index>_M.mp4, so setVideoIndex must run before the
                    // surface becomes available.
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();

                    // Set up preparation listener
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            try {
                                prepared = true;
                                
                                // Checking shouldPlay keeps the video stopped if it was paused
                                // during preparation.
                                if (shouldPlay && mediaPlayer != null) {
                                    mediaPlayer.start();
                                }
                                
                                preparedTime = System.currentTimeMillis();
                            } catch (Exception e) {
                                // Handle exception silently
                            }
                        }
                    });

                    // Set up info listener to detect when video rendering starts
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            // The cover hides 50 ms after the first frame renders, and only if
                            // playback is still wanted. Returning false leaves the event
                            // unhandled.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                // Hide cover view when video starts rendering
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (coverView != null && shouldPlay) {
                                            coverView.setVisibility(GONE);
                                        }
                                    }
                                }, 50);
                            }
                            return false;
                        }
                    });

                    // Prepare and start playback
                    mediaPlayer.prepare();
                    
                    if (shouldPlay) {
                        mediaPlayer.start();
                    }
                    
                } catch (Exception e) {
                    // Handle exception silently
                }
            }
        }).start();
    }

    /**
     * Pauses video playback
     */
    public void pausePlayback() {
        // shouldPlay is cleared while the player prepares too, so onPrepared does not start it.
        try {
            if (mediaPlayer != null) {
                shouldPlay = false;
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            }
        } catch (Exception ignored) {
            // Handle exception silently
        }
    }

    /**
     * Resumes video playback
     */
    public void resumePlayback() {
        try {
            if (mediaPlayer != null) {
                shouldPlay = true;
                // While the player prepares, onPrepared starts it.
                if (prepared)
                    mediaPlayer.start();

                // Hide cover view after a delay appropriate for whether surface was destroyed
                int delay = surfaceDestroyed ? 300 : 100;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (coverView != null) {
                            coverView.setVisibility(GONE);
                        }
                    }
                }, delay);

                // Reset so the next resume uses the short delay.
                surfaceDestroyed = false;
            }
        } catch (Exception ignored) {
            // Handle exception silently
        }
    }

    /**
     * Called when the video surface is ready for rendering
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Find and store reference to cover view
        coverView = ((View) getParent()).findViewById(R.id.hackFrame);
        // If the parent has no view with that id, every cover update is skipped.
        if (coverView != null) {
            // Show a placeholder while video loads
            coverView.setBackgroundDrawable(null);
            // Drops any earlier thumbnail and shows the plain color until a new thumbnail or the
            // first frame arrives.
            coverView.setBackgroundColor(getContext().getResources().getColor(R.color.video_background_color));
            coverView.setVisibility(VISIBLE);
        }

        surfaceTexture = surface;
        // surfaceTexture must be stored first because startPlayback builds the Surface from it.
        startPlayback();

        // Load thumbnail in background
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create cache if needed
                    if (thumbnailCache == null) {
                        createThumbnailCache();
                    }

                    // Lookup and loading run under the cache lock that evictThumbnailCache also
                    // takes.
                    synchronized (thumbnailCache) {
                        // Try to get thumbnail from cache
                        Bitmap thumbnail = thumbnailCache.get(videoIndex);
                        
                        // If not in cache, load from assets
                        if (thumbnail == null) {
                            thumbnail = loadThumbnail(videoIndex);
                        }

                        // Set thumbnail as background if loaded successfully
                        if (thumbnail != null) {
                            final Bitmap finalThumbnail = thumbnail;
                            // The background is set on the main looper because this code runs on
                            // the executor.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (coverView != null) {
                                        coverView.setBackgroundDrawable(new BitmapDrawable(finalThumbnail));
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Handle exception silently
                }
            }
        });
    }

    /**
     * Called when the video surface is destroyed
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDestroyed = true;

        // Show placeholder
        if (coverView != null) {
            coverView.setBackgroundDrawable(null);
            coverView.setBackgroundColor(getContext().getResources().getColor(R.color.video_background_color));
            coverView.setVisibility(VISIBLE);
        }

        surfaceTexture = null;
        releasePlayer();

        // Returning true lets the TextureView release the SurfaceTexture itself. The player is
        // released too, so the next onSurfaceTextureAvailable starts from scratch.
        return true;
    }

    /**
     * Called when the video surface size changes
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // No action needed
    }

    /**
     * Called when the surface texture is updated
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // No action needed
    }

    /**
     * Releases the MediaPlayer resources
     */
    public void releasePlayer() {
        // mediaPlayer is nulled at once so the next startPlayback builds a new player and Surface;
        // the old ones are released on the executor.
        final MediaPlayer player = mediaPlayer;
        final Surface oldSurface = surface;
        mediaPlayer = null;
        surface = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        try {
                            player.release();
                        } catch (Exception ignored) {
                            // Handle exception silently
                        }
                        if (oldSurface != null)
                            oldSurface.release();
                    }
                } catch (Exception ignored) {
                    // Handle exception silently
                }
            }
        });
    }

    /**
     * Sets the video to display based on index
     * @param index Index of the video to display
     */
    public void setVideoIndex(int index) {
        // Only stores the index; the next startPlayback and thumbnail load use it.
        videoIndex = index;
    }
}

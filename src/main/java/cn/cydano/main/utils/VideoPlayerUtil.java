/*
 * Plays a muted, looping video in a list row. playUserBackgroundVideo picks the first video entry
 * from the photos, resets and sets up the row's MediaPlayer, binds it to the TextureView surface
 * now or once that surface becomes available, and prepares asynchronously. Once prepared, playback
 * starts and the cover hides. Errors and exceptions call stop, which resets the player and shows
 * the cover again.
 */
package cn.cydano.main.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import cn.cydano.one.bean.WallBean;

import java.util.List;

/**
 * 列表里的用户背景视频：静音、循环，播放到 item 的 TextureView 里，播放时隐藏封面
 */
public class VideoPlayerUtil {

    public static void playUserBackgroundVideo(Context context, List<WallBean> photos, final ImageView cover,
                                               TextureView playerView, final MediaPlayer player) {
        String href = null;
        if (photos != null) {
            for (WallBean bean : photos) {
                // The first entry with type 1 and a non-empty href is used; all others are
                // skipped.
                if (bean.getType() == 1 && !TextUtils.isEmpty(bean.getHref())) {
                    href = bean.getHref();
                    break;
                }
            }
        }
        if (href == null) {
            // Without such an entry, the player and cover are left as they were.
            return;
        }
        try {
            // reset returns the player to the idle state that setDataSource requires, even if it
            // was playing a previous row's video.
            player.reset();
            player.setDataSource(href);
            player.setVolume(0, 0);
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // INVISIBLE rather than GONE keeps the cover's layout space, so the row does
                    // not resize when the video appears.
                    cover.setVisibility(View.INVISIBLE);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop(cover, mp);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // its completion listener.
                    return true;
                }
            });
            if (playerView.isAvailable()) {
                player.setSurface(new Surface(playerView.getSurfaceTexture()));
            } else {
                // 纹理还没准备好，等可用时再绑定
                playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        try {
                            // The player may have been reset by the time the surface appears; an
                            // IllegalStateException from setSurface is ignored.
                            player.setSurface(new Surface(surface));
                        } catch (IllegalStateException ignored) {
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning true lets the TextureView release the SurfaceTexture itself.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }
            player.prepareAsync();
        } catch (Exception e) {
            // Covers setup failures, for example an unreadable href, by resetting the player and
            // showing the cover.
            stop(cover, player);
        }
    }

    // 停止播放并显示封面
    public static void stop(ImageView cover, MediaPlayer player) {
        // Leaves the player idle and ready for reuse.
        player.reset();
        cover.setVisibility(View.VISIBLE);
    }
}

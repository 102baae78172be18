package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.SeekParameters;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Stand-in for GSYVideoPlayer's exo2 core manager. Chosen with
 * GSYVideoManager.instance().setPlayerManager(new Exo2PlayerManager()); playback still goes
 * through android.media.MediaPlayer, and the seek parameters are only kept.
 */
public class Exo2PlayerManager implements IPlayerManager {

    private SeekParameters seekParameters;

    public void setSeekParameter(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }
}

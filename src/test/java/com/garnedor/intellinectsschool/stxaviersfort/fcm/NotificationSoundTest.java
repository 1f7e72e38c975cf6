package com.garnedor.intellinectsschool.stxaviersfort.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationSoundTest extends AppTestCase {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void listenForSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the phone's ringer is on
    }

    private int playing() {
        int started = 0;
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                started++;
            }
        }
        return started;
    }

    private void pushWhileTheAppIs(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = Host.PACKAGE;
        process.pid = android.os.Process.myPid();
        process.importance = importance;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(Host.PACKAGE);
        Host.app().sendBroadcast(push);
        Host.settle(200);
    }

    @Test
    public void aPushInTheBackgroundPlaysTheSoundOnce() {
        pushWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(1, playing());
    }

    @Test
    public void aPushInTheForegroundPlaysNone() {
        pushWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertEquals(0, playing());
    }
}

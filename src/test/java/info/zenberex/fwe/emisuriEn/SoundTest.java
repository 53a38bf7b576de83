/*
 * Robolectric tests of BGM and voice playback driven through the bridge. Each test starts from a
 * running game, with every media file lasting one second under AppHost. The tests check looping,
 * volume taken from preferences, that the same track is not restarted, that volume changes are
 * saved and sent to the page, the download of sounds missing on the device, and pausing and
 * resuming both players with the activity.
 */
package info.zenberex.fwe.emisuriEn;

import static info.zenberex.fwe.emisuriEn.AppStartTest.logCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

//BGM、ボイス、音量、足りないサウンドのダウンロード、バックグラウンドでの一時停止
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    AppHost host;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        a = host.startGame();
    }

    @Test
    public void musicPlaysLoopedWithSavedVolumeAndSameFileIsNotRestarted() throws Exception {
        // Volume is read from preferences when playback starts, so setting BGM_VOLUME before play
        // gives a player at 0.3.
        host.pref().edit().putFloat("BGM_VOLUME", 0.3f).commit();
        host.call("BGMControll", "play", "bgm_title.wav");
        MediaPlayer player = a.BGMPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0);

        host.call("BGMControll", "play", "bgm_title.wav");
        // Playing the track that is already playing keeps the same player. Stop releases the
        // player and clears the field.
        assertSame(player, a.BGMPlayer);
        host.call("BGMControll", "stop", "bgm_title.wav");
        assertNull(a.BGMPlayer);
    }

    @Test
    public void voicePlaysOnceAndStops() throws Exception {
        host.call("VoiceControll", "play", "bgm_title.wav");
        assertTrue(a.VoicePlayer.isPlaying());
        assertFalse(a.VoicePlayer.isLooping());
        // With no voice volume saved, the voice plays at 0.5.
        assertEquals(0.5f, shadowOf(a.VoicePlayer).getLeftVolume(), 0);

        //鳴り終えた同じボイスはもう一度鳴る
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Idling two seconds passes the one-second duration, so completion clears VoicePlayer.
        assertNull(a.VoicePlayer);
        host.call("VoiceControll", "play", "bgm_title.wav");
        assertTrue(a.VoicePlayer.isPlaying());
        host.call("VoiceControll", "stop", "bgm_title.wav");
        assertNull(a.VoicePlayer);
    }

    @Test
    public void volumeIsKeptAppliedAndSentToPage() throws Exception {
        host.call("BGMControll", "play", "bgm_title.wav");
        host.call("SetBGMVolume", "0.8");
        assertEquals(0.8f, host.pref().getFloat("BGM_VOLUME", 0), 0);
        assertEquals(0.8f, shadowOf(a.BGMPlayer).getLeftVolume(), 0);
        // The page learns the new volume through a loaded javascript: URL.
        assertEquals("javascript:bgmFnc.volume(0.8)", host.web().getLastLoadedUrl());

        host.call("SetVoiceVolume", "0.2");
        assertEquals(0.2f, host.pref().getFloat("VOICE_VOLUME", 0), 0);
        assertEquals("javascript:seFnc.volume(0.2)", host.web().getLastLoadedUrl());
    }

    @Test
    public void soundTheAppLacksIsDownloadedThenPlayedOnce() throws Exception {
        // Deleting the downloaded copy makes play fetch the file from the host first and then play
        // it, for voice and for BGM alike.
        assertTrue(a.getFileStreamPath("voice_hello.wav").delete());
        host.call("VoiceControll", "play", "voice_hello.wav");
        assertTrue(a.getFileStreamPath("voice_hello.wav").exists());
        assertTrue(a.VoicePlayer.isPlaying());
        assertEquals("voice_hello.wav", a.nowVoice);
        assertTrue(a.getFileStreamPath("voice_hello.wav").delete());
        host.call("BGMControll", "play", "voice_hello.wav");
        assertTrue(a.BGMPlayer.isPlaying());

        //ホストにもないサウンドは一度だけダウンロードを試して終わる
        long before = logCount("emisuri", "HTTPFileDownload : 非同期処理が終了しました。");
        host.call("BGMControll", "play", "nothing.wav");
        assertEquals(before + 1, logCount("emisuri", "HTTPFileDownload : 非同期処理が終了しました。"));
        // The single failed attempt leaves no player for the missing file.
        assertNull(a.BGMPlayer);
    }

    @Test
    public void soundPausesInBackgroundAndResumes() throws Exception {
        host.call("BGMControll", "play", "bgm_title.wav");
        host.call("VoiceControll", "play", "voice_hello.wav");
        // Pausing the activity pauses both players, and resuming starts both again.
        host.controller.pause();
        assertFalse(a.BGMPlayer.isPlaying());
        assertFalse(a.VoicePlayer.isPlaying());
        host.controller.resume();
        assertTrue(a.BGMPlayer.isPlaying());
        assertTrue(a.VoicePlayer.isPlaying());
    }
}

/*
 * Drives AgoraHelper's voice features with a second RtcEngine in the same process acting as player
 * 2002, whose audio-state events go into heard. The tests register the helper's script callbacks,
 * join a live or room channel, trigger events on the engines (speaking, role changes, token
 * expiry, connection changes) and await the matching payloads. One test also covers the headset
 * receiver and audio mixing. The last lists songs from a content provider registered for the media
 * authority.
 */
package com.test.sdk;

import static com.test.sdk.AgoraTestSupport.await;
import static com.test.sdk.AgoraTestSupport.awaitJson;
import static com.test.sdk.AgoraTestSupport.payloads;
import static com.test.sdk.AgoraTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AgoraVoiceTest {
    private static final String R = "registerCallback";
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Kept so the tests can keep acting as the other player after it has joined.
     */
    private RtcEngine other;

    /** A second engine in this process: the other player, a broadcaster with uid 2002. */
    private RtcEngine otherPlayer(Context context) {
        // Records "audio <uid> <state>" for each remote audio state change this engine sees.
        other = RtcEngine.create(context, "app", new IRtcEngineEventHandler() {
            @Override
            public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
                heard.add("audio " + uid + " " + state);
            }
        });
        // A broadcaster in a live-broadcasting channel, so the helper reports 2002 with
        // audienceTag false.
        other.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        other.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        return other;
    }

    /**
     * Polls heard up to 250 times at 20 ms; unlike AgoraTestSupport.await, it does not idle the
     * main looper.
     */
    private void awaitHeard(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !heard.contains(event); i++) Thread.sleep(20);
        assertTrue(event + " in " + heard, heard.contains(event));
    }

    private RtcEngine engine() {
        return AgoraHelper.getInstance().getVoice().rtcEngine();
    }

    @After
    public void tearDown() {
        AgoraHelper.getInstance().onDestroy();
    }

    @Test
    public void liveChannelReportsJoinRolesVolumesTokenAndLeave() throws Exception {
        Cocos2dxActivity activity = start(Manifest.permission.RECORD_AUDIO);
        // RECORD_AUDIO was granted through start, so the permission check answers "granted".
        AgoraHelper.checkAgoraPermission("", "perm");
        awaitJson(R, "perm", Map.of("result", "granted"));
        AgoraHelper.setLeaveChannelCallback("leave");
        AgoraHelper.setTokenCallback("token");
        AgoraHelper.setOtherChangeCallback("other");
        AgoraHelper.setOtherVolumeCallback("others");
        AgoraHelper.setSelfVolumeCallback("self");
        // vad is a plain callback kind. The test later checks that it received exactly one payload
        // across several volume reports.
        AgoraHelper.updateSelfVad("", "vad");
        // The other player joins first, with uid 2002 and a null token.
        otherPlayer(activity).joinChannel(null, "live1", "", 2002);

        AgoraHelper.joinLiveChannel("live1", "token1", "join");
        // The join answer carries the helper's own uid, set by start, and the room id.
        awaitJson(R, "join", Map.of("uid", "1001", "roomId", "live1"));
        awaitJson(R, "other", Map.of("userId", "2002", "audienceTag", "false"));

        // changeRole(false) moves the helper from audience to broadcaster, as the old and new role
        // strings in the answer show.
        AgoraHelper.changeRole(false, "role");
        awaitJson(R, "role", Map.of("oldRoleString", "audience", "newRoleString", "broadcaster"));

        engine().speak(80);
        other.speak(120);
        // Volume 80 on the helper's engine gives a self report with vad 1, and volume 120 on 2002
        // shows up in the others report keyed by uid.
        awaitJson(R, "self", Map.of("volume", "80", "vad", "1"));
        awaitJson(R, "others", Map.of("2002", "120"));
        awaitJson("callback", "vad", Map.of("vad", "1"));
        // After at least two more self reports, vad must still hold only one payload.
        int selfReports = payloads(R, "self").size();
        await(R, "self", p -> payloads(R, "self").size() >= selfReports + 2);
        assertEquals(1, payloads("callback", "vad").size());

        // Mutes 2002 locally, clears the log and waits for three self reports. Nothing after the
        // second of them may be an others report, so reports for a muted user stop.
        AgoraHelper.setRoomOtherUserMute(2002, true);
        assertTrue(AgoraHelper.isUserMuted(2002));
        ShadowLog.clear();
        await(R, "self", p -> payloads(R, "self").size() >= 3);
        String log = AgoraTestSupport.scripts();
        assertFalse(log, log.substring(log.indexOf("(self,", log.indexOf("(self,") + 1)).contains("(others,"));
        AgoraHelper.setRoomOtherUserMute(2002, false);
        assertFalse(AgoraHelper.isUserMuted(2002));
        // Muting the local stream shows up on the other engine as 1001's audio state 0.
        AgoraHelper.muteLiveLocal(true);
        awaitHeard("audio 1001 0");

        // When 2002 switches to audience, this is reported through the other callback with
        // audienceTag true.
        other.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        awaitJson(R, "other", Map.of("userId", "2002", "audienceTag", "true"));
        // A token expiry is answered to the token callback with an empty object.
        engine().expireToken();
        await(R, "token", "{}"::equals);

        AgoraHelper.leaveLiveChannel();
        // The leave callback's payload is the fixed object {nope: nope}.
        awaitJson(R, "leave", Map.of("nope", "nope"));
    }

    @Test
    public void roomChannelSpeakerAndAudioMixing() throws Exception {
        Cocos2dxActivity activity = start(Manifest.permission.RECORD_AUDIO);
        AgoraHelper.setKickChannelCallback("kick");
        AgoraHelper.setAudioStateChangedCallback("mix");
        otherPlayer(activity).joinChannel(null, "room1", "", 2002);
        // Joining a room reports connection state 3, reason 1, to the kick callback. 2002 then
        // muting itself reaches the audio callback as state 0.
        AgoraHelper.joinRoomChannel("room1", "token1", "audio");
        awaitJson(R, "kick", Map.of("state", "3", "reason", "1"));
        other.muteLocalAudioStream(true);
        awaitJson(R, "audio", Map.of("uid", "2002", "state", "0"));

        // Calling onResume twice must still register only one headset-plug receiver.
        AgoraHelper.getInstance().onResume();
        AgoraHelper.getInstance().onResume();
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
        // A headset state of 1 turns the speakerphone off and 0 turns it back on; idling the
        // looper delivers each broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AgoraHelper.isSpeakerphoneEnabled());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AgoraHelper.isSpeakerphoneEnabled());

        // A temp .mp3 of 64 zero bytes is enough for startAudioMix. States 710, 711 and 713 must
        // arrive in this order for start, pause and stop.
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[64]);
        AgoraHelper.startAudioMix(song.getPath(), 0);
        awaitJson(R, "mix", Map.of("state", "710", "reason", "0"));
        AgoraHelper.pauseAudioMix();
        awaitJson(R, "mix", Map.of("state", "711", "reason", "0"));
        AgoraHelper.stopAudioMixing();
        awaitJson(R, "mix", Map.of("state", "713", "reason", "0"));
        song.delete();

        // Any connection change reaches kick with its own state and reason.
        engine().connectionChanged(5, 3);
        awaitJson(R, "kick", Map.of("state", "5", "reason", "3"));

        // onDestroy unregisters the headset receiver, leaving none for the intent.
        AgoraHelper.getInstance().onDestroy();
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
    }

    /** The device's songs, as the media provider lists them. */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same four rows for every query, ignoring projection, selection and
            // order. ring.mp3 lasts exactly 10000 ms, the limit the test name mentions.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION});
            cursor.addRow(new Object[]{"/sdcard/Music/b.mp3", "b.mp3", 200000});
            cursor.addRow(new Object[]{"/sdcard/Download/c.mp3", "c.mp3", 60000});
            cursor.addRow(new Object[]{"/sdcard/Music/ring.mp3", "ring.mp3", 10000});
            cursor.addRow(new Object[]{"/sdcard/Music/a.mp3", "a.mp3", 180000});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void getAllSongsAsksForStorageThenGroupsSongsOverTenSecondsByFolder() throws Exception {
        Cocos2dxActivity activity = start();
        // Without storage permission, getAllSongs answers an error object at once and requests
        // READ_EXTERNAL_STORAGE with the helper's request code.
        assertEquals("{\"error\": \"noPermission\"}", AgoraHelper.getAllSongs());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(AgoraHelper.LOCAL_STORAGE_REQUEST_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered only after the grant, under MediaStore.AUTHORITY, so the helper's media query
        // gets the Songs rows.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // Songs are grouped by parent folder in order of first appearance, kept in provider order
        // within a folder, and ring.mp3 at 10000 ms is dropped. The replace undoes the escaped
        // slashes in the JSON.
        assertEquals("[{\"url\":\"/sdcard/Music/\",\"musicList\":[{\"name\":\"b.mp3\",\"songLength\":200000},"
                + "{\"name\":\"a.mp3\",\"songLength\":180000}]},"
                + "{\"url\":\"/sdcard/Download/\",\"musicList\":[{\"name\":\"c.mp3\",\"songLength\":60000}]}]", AgoraHelper.getAllSongs().replace("\\/", "/"));
    }
}

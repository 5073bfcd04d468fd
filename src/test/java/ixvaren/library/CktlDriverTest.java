/*
 * Checks CktlDriver under Robolectric. Each test builds a fresh activity and driver and registers
 * a ShadowAudioTrack listener that copies every written PCM block and remembers the track; the
 * driver is deallocated afterwards. Most tests call init() so the archive catalogue is read, load
 * one or both groups, then drive players and compare their state, volumes and heap sizes with the
 * archive's content. The audio and file tests call the low-level hooks directly without init, and
 * the last test compares the two Manifest permission constants with the declared permission.
 */
package ixvaren.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.pm.PermissionInfo;
import android.media.AudioFormat;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CktlDriverTest {

    /**
     * Player types double as player numbers 0 to 2, so cktlGetPlayerInfo and status() accept
     * either.
     */
    private static final byte BGM = CktlDriver.cktlPlayerType_BGM;
    private static final byte AMBIENCE_A = CktlDriver.cktlPlayerType_AmbienceA;
    private static final byte AMBIENCE_B = CktlDriver.cktlPlayerType_AmbienceB;
    private static final byte STATUS = CktlDriver.cktlPlayerParameterType_Status;
    private static final byte SEQUENCE = CktlDriver.cktlPlayerParameterType_SequenceNo;

    private Activity activity;
    private CktlDriver driver;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * Last track the listener saw, used to read play state; it stays null until a write reaches
     * the listener.
     */
    private AudioTrack writtenTo;
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        writtenTo = track;
        written.write(data, 0, data.length);
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        driver = new CktlDriver(activity);
        // The listener is registered statically on ShadowAudioTrack, so tearDown must remove it or
        // it would keep collecting in later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        // Runs even when the test already deallocated, as the first test does.
        driver.cktlDealloc();
    }

    /** Six players: 0 to 2 are BGM, AmbienceA and AmbienceB, 3 to 5 take the other sequences. */
    private void init() {
        assertEquals(CktlDriver.cktlError_NoError, driver.cktlInit(20000, (byte) 6, "sound.sarc", true));
    }

    private byte[] asset() throws Exception {
        return activity.getAssets().open("sound.sarc").readAllBytes();
    }

    /** The platform minimum for the engine's output: 22050 Hz, stereo, 16-bit. */
    private static int minimumBuffer() {
        return AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    private short status(int player) {
        return driver.cktlGetPlayerInfo((byte) player, STATUS);
    }

    private byte[] volumes() {
        // Six slots, one per player created by init(), filled in player order.
        byte[] volumes = new byte[6];
        driver.cktlGetAudioTrackVolume(volumes);
        return volumes;
    }

    @Test
    public void initReadsTheArchiveAndOpensTheOutputUntilDealloc() throws Exception {
        init();
        // Static memory is expected to equal the archive's byte count.
        assertEquals(asset().length, driver.cktlGetMemorySize(CktlDriver.cktlMemoryType_Static));
        assertEquals(2, driver.cktlGetDataCount(CktlDriver.cktlDataType_Group));
        assertEquals(minimumBuffer(), driver.getBuffer().length);

        driver.cktlDealloc();
        assertNull(driver.getBuffer());
        // -1 layers marks the uninitialised state, in which cktlLoadGroup reports
        // cktlError_SystemIsUninitialized.
        assertEquals(-1, driver.cktlGetLayerLevel());
        assertEquals(CktlDriver.cktlError_SystemIsUninitialized, driver.cktlLoadGroup((short) 0));
    }

    @Test
    public void groupsLoadAndFreeInLayers() {
        init();
        // Each load pushes a layer: group 0 adds 4096 heap bytes and group 1 adds 8192, so two
        // loads give level 2 and 12288 bytes.
        assertEquals(0, driver.cktlLoadGroup((short) 0));
        assertEquals(0, driver.cktlLoadGroup((short) 1));
        assertEquals(2, driver.cktlGetLayerLevel());
        assertEquals(1, driver.cktlGetGroupNumber((short) 1));
        assertEquals(4096 + 8192, driver.cktlGetMemorySize(CktlDriver.cktlMemoryType_Heap));

        // Freeing the top layer drops only group 1's 8192 bytes, leaving level 1 and 4096.
        assertEquals(0, driver.cktlFreeTopLayer());
        assertEquals(1, driver.cktlGetLayerLevel());
        assertEquals(4096, driver.cktlGetMemorySize(CktlDriver.cktlMemoryType_Heap));

        // Both groups load on top of the kept layer, so group 0's 4096 bytes count twice: 4096 +
        // 4096 + 8192.
        assertEquals(0, driver.cktlLoadAllGroup(0));
        assertEquals(2, driver.cktlGetGroupNumber((short) 1));
        assertEquals(4096 + 4096 + 8192, driver.cktlGetMemorySize(CktlDriver.cktlMemoryType_Heap));
    }

    @Test
    public void sequencesPlayOnTheirPlayers() {
        init();
        driver.cktlLoadAllGroup(0);
        // Stoppable sequences go to the player named by type, while unstoppable sequences and call
        // labels take players 3, 4 and 5 in start order.
        assertEquals(0, driver.cktlStartStoppableSequence((short) 0, BGM));
        assertEquals(0, driver.cktlStartStoppableSequenceWithParameter((short) 3, AMBIENCE_A, (byte) 90, (byte) 20));
        assertEquals(0, driver.cktlStartUnstoppableSequence((short) 2));
        assertEquals(0, driver.cktlStartUnstoppableSequenceWithParameter((short) 4, (byte) 100, (byte) 30));
        assertEquals(0, driver.cktlStartSequence((short) 3, (byte) 80, (byte) 64));

        short[] sequences = new short[6];
        for (int player = 0; player < 6; player++) {
            sequences[player] = driver.cktlGetPlayerInfo((byte) player, SEQUENCE);
        }
        // Call label 3 plays sequence 5.
        assertArrayEquals(new short[] {0, 3, -1, 2, 4, 5}, sequences);
        // Sequences started without a volume read 127, an idle player reads 0, and the others keep
        // the volume they were given.
        assertArrayEquals(new byte[] {127, 90, 0, 127, 100, 80}, volumes());
        assertEquals(CktlDriver.cktlPlayerState_Play, status(5));
    }

    @Test
    public void stopAndPauseWhatPlays() {
        init();
        driver.cktlLoadGroup((short) 0);
        // Sequence 0 starts on each typed player, then call labels 0 and 1 take players 3 and 4.
        for (byte type = BGM; type <= AMBIENCE_B; type++) {
            driver.cktlStartStoppableSequence((short) 0, type);
        }
        driver.cktlStartSequence((short) 0, (byte) 100, (byte) 64);
        driver.cktlStartSequence((short) 1, (byte) 100, (byte) 64);

        assertEquals(0, driver.cktlStopStoppableSequence(BGM, (short) 0));
        // A fade time of 30 leaves AmbienceA in FadeOut, whereas fade 0 on BGM stops it at once.
        assertEquals(0, driver.cktlStopSequence(AMBIENCE_A, (short) 30));
        // Stopping by call label 0 stops player 3, the one that label started.
        assertEquals(0, driver.cktlStopSequenceWithLabel((short) 0, (short) 0));
        assertEquals(0, driver.cktlPauseStoppableSequence(AMBIENCE_B, (byte) 1));
        // cktlPauseSequence takes a player number rather than a player type.
        assertEquals(0, driver.cktlPauseSequence((byte) 4));
        assertEquals(CktlDriver.cktlPlayerState_Stop, status(0));
        assertEquals(CktlDriver.cktlPlayerState_FadeOut, status(1));
        assertEquals(CktlDriver.cktlPlayerState_Pause, status(2));
        assertEquals(CktlDriver.cktlPlayerState_Stop, status(3));
        assertEquals(CktlDriver.cktlPlayerState_Pause, status(4));

        // Flag 0 resumes what flag 1 paused, returning AmbienceB to Play.
        assertEquals(0, driver.cktlPauseStoppableSequence(AMBIENCE_B, (byte) 0));
        assertEquals(CktlDriver.cktlPlayerState_Play, status(2));
        // Every one of the six players ends in Stop, the paused ones included.
        driver.cktlStopAllSequence();
        for (int player = 0; player < 6; player++) {
            assertEquals(CktlDriver.cktlPlayerState_Stop, status(player));
        }
    }

    @Test
    public void changesReachThePlayerByTypeAndByNumber() {
        init();
        driver.cktlLoadGroup((short) 0);
        driver.cktlStartStoppableSequence((short) 0, BGM);
        driver.cktlStartUnstoppableSequence((short) 1);

        // Each change comes in a by-type form and a by-player-number form; player 3 holds the
        // unstoppable sequence 1.
        assertEquals(0, driver.cktlChangeTempoWithPlayerType(BGM, (short) 150));
        assertEquals(0, driver.cktlChangeTempo((byte) 3, (short) 80));
        assertEquals(0, driver.cktlChangeVolumeWithPlayerType(BGM, (byte) 50));
        assertEquals(0, driver.cktlChangeVolume((byte) 3, (byte) 60));
        assertEquals(0, driver.cktlTransposeKeyWithPlayerType(BGM, (byte) 2));
        assertEquals(0, driver.cktlTransposeKey((byte) 3, (byte) -3));
        assertEquals(0, driver.cktlChangePanWithPlayerType(BGM, (byte) 10));
        assertEquals(0, driver.cktlChangePan((byte) 3, (byte) 100));
        assertEquals(0, driver.cktlChangePitch((byte) 3, (short) 200));

        assertEquals(150, driver.cktlGetPlayerInfo(BGM, CktlDriver.cktlPlayerParameterType_Tempo));
        assertEquals(80, driver.cktlGetPlayerInfo((byte) 3, CktlDriver.cktlPlayerParameterType_Tempo));
        assertEquals(2, driver.cktlGetPlayerInfo(BGM, CktlDriver.cktlPlayerParameterType_Transpose));
        assertEquals(-3, driver.cktlGetPlayerInfo((byte) 3, CktlDriver.cktlPlayerParameterType_Transpose));
        // Only the two playing players carry changed volumes: 50 on BGM and 60 on player 3.
        assertArrayEquals(new byte[] {50, 0, 0, 60, 0, 0}, volumes());
    }

    @Test
    public void playerStateIsRead() {
        init();
        driver.cktlLoadGroup((short) 1);
        driver.cktlStartStoppableSequenceWithParameter((short) 4, AMBIENCE_B, (byte) 70, (byte) 64);
        driver.cktlStartUnstoppableSequence((short) 5);

        // cktlGetStoppableSequenceInfo reads by player type; the unused BGM player reports
        // sequence -1.
        assertEquals(4, driver.cktlGetStoppableSequenceInfo(AMBIENCE_B, SEQUENCE));
        assertEquals(CktlDriver.cktlPlayerState_Play, driver.cktlGetStoppableSequenceInfo(AMBIENCE_B, STATUS));
        assertEquals(-1, driver.cktlGetStoppableSequenceInfo(BGM, SEQUENCE));
        assertEquals(5, driver.cktlGetPlayerInfo((byte) 3, SEQUENCE));
        // Player 3 reports a tempo of 100 because none was set for it.
        assertEquals(100, driver.cktlGetPlayerInfo((byte) 3, CktlDriver.cktlPlayerParameterType_Tempo));
        assertArrayEquals(new byte[] {0, 0, 70, 127, 0, 0}, volumes());
    }

    @Test
    public void catalogueComesFromTheArchive() {
        init();
        assertEquals(2, driver.cktlGetDataCount(CktlDriver.cktlDataType_Audio));
        assertEquals(2, driver.cktlGetDataCount(CktlDriver.cktlDataType_Bank));
        // The counts and names match the archive: five call labels, two in group 0 and three in
        // group 1, with label 3 in group 1.
        assertEquals(5, driver.cktlGetDataCount(CktlDriver.cktlDataType_CallLabel));
        assertEquals(6, driver.cktlGetDataCount(CktlDriver.cktlDataType_Sequence));
        assertEquals(2, driver.cktlGetCallLabelCount((byte) 0));
        assertEquals(3, driver.cktlGetCallLabelCount((byte) 1));
        assertEquals(8192, driver.cktlGetGroupDataSize((byte) 1));
        assertEquals("FOREST_WIND", driver.cktlGetLabelName((short) 1));
        assertEquals("SWORD_HIT", driver.cktlGetLabelName((short) 3));
        assertEquals("field", driver.cktlGetGroupName((short) 0));
        assertEquals("battle", driver.cktlGetGroupName((short) 1));
        assertEquals(1, driver.cktlGetLabelInfo((short) 3, CktlDriver.cktlLabelInfoType_GroupNo));
        assertEquals(1, driver.cktlGetLabelInfo((short) 3, CktlDriver.cktlLabelInfoType_BankNo));
        assertEquals(100, driver.cktlGetLabelInfo((short) 3, CktlDriver.cktlLabelInfoType_MasterVolume));
        assertEquals(30, driver.cktlGetLabelInfo((short) 3, CktlDriver.cktlLabelInfoType_SequencePriority));

        driver.cktlLoadGroup((short) 1);
        driver.cktlStartSequence((short) 3, (byte) 100, (byte) 64);
        driver.cktlStartSequence((short) 3, (byte) 100, (byte) 64);
        // Starting label 3 twice raises its reference count to 2.
        assertEquals(2, driver.cktlGetLabelInfo((short) 3, CktlDriver.cktlLabelInfoType_ReferenceCount));
    }

    @Test
    public void suspendAndResumeStopAndRestartTheTrack() {
        init();
        driver.cktlLoadGroup((short) 0);
        driver.cktlStartStoppableSequence((short) 0, BGM);
        // The write gives the listener a track, whose play state the suspend and resume calls then
        // change.
        driver.fillBuffer(4);

        driver.cktlSuspendSystem();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, writtenTo.getPlayState());
        driver.cktlResumeSystem();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, writtenTo.getPlayState());
        assertEquals(CktlDriver.cktlPlayerState_Play, status(0));

        // Without a track only the engine is suspended and resumed.
        assertEquals(0, driver.deinitAudio());
        driver.cktlSuspendSystem();
        driver.cktlResumeSystem();
        assertEquals(CktlDriver.cktlPlayerState_Play, status(0));
    }

    @Test
    public void pcmStreamsThroughTheSharedBuffer() {
        assertNull(driver.getBuffer());
        assertEquals(0, driver.initAudioThread());
        // initAudioThread is expected to raise the calling thread, here the test's own, to maximum
        // priority.
        assertEquals(Thread.MAX_PRIORITY, Thread.currentThread().getPriority());
        // The requested 8192 bytes come back as the buffer length.
        assertEquals(8192, driver.initAudio(44100, 1, 1, 8192));
        byte[] buffer = driver.getBuffer();
        assertEquals(8192, buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) i;
        }

        // Only the first 100 bytes of the shared buffer reach the track, which is then playing.
        assertEquals(0, driver.fillBuffer(100));
        assertArrayEquals(Arrays.copyOf(buffer, 100), written.toByteArray());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, writtenTo.getPlayState());
        assertEquals(0, driver.deinitAudio());
        assertNull(driver.getBuffer());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, writtenTo.getPlayState());
    }

    @Test
    public void initAudioKeepsThePlatformMinimumAndOneTrack() {
        int minimum = minimumBuffer();
        // A 16-byte request is raised to the platform minimum. A second initAudio while a track is
        // open returns -1, as does a second deinitAudio.
        assertEquals(minimum, driver.initAudio(22050, 2, 1, 16));
        assertEquals(minimum, driver.getBuffer().length);
        assertEquals(-1, driver.initAudio(22050, 2, 1, 16));
        assertEquals(0, driver.deinitAudio());
        assertEquals(-1, driver.deinitAudio());
    }

    @Test
    public void filesAreReadFromAssetsAndFromTheFileSystem() throws Exception {
        byte[] asset = asset();
        // openFile returns the file's length, or 0 when it cannot be opened.
        assertEquals(asset.length, driver.openFile("sound.sarc"));
        byte[] buf = new byte[8];
        assertEquals(5, driver.readFile(buf, 5));
        // The seek is relative, so after reading 5 bytes and skipping 2, the next 3 bytes come
        // from offsets 7 to 9.
        assertEquals(1, driver.seekFile(2));
        assertEquals(3, driver.readFile(buf, 3));
        assertArrayEquals(Arrays.copyOfRange(asset, 7, 10), Arrays.copyOf(buf, 3));
        assertEquals(1, driver.closeFile());

        File file = File.createTempFile("cktl", ".sarc");
        try {
            Files.write(file.toPath(), new byte[] {1, 2, 3});
            // A /mnt path that leads to the temporary file.
            assertEquals(3, driver.openFile("/mnt/.." + file.getAbsolutePath()));
            // readFile returns the count it got, 3 of the 8 asked for, then -1 at end of file.
            assertEquals(3, driver.readFile(buf, 8));
            assertEquals(-1, driver.readFile(buf, 8));
            assertEquals(1, driver.closeFile());
        } finally {
            file.delete();
        }
    }

    @Test
    public void missingFilesAndNoStream() {
        // With no stream open, seekFile and closeFile still return 1.
        assertEquals(1, driver.seekFile(4));
        assertEquals(1, driver.closeFile());
        // A missing asset and a missing file-system path both give 0, and cktlInit reports a
        // missing archive with its own error code.
        assertEquals(0, driver.openFile("missing.sarc"));
        assertEquals(0, driver.openFile("/data/missing.sarc"));
        assertEquals(CktlDriver.cktlError_ArchiveFileDoesNotExist,
                driver.cktlInit(20000, (byte) 6, "missing.sarc", true));
    }

    @Test
    public void bothManifestClassesNameTheDeclaredPermission() throws Exception {
        // Both Manifest classes hold the same permission string, which the package declares with
        // signature protection.
        assertEquals(jp.co.dalravo.mmfw.Manifest.permission.C2D_MESSAGE,
                com.ixsafen.GoogleCloudMessaging.Manifest.permission.C2D_MESSAGE);
        PermissionInfo info = activity.getPackageManager()
                .getPermissionInfo(jp.co.dalravo.mmfw.Manifest.permission.C2D_MESSAGE, 0);
        assertEquals("jp.co.dalravo.mmfw", info.packageName);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}

/*
 * Walks through a game's use of the driver against a Robolectric activity and prints each result
 * instead of asserting it. It initialises from the packaged archive, lists the groups and call
 * labels, loads group 0, starts a BGM sequence and a call label, and changes the tempo. It then
 * reads the state of four players, suspends and resumes, stops everything and deallocates. The
 * calls run in that order: init first, loading before playback, dealloc last.
 */
package ixvaren.library;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What a game does with the driver: run it with mvn -q test -Dtest=CktlDriverExample.
 */
@RunWith(RobolectricTestRunner.class)
public class CktlDriverExample {

    @Test
    public void playTheArchive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CktlDriver driver = new CktlDriver(activity);

        // The printed value is the driver's error code; the test suite expects cktlError_NoError
        // here when the archive is present.
        System.out.println("cktlInit: " + driver.cktlInit(16384, (byte) 8, "sound.sarc", true));
        // The group count is re-read on each pass, and the short counter is narrowed to a byte for
        // the size query.
        for (short group = 0; group < driver.cktlGetDataCount(CktlDriver.cktlDataType_Group); group++) {
            System.out.println("group " + group + ": " + driver.cktlGetGroupName(group)
                    + ", " + driver.cktlGetGroupDataSize((byte) group) + " bytes");
        }
        for (short label = 0; label < driver.cktlGetDataCount(CktlDriver.cktlDataType_CallLabel); label++) {
            System.out.println("label " + label + ": " + driver.cktlGetLabelName(label));
        }
        System.out.println("cktlLoadGroup(0): " + driver.cktlLoadGroup((short) 0));
        System.out.println("BGM sequence 0: "
                + driver.cktlStartStoppableSequence((short) 0, CktlDriver.cktlPlayerType_BGM));
        System.out.println("call label 1: " + driver.cktlStartSequence((short) 1, (byte) 100, (byte) 64));
        System.out.println("BGM tempo 150: "
                + driver.cktlChangeTempoWithPlayerType(CktlDriver.cktlPlayerType_BGM, (short) 150));
        // Polls players 0 to 3, fewer than the 8 requested in cktlInit.
        for (byte player = 0; player < 4; player++) {
            System.out.println("player " + player
                    + ": sequence " + driver.cktlGetPlayerInfo(player, CktlDriver.cktlPlayerParameterType_SequenceNo)
                    + ", status " + driver.cktlGetPlayerInfo(player, CktlDriver.cktlPlayerParameterType_Status)
                    + ", tempo " + driver.cktlGetPlayerInfo(player, CktlDriver.cktlPlayerParameterType_Tempo));
        }
        driver.cktlSuspendSystem();
        driver.cktlResumeSystem();
        System.out.println("suspended and resumed");
        driver.cktlStopAllSequence();
        System.out.println("BGM status after stopping all: "
                + driver.cktlGetPlayerInfo(CktlDriver.cktlPlayerType_BGM, CktlDriver.cktlPlayerParameterType_Status));
        driver.cktlDealloc();
        // After cktlDealloc the layer level is expected to read -1.
        System.out.println("layers after cktlDealloc: " + driver.cktlGetLayerLevel());
    }
}

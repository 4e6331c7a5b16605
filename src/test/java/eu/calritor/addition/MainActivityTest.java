/*
 * Drives MainActivity under Robolectric and checks how it grades digits typed on its keypad, keeps
 * score and answers its menu items, through the board bitmap, toasts, speech and the score text.
 * Each test calls start(), which sets the activity's date from SEED before setup, so each run
 * draws the same problems and the pressed digits can be worked out in advance. The helpers press
 * keys by resource name, click menu items through the activity's shadow, read the score, and scan
 * the board for a colour. OtherScreensTest reuses the static press and spoken.
 */
package eu.calritor.addition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    // Seeds the activity's Random: the first problem is 4.6 + 7.8, the next key draws 20 for the
    // ad, then 2.0 + 9.3 at 1 digit and 1 decimal, or 820 and 193 at three digits in all.
    static final long SEED = 397;

    /**
     * Kept so tests can drive the lifecycle later with pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class);
        // Set on the unstarted instance because setup() runs create through resume and a problem
        // is already on the board after it, so the date must be in place first.
        controller.get().date = new Date(SEED);
        activity = controller.setup().get();
    }

    private void press(String keys) {
        press(activity, keys);
    }

    static void press(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // The id name is button_ plus the character, so press("421") clicks button_4, button_2
            // and button_1 in that order.
            int id = activity.getResources().getIdentifier("button_" + key, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
    }

    private void next() {
        activity.findViewById(R.id.next).performClick();
    }

    private void menu(int id) {
        // Selects the item through the activity as a tap would, without opening the menu.
        shadowOf(activity).clickMenuItem(id);
    }

    private String score() {
        return ((TextView) activity.findViewById(R.id.score)).getText().toString();
    }

    static String spoken() {
        // Takes the last TextToSpeech created anywhere in the test, so it reflects this activity
        // only while no other screen has made one since.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** Whether the board shows a pixel of the colour between two lines, given in parts of its height. */
    private boolean board(int color, double from, double to) {
        // Needs the ImageView to hold a BitmapDrawable; the pixels are real because the class runs
        // with native graphics.
        Bitmap board = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // From is floored and to is exclusive: on a 1000-pixel-high board, board(c, 0.5, 1) scans
        // rows 500 to 999.
        for (int y = (int) (from * board.getHeight()); y < to * board.getHeight(); y++) {
            for (int x = 0; x < board.getWidth(); x++) {
                // Only an exact colour match counts, so blended edge pixels of another shade are
                // ignored.
                if (board.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launchDrawsAProblemAndTheScore() {
        start();
        assertTrue(board(Color.BLUE, 0, 1));
        // At launch red shows only in the lower half; the carry test below looks for red in the
        // top 40 percent once a carry is made.
        assertTrue(board(Color.RED, 0.5, 1));
        assertFalse(board(Color.RED, 0, 0.5));
        assertEquals("Score 0/0", score());
    }

    @Test
    public void rightDigitsCarryOverThePointToAFinalCarry() {
        start();
        // 4 answers the rightmost column, 6 + 8 = 14, whose carry of 1 is then marked near the
        // top.
        press("4");
        assertEquals("Well done!", ShadowToast.getTextOfLatestToast());
        assertTrue(board(Color.RED, 0, 0.4));
        // 2 answers 4 + 7 + 1 = 12, and 1 is the final carry as a new leading digit, which
        // completes and counts the problem.
        press("21");
        assertEquals("Score 1/1", score());
        // The next key press only draws a new problem: 2.0 + 9.3 is then solved with 3, 1, 1.
        press("9");
        assertEquals("Score 1/1", score());
        press("311");
        assertEquals("Score 2/2", score());
    }

    @Test
    public void wrongDigitsAreCountedWithTheRightSum() {
        start();
        // 4 is right for 6 + 8, then 9 is wrong for 4 + 7 + 1; the toast gives the right sum and
        // the problem counts as answered.
        press("49");
        assertEquals("Wrong! 4 + 7 + 1 = 12", ShadowToast.getTextOfLatestToast());
        assertEquals("Score 0/1", score());
        // After a wrong digit, 2.0 + 9.3 is already up, so this 9 is graded at once against its
        // rightmost column 0 + 3.
        press("9");
        assertEquals("Wrong! 0 + 3 = 3", ShadowToast.getTextOfLatestToast());
        assertEquals("Score 0/2", score());
    }

    @Test
    public void tenCountedAnswersRaiseTheLevelAndResetTheScore() {
        // Nine answers are stored under key counter of preferences MainActivity, so the single
        // answer below, though wrong, makes ten.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putInt("counter", 9).commit();
        start();
        press("9");
        assertEquals("Score 0/0", score());
        // From the default of 1, one press gives 2, as the digits test shows; 3 here means the
        // level was raised by one.
        menu(R.id.action_digits);
        assertEquals("3 digits before the point", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextKeyDrawsANewProblem() {
        start();
        // 4.6 + 7.8 is skipped unanswered and is not counted, as the score of 1/1 shows.
        next();
        press("311");
        assertEquals("Score 1/1", score());
    }

    @Test
    public void instructionsShowTheHelp() {
        start();
        menu(R.id.action_instructions);
        assertEquals(activity.getString(R.string.help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void digitsCycleAndSetTheNextProblem() {
        start();
        // The new setting is both shown and spoken, and applies from the next problem, 82.0 +
        // 19.3.
        menu(R.id.action_digits);
        assertEquals("2 digits before the point", ShadowToast.getTextOfLatestToast());
        assertEquals("2 digits before the point", spoken());
        next();
        // 3, then 2 + 9 = 11 gives 1, 8 + 1 + 1 = 10 gives 0, and the final carry 1.
        press("3101");
        assertEquals("Score 1/1", score());
        menu(R.id.action_digits);
        menu(R.id.action_digits);
        menu(R.id.action_digits);
        // Four presses in all bring the setting back to 1.
        assertEquals("1 digits before the point", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decimalsCycleAndSetTheNextProblem() {
        start();
        // From the default of 1 decimal, one press gives 2 and a second gives 0.
        menu(R.id.action_decimals);
        assertEquals("2 decimals", ShadowToast.getTextOfLatestToast());
        // 8.20 + 1.93
        next();
        // Same digits as 82.0 + 19.3: 3, 1 carrying, 0 carrying, then 1.
        press("3101");
        assertEquals("Score 1/1", score());
        menu(R.id.action_decimals);
        assertEquals("0 decimals", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoreResets() {
        start();
        press("9");
        menu(R.id.action_score);
        assertEquals("Score 0/0", score());
    }

    @Test
    public void carryMarksCanBeTurnedOff() {
        start();
        menu(R.id.action_carries);
        assertEquals("Carry marks off", ShadowToast.getTextOfLatestToast());
        press("4");
        assertEquals("Well done!", ShadowToast.getTextOfLatestToast());
        // With marks off, the top 40 percent that held the red carry mark stays free of red.
        assertFalse(board(Color.RED, 0, 0.4));
        menu(R.id.action_carries);
        assertEquals("Carry marks on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoreIsKeptAcrossStartsAndWrittenOnStop() throws Exception {
        start();
        press("421");
        // Stop has to follow pause for the controller to keep the lifecycle order; stopping is
        // what writes the score.
        controller.pause().stop();
        File file = activity.getFileStreamPath("score_p4.txt");
        // The file holds only the count of right answers, 1.
        assertEquals("1", new String(Files.readAllBytes(file.toPath())));
        // A second activity in the same test reads the kept score back.
        start();
        assertEquals("Score 1/1", score());
    }

    @Test
    public void messagesAreSpokenUntilTheScreenCloses() {
        start();
        press("9");
        // The wrong first digit is spoken with the first column's sum.
        assertEquals("Wrong! 6 + 8 = 14", spoken());
        // 3 answers 0 + 3 of 2.0 + 9.3, drawn right after the wrong answer.
        press("3");
        assertEquals("Well done!", spoken());
        controller.pause().stop().destroy();
        // Destroying the screen is expected to shut its speech engine down.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void anInterstitialShownLoadsTheNext() {
        start();
        // The ad fields are private, so they are read by reflection.
        Object request = ReflectionHelpers.getField(activity, "adRequest");
        // The next key draws 20, below the 30 percent that show an ad.
        next();
        // show() here calls onAdClosed at once, so a different request and a loaded interstitial
        // mean a new request was built and loaded after the ad was shown.
        assertNotSame(request, ReflectionHelpers.getField(activity, "adRequest"));
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(activity, "interstitial")).isLoaded());
    }
}

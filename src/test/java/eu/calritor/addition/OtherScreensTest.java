/*
 * Checks the screens MainActivity's menu leads to, Author, Enter_my, Your and Exemples, by
 * clicking a menu item, taking the intent recorded as started and building that activity from it.
 * open and started assert that the intent names the expected class before it is used. Keys and
 * speech go through MainActivityTest's static press and spoken. Most tests end by destroying the
 * screen and checking that its speech engine was shut down.
 */
package eu.calritor.addition;

import static eu.calritor.addition.MainActivityTest.press;
import static eu.calritor.addition.MainActivityTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /** Chooses a menu item on a screen and returns the screen it starts, not yet set up. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int item, Class<T> type) {
        // The click only records the intent; the caller gets an unstarted controller and runs
        // setup, so fields can be set first.
        shadowOf(from).clickMenuItem(item);
        return Robolectric.buildActivity(type, started(from, type));
    }

    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Takes the intent off the shadow's queue, so each check consumes one start; with none
        // started it returns null and getComponent fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static MainActivity main() {
        // Unseeded: these tests need only a launching screen, not its problems.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void authorShowsThePageUntilCancelled() {
        Author author = open(main(), R.id.action_author, Author.class).setup().get();
        WebView web = author.findViewById(R.id.author_web);
        assertEquals("http://www.author-site.example", shadowOf(web).getLastLoadedUrl());
        ((ViewGroup) web.getParent()).getChildAt(0).performClick();
        // The first child of the WebView's parent, clicked above, acts as the cancel control.
        assertTrue(author.isFinishing());
    }

    @Test
    public void yourNumbersAreCheckedAndHandedOn() {
        ActivityController<Enter_my> controller = open(main(), R.id.action_your, Enter_my.class).setup();
        Enter_my enter = controller.get();
        EditText sum1 = enter.findViewById(R.id.sum1);
        EditText sum2 = enter.findViewById(R.id.sum2);
        // The key is found by position, the third child of the fields' parent, so the layout order
        // matters.
        View key = ((ViewGroup) sum1.getParent()).getChildAt(2);
        assertEquals("Enter your numbers (1 - 9999999)", sum1.getHint().toString());
        // With both fields empty the prompt is both shown and spoken.
        key.performClick();
        assertEquals("Enter your numbers", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter your numbers", spoken());
        // 0 is below the range in the hint, so the entry is refused with the hint as toast.
        sum1.setText("0");
        sum2.setText("85");
        key.performClick();
        assertEquals("Enter your numbers (1 - 9999999)", ShadowToast.getTextOfLatestToast());
        // Too large even for an int, yet still answered with the range toast.
        sum1.setText("47000000000");
        key.performClick();
        assertEquals("Enter your numbers (1 - 9999999)", ShadowToast.getTextOfLatestToast());
        sum1.setText("47");
        // 47 and 85 are in range, so Your is started with both as int extras.
        key.performClick();
        Intent your = started(enter, Your.class);
        assertEquals(47, your.getIntExtra("sum1", 0));
        assertEquals(85, your.getIntExtra("sum2", 0));
        // The score item hands back to MainActivity.
        shadowOf(enter).clickMenuItem(R.id.action_score);
        started(enter, MainActivity.class);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void yourSumIsGradedAndStartedAgain() {
        // 47 + 85 has columns 7 + 5 = 12 and 4 + 8 + 1 = 13, then the final carry 1.
        Intent intent = new Intent(main(), Your.class).putExtra("sum1", 47).putExtra("sum2", 85);
        ActivityController<Your> controller = Robolectric.buildActivity(Your.class, intent).setup();
        Your your = controller.get();
        // Kept now, since later screens create their own instances.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // 2 is right for 7 + 5, then 9 is wrong for 4 + 8 + 1.
        press(your, "29");
        assertEquals("Wrong! 4 + 8 + 1 = 13", ShadowToast.getTextOfLatestToast());
        assertEquals("Wrong! 4 + 8 + 1 = 13", spoken());
        // The same sum starts again after the wrong digit; 2, 3, 1 give 132, counted as 1/2.
        press(your, "231");
        assertEquals("Score 1/2", text(your, R.id.score));
        your.findViewById(R.id.next).performClick();
        // Next restarts 47 + 85, so 2 is right again.
        press(your, "2");
        assertEquals("Well done!", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(speech).isShutdown());
        // A new screen with the same intent shows the kept score.
        your = Robolectric.buildActivity(Your.class, intent).setup().get();
        assertEquals("Score 1/2", text(your, R.id.score));
        // Each of these three items starts MainActivity instead of acting here.
        for (int item : new int[] {R.id.action_digits, R.id.action_decimals, R.id.action_carries}) {
            shadowOf(your).clickMenuItem(item);
            started(your, MainActivity.class);
        }
    }

    @Test
    public void examplesSolveAColumnATickWhileShown() {
        ActivityController<Exemples> controller = open(main(), R.id.action_examples, Exemples.class);
        // Must be set before setup so the ticks draw the seeded problems.
        controller.get().date = new Date(MainActivityTest.SEED);
        Exemples examples = controller.setup().get();
        Button next = examples.findViewById(R.id.next);
        // The keypad is hidden and the next button is labelled Addition.
        assertEquals(View.GONE, examples.findViewById(R.id.button_4).getVisibility());
        assertEquals("Addition", next.getText().toString());
        // The first tick drew 4.6 + 7.8; each later one solves a column.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertEquals("6 + 8 = 14  Next carries 1", text(examples, R.id.score));
        assertEquals("6 + 8 = 14  Next carries 1", ShadowToast.getTextOfLatestToast());
        assertEquals("6 + 8 = 14  Next carries 1", spoken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertEquals("4 + 7 + 1 = 12  Next carries 1", text(examples, R.id.score));
        // While paused, a full tick passes and nothing changes.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertEquals("4 + 7 + 1 = 12  Next carries 1", text(examples, R.id.score));
        controller.resume();
        // Resuming runs a tick at once, so idle() without time passing solves the final column.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 + 0 + 1 = 1", text(examples, R.id.score));
        assertEquals("0 + 0 + 1 = 1", spoken());
        // Pausing does not shut the speech engine.
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        // At two decimals the next tick draws 8.20 + 1.93, the one after adds its last column.
        shadowOf(examples).clickMenuItem(R.id.action_decimals);
        // Two ticks: the first draws the two-decimal problem, the second adds 0 + 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * 4800));
        assertEquals("0 + 3 = 3", text(examples, R.id.score));
        // The next button leads to MainActivity.
        next.performClick();
        started(examples, MainActivity.class);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }
}

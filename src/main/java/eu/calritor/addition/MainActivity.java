/*
 * Runs a column-addition drill: it draws two random decimal addends on a bitmap grid and asks for
 * their sum one digit at a time, from the rightmost digit leftwards, through ten digit handlers
 * that all feed calculate. calculate keeps shared state across key presses (column, row, carry,
 * pos_point and the initial and flag switches), checks each digit against the two addend digits
 * plus the carry, and draws the answer, the carry mark and the decimal point. A wrong digit or a
 * finished sum moves on to a new pair through start_again, and after ten counted exercises the
 * difficulty rises and the tally resets. Feedback goes out as toasts and speech, the tallies
 * persist in preferences, and interstitial ads show at random after some actions.
 */
package eu.calritor.addition;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * True until calculate draws a new pair; while true, the next calculate call starts an
     * exercise instead of checking a digit. start_again sets it back to true.
     */
    private boolean initial = true;
    /**
     * Carry into the current column, 0 or 1; prepare_test resets it to 0.
     */
    private int carry = 0;
    /**
     * Cell offset used when drawing the addends; it becomes -2 once they contain a decimal point,
     * so their last digit lines up with the first answer cell.
     */
    private int slide = 0;
    /**
     * Characters from the decimal point to the end of sum1, point included; for "4.7" it is 2.
     * When row reaches this value after a digit, the point is drawn in the answer.
     */
    private int pos_point = -1;
    private double sum1, sum2;
    private int point1, point2;
    /**
     * Set after a sum is fully entered, so the next key press only clears the board and draws a
     * new pair.
     */
    private boolean flag = false;
    private TextView mMessage, mScore;
    /**
     * Grid column for the answer: each entered digit is drawn at column + 2 after calculate
     * decrements it, and passing the point decrements it once more.
     */
    private int column;
    /**
     * 1-based position from the right of the digit being asked for; the decimal point also counts
     * as one position.
     */
    private int row;
    private int digit1, digit2;
    private EditText mSum1, mSum2;
    private Paint pencil;
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private ImageView mView;
    // CHANGING VARIABLES
    private int height, width;
    private int screenSize;
    private int division_spaces; // size of one grid cell in pixels
    /**
     * Text for speak_sms, which speaks it and then clears it.
     */
    private String sts;
    /**
     * score counts exercises solved and counter counts exercises finished either way; onCreate
     * restores both and onPause saves them.
     */
    private int score, counter = 0;
    private int length_sum1, length_sum2;
    private String s_sum1, s_sum2, s_result;
    /**
     * decimals and digits set the size of the random addends in prepare_test.
     */
    private int decimals = 1;
    private int digits = 1;
    /**
     * When true, a red "1" is drawn above the next column on each carry; the carry is used in the
     * check either way.
     */
    private boolean carries = true;
    /**
     * Chance in percent of trying an interstitial: nextInt(100) returns 0..99, so 30 of its 100
     * values fall below 30.
     */
    private int percent = 30;
    private Random random = new Random();
    // SAVING A PERMANENT VARIABLE
    private int score_p4;
    Date date = new Date();
// AD
    private AdRequest adRequest;
    private InterstitialAd interstitial;
// TEXT TO SPEECH
    private TextToSpeech ttss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Seeds the generator from the current time in milliseconds, so each launch draws a
        // different sequence.
        random.setSeed(date.getTime());
        //HEIGHT
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The bitmap keeps a 4:3 shape. In landscape its height is three quarters of the shorter
        // side, otherwise the whole shorter side: a 1080x1920 portrait screen gives a 1440x1080
        // bitmap, a 1920x1080 landscape one gives 1080x810.
        if (size.x > size.y) {
            height = Math.min(size.x, size.y) * 3 / 4;

        } else {
            height = Math.min(size.x, size.y);
        }
//TO INITIALIZE VOICE MODE
        ttss = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Once the engine reports no error, it speaks a single blank, using the
                // four-argument speak from Android 5.0 on and the three-argument one below it.
                if (status != TextToSpeech.ERROR) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ttss.speak(" ", TextToSpeech.QUEUE_FLUSH, null, "TTS");
                    } else {
                        ttss.speak(" ", TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        });
        width = (height * 4 / 3);
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // Opaque yellow-green background; the same color is later painted over a "?" to erase it.
        mCanvas.drawColor(0xFFDDFF00);
        pencil = new Paint();
        pencil.setColor(Color.BLUE);
        pencil.setStyle(Paint.Style.FILL_AND_STROKE);
        mView = findViewById(R.id.imageView);
        // Restores the tallies saved by onPause; both start at 0 when nothing is stored yet.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        score = settings.getInt("score", 0);
        counter = settings.getInt("counter", 0);
        mScore = findViewById(R.id.score);
        mScore.setText("Score " + score + "/" + counter);
        interstitial = new InterstitialAd(MainActivity.this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adRequest = new AdRequest.Builder().build();
        // Loads the first ad now; after each close the listener loads the next, so
        // displayInterstitial has something to show once a load finishes.
        interstitial.loadAd(adRequest);
// Prepare an Interstitial Ad Listener
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
                super.onAdClosed();
            }
        });
        // calculate below runs with initial true, so it calls prepare_test again and draws that
        // pair with its first "?".
        prepare_test();
        mView.setImageBitmap(mBitmap);

        calculate(mView);


    }

    public void displayInterstitial() {
        // Shows only an ad that has finished loading; otherwise does nothing.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void help() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.help));
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_instructions) {
            help();
            // The help text and the score reset may each be followed by an interstitial, with the
            // chance set by percent.
            if (random.nextInt(100) < percent) {
                displayInterstitial();
            }
        }

        if (id == R.id.action_digits) {

            digits();
        }

        if (id == R.id.action_decimals) {

            decimals();
        }

        if (id == R.id.action_score) {

            score();
            if (random.nextInt(100) < percent) {
                displayInterstitial();
            }
        }

        if (id == R.id.action_carries) {

            carries();
        }
        if (id == R.id.action_author) {
            author();
        }
        if (id == R.id.action_your) {
            Intent intent = new Intent(this, Enter_my.class);
            startActivity(intent);
        }

        if (id == R.id.action_examples) {

            Intent intent = new Intent(this, Exemples.class);
            startActivity(intent);
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void carries() {
        // Flips the carry marks and announces the new state as a toast and by speech.
        carries = !carries;
        if (carries) {
            Toast.makeText(this, getString(R.string.carrying_on), Toast.LENGTH_SHORT).show();
            sts = getString(R.string.carrying_on);
        } else {
            Toast.makeText(this, getString(R.string.carrying_off), Toast.LENGTH_SHORT).show();
            sts = getString(R.string.carrying_off);
        }
        speak_sms();
    }

    /**
     * Clears both tallies and shows 0/0; the stored values change at the next onPause.
     */
    private void score() {
        score = counter = 0;
        mScore.setText(getString(R.string.score) + " " + score + "/" + counter);
    }

    /**
     * Cycles digits 1, 2, 3, 4, 1: after 3, 4 % 4 gives 0, which is mapped back to 4, and after 4,
     * 5 % 4 gives 1. The new value applies from the next prepare_test.
     */
    private void digits() {
        digits++;
        digits %= 4;
        if (digits == 0) {
            digits = 4;
        }
        Toast.makeText(this, digits + " " + getString(R.string.digits_decimals), Toast.LENGTH_SHORT).show();
        sts = digits + " " + getString(R.string.digits_decimals);
        speak_sms();
    }

    private void decimals() {
        // Cycles decimals 1, 2, 0, 1 through % 3; the new value applies to the next pair.
        decimals++;
        decimals %= 3;
        Toast.makeText(this, decimals + " " + getString(R.string.decimals), Toast.LENGTH_SHORT).show();
        sts = decimals + " " + getString(R.string.decimals);
    }

    public void make_string_sum_initial() {
        // drawText takes a left x and a baseline y, so row n sits at y = n cells. The title goes
        // in row 1, sum1 in row 3 and sum2 in row 4, one character per cell, both right-aligned.
        // With column 5, two 3-character addends and slide -2, the characters fill cells 4 to 6,
        // "+" sits in cell 2 and the rule runs from cell 3 to cell 7.
        mCanvas.drawText(getString(R.string.addition), (division_spaces * 3), division_spaces, pencil);
// sum1
        for (int i = 0; i < s_sum1.length(); i++) {
            mCanvas.drawText(s_sum1.substring(i, i + 1), division_spaces * (column - length_sum1 + 4 + i + slide), division_spaces * 3, pencil);
        }
// sum2
        for (int i = 0; i < s_sum2.length(); i++) {
            mCanvas.drawText(s_sum2.substring(i, i + 1), division_spaces * (column - length_sum2 + 4 + i + slide), division_spaces * 4, pencil);
        }
        mCanvas.drawText("+", (division_spaces * (column - Math.max(s_sum2.length(), s_sum1.length()))), division_spaces * 4, pencil);
        mCanvas.drawLine(division_spaces * (column + 1 - Math.max(s_sum2.length(), s_sum1.length())), division_spaces * 5, division_spaces * (column + 2), division_spaces * 5, pencil);
    }

    public void prepare_test() {
        // Draws digits+decimals random digits and scales them down. For 2 digits and 1 decimal,
        // nextInt(1000)/10 gives 0.0 to 99.9. Trailing zeros are kept, so both addends show the
        // same decimals, and with 0 decimals the text still ends in ".0".
        s_sum1 = String.format(Locale.US, "%." + Math.max(decimals, 1) + "f", random.nextInt((int) Math.pow(10, digits+decimals))/Math.pow(10,decimals));
        s_sum2 = String.format(Locale.US, "%." + Math.max(decimals, 1) + "f", random.nextInt((int) Math.pow(10, digits+decimals))/Math.pow(10,decimals));
        mScore.setText(getString(R.string.score) + " " + score + "/" + counter);
        // A new pair starts without a carry.
        carry = 0;
    }

    public void calculate_0(View v) {
        // Each digit handler stores its digit as one-character text and runs calculate, which
        // checks it against the current column.
        s_result = 0 + "";
        calculate(v);
    }

    public void calculate_1(View v) {
        s_result = 1 + "";
        calculate(v);
    }

    public void calculate_2(View v) {
        s_result = 2 + "";
        calculate(v);
    }

    public void calculate_3(View v) {
        s_result = 3 + "";
        calculate(v);
    }

    public void calculate_4(View v) {
        s_result = 4 + "";
        calculate(v);
    }

    public void calculate_5(View v) {
        s_result = 5 + "";
        calculate(v);
    }

    public void calculate_6(View v) {
        s_result = 6 + "";
        calculate(v);
    }

    public void calculate_7(View v) {
        s_result = 7 + "";
        calculate(v);
    }

    public void calculate_8(View v) {
        s_result = 8 + "";
        calculate(v);
    }

    public void calculate_9(View v) {
        s_result = 9 + "";
        calculate(v);
    }

    public void calculate(View v) {
        // Exercises run while counter is below ten; the call after the tenth goes to the
        // difficulty step instead.
        if (counter < 10) {
            try {
                if (flag) {
                    start_again(mView);
                    return;
                }
// FIRST TIME
                 if (initial) {
                    prepare_test();
                    sum1 = Double.parseDouble(s_sum1);
                    sum2 = Double.parseDouble(s_sum2);
                    row = 1;

                    length_sum1 = s_sum1.length();
                    length_sum2 = s_sum2.length();
                    // indexOf gives -1 for a missing point, so point1 + point2 is -2 only when
                    // neither addend has one, and then the check below is skipped.
                    point1=s_sum1.indexOf(".");
                    point2=s_sum2.indexOf(".");
                    // Both addends must have the same number of decimals
                    if (s_sum1.length() - point1 != s_sum2.length() - point2 && point1 + point2 != -2) {
                        Toast.makeText(this, R.string.same_decimals, Toast.LENGTH_SHORT).show();
                        sts = getString(R.string.same_decimals);
                        speak_sms();
                        return;
                    }
                    // For "4.7", pos_point is 3 - 1 = 2: the point is the second position from the
                    // right.
                    if (point1>-1)
                    {
                        slide = -2;
                        pos_point=(s_sum1.length()-point1);
                    }
                    // column is the longer length plus 2, and the grid is that length plus 6 cells
                    // wide: two 3-character addends give column 5 and cells of width / 9 pixels.
                    // The stroke is a fifteenth of a cell and the text six sevenths of a cell.
                    column = Math.max(length_sum1, length_sum2) + 2;
                    division_spaces = width / (Math.max(length_sum1, length_sum2) + 6);
                    pencil.setStrokeWidth((division_spaces * 10) / 150);
                    pencil.setStyle(Paint.Style.FILL_AND_STROKE);
                    pencil.setTextSize(division_spaces * 6 / 7);
                    initial = false;// Now the sums are given.
                    make_string_sum_initial();
                    pencil.setColor(Color.RED);
                    // A red "?" in row 6 at column + 1 marks the first answer cell, under the last
                    // digit of the addends.
                    mCanvas.drawText("?", division_spaces * (column + 1), division_spaces * 6, pencil);
                    pencil.setColor(Color.BLUE);
                    mView.setImageBitmap(mBitmap);
                } else {
                    if (s_result.length() != 1) {
                        Toast.makeText(this, getString(R.string.digit_by_digit), Toast.LENGTH_SHORT).show();
                        sts = getString(R.string.digit_by_digit);
                        speak_sms();
                        return;

                    }
                    // Moves one cell left, so column + 2 is now the cell where the "?" stood.
                    column--;
                    // Nine leading zeros let row run past the left end of an addend, which is
                    // needed for a final carry digit; the padded index length - row + 9 reads
                    // original index length - row. For "4.7", row 1 reads '7', row 3 reads '4' and
                    // row 4 reads a padding '0'.
                    digit1 = Integer.parseInt(("000000000" + s_sum1).substring(s_sum1.length() - row + 9,s_sum1.length() - row + 10));
                    digit2 = Integer.parseInt(("000000000"+s_sum2).substring(s_sum2.length() - row + 9, s_sum2.length() - row + 10));
                    // The digit must equal the units digit of digit1 + digit2 + carry: for 7 + 5
                    // it is 2, with a carry of 1.
                    if (((digit1 + digit2 + carry) % 10) == Integer.parseInt(s_result))// TO CALCULATE ALSO WHICH ONE CARRIED
                    {

                        Toast.makeText(this, R.string.well, Toast.LENGTH_SHORT).show();
                        sts = getString(R.string.well);

                        speak_sms();
                        // Paints the "?" over in the background color to erase it before drawing
                        // the digit.
                        pencil.setColor(0xFFDDFF00);
                        mCanvas.drawText("?", division_spaces * (column + 2), division_spaces * 6, pencil);
                        pencil.setColor(Color.BLUE);
                        mCanvas.drawText(s_result, division_spaces * (column + 2), division_spaces * 6, pencil);
                        row++;
                        if ((digit2 + digit1 + carry) > 9) {
                            if (carries) {
                                pencil.setColor(Color.RED);
                                // When the next position is the point, the carry "1" goes one cell
                                // further left so it sits above the integer digit, not above the
                                // point.
                                if(pos_point==row) mCanvas.drawText("1", division_spaces * (column), division_spaces * 2, pencil);
                                else mCanvas.drawText("1", division_spaces * (column + 1), division_spaces * 2, pencil);
                                pencil.setColor(Color.BLUE);
                            }
                            carry = 1;
                        } else {
                            carry = 0;
                        }
                        // Skips the point: draws "." one cell left and moves row past it, so the
                        // point is reached once per exercise.
                        if (pos_point == row) {
                        column--;
                        mCanvas.drawText(".", division_spaces * (column + 2), division_spaces * 6, pencil);
                        row++;
                        }

                        // The sum is finished when no carry remains and row has passed every
                        // character of the longer addend; with "4.7" + "8.5" the entries 2, 3 and
                        // 1 give 13.2 and end at row 5.
                        if (carry == 0 && row > Math.max(s_sum2.length(), s_sum1.length())) {
                            score++;
                            counter++;
                            mScore.setText("Score " + score + "/" + counter);
                            sts = getString(R.string.well) + " " + getString(R.string.score) + " " + score + " " + getString(R.string.of_s) + " " + counter;
                            speak_sms();
                            // The next key press only clears the board and draws a new pair.
                            flag = true;
                        } else {
                            pencil.setColor(Color.RED);
                            mCanvas.drawText("?", division_spaces * (column + 1), division_spaces * 6, pencil);
                            pencil.setColor(Color.BLUE);
                        }
                    } else {
                        // Shows the correct column sum, naming the carry only when it is 1.
                        if (carry > 0) {
                            Toast.makeText(this, getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " + " + carry + " = " + (digit1 + digit2 + carry), Toast.LENGTH_SHORT).show();
                            sts = getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " + " + carry + " = " + (digit1 + digit2 + carry);
                        } else {
                            Toast.makeText(this, getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " = " + (digit1 + digit2 + carry), Toast.LENGTH_SHORT).show();
                            sts = getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " = " + (digit1 + digit2 + carry);
                        }
                        speak_sms();
                        column++;
                        // A wrong digit ends the exercise: counter rises without score, and
                        // start_again draws a new pair.
                        counter++;
                        mScore.setText("Score " + score + "/" + counter);
                        start_again(mView);
                    }
                }
                mView.setImageBitmap(mBitmap);

            } catch (Exception e) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }


        } else {// after ten exercises, raise the difficulty
            // After ten exercises digits grows up to 4, then decimals up to 3, then carries
            // toggles on each later round; score clears the tally and start_again draws a pair
            // with the new settings.
            if(digits<4){
                digits++;
            }
            else if(decimals<3){
                decimals++;
            }
            else carries();
            score();
            start_again(mView);
        }
    }

    private void author() {
        Intent intent = new Intent(this, Author.class);
        startActivity(intent);
    }

    public void start_again(View v) {

        // Clears the board and re-enters calculate with initial true, so a new pair is drawn at
        // once. flag is cleared before that call because calculate would otherwise route straight
        // back here.
        if (random.nextInt(100) < percent) {
            displayInterstitial();
        }
        initial = true;
        mCanvas.drawColor(0xFFDDFF00);
        flag = false;
        calculate(v);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //ANDROID SAVING PREFERENCE
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("score", score);
        editor.putInt("counter", counter);
        editor.putInt("score_p4", score_p4);
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        score_p4 = score;
        try {
            // Replaces the file with score as decimal text; any failure shows a long toast.
            FileOutputStream outputStream = openFileOutput("score_p4.txt", MODE_PRIVATE);
            outputStream.write(("" + score_p4).getBytes());
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(this, "DIDN'T SAVE SCORE", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine's service connection.
        ttss.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves each touch event unconsumed.
        return false;
    }

// TO SPEAK
    private void speak_sms() {
// Devices older than Android 5.0 use the older speak signature
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH drops any utterance still pending, so only the latest message is heard.
            ttss.speak(sts, TextToSpeech.QUEUE_FLUSH, null, "TTS");
        } else {
            ttss.speak(sts, TextToSpeech.QUEUE_FLUSH, null);
        }
        sts = "";
    }
}

/*
 * Runs an addition drill on one fixed pair of numbers taken from the launching intent. The sums
 * are drawn onto a bitmap-backed canvas laid out as a grid of cells. The user enters the result
 * one digit at a time, rightmost column first, through the calculate_0 to calculate_9 button
 * handlers. calculate holds the state machine: initial triggers a fresh drawing, row and carry
 * track the column being graded, and flag marks a finished problem so the next press restarts it.
 * Verdicts are shown as toasts and spoken through text-to-speech, score and counter persist in
 * activity preferences, and interstitial ads appear at random after some actions.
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
import java.util.Random;

public class Your extends AppCompatActivity implements View.OnTouchListener
{
    /**
     * Number of graded attempts, finished or failed; once it reaches 10, calculate changes level
     * instead of grading.
     */
    private int counter = 0;
    private TextView mScore;
    private int score = 0;
    private Random random = new Random();
    private ImageView mView;
    private Canvas mCanvas;
    private TextView mMessage;
    private int height;
    private int width;
    private Bitmap mBitmap;
    private Paint pencil;
    /**
     * True when the next calculate call must redraw the problem instead of grading a digit;
     * start_again sets it again.
     */
    private boolean initial = true;
    /**
     * Carry into the column being graded, always 0 or 1.
     */
    private int carry=0;
    private int slide=0; //horizontal offset of the digits
    private int decimals=1;
    private String sts; //TTS
    private TextToSpeech ttss;
    /**
     * Digits of each addend in the current column, kept so the wrong-answer message can show them.
     */
    private int sum1,sum2,digit1,digit2;
    private int screenSize;
    private EditText mSum1;
    private EditText mSum2;
    private String s_sum1;
    private String s_sum2;
    /**
     * Last pressed digit as a one-character string, set by the calculate_N handlers just before
     * calculate runs.
     */
    private String s_result;
    /**
     * row is the 1-based column index counted from the right, division_spaces is the pixel size of
     * one grid cell, and column is the cell just left of the answer position, moved left per
     * graded digit.
     */
    private int row,division_spaces,length_sum1,column, length_sum2;
    private int score_p4;
    Date date = new Date();
    /**
     * Set once a problem is completed; the next calculate call restarts it before grading.
     */
    private boolean flag=false;
    private int digits=1;
    private boolean carries=true;

    // Ads
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    /**
     * Chance in percent that an interstitial is shown at each random checkpoint.
     */
    private int percent=30;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // Defaults apply when the intent carries no extras; these numbers become the strings that
        // calculate reads digits from.
        sum1 = intent.getIntExtra("sum1", 345);
        sum2 = intent.getIntExtra("sum2", 567);
        random.setSeed(date.getTime());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // In landscape the bitmap height is three quarters of the short side, otherwise the whole
        // short side; width is then 4/3 of it, so 1920x1080 landscape gives an 810x1080 bitmap.
        if (size.x > size.y)
        {
            height = (Math.min(size.x, size.y) * 3)/4;
        }
        else
        {
            height = Math.min(size.x, size.y);
        }

        // Initialize text-to-speech
        ttss = new TextToSpeech(this, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status != TextToSpeech.ERROR)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ttss.speak(" ", TextToSpeech.QUEUE_FLUSH, null, "TTS");
                    else
                        ttss.speak(" ", TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
        width = 4 * height / 3;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Initialize a new Canvas instance
        mCanvas = new Canvas(mBitmap);
        // The same background colour is used later to erase the question mark and to clear the
        // canvas in start_again.
        mCanvas.drawColor(0xFFDDFF00);
        pencil = new Paint();
        pencil.setColor(Color.BLUE);
        pencil.setStyle(Paint.Style.FILL_AND_STROKE);
        mView = findViewById(R.id.imageView);
        // Score and counter are restored before the first draw, so a run of ten attempts continues
        // across launches.
        SharedPreferences data = getPreferences(MODE_PRIVATE);
        score = data.getInt("score", 0);
        counter = data.getInt("counter", 0);
        mScore = findViewById(R.id.score);
        mScore.setText("Score " + score + "/" + counter);


        // ADMOB
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adRequest= new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        // Prepare an Interstitial Ad Listener
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                adRequest= new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
                super.onAdClosed();
            }
        });

        // With initial still true, this calculate call only draws the problem; no digit is graded.
        s_sum1=(sum1+"");
        s_sum2=(sum2+"");
        prepare_test();
        mView.setImageBitmap(mBitmap);
        calculate(mView);

    }
    /**
     * Shows an interstitial only once one has finished loading; otherwise nothing happens and no
     * reload is requested here.
     */
    public void displayInterstitial()
    {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial != null)
            if (interstitial.isLoaded())
                interstitial.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    public void help()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.help));
        alert.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        // Instructions and score each show an ad with probability percent; the digits, decimals
        // and carries items open MainActivity rather than changing this activity's fields.
        if(id==R.id.action_instructions)
        {
            help();
            if(random.nextInt(100)<percent)
                displayInterstitial();
        }
        if(id==R.id.action_digits)
        {
            gomain();
        }
        if(id==R.id.action_decimals)
        {
            gomain();
        }
        if(id==R.id.action_score)
        {
            score();
            if(random.nextInt(100)<percent)
                displayInterstitial();
        }
        if(id==R.id.action_carries)
        {
            gomain();
        }
        if(id==R.id.action_author)
        {
            author();
        }
        if(id==R.id.action_your)
        {
            Intent intent = new Intent(this, Enter_my.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
    private void gomain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    /**
     * Toggles whether a red carry mark is drawn above the next column, announcing the new state by
     * toast and speech.
     */
    private void carries()
    {
        carries=!carries;
        if(carries)
        {
            Toast.makeText(this, getString(R.string.carrying_on), Toast.LENGTH_SHORT).show();
            sts=getString(R.string.carrying_on);
        }
        else
        {
            Toast.makeText(this, getString(R.string.carrying_off), Toast.LENGTH_SHORT).show();
            sts=getString(R.string.carrying_off);
        }
        speak_sms();
    }
    /**
     * Resets only the in-memory values and label; the stored values change at the next onPause.
     */
    private  void score()
    {
        counter=0;
        score=0;
        mScore.setText(getString(R.string.score)+" "+score+"/"+counter);
    }
    /**
     * Cycles digits through 1 to 4: from 4, 5 % 4 gives 1; from 3, 4 % 4 gives 0, which is mapped
     * back to 4.
     */
    private void digits()
    {
        digits++;
        digits %= 4;
        if(digits==0)
            digits=4;
        Toast.makeText(this, digits+" "+getString(R.string.digits_decimals) , Toast.LENGTH_SHORT).show();
        sts=digits+" "+getString(R.string.digits_decimals);
        speak_sms();
    }
    /**
     * Cycles decimals through 0, 1, 2 with 2 wrapping to 0; the text is stored in sts but not
     * spoken here.
     */
    private void decimals()
    {
        decimals++;
        decimals%=3;
        Toast.makeText(this, decimals + " "+getString(R.string.decimals), Toast.LENGTH_SHORT).show();
        sts=decimals + " "+getString(R.string.decimals);
    }

    /**
     * Draws the title in row 1, the first addend in row 3, the second in row 4 and the rule in row
     * 5, leaving row 6 for the answer. Each addend is right-aligned so its last digit lands in
     * cell column+1; for 345+567, column is 5 and both use cells 4, 5, 6. The plus sign goes in
     * cell column minus the longest length (2), and the rule spans cells 3 to 7.
     */
    public void make_string_sum_initial()
    {
        mCanvas.drawText(getString(R.string.addition),
                division_spaces * 3, division_spaces, pencil);
        for (int i = 0; i < s_sum1.length(); i++)
            mCanvas.drawText(s_sum1.substring(i, i + 1),
                    division_spaces * (column - length_sum1 + 2 + i + slide),
                    3 * division_spaces, pencil);
        for (int i = 0; i < s_sum2.length(); i++)
            mCanvas.drawText(s_sum2.substring(i, i + 1),
                    division_spaces * (column - length_sum2 + i + 2 + slide),
                    4 * division_spaces, pencil);
        mCanvas.drawText("+", division_spaces * (column -
                        Math.max(s_sum2.length(), s_sum1.length())),
                4 * division_spaces, pencil);
        mCanvas.drawLine(
                division_spaces * (column + 1 -
                        Math.max(s_sum2.length(), s_sum1.length())),
                division_spaces * 5,
                division_spaces * (column + 2),
                division_spaces * 5, pencil);
    }
    /**
     * Clears carry so a carry left by an abandoned problem does not leak into the next one.
     */
    public void prepare_test()
    {
        mScore.setText(getString(R.string.score)+" "+score+"/"+counter);
        carry = 0;
    }
    /**
     * Each digit button stores its digit in s_result and runs calculate, which grades it against
     * the current column.
     */
    public void calculate_0(View v){s_result="0"; calculate(v);}
    public void calculate_1(View v){s_result="1"; calculate(v);}
    public void calculate_2(View v){s_result="2"; calculate(v);}
    public void calculate_3(View v){s_result="3"; calculate(v);}
    public void calculate_4(View v){s_result="4"; calculate(v);}
    public void calculate_5(View v){s_result="5"; calculate(v);}
    public void calculate_6(View v){s_result="6"; calculate(v);}
    public void calculate_7(View v){s_result="7"; calculate(v);}
    public void calculate_8(View v){s_result="8"; calculate(v);}
    public void calculate_9(View v){s_result="9"; calculate(v);}
    /**
     * Performs one step per call: redraw when initial is set, grade when s_result is one
     * character, otherwise ask for digit-by-digit input. Once counter reaches 10 it changes level
     * instead.
     */
    public void calculate(View v)
    {
        if (counter < 10)
        {
            try {
                // After a finished problem, start_again redraws it and clears initial, so this
                // same call then grades the pressed digit as the units answer of the new attempt.
                if(flag)
                    start_again(mView);
                if (initial)
                {
                    prepare_test();
                    sum1 = Integer.parseInt(s_sum1);
                    sum2 = Integer.parseInt(s_sum2);
                    row = 1;
                    length_sum1 = (sum1 + "").length();
                    length_sum2 = (sum2 + "").length();
                    // The grid is the longest length plus 6 cells across; a 1440-pixel width with
                    // 3-digit addends gives 160-pixel cells, text size 137 and stroke width 10.
                    column = Math.max(length_sum1, length_sum2) + 2;
                    division_spaces = width / (Math.max(length_sum1, length_sum2) + 6);
                    pencil.setStrokeWidth(division_spaces * 10 / 150);
                    pencil.setStyle(Paint.Style.FILL_AND_STROKE);
                    pencil.setTextSize(division_spaces * 6 / 7);
                    initial = false;
                    make_string_sum_initial();
                    pencil.setColor(Color.RED);
                    // The red question mark sits in cell column+1, under the units digits.
                    mCanvas.drawText("?", division_spaces * (column + 1), division_spaces * 6, pencil);
                    pencil.setColor(Color.BLUE);
                    // Display the newly initialized bitmap in app interface
                    mView.setImageBitmap(mBitmap);
                } else if (s_result.length() == 1) {
                    // Moves one cell left first, so column+2 now addresses the cell the question
                    // mark occupied.
                    column--;
                    // Padding with nine zeros makes row count from the right and read 0 beyond the
                    // addend: for "345", row 1 gives substring(11,12) = "5" and row 4 gives
                    // substring(8,9) = "0". This lets a final carry be asked for as an extra
                    // column.
                    digit1 = Integer.parseInt(("000000000" + s_sum1).substring(s_sum1.length() - row + 9, s_sum1.length() - row + 10));
                    digit2 = Integer.parseInt(("000000000" + s_sum2).substring(s_sum2.length() - row + 9, s_sum2.length() - row + 10));
                    // Only the units of the column total are compared. For 345+567: 5+7 expects 2
                    // with carry 1, 4+6+1 expects 1 with carry 1, 3+5+1 expects 9 with carry 0,
                    // giving 912.
                    if ((digit1 + digit2 + carry) % 10 == Integer.parseInt(s_result)) {
                        Toast.makeText(this, R.string.well, Toast.LENGTH_SHORT).show();
                        sts=getString(R.string.well);
                        speak_sms();
                        // Erases the question mark by redrawing it in the background colour before
                        // writing the digit in its place.
                        pencil.setColor(0xFFDDFF00);
                        mCanvas.drawText("?" ,
                                division_spaces * (column + 2), division_spaces * 6, pencil);
                        pencil.setColor(Color.BLUE);
                        mCanvas.drawText(s_result,
                                division_spaces * (column + 2), division_spaces * 6, pencil);
                        row++;
                        if (digit2 + digit1 + carry > 9)
                        {
                            if(carries)
                            {
                                pencil.setColor(Color.RED);
                                // The carry mark goes in row 2, one cell left of the digit just
                                // written, above the next column's addends.
                                mCanvas.drawText("1", division_spaces * (column + 1),  division_spaces * 2, pencil);
                                pencil.setColor(Color.BLUE);
                            }
                            carry=1;
                        }
                        else
                            carry=0;
                        // A problem ends only when every addend column is graded and no carry
                        // remains; a pending carry makes another question mark ask for the extra
                        // leading digit.
                        if(carry==0 && row > Math.max(s_sum2.length(), s_sum1.length()))
                        {
                            score++;
                            counter++;
                            mScore.setText("Score " + score + "/" + counter);
                            sts=getString(R.string.well) + " " + getString(R.string.score) + " " + score + " " + getString(R.string.of_s) + " " + counter;
                            speak_sms();
                            flag = true;
                        }
                        else{
                            pencil.setColor(Color.RED);
                            mCanvas.drawText("?", division_spaces * (column + 1), division_spaces * 6, pencil);
                            pencil.setColor(Color.BLUE);
                        }
                    }
                    else
                    {
                        // The message shows both digits and the full column total, naming the
                        // carry term only when one was pending.
                        if(carry>0) {
                            Toast.makeText(this, getString(R.string.wrong)
                                    + " " + digit1 + " + " + digit2 + " + " + carry
                                    + " = "
                                    + (digit1 + digit2 + carry), Toast.LENGTH_SHORT).show();
                            sts = getString(R.string.wrong)
                                    + " " + digit1 + " + " + digit2 + " + " + carry + " = "
                                    + (digit1 + digit2 + carry);
                        }
                        else
                        {
                            Toast.makeText(this, getString(R.string.wrong)
                                       + " " + digit1 + " + " + digit2 + " = "
                                       + (digit1 + digit2 + carry), Toast.LENGTH_SHORT).show();
                            sts = getString(R.string.wrong)
                                   + " "+ digit1 + " + " + digit2 + " = "
                                   + (digit1 + digit2 + carry);
                        }
                        speak_sms();
                        // Restores the cell position, counts the failed attempt, then start_again
                        // redraws the same problem and resets row, carry and column.
                        column++;
                        counter++;
                        mScore.setText("Score " + score + "/" + counter);
                        start_again(mView);
                    }
                }
                else {
                    // Reached when s_result is not one character; returning here skips re-setting
                    // the bitmap.
                    Toast.makeText(this,getString(R.string.digit_by_digit), Toast.LENGTH_SHORT).show();
                    sts=getString(R.string.digit_by_digit);
                    speak_sms();
                    return;
                }
                // Display the newly initialized bitmap in app interface
                mView.setImageBitmap(mBitmap);
            }catch (Exception e){
                // Any exception, such as a failed parse, ends the step with a generic toast,
                // leaving fields as far as the step had changed them.
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Raises digits up to 4, then decimals up to 3, then toggles carries, before resetting
            // the score and redrawing.
            if(digits<4)
                digits++;
            else if(decimals<3)
                decimals++;
            else carries();
            score();
            start_again(mView);
        }
    }

    private void author()
    {
        Intent intent = new Intent(this, Author.class);
        startActivity(intent);
    }
    /**
     * Clears the bitmap and sets initial so the final calculate call redraws the problem. It
     * clears flag before that call, so calculate does not come back here for the finished problem.
     */
    public void start_again(View v)
    {
        if(random.nextInt(100)<percent)
            displayInterstitial();
        initial = true;
        mCanvas.drawColor(0xFFDDFF00);
        flag=false;
        calculate(v);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onPause precedes onStop, so the score_p4 saved here is the value from the previous
        // onStop, or 0 before the first stop.
        SharedPreferences data = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("score", score);
        editor.putInt("counter", counter);
        editor.putInt("score_p4", score_p4);
        editor.commit();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        //get and save data
        score_p4 = score;
        try
        {
            FileOutputStream fos = openFileOutput("score_p4.txt", MODE_PRIVATE);
            fos.write((score_p4 + "").getBytes());
            fos.close();
        } catch (Exception e) {
            Toast.makeText(this, "DIDN'T SAVE SCORE", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onDestroy()
    {
        // Releases the speech engine's service connection.
        ttss.shutdown();
        super.onDestroy();
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Returning false leaves each touch event unconsumed, so other handlers still receive it.
        return false;
    }
    private void speak_sms()
    {
        // QUEUE_FLUSH drops any queued speech so only the latest message plays; the version check
        // selects the four-argument speak on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ttss.speak(sts, TextToSpeech.QUEUE_FLUSH, null, "TTS");
        else
            ttss.speak(sts, TextToSpeech.QUEUE_FLUSH, null);
        // Clearing sts means a later call speaks nothing unless a caller sets a new message first.
        sts = "";
    }
}

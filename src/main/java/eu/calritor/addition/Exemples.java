/*
 * Plays an unattended addition demo driven by a timer. Each tick either draws a new pair of random
 * decimal operands on a bitmap or adds the next column from the right, writing the digit, any
 * carry mark and the decimal point, and showing and speaking the step. The fields are shared state
 * between steps(), which advances one step per tick, and again(), which clears the canvas and
 * immediately calls steps() to start a new problem. The timer starts in onCreate and onResume and
 * is cancelled in onPause. Menu items change the digit and decimal counts, carry marks or score,
 * or open other screens, and some of them may show an interstitial ad.
 */
package eu.calritor.addition;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Exemples extends AppCompatActivity implements View.OnTouchListener {

    private Paint pencil;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private TextToSpeech ttss;
    /**
     * steps() only works problems while counter is below 10; when it reaches 10, the level is
     * raised and the score is reset.
     */
    private int counter=0;
    private int score=0;
    /**
     * column is the grid cell of the answer digit and moves left for each written cell. row counts
     * positions from the right, starting at 1, and the decimal point takes one position.
     */
    private int column;
    private int row;
    private int width;
    private int height;
    private int length_sum1;
    private int length_sum2;
    private double sum1;
    private double sum2;
    private int digit1;
    private int digit2;
    private  TextView mScore;
    private  TextView mMessage;
    private ImageView mView;
    private String s_sum1;
    private String s_sum2;
    private String s_result;
    private Random random;
    private boolean initial=true;
    private int carry = 0;
    private int screenSize;
    private int point1;
    private int point2;
    /**
     * slide shifts the operands two cells left once a decimal point is found. pos_point is the
     * point's position counted from the right, e.g. 2 for "4.7".
     */
    private int slide=0;
    private int pos_point=-1;
    /**
     * The menu cycles decimals through 1, 2, 0, but level-ups in steps() can raise it to 3.
     */
    private int decimals=1;
    /**
     * Size of one grid cell in pixels, used for both x and y positions.
     */
    private int division_spaces;
    /**
     * Set when a sum is finished, so that the next tick starts a new one.
     */
    private boolean flag=false;
    private Button mB0;
    private Button mB1;
    private Button mB2;
    private Button mB3;
    private Button mB4;
    private Button mB5;
    private Button mB6;
    private Button mB7;
    private Button mB8;
    private Button mB9;
    private Button mNext;
    private int digits=1;
    private EditText mSum1;
    private EditText mSum2;
    private boolean carries=true;
    private InterstitialAd interstitial;
    private AdRequest adRequest;
    /**
     * Chance out of 100 that again() or the instructions and score menu items try to show the
     * interstitial.
     */
    private int percent=30;
    private CountDownTimer count;
    Date date =new Date();
    private long count_down_interval=4800;
    private int score_p4;
    private String sts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        random=new Random();
        // Seeding with the current time gives a different problem sequence on each launch.
        random.setSeed(date.getTime());

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        // Landscape uses 3/4 of the shorter side, so a 1920x1080 screen gives height 810 and width
        // 1080; portrait 1080x1920 gives height 1080 and width 1440.
        if (size.x>size.y) {
            height = Math.min(size.x, size.y) * 3 / 4;

        }
        else {
            height = Math.min(size.x, size.y);
        }

        ttss= new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status!= TextToSpeech.ERROR){

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        ttss.speak(" ", TextToSpeech.QUEUE_FLUSH, null, "TTS");

                    } else {

                        ttss.speak(" ", TextToSpeech.QUEUE_FLUSH, null);
                    }

                }
            }
        });

        width = height * 4 / 3;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // The same background color later paints over the red "?" before a digit is written in its
        // cell.
        mCanvas.drawColor(0xffddff00);
        pencil = new Paint();
        pencil.setColor(Color.BLUE);
        pencil.setStyle(Paint.Style.FILL_AND_STROKE);
        mView = findViewById(R.id.imageView);
        mScore=findViewById(R.id.score);
        mScore.setText("Score " + score + "/" + counter);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // Load a fresh ad once the current one is dismissed

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close keeps a loaded ad ready for the next displayInterstitial()
                // call.
                adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
                super.onAdClosed();
            }
        });

        prepare_test();
        // With initial true, the first tick draws a fresh problem.
        initial = true;
        flag=false;
        mView.setImageBitmap(mBitmap);

        startTimer(this);

        mB0 = findViewById(R.id.button_0);
        mB1 = findViewById(R.id.button_1);
        mB2 = findViewById(R.id.button_2);
        mB3 = findViewById(R.id.button_3);
        mB4 = findViewById(R.id.button_4);
        mB5 = findViewById(R.id.button_5);
        mB6 = findViewById(R.id.button_6);
        mB7 = findViewById(R.id.button_7);
        mB8 = findViewById(R.id.button_8);
        mB9 = findViewById(R.id.button_9);
        mNext = findViewById(R.id.next);

        // The digit keys stay hidden because the sum is worked out automatically.
        mB0.setVisibility(View.GONE);
        mB1.setVisibility(View.GONE);
        mB2.setVisibility(View.GONE);
        mB3.setVisibility(View.GONE);
        mB4.setVisibility(View.GONE);
        mB5.setVisibility(View.GONE);
        mB6.setVisibility(View.GONE);
        mB7.setVisibility(View.GONE);
        mB8.setVisibility(View.GONE);
        mB9.setVisibility(View.GONE);
        mNext.setText(getString(R.string.app_name));

        Toast.makeText(this, getString(R.string.examples), Toast.LENGTH_LONG).show();

    }

    /**
     * Each 4800 ms tick calls steps(). onFinish starts a fresh timer, so the cycle runs until
     * onPause cancels it, and onResume starts it again. Any earlier timer is cancelled first so
     * two never tick at once.
     */
    private void startTimer(final Context context) {

        if (count != null) {
            count.cancel();
            count = null;
        }
        count = new CountDownTimer(16843212, count_down_interval) {

            @Override
            public void onTick(long millisUntilFinished) {

                steps();

            }

            @Override
            public void onFinish() {

                startTimer(context);

            }

        }.start();
    }


    public void displayInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) interstitial.show();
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_instructions) {

            help();

            if (random.nextInt(100) < percent) displayInterstitial();
        }

        if (id == R.id.action_digits) {

            digits();

        }

        if (id == R.id.action_decimals) {

            decimals();

        }

        if (id == R.id.action_score) {

            score();
            if (random.nextInt(100) < percent) displayInterstitial();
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
        return super.onOptionsItemSelected(item);
    }

    private void carries(){

        // The toggle only controls whether red carry marks are drawn; the carry is still added
        // either way.
        carries=!carries;

        if (carries){
            Toast.makeText(this, getString(R.string.carrying_on), Toast.LENGTH_SHORT).show();
        sts=getString(R.string.carrying_on);
        }
        else{
            Toast.makeText(this, getString(R.string.carrying_off), Toast.LENGTH_SHORT).show();
            sts=getString(R.string.carrying_off);
        }
        speak_sms();

    }

    private void score(){
        counter=0;
        score=0;
        mScore.setText(getString(R.string.score)+
                " " + score + "/" + counter);
    }

    private void digits(){

        // Cycles 1 → 2 → 3 → 4 → 1, since 4 % 4 gives 0, which is mapped to 4.
        digits++;
        digits%=4;
        if (digits==0)digits=4;
        Toast.makeText(this, digits + " " + getString(R.string.digits_decimals), Toast.LENGTH_SHORT).show();
        sts=digits + " " + getString(R.string.digits_decimals);
        speak_sms();
    }

    private void decimals(){

        // Cycles 1 → 2 → 0 → 1.
        decimals++;
        decimals%=3;
        Toast.makeText(this, decimals + " " + getString(R.string.decimals), Toast.LENGTH_SHORT).show();
        sts=decimals + " " + getString(R.string.decimals);
        speak_sms();
    }

    /**
     * Operands go on grid rows 3 and 4, right-aligned: with slide -2, the last character of each
     * sits at division_spaces * (column + 1), the cell of the first "?". The plus sign is drawn
     * left of the longer operand, and the rule goes on row 5.
     */
    public void make_string_sum_initial(){

        mCanvas.drawText(getString(R.string.addition), 3 * division_spaces, division_spaces, pencil);

        for (int i = 0; i < s_sum1.length(); i++) {

            mCanvas.drawText(s_sum1.substring(i, i + 1), division_spaces * (column - length_sum1 + 4 + i + slide), 3 * division_spaces, pencil);

        }

        for (int i = 0; i < s_sum2.length(); i++) {

            mCanvas.drawText(s_sum2.substring(i, i + 1), division_spaces * (column - length_sum2 + 4 + i + slide), 4 * division_spaces, pencil);

        }

        mCanvas.drawText("+", division_spaces * (column - Math.max(s_sum2.length(), s_sum1.length())), 4 * division_spaces, pencil);
        mCanvas.drawLine(division_spaces * (column + 1 - Math.max(s_sum2.length(), s_sum1.length())), 5 * division_spaces, division_spaces * (column + 2), 5 * division_spaces, pencil);

    }

    public void prepare_test() {

        // Draws an integer below 10^(digits + decimals) and shifts the point: digits 1, decimals 1
        // and a draw of 47 give "4.7". Trailing zeros are kept, so 450 with two decimals gives
        // "4.50", and 7 with no decimals gives "7.0". The largest exponent, 4 + 3, keeps the
        // bound within int.
        s_sum1 = String.format(Locale.US, "%." + Math.max(decimals, 1) + "f", random.nextInt((int) Math.pow(10, digits + decimals)) / Math.pow(10, decimals));
        s_sum2 = String.format(Locale.US, "%." + Math.max(decimals, 1) + "f", random.nextInt((int) Math.pow(10, digits + decimals)) / Math.pow(10, decimals));
        mScore.setText(getString(R.string.score)+
                " " + score + "/" + counter);
        // A problem abandoned mid-carry would otherwise add 1 to the next problem's first column.
        carry = 0;
    }


    public void steps() {

        if (counter < 10) {

            try {


                if (flag){
                    again();
                    return;
                }

                // This branch sets up and draws a new problem; every later tick fills one answer
                // cell in the else branch.
                if (initial) {

                    prepare_test();
                    sum1 = Double.parseDouble(s_sum1);
                    sum2 = Double.parseDouble(s_sum2);

                    row = 1;

                    length_sum1 = s_sum1.length();
                    length_sum2 = s_sum2.length();

                    point1 = s_sum1.indexOf(".");
                    point2 = s_sum2.indexOf(".");

                    // If the fractional parts differ in length, the columns would not line up. In
                    // that case nothing is drawn, initial stays true, and the next tick draws a
                    // new pair.
                    if (s_sum1.length()-point1!=s_sum2.length()-point2&&!(point1+point2==-2)){

                        Toast.makeText(this, R.string.same_decimals, Toast.LENGTH_SHORT).show();
                        sts=getString(R.string.same_decimals);
                        speak_sms();
                        return;
                    }
                    if (point1 >-1) {
                        slide = -2;
                        pos_point=s_sum1.length()-point1;
                    }

                    column = Math.max(length_sum1, length_sum2) + 2;

                    // Example: width 1080 with "4.70" gives 1080 / 10 = 108 pixels per cell, a
                    // stroke of 7 and a text size of 92.
                    division_spaces = width / (Math.max(length_sum1, length_sum2) + 6);
                    pencil.setStrokeWidth(division_spaces * 10 / 150);
                    pencil.setStyle(Paint.Style.FILL_AND_STROKE);
                    pencil.setTextSize((division_spaces * 6 / 7));

                    initial=false;
                    make_string_sum_initial();
                    pencil.setColor(Color.RED);
                    mCanvas.drawText("?", division_spaces * (column + 1), 6 * division_spaces, pencil);
                    pencil.setColor(Color.BLUE);
                    mView.setImageBitmap(mBitmap);
                }
                else {

                    // After the decrement, column + 2 is the cell that held the "?".
                    column--;
                    // The nine-zero pad makes index length - row + 9 the row-th character from the
                    // right, and a 0 once row passes the operand's length. For "4.7" and row 1
                    // this picks 7 from "0000000004.7".
                    digit1 = Integer.parseInt(("000000000" + s_sum1).substring(s_sum1.length() - row + 9, s_sum1.length() - row + 10));
                    digit2 = Integer.parseInt(("000000000" + s_sum2).substring(s_sum2.length() - row + 9, s_sum2.length() - row + 10));
                    s_result = "" + ((digit1 + digit2 + carry) % 10);
                    if ((digit1 + digit2 + carry) % 10 == Integer.parseInt(s_result)) {

                        sts=digit1 + " + " + digit2;
                        if (carry!=0)sts+=" + 1";
                        sts+= " = " + (digit1 + digit2 + carry);

                        // Writing "?" in the background color erases it before the digit is drawn
                        // in blue.
                        pencil.setColor(0xffddff00);
                        mCanvas.drawText("?", division_spaces * (column + 2), 6 * division_spaces, pencil);
                        pencil.setColor(Color.BLUE);
                        mCanvas.drawText(s_result, division_spaces * (column + 2), 6 * division_spaces, pencil);
                        row++;

                        if (digit2 + digit1 + carry > 9) {

                            if (carries){

                                pencil.setColor(Color.RED);
                                // The red 1 goes one cell left of the written digit, or two cells
                                // left when the next position is the decimal point.
                                if (pos_point==row){
                                    mCanvas.drawText("1", division_spaces * (column), 2 * division_spaces, pencil);
                                }
                                else {
                                    mCanvas.drawText("1", division_spaces * (column + 1), 2 * division_spaces, pencil);
                                }
                                pencil.setColor(Color.BLUE);
                            }
                            carry = 1;
                            sts+= "  " + getString(R.string.next) + " " + getString(R.string.carrying);
                        } else {
                            carry = 0;


                        }
                        Toast.makeText(this, sts, Toast.LENGTH_SHORT).show();
                        mScore.setText(sts);
                        speak_sms();
                        // Skipping the point's position keeps "." from reaching parseInt; the
                        // point is drawn in its own cell.
                        if (pos_point==row) {
                            column--;
                            mCanvas.drawText(".", division_spaces * (column + 2), 6 * division_spaces, pencil);
                            row++;
                        }
                        // Example 4.7 + 5.8: 7 + 8 writes 5 with carry, then the point; 4 + 5 + 1
                        // writes 0 with carry; padding gives 0 + 0 + 1 = 1. Row is then 5, above
                        // the length 3, and carry is 0, so flag is set and the next tick starts
                        // over.
                        if (carry == 0 && row > Math.max(s_sum2.length(), s_sum1.length()))flag=true;
                        else {
                            pencil.setColor(Color.RED);
                            mCanvas.drawText("?", division_spaces * (column + 1), 6 * division_spaces, pencil);
                            pencil.setColor(Color.BLUE);
                        }

                    } else {

                        if (carry > 0) {
                            Toast.makeText(this, getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " + " + carry + " = " + (digit1 + digit2 + carry), Toast.LENGTH_SHORT).show();
                            sts=getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " + " + carry + " = " + (digit1 + digit2 + carry);
                        } else {
                            Toast.makeText(this, getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " = " + (digit1 + digit2 + carry), Toast.LENGTH_SHORT).show();
                            sts=getString(R.string.wrong) + " " + digit1 + " + " + digit2 + " = " + (digit1 + digit2 + carry);
                        }

                        column++;

                        counter++;

                        again();
                    }
                }
                mView.setImageBitmap(mBitmap);

            } catch (Exception e) {

                // Any failure while parsing or drawing abandons the current problem and starts a
                // new one.
                again();
            }
        } else {
            // Digits rise to 4 first, then decimals to 3, and after that carry marks toggle.
            // score() must run before again(), because again() calls steps() straight away and a
            // counter still at 10 would bring it back here without end.
            if (digits < 4) digits++;
            else if (decimals < 3) decimals++;
            else
                carries();
            score();
            again();

        }
    }

    private void author() {

        Intent intent = new Intent(this, Author.class);
        startActivity(intent);

    }

    public void start_again(View view) {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void again() {

        if (random.nextInt(100) < percent) displayInterstitial();

        initial = true;
        // Clearing to the background color wipes the previous problem before steps() draws the
        // next one.
        mCanvas.drawColor(0xffddff00);
        flag=false;
        // The new problem is drawn at once instead of waiting for the next tick.
        steps();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }
    private void speak_sms(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ttss.speak(sts, TextToSpeech.QUEUE_FLUSH, null, "TTS");

        } else {

            ttss.speak(sts, TextToSpeech.QUEUE_FLUSH, null);
        }
        // Clearing sts after queueing means each message is built afresh before the next call.
        sts="";
    }


    @Override
    protected void onPause() {
        // Stops the stepping timer and the speech.
        count.cancel();
        // The timer was started in onCreate, so count is set by the time this runs.
        ttss.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startTimer() cancels any running timer first, so this call also replaces the one started
        // in onCreate.
        startTimer(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine's service connection.
        ttss.shutdown();
        super.onDestroy();
    }
}

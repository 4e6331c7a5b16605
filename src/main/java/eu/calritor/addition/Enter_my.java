/*
 * Reads two addends typed by the user and checks that both are whole numbers from 1 to 9999999.
 * Valid input starts the Your screen with the numbers as int extras "sum1" and "sum2". Empty or
 * invalid input is reported as a toast and through text-to-speech, with sts holding the message
 * that speak_sms() reads and then clears. The speech engine is created in onCreate and shut down
 * in onDestroy, and any menu item returns to MainActivity.
 */
package eu.calritor.addition;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Enter_my extends AppCompatActivity {

    private int sum1;
    private int sum2;
    private String sts;
    private String sSum1;
    private String sSum2;
    private EditText mSum1;
    private EditText mSum2;
    private TextToSpeech ttss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_my);

        // The engine initialises asynchronously, and once it reports anything but ERROR it speaks
        // a blank utterance. API 21 and later use the four-argument speak() with an utterance id;
        // older versions use the three-argument form.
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
        mSum1=findViewById(R.id.sum1);
        mSum2=findViewById(R.id.sum2);
        // Both hints show the accepted range, which start_again() enforces.
        mSum1.setHint(getString(R.string.your_numbers)+" (1 - 9999999)");
        mSum2.setHint(getString(R.string.your_numbers)+" (1 - 9999999)");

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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item leads back to the main screen
        go_main();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty fields get the short prompt, and filled fields are parsed and range-checked. Example:
     * "12" and "0" fail because sum2 < 1, while "12" and "34" open Your with 12 and 34.
     */
    public void start_again(View view){

        sSum1 = mSum1.getText().toString();
        sSum2 = mSum2.getText().toString();


        if (sSum1.length()>0 && sSum2.length()>0) {

            try {
                sum1 = Integer.parseInt(sSum1);
                sum2 = Integer.parseInt(sSum2);
            } catch (NumberFormatException e) {
                // Too long for an int: out of range, answered below.
                sum1 = 0;
            }

            // A failed parse of either field sets sum1 to 0, so any too-long number also gets the
            // range message here.
            if (sum1 < 1||sum1 > 9999999||sum2 < 1||sum2 > 9999999) {
                sts = getString(R.string.your_numbers)+" (1 - 9999999)";
                Toast.makeText(this, sts, Toast.LENGTH_SHORT).show();
                speak_sms();
            }
            else {

                Intent intent = new Intent(this, Your.class);
                intent.putExtra("sum1", sum1);
                intent.putExtra("sum2", sum2);
                startActivity(intent);
            }
        }
        else{
            sts = getString(R.string.your_numbers);
            Toast.makeText(this, sts, Toast.LENGTH_SHORT).show();
            speak_sms();
        }
    }


    private void go_main(){

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);


    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine's service connection.
        ttss.shutdown();
        super.onDestroy();
    }
}

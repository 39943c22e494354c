/*
 * Confirms a one-time code sent to a phone number and reports the outcome to the calling activity.
 * onCreate reads the remaining code lifetime and the phone from the intent extras and starts a
 * per-second countdown; when it reaches zero, a resend button appears, which requests a new code
 * and restarts the countdown with the lifetime the server returns. Confirming posts the phone and
 * code for verification, saves the returned user, and then either opens the new-password screen or
 * finishes. The resultOk flag and bundleResult are shared state that finish() turns into the
 * activity result.
 */
package vn.galnodex.istudiocafe.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.BaseActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.listener.OnCancelListener;
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener;
import vn.galnodex.istudiocafe.model.ItemUser;
import vn.galnodex.istudiocafe.service.MyHttpRequest;
import vn.galnodex.istudiocafe.service.RequestParams;
import vn.galnodex.istudiocafe.util.JsonParser;
import vn.galnodex.istudiocafe.util.ServiceUtilTT;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

public class UserOTPConfirmActivity extends BaseActivity {

    private ImageView buttonBack;
    private EditText editText;
    private TextView buttonConfirm;
    private TextView textOTPNote;
    private TextView buttonResend;
    private MyHttpRequest myHttpRequest;
    private MyHttpRequest myHttpRequestResend;
    /**
     * Extras returned to the caller; "type" is 100 after a verified code and 101 after the user
     * cancels, or it holds whatever the new-password screen sent back.
     */
    private Bundle bundleResult;
    /**
     * Only when true does finish() set RESULT_OK, so leaving any other way returns the default
     * result.
     */
    private boolean resultOk;
    private Timer timerOTP;
    /**
     * Seconds left before a resend is allowed; the countdown task shows it and then decrements it
     * once per tick.
     */
    private int otpTime;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_otp_confirm_tt);

        // Reset before initData, because initData may call finish() on missing extras and finish()
        // reads this flag.
        resultOk = false;

        initUI();

        initData();

        initControl();
    }

    private void initUI() {
        setFullStatusTransparent();

        buttonBack = (ImageView) findViewById(R.id.buttonBack);
        editText = (EditText) findViewById(R.id.editText);
        buttonConfirm = (TextView) findViewById(R.id.buttonConfirm);
        textOTPNote = (TextView) findViewById(R.id.textOTPNote);
        buttonResend = (TextView) findViewById(R.id.buttonResend);
    }

    private void initData() {

        Bundle b = getIntent().getExtras();

        // Without extras there is no phone to verify, so the screen closes at once.
        if(b == null) {
            finish();
            return;
        }

        otpTime = b.getInt("data", 0);

        phone = b.getString("phone", "");

        initTimerOTP();
    }

    /**
     * With otpTime = 60, the first tick runs immediately and shows 60, the one after 59 s shows 1,
     * and the tick at 60 s finds 0, stops the timer and swaps the note for an enabled resend
     * button. A value of zero or less hides the note and starts no timer.
     */
    private void initTimerOTP()
    {
        if(otpTime <= 0)
        {
            textOTPNote.setVisibility(View.GONE);
            return;
        }

        buttonResend.setVisibility(View.GONE);

        textOTPNote.setVisibility(View.VISIBLE);

        timerOTP = new Timer();

        // TimerTask runs on the Timer's own background thread, so every view change is posted
        // through runOnUiThread, and the task stops itself once the activity is going away.
        TimerTask timerSound = new TimerTask() {
            @Override
            public void run()
            {
                if(isFinishing() || isDestroyed())
                {
                    stopTimerOTP();
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(otpTime <= 0)
                        {
                            stopTimerOTP();
                            textOTPNote.setVisibility(View.GONE);
                            buttonResend.setVisibility(View.VISIBLE);
                            buttonResend.setEnabled(true);
                        }
                        else
                        {
                            String strNote = String.format(Locale.ENGLISH,
                                    getString(R.string.user_form_note),
                                    otpTime);

                            textOTPNote.setText(strNote);
                            otpTime--;
                        }
                    }
                });
            }

        };

        timerOTP.schedule(timerSound, 0, 1000);
    }

    /**
     * Setting the field to null makes repeated calls harmless; it is called from the tick, from
     * handleData and from finish().
     */
    private void stopTimerOTP()
    {
        if(timerOTP != null)
        {
            try {
                timerOTP.cancel();
                timerOTP.purge();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            timerOTP = null;
        }
    }

    /**
     * Codes shorter than four trimmed characters are rejected silently by refocusing the field,
     * matching the rule that enables the confirm button.
     */
    private void validForm()
    {
        String otp = editText.getText().toString().trim();

        if(otp.isEmpty())
        {
            editText.requestFocus();
            return;
        }

        if(otp.length() < 4)
        {
            editText.requestFocus();
            return;
        }

        verifyOTP(otp);
    }

    /**
     * The loading dialog's cancel callback aborts the request, and an existing request object is
     * cancelled and reused, so at most one verification is in flight.
     */
    private void verifyOTP(String otp)
    {
        if(!MyApplication.getInstance().isNetworkConnect())
        {
            showDialogUser(getString(R.string.msg_network_error));
            return;
        }

        showLoadingDialog(true,
                null,
                new OnCancelListener() {
                    @Override
                    public void onCancel(boolean isCancel) {

                        if(myHttpRequest != null)
                            myHttpRequest.cancel();

                    }
                });

        if(myHttpRequest == null)
            myHttpRequest = new MyHttpRequest(this);
        else
            myHttpRequest.cancel();

        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("otp", otp);

        myHttpRequest.request(true, ServiceUtilTT.validAPIDGTH(this, "v1/oauth/verifyotp"), params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onFailure(final int statusCode) {
                // The response may arrive after the screen has closed; returning early keeps it
                // from touching dialogs on a finished activity.
                if(isFinishing() || isDestroyed())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        showDialogUser(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onSuccess(final int statusCode, final String responseString) {

                if(isFinishing() || isDestroyed())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        handleData(responseString);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread (it is called inside runOnUiThread), so the nested runOnUiThread calls
     * here execute immediately. Empty text, unparsable JSON, a status other than 200 or 205, or a
     * result that does not parse into a user each show a dialog and leave the screen open for
     * another try.
     */
    private void handleData(String responseString)
    {
        if(MyApplication.getInstance().isEmpty(responseString))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        responseString = responseString.trim();

        JSONObject jsonObject = JsonParser.Companion.getJsonObject(responseString);

        if(jsonObject == null)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        int status = JsonParser.Companion.getInt(jsonObject, "status");

        // Both 200 and 205 count as success here, while the resend path accepts only 200.
        if(status != 200 && status != 205)
        {
            final String message = JsonParser.Companion.getString(jsonObject, "msg");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(message);
                }
            });

            return;
        }

        JSONObject result = JsonParser.Companion.getJsonObject(jsonObject, "result");

        ItemUser user = JsonParser.Companion.parseItemUserLogin(result);

        if(user == null)
        {
            showDialogUser(getString(R.string.msg_empty_data));
            return;
        }

        // Set before the branches so that finishing, either here or after the password screen
        // returns, reports RESULT_OK.
        resultOk = true;

        // The phone and access token are saved before navigating, so they are stored even if the
        // user later backs out of the password screen.
        SharedPreferencesManager.saveUser(this, user.getPhone(), user.getAccessToken());

        stopTimerOTP();

        // When the parsed user has isPassword set, the result is deferred to onActivityResult with
        // request code 401 instead of finishing now.
        if(user.isPassword()) {
            gotoActivityForResult(UserEnterNewPasswordActivity.class, 401);

            return;
        }

        if(bundleResult == null)
            bundleResult = new Bundle();

        bundleResult.putInt("type", 100);

        finish();
    }

    /**
     * Uses its own request object so a resend never cancels a verification in progress. The resend
     * button was disabled by its click handler, and every exit path here (no network, cancel,
     * failure, response) enables it again.
     */
    private void resendOTP()
    {
        if(!MyApplication.getInstance().isNetworkConnect())
        {
            buttonResend.setEnabled(true);
            showDialogUser(getString(R.string.msg_network_error));
            return;
        }

        showLoadingDialog(true,
                getString(R.string.please_waiting),
                new OnCancelListener() {
                    @Override
                    public void onCancel(boolean isCancel) {

                        if(myHttpRequestResend != null)
                            myHttpRequestResend.cancel();

                        buttonResend.setEnabled(true);
                    }
                });

        if(myHttpRequestResend == null)
            myHttpRequestResend = new MyHttpRequest(this);
        else
            myHttpRequestResend.cancel();

        RequestParams params = new RequestParams();
        params.put("phone", phone);

        myHttpRequestResend.request(true, ServiceUtilTT.validAPIDGTH(this, "v1/oauth/sendotp"), params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onFailure(final int statusCode) {
                if(isFinishing() || isDestroyed())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        buttonResend.setEnabled(true);
                        showDialogUser(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onSuccess(final int statusCode, final String responseString) {

                if(isFinishing() || isDestroyed())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        buttonResend.setEnabled(true);
                        handleResendData(responseString);
                    }
                });
            }
        });
    }

    /**
     * On status 200, the integer "result" becomes the new countdown length, and initTimerOTP hides
     * the resend button and restarts the note. A result of zero or less leaves no countdown
     * running.
     */
    private void handleResendData(String responseString)
    {
        if(MyApplication.getInstance().isEmpty(responseString))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        responseString = responseString.trim();

        JSONObject jsonObject = JsonParser.Companion.getJsonObject(responseString);

        if(jsonObject == null)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        int status = JsonParser.Companion.getInt(jsonObject, "status");

        if(status != 200)
        {
            final String message = JsonParser.Companion.getString(jsonObject, "msg");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(message);
                }
            });

            return;
        }

        int result = JsonParser.Companion.getInt(jsonObject, "result");

        otpTime = result;

        initTimerOTP();
    }

    private void initControl() {

        // The confirm button tracks the trimmed length on every edit, so a code of spaces never
        // enables it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String value = editText.getText().toString().trim();

                buttonConfirm.setEnabled(value.length() >= 4);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Back only opens the confirmation dialog; the screen closes only if the user picks the
        // left button there.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editText);
                showCancelDialog();
            }
        });

        // Disabled first to block double taps while the request is prepared.
        buttonResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonResend.setEnabled(false);
                resendOTP();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editText);
                validForm();
            }
        });
    }

    /**
     * The left button marks the result as a cancellation (type 101) with RESULT_OK, so the caller
     * can tell a deliberate cancel from the default result; the right button only closes the
     * dialog.
     */
    private void showCancelDialog()
    {
        showDialogUser(true,
                getString(R.string.notification),
                getString(R.string.msg_cancel_register),
                getString(R.string.cancel),
                getString(R.string.close),
                new OnDialogButtonListener() {
                    @Override
                    public void onLeftButtonClick() {

                        resultOk = true;

                        if(bundleResult == null)
                            bundleResult = new Bundle();

                        bundleResult.putInt("type", 101);

                        finish();
                    }

                    @Override
                    public void onRightButtonClick() {

                    }
                });
    }

    /**
     * Cancels both pending requests before teardown; their callbacks also check
     * isFinishing/isDestroyed in case a response is already queued.
     */
    @Override
    public void onDestroy() {
        if(myHttpRequest != null)
            myHttpRequest.cancel();

        if(myHttpRequestResend != null)
            myHttpRequestResend.cancel();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to the password screen finishes this screen, forwarding that
        // screen's extras in place of type 100. A cancelled password screen leaves this one open
        // with the user already saved.
        if(resultCode == RESULT_OK && requestCode == 401)
        {
            resultOk = true;

            bundleResult = (data != null) ? data.getExtras() : null;

            finish();
        }
    }

    /**
     * Every exit passes through here, so the result is attached and the countdown stopped no
     * matter which path called finish().
     */
    @Override
    public void finish() {
        if(resultOk) {
            Intent i = new Intent();

            if(bundleResult != null)
                i.putExtras(bundleResult);

            setResult(RESULT_OK, i);
        }

        stopTimerOTP();

        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key is consumed by returning true, so the system never finishes the
        // activity directly and the cancel dialog always decides.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            showCancelDialog();

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}

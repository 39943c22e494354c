/*
 * Collects a phone number and a twice-typed password, posts them with a login type to the register
 * endpoint, and routes the user by the status in the reply. The Confirm button is enabled only
 * while validButtonConfirm accepts all three fields. Pressing it goes through validForm to
 * getData, which sends the request and hands the reply to handleRegisterData on the UI thread.
 * Status 100 opens OTP confirmation, status 200 saves the user and then either opens the
 * new-password screen or closes, and any other status shows the server message. resultOk and
 * bundleResult, set there or in onActivityResult, decide what finish returns to the caller.
 */
package vn.galnodex.istudiocafe.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.BaseActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.listener.OnCancelListener;
import vn.galnodex.istudiocafe.listener.OnKeyboardVisibilityListener;
import vn.galnodex.istudiocafe.model.ItemUser;
import vn.galnodex.istudiocafe.service.MyHttpRequest;
import vn.galnodex.istudiocafe.service.RequestParams;
import vn.galnodex.istudiocafe.util.JsonParser;
import vn.galnodex.istudiocafe.util.ServiceUtilTT;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

public class UserRegisterActivity extends BaseActivity {

    private ImageView buttonBack;
    private EditText editPhone, editPassword, editConfirmPassword;
    private TextView buttonConfirm;

    /**
     * Extras handed back to the caller by finish. They are taken from a child screen's result, or
     * hold type 100 after a direct login.
     */
    private Bundle bundleResult;
    private MyHttpRequest myHttpRequest;
    /**
     * Becomes true once registration succeeds. finish reports RESULT_OK only when it is set, so
     * leaving before that returns no result.
     */
    private boolean resultOk = false;
    /**
     * Sent as the request type. It stays "form" unless the launching intent passes another value,
     * and "facebook" also adds the social fields from the temporary user.
     */
    private String loginType = "form";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_register_tt);

        // initUI must run first, because initData writes into editPhone and initControl attaches
        // listeners to the views it looks up.
        initUI();
        initData();
        initControl();
    }

    private void initUI() {
        setFullStatusTransparent();

        buttonBack = (ImageView) findViewById(R.id.buttonBack);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
        buttonConfirm = (TextView) findViewById(R.id.buttonConfirm);
    }

    private void initData() {
        // With no extras, the phone field stays empty and loginType keeps its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        String phone = bundle.getString("phone", "");
        loginType = bundle.getString("type", "form");

        editPhone.setText(phone);
        // Puts the cursor after the prefilled number, e.g. at index 10 for a ten-digit phone. The
        // text watchers are attached later in initControl, so this setText does not run
        // validButtonConfirm.
        editPhone.setSelection(phone.length());
    }

    /**
     * Called from the Confirm button, which validButtonConfirm enables only for acceptable input.
     */
    private void validForm() {
        getData();
    }

    private void getData() {
        // When offline, it stops before showing the loading dialog or building a request.
        if (!MyApplication.getInstance().isNetworkConnect()) {
            showDialogUser(getString(R.string.msg_network_error));
            return;
        }

        // Cancelling the loading dialog aborts the request, if one has been created.
        showLoadingDialog(true, null, new OnCancelListener() {
            @Override
            public void onCancel(boolean isCancel) {
                if (myHttpRequest != null) {
                    myHttpRequest.cancel();
                }
            }
        });

        String phone = editPhone.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        String rePassword = editConfirmPassword.getText().toString().trim();

        // One request object is reused. Any earlier call is cancelled before the new one is sent.
        if (myHttpRequest == null) {
            myHttpRequest = new MyHttpRequest(this);
        } else {
            myHttpRequest.cancel();
        }

        RequestParams params = new RequestParams();

        String social_id = "";
        String email = "";
        String fullName = "";

        // For a facebook sign-up, the social id, email and full name come from the temporary user
        // held by the data manager. Otherwise, or when that user is null, they are sent as empty
        // strings.
        if (loginType.equals("facebook")) {
            ItemUser itemUser = MyApplication.getInstance().getDataManager().getItemUserTemp();
            if (itemUser != null) {
                social_id = itemUser.getSocialId();
                email = itemUser.getEmail();
                fullName = itemUser.getFullname();
            }
        }

        params.put("type", loginType);
        params.put("phone", phone);
        params.put("password", password);
        params.put("confirm_password", rePassword);
        params.put("social_id", social_id);
        params.put("email", email);
        params.put("fullname", fullName);

        // Both callbacks post their work to the UI thread, and both do nothing once the activity
        // is finishing or destroyed.
        myHttpRequest.request(true,
                ServiceUtilTT.validAPIDGTH(this, "v1/oauth/register"), params, new MyHttpRequest.ResponseListener() {
                    @Override
                    public void onFailure(int statusCode) {
                        // Every failure shows the generic network error, whatever its status code.
                        if (!isFinishing() && !isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();

                                    showDialogUser(getString(R.string.msg_network_error));
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, final String response) {
                        if (!isFinishing() && !isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();

                                    handleRegisterData(response);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Runs on the UI thread from onSuccess, so its own runOnUiThread calls execute at once. An
     * empty body, or one that does not parse as a JSON object, shows the empty-data message.
     */
    private void handleRegisterData(String response) {
        if (MyApplication.getInstance().isEmpty(response)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(getString(R.string.msg_empty_data));
                }
            });
        } else {
            // remove space in json response
            response = response.trim();

            final JSONObject jsonObject = JsonParser.Companion.getJsonObject(response);
            if (jsonObject == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogUser(getString(R.string.msg_empty_data));
                    }
                });
            } else {
                // Read back from the field so it can be passed on to the OTP screen.
                final String phoneNumber = editPhone.getText().toString().trim();

                final int status = JsonParser.Companion.getInt(jsonObject, "status");
                final String msg = JsonParser.Companion.getString(jsonObject, "msg");

                // Status 100: result holds a request id, e.g. 42. The id is sent to the OTP screen
                // with type "form" and the phone, under request code 401, and onActivityResult
                // handles that screen's reply.
                if (status == 100) {
                    final int requestID = JsonParser.Companion.getInt(jsonObject, "result");

                    Bundle bundle = new Bundle();
                    bundle.putInt("data", requestID);
                    bundle.putString("type", "form");
                    bundle.putString("phone", phoneNumber);
                    gotoActivityForResult(UserOTPConfirmActivity.class, bundle, 401);
                } else if (status == 200) {
                    JSONObject objData = JsonParser.Companion.getJsonObject(jsonObject, "result");

                    final ItemUser userLogin = JsonParser.Companion.parseItemUserLogin(objData);
                    if (userLogin == null) {
                        showDialogUser(getString(R.string.msg_empty_data));
                        return;
                    }

                    // From here on, finish reports RESULT_OK, even if the user later closes this
                    // screen through buttonBack.
                    resultOk = true;
                    SharedPreferencesManager.saveUser(this, userLogin.getPhone(), userLogin.getAccessToken());

                    // A user flagged by isPassword is sent to set a new password under the same
                    // request code 401. Otherwise type 100 is put in the result extras and the
                    // screen closes.
                    if (userLogin.isPassword()) {
                        gotoActivityForResult(UserEnterNewPasswordActivity.class, 401);
                    } else {
                        if (bundleResult == null) {
                            bundleResult = new Bundle();
                        }

                        bundleResult.putInt("type", 100);
                        finish();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogUser(msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Enables Confirm only when the trimmed phone has at least 10 characters, both trimmed
     * passwords have at least 6, and the two passwords match. E.g. a 10-digit phone with abc123
     * and abc124 stays disabled, and " abc12 " counts as 5 characters.
     */
    private void validButtonConfirm() {
        String phone = editPhone.getText().toString().trim();

        if (phone.length() < 10) {
            buttonConfirm.setEnabled(false);
        } else {
            String password = editPassword.getText().toString().trim();
            if (password.length() < 6) {
                buttonConfirm.setEnabled(false);
            } else {
                String confirmPassword = editConfirmPassword.getText().toString().trim();
                if (confirmPassword.length() < 6) {
                    buttonConfirm.setEnabled(false);
                } else {
                    buttonConfirm.setEnabled(password.equals(confirmPassword));
                }
            }
        }
    }

    private void initControl() {
        // theo dõi nội dung ô nhập tài khoản đăng nhập
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Any edit in any of the three fields rechecks the whole form, so the button
                // follows the latest combination of inputs.
                validButtonConfirm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // theo dõi nội dung ô nhập mật khẩu đăng nhập
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                validButtonConfirm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // theo dõi nội dung ô xác nhận mật khẩu
        editConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                validButtonConfirm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // xử lý sự kiện quay về màn hình trước đó
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard, then closes. finish returns RESULT_OK only if a registration
                // has already succeeded.
                hideKeyboard(editPassword);

                finish();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(editPassword);

                validForm();
            }
        });

        // xử lý trạng thái bàn phím
        setOnKeyboardVisibilityListener(new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Hides the description text while the keyboard is showing, and shows it again
                // when the keyboard closes.
                findViewById(R.id.textScreenUserDescription).setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request before the activity goes away.
        if (myHttpRequest != null) {
            myHttpRequest.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 401 with RESULT_OK is handled. Both the OTP screen and the
        // new-password screen use that code, and their extras become this screen's result before
        // it closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 401: {
                    resultOk = true;
                    bundleResult = data != null ? data.getExtras() : null;
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Overridden so closing through this method attaches the result: RESULT_OK with bundleResult's
     * extras when resultOk is set, and no result otherwise.
     */
    @Override
    public void finish() {
        if (resultOk) {
            Intent intent = new Intent();
            if (bundleResult != null) {
                intent.putExtras(bundleResult);
            }
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }
}

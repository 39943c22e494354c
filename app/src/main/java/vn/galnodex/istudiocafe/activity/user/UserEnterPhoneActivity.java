/*
 * Collects a phone number for one of two flows chosen by the intent extra "type". For "facebook",
 * it posts the phone plus social fields from the temporary user to v1/oauth/register. For
 * "forgot_password", it posts only the phone to v1/oauth/forget. A status-200 reply opens
 * UserOTPConfirmActivity with request code 401, passing the reply's "result" value, the flow type
 * and the phone. When that screen returns RESULT_OK, its extras are passed back and this screen
 * closes too. Going back either closes directly (forgot password) or asks first, returning "type"
 * 101 if registration is cancelled.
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

public class UserEnterPhoneActivity extends BaseActivity {
    /**
     * Extras returned by finish(). They come either from the OTP screen's result or from the
     * cancel dialog, which writes "type" 101.
     */
    private Bundle bundleResult;
    private boolean resultOk = false;

    private ImageView buttonBack;
    private EditText editText;
    private TextView buttonConfirm;

    private MyHttpRequest myHttpRequest;

    /**
     * Replaced by the "type" extra in initData. Any value other than "facebook" or
     * "forgot_password" leaves the endpoint empty, and getData then shows an invalid-data dialog.
     */
    private String loginType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_enter_phone_tt);
        initUI();
        initData();
        initControl();
    }

    private void initUI() {
        setFullStatusTransparent();

        buttonBack = findViewById(R.id.buttonBack);
        editText = findViewById(R.id.editText);
        buttonConfirm = findViewById(R.id.buttonConfirm);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // Without extras the screen closes at once without setting a result.
            finish();
            return;
        }

        loginType = bundle.getString("type");

        String phone = bundle.getString("phone", "");
        editText.setText(phone);
        editText.setSelection(phone.length());

        // The text watcher is attached later, in initControl, so setting the prefilled phone does
        // not fire it. That is why the button state is checked explicitly here.
        validButtonConfirm();
    }

    /**
     * Repeats the button's length rule and adds messages for the user. For example, an empty field
     * shows the empty-phone toast, and "090123456" (nine characters) shows the invalid-format
     * toast.
     */
    private void validForm() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            showToast(R.string.msg_phone_empty);
            editText.requestFocus();
            return;
        }

        if (text.length() < 10) {
            showToast(R.string.msg_phone_invalid_format);
            editText.requestFocus();
            return;
        }

        getData();
    }

    private void getData() {
        if (!MyApplication.getInstance().isNetworkConnect()) {
            showDialogUser(getString(R.string.msg_network_error));
            return;
        }

        showLoadingDialog(true, null, new OnCancelListener() {
            @Override
            public void onCancel(boolean isCancel) {
                if (myHttpRequest != null) myHttpRequest.cancel();
            }
        });

        // Any earlier request is cancelled so that only the newest reply reaches
        // handleRegisterData.
        if (myHttpRequest == null)
            myHttpRequest = new MyHttpRequest(this);
        else
            myHttpRequest.cancel();

        RequestParams params = new RequestParams();

        // An empty endpoint marks an unrecognised flow type and is checked after both branches.
        String api = "";
        if (loginType.equals("facebook")) {
            ItemUser itemUser = MyApplication.getInstance().getDataManager().getItemUserTemp();
            // The facebook flow needs the temporary user for its social fields. If that user is
            // missing, the loading dialog is closed and tapping the dialog's button finishes the
            // screen.
            if (itemUser == null) {
                hideLoadingDialog();
                showDialogUser(false, null, getString(R.string.msg_data_invalid), null, getString(R.string.yes), new OnDialogButtonListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        finish();
                    }
                });
                return;
            }

            api = "v1/oauth/register";
            params.put("type", loginType);
            // Social registration sends both password fields as empty strings alongside the social
            // ID, email and full name.
            params.put("password", "");
            params.put("confirm_password", "");
            params.put("social_id", itemUser.getSocialId());
            params.put("email", itemUser.getEmail());
            params.put("fullname", itemUser.getFullname());
        } else if (loginType.equals("forgot_password")) {
            api = "v1/oauth/forget";
        }

        if (MyApplication.getInstance().isEmpty(api)) {
            hideLoadingDialog();
            showDialogUser(getString(R.string.msg_data_invalid));
            return;
        }

        // Both flows send the trimmed phone, read from the field when the request is sent.
        params.put("phone", editText.getText().toString().trim());
        myHttpRequest.request(true, ServiceUtilTT.validAPIDGTH(this, api), params, new MyHttpRequest.ResponseListener() {
            // Both callbacks do nothing once the screen is finishing. Otherwise they switch to the
            // UI thread before closing the loading dialog.
            @Override
            public void onFailure(int statusCode) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        showDialogUser(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, final String responseString) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        handleRegisterData(responseString);
                    }
                });
            }
        });
    }

    private void handleRegisterData(String responseString) {
        if (MyApplication.getInstance().isEmpty(responseString)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(getString(R.string.msg_empty_data));
                }
            });

            return;
        }

        String response = responseString.trim();
        JSONObject jsonObject = JsonParser.Companion.getJsonObject(response);

        if (jsonObject == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(getString(R.string.msg_empty_data));
                }
            });

            return;
        }

        // Only status 200 continues to the OTP step. Any other status shows the server's "msg"
        // text and keeps the user on this screen.
        int status = JsonParser.Companion.getInt(jsonObject, "status");
        if (status != 200) {
            final String message = JsonParser.Companion.getString(jsonObject, "msg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(message);
                }
            });

            return;
        }

        // The phone is read from the field again at reply time and passed to the OTP screen with
        // the flow type.
        String phone = editText.getText().toString().trim();

        // The reply's "result" integer is forwarded to the OTP screen under the key "data".
        int result = JsonParser.Companion.getInt(jsonObject, "result");
        Bundle bundle = new Bundle();
        bundle.putInt("data", result);
        bundle.putString("type", loginType);
        bundle.putString("phone", phone);

        // Request code 401 is what onActivityResult matches to pass the OTP screen's result back
        // up.
        gotoActivityForResult(UserOTPConfirmActivity.class, bundle, 401);
    }

    private void validButtonConfirm() {
        String text = editText.getText().toString().trim();
        // The length is counted after trimming. For example, "0901234567" (ten characters) enables
        // the button, while "090123456" disables it.
        if (text.length() < 10) {
            buttonConfirm.setEnabled(false);
            return;
        }

        buttonConfirm.setEnabled(true);
    }

    private void initControl() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validButtonConfirm();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(editText);
                showCancelDialog();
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

    private void showCancelDialog() {
        // In the forgot-password flow, backing out closes the screen with no result, because
        // resultOk stays false. Registration instead asks for confirmation, and its left button
        // returns RESULT_OK with "type" 101.
        if (loginType != null && loginType.equals("forgot_password")) {
            finish();
        } else {
            showDialogUser(true, getString(R.string.notification), getString(R.string.msg_cancel_register), getString(R.string.cancel), getString(R.string.close), new OnDialogButtonListener() {
                @Override
                public void onLeftButtonClick() {
                    resultOk = true;
                    if (bundleResult == null) bundleResult = new Bundle();
                    bundleResult.putInt("type", 101);
                    finish();
                }

                @Override
                public void onRightButtonClick() {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (myHttpRequest != null) myHttpRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the OTP screen returns RESULT_OK, its extras are forwarded and this screen
        // closes too.
        if (resultCode == RESULT_OK && requestCode == 401) {
            resultOk = true;
            bundleResult = data != null ? data.getExtras() : null;
            finish();
        }
    }

    @Override
    public void finish() {
        // The stored extras are passed back unchanged. When bundleResult is null, RESULT_OK is
        // sent with an empty Intent.
        if (resultOk) {
            Intent returnIntent = new Intent();
            if (bundleResult != null) {
                returnIntent.putExtras(bundleResult);
            }

            setResult(RESULT_OK, returnIntent);
        }

        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same confirmation path as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}

/*
 * Lets a signed-in user type a new password twice and sends it, with the stored user's access
 * token, to the v1/user/changePassword endpoint. onCreate binds the views, loads the stored user
 * and the intent flag, then attaches listeners. The confirm button is enabled only while both
 * fields hold at least six characters and match. A confirm tap sends one request through a reused
 * MyHttpRequest, and a status-200 reply shows the server message and closes the screen. The back
 * button, the back key and success all set resultOk, so finish() returns RESULT_OK with "type"
 * 100.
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
import vn.galnodex.istudiocafe.listener.OnKeyboardVisibilityListener;
import vn.galnodex.istudiocafe.model.ItemUser;
import vn.galnodex.istudiocafe.service.MyHttpRequest;
import vn.galnodex.istudiocafe.service.RequestParams;
import vn.galnodex.istudiocafe.util.JsonParser;
import vn.galnodex.istudiocafe.util.ServiceUtilTT;

public class UserEnterNewPasswordActivity extends BaseActivity {
    /**
     * Extras handed back to the caller. finish() creates this bundle when it is null and always
     * writes "type" 100 into it before returning it.
     */
    private Bundle bundleResult;
    /**
     * When true, finish() sets RESULT_OK and the result bundle. When false, the screen closes
     * without setting a result.
     */
    private boolean resultOk = false;

    private ImageView buttonBack;
    private EditText editCurrentPassword, editPassword, editConfirmPassword;
    private TextView textScreenUserDescription;
    private TextView buttonConfirm;
    /**
     * Read from the IS_CHANGE_PASSWORD_SCREEN extra. It only swaps the description text and does
     * not change the request.
     */
    private boolean isChangePasswordScreen;

    private ItemUser itemUser;
    /**
     * Created on the first send and reused after that. It is cancelled when the loading dialog is
     * cancelled, before each new send, and in onDestroy.
     */
    private MyHttpRequest myHttpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_enter_new_password_tt);
        // initUI must run before initData, because initData writes to textScreenUserDescription.
        // Listeners are attached last, once the data is in place.
        initUI();
        initData();
        initControl();
    }

    private void initUI() {
        setFullStatusTransparent();

        buttonBack = findViewById(R.id.buttonBack);
        editCurrentPassword = findViewById(R.id.editCurrentPassword);
        editPassword = findViewById(R.id.editPassword);
        editConfirmPassword = findViewById(R.id.editConfirmPassword);
        buttonConfirm = findViewById(R.id.buttonConfirm);
        textScreenUserDescription = findViewById(R.id.textScreenUserDescription);
    }

    private void initData() {
        itemUser = MyApplication.getInstance().getDataManager().getItemUser();
        // With no stored user, a dialog with only a close button appears, and tapping it finishes
        // the screen. The early return also skips reading the intent flag.
        if (itemUser == null) {
            showDialogUser(false, getString(R.string.notification), getString(R.string.msg_empty_data), null, getString(R.string.close), new OnDialogButtonListener() {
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

        Bundle bundle = getIntent().getExtras();
        // Without extras, isChangePasswordScreen stays false and the layout's default description
        // is kept.
        if (bundle == null) return;
        isChangePasswordScreen = bundle.getBoolean("IS_CHANGE_PASSWORD_SCREEN", false);
        if (isChangePasswordScreen) {
            textScreenUserDescription.setText(R.string.item_person_change_password);
        }
    }

    /**
     * Runs no checks of its own. The confirm button can only be tapped while validButtonConfirm
     * has enabled it.
     */
    private void validForm() {
        getData();
    }

    private void getData() {
        // The network and token checks return before the loading dialog is shown, so neither path
        // leaves a dialog to hide.
        if (!MyApplication.getInstance().isNetworkConnect()) {
            showDialogUser(getString(R.string.msg_network_error));
            return;
        }

        String accessToken = itemUser.getAccessToken();
        if (MyApplication.getInstance().isEmpty(accessToken)) {
            showDialogUser(getString(R.string.msg_empty_data));
            return;
        }

        showLoadingDialog(true, null, new OnCancelListener() {
            @Override
            public void onCancel(boolean isCancel) {
                if (myHttpRequest != null) myHttpRequest.cancel();
            }
        });

        String password = editPassword.getText().toString().trim();
        String confirmPassword = editConfirmPassword.getText().toString().trim();

        // Cancelling any request still in flight before sending a new one means only the latest
        // reply reaches handleData.
        if (myHttpRequest == null)
            myHttpRequest = new MyHttpRequest(this);
        else
            myHttpRequest.cancel();

        RequestParams params = new RequestParams();
        params.put("password", password);
        params.put("confirm_password", confirmPassword);
        params.put("access_token", accessToken);
        // Both callbacks do nothing once the activity is finishing or destroyed. Otherwise they
        // switch to the UI thread before hiding the loading dialog and showing anything.
        myHttpRequest.request(true, ServiceUtilTT.validAPIDGTH(this, "v1/user/changePassword"), params, new MyHttpRequest.ResponseListener() {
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
                        handleData(responseString);
                    }
                });
            }
        });
    }

    /**
     * Reached on the UI thread from the success callback. An empty body and unparseable JSON both
     * end in the same empty-data dialog.
     */
    private void handleData(String responseString) {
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

        int status = JsonParser.Companion.getInt(jsonObject, "status");
        final String message = JsonParser.Companion.getString(jsonObject, "msg");

        // Any status other than 200 shows the server's "msg" text in a dialog and leaves the
        // screen open so the user can retry.
        if (status != 200) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogUser(message);
                }
            });

            return;
        }

        // On success the server message is shown as a toast, and finish() then returns RESULT_OK
        // with "type" 100.
        showToast(message);
        resultOk = true;
        finish();
    }

    /**
     * Both fields are trimmed before checking. For example, "12345"/"12345" stays disabled because
     * it is only five characters, "secret1"/"secret2" is disabled because the values differ, and "
     * secret1 "/"secret1" is enabled.
     */
    private void validButtonConfirm() {
        String password = editPassword.getText().toString().trim();
        if (password.length() < 6) {
            buttonConfirm.setEnabled(false);
            return;
        }

        String confirmPassword = editConfirmPassword.getText().toString().trim();
        if (confirmPassword.length() < 6) {
            buttonConfirm.setEnabled(false);
            return;
        }

        buttonConfirm.setEnabled(password.equals(confirmPassword));
    }

    private void initControl() {
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every edit of either field, so the button state always reflects both
                // current values.
                validButtonConfirm();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editConfirmPassword.addTextChangedListener(new TextWatcher() {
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
                hideKeyboard(editPassword);
                // Backing out still sets resultOk, so the caller receives RESULT_OK with "type"
                // 100 even though no password was changed.
                resultOk = true;
                finish();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editPassword);
                validForm();
            }
        });

        setOnKeyboardVisibilityListener(new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Hides the description while the soft keyboard is open and shows it again when
                // the keyboard closes.
                textScreenUserDescription.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void showCancelDialog() {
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

    @Override
    public void onDestroy() {
        // Cancelling here stops a late reply from running its callback against a destroyed screen.
        if (myHttpRequest != null) myHttpRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's extras become this screen's result.
        if (resultCode == RESULT_OK && requestCode == 401) {
            resultOk = true;
            // If the child returns no Intent, bundleResult becomes null and finish() creates a
            // fresh bundle.
            bundleResult = data != null ? data.getExtras() : null;
            finish();
        }
    }

    /**
     * Any "type" already in bundleResult is overwritten. For example, child extras carrying "type"
     * 101 are returned with "type" 100.
     */
    @Override
    public void finish() {
        if (resultOk) {
            Intent returnIntent = new Intent();
            if (bundleResult == null) bundleResult = new Bundle();
            bundleResult.putInt("type", 100);
            returnIntent.putExtras(bundleResult);
            setResult(RESULT_OK, returnIntent);
        }

        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key acts like the back button: it closes the keyboard and returns
        // RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard(editPassword);
            resultOk = true;
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}

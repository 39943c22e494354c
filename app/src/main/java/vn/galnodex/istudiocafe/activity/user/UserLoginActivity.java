package vn.galnodex.istudiocafe.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.BaseActivity;
import vn.galnodex.istudiocafe.app.Constant;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.listener.OnCancelListener;
import vn.galnodex.istudiocafe.model.ItemUser;
import vn.galnodex.istudiocafe.service.MyHttpRequest;
import vn.galnodex.istudiocafe.service.RequestParams;
import vn.galnodex.istudiocafe.util.GeneralUtils;
import vn.galnodex.istudiocafe.util.JsonParser;
import vn.galnodex.istudiocafe.util.ServiceUtilTT;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/**
 * Login screen, started for result with request code 401. It posts the phone and password to the
 * login endpoint; on status 200 the user is kept (JsonParser stores it in the DataManager, the
 * token in the preferences for auto-login) and the screen finishes with RESULT_OK and type
 * RESULT_CODE_LOGIN_SUCCESS. It is also the way in to registration, the forgotten password and
 * the "how did you hear about us" screen and the account form dialog; a login finished there is passed back the same way.
 * Facebook sign-in logs in with the Facebook account's id; an id the server doesn't know registers through
 * UserEnterPhoneActivity (type "facebook"), which reads the account from DataManager.itemUserTemp.
 */
public class UserLoginActivity extends BaseActivity {

    private EditText editPhone, editPassword;
    private MyHttpRequest myHttpRequest;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_tt);
        setFullStatusTransparent();

        editPhone = findViewById(R.id.editPhone);
        editPassword = findViewById(R.id.editPassword);

        findViewById(R.id.buttonBack).setOnClickListener(view -> finish());
        findViewById(R.id.buttonConfirm).setOnClickListener(view -> {
            hideKeyboard(editPassword);
            validForm();
        });
        findViewById(R.id.buttonFacebook).setOnClickListener(view -> loginFacebook());
        findViewById(R.id.buttonRegister).setOnClickListener(view -> openForResult(UserRegisterActivity.class, "form"));
        findViewById(R.id.buttonForgotPassword).setOnClickListener(view -> openForResult(UserEnterPhoneActivity.class, "forgot_password"));
        findViewById(R.id.buttonRegisterForm).setOnClickListener(view -> showRegisterForm());
        findViewById(R.id.buttonKnowApp).setOnClickListener(view -> gotoActivity(UserKnowAppActivity.class));
    }

    private void openForResult(Class<?> screen, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("phone", editPhone.getText().toString().trim());
        gotoActivityForResult(screen, bundle, 401);
    }

    /**
     * The account form dialog (user name, password, gender, job, province and how the app became known, with the
     * presenter lookup), filled with what is typed here.
     */
    private void showRegisterForm() {
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME_TT", editPhone.getText().toString().trim());
        bundle.putString("PASSWORD_TT", editPassword.getText().toString().trim());
        UserRegisterFormFragment form = new UserRegisterFormFragment();
        form.setArguments(bundle);
        form.setOnShowDismissListener(new UserRegisterFormFragment.OnShowDismissListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss(boolean isSuccess, boolean isShowFacebookMessenger, String userName, String password,
                                  String gender, String job, String address, String presenterType, String presenterValue) {
                if (isSuccess) registerForm(isShowFacebookMessenger, userName, password, gender, job, address, presenterType, presenterValue);
            }
        });
        form.show(getSupportFragmentManager(), "REGISTER_FORM");
    }

    /**
     * A confirmed account form registers the phone as the register screen does (type "form", then the OTP screen on
     * status 100), with the form's profile fields under the names the profile update takes. "Xác thực ngay" also
     * opens the page's chat, where the form's notice tells the user to verify the account.
     */
    private void registerForm(boolean isShowFacebookMessenger, String phone, String password, String gender, String job,
                              String address, String presenterType, String presenterValue) {
        showLoadingDialog(false, null);
        RequestParams params = new RequestParams();
        params.put("type", "form");
        params.put("phone", phone);
        params.put("password", password);
        params.put("confirm_password", password);
        params.put("gender", gender);
        params.put("job", job);
        params.put("address", address);
        params.put("presenter_type", presenterType);
        params.put("presenter_value", presenterValue);
        new MyHttpRequest(this).request(true, ServiceUtilTT.validAPIDGTH(this, "v1/oauth/register"), params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onFailure(int statusCode) {
                if (isFinishing() || isDestroyed()) return;
                hideLoadingDialog();
                showDialogUser(getString(R.string.msg_network_error));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                if (isFinishing() || isDestroyed()) return;
                hideLoadingDialog();
                JSONObject jsonObject = MyApplication.getInstance().isEmpty(response) ? null : JsonParser.Companion.getJsonObject(response.trim());
                if (jsonObject == null || JsonParser.Companion.getInt(jsonObject, "status") != 100) {
                    showDialogUser(jsonObject == null ? getString(R.string.msg_empty_data) : JsonParser.Companion.getString(jsonObject, "msg"));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("data", JsonParser.Companion.getInt(jsonObject, "result"));
                bundle.putString("type", "form");
                bundle.putString("phone", phone);
                gotoActivityForResult(UserOTPConfirmActivity.class, bundle, 401);
                if (isShowFacebookMessenger) GeneralUtils.Companion.openMessenger(UserLoginActivity.this);
            }
        });
    }

    /**
     * The phone needs at least 10 characters and the password at least 6, as on the register form.
     */
    private void validForm() {
        String phone = editPhone.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        if (phone.isEmpty()) {
            showDialogUser(getString(R.string.msg_phone_empty));
        } else if (phone.length() < 10) {
            showDialogUser(getString(R.string.msg_phone_invalid_format));
        } else if (password.length() < 6) {
            showDialogUser(getString(R.string.msg_password_invalid));
        } else if (!MyApplication.getInstance().isNetworkConnect()) {
            showDialogUser(getString(R.string.msg_network_error));
        } else {
            login(phone, password);
        }
    }

    private void login(String phone, String password) {
        RequestParams params = new RequestParams();
        params.put("type", "form");
        params.put("phone", phone);
        params.put("password", password);
        login(params, false);
    }

    private void login(RequestParams params, boolean facebook) {
        showLoadingDialog(true, null, new OnCancelListener() {
            @Override
            public void onCancel(boolean isCancel) {
                if (myHttpRequest != null) myHttpRequest.cancel();
            }
        });
        if (myHttpRequest == null) {
            myHttpRequest = new MyHttpRequest(this);
        } else {
            myHttpRequest.cancel();
        }

        myHttpRequest.request(true, ServiceUtilTT.validAPIDGTH(this, "v1/oauth/login"), params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onFailure(int statusCode) {
                if (isFinishing() || isDestroyed()) return;
                hideLoadingDialog();
                showDialogUser(getString(R.string.msg_network_error));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                if (isFinishing() || isDestroyed()) return;
                hideLoadingDialog();
                handleLoginData(response, facebook);
            }
        });
    }

    private void handleLoginData(String response, boolean facebook) {
        JSONObject jsonObject = MyApplication.getInstance().isEmpty(response) ? null : JsonParser.Companion.getJsonObject(response.trim());
        if (jsonObject == null) {
            showDialogUser(getString(R.string.msg_empty_data));
            return;
        }
        int status = JsonParser.Companion.getInt(jsonObject, "status");
        if (facebook && status == 404) {
            openForResult(UserEnterPhoneActivity.class, Constant.TYPE_REGISTER_FACEBOOK);
            return;
        }
        if (status != 200) {
            showDialogUser(JsonParser.Companion.getString(jsonObject, "msg"));
            return;
        }
        ItemUser userLogin = JsonParser.Companion.parseItemUserLogin(JsonParser.Companion.getJsonObject(jsonObject, "result"));
        if (userLogin == null) {
            showDialogUser(getString(R.string.msg_empty_data));
            return;
        }
        SharedPreferencesManager.saveUser(this, userLogin.getPhone(), userLogin.getAccessToken());
        finishLoggedIn();
    }

    /** Facebook sign-in with the read permissions the registration needs; the result comes back through onActivityResult. */
    private void loginFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                getFacebookUser(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                showDialogUser(getString(R.string.msg_process_error));
            }

            @Override
            public void onError(FacebookException error) {
                showDialogUser(getString(R.string.msg_process_error));
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /** The account's id, name and email from Graph /me become the temporary user, then the app logs in with the id. */
    private void getFacebookUser(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
            if (isFinishing() || isDestroyed()) return;
            if (object == null) {
                showDialogUser(getString(R.string.msg_network_error));
                return;
            }
            String socialId = object.optString("id");
            MyApplication.getInstance().getDataManager().setItemUserTemp(new ItemUser(null, null, object.optString("name"), null,
                    object.optString("email"), null, null, null, null, socialId, token.getToken(), null, null, null, 0,
                    null, null, null, null, null, null, null, null, null, null, null));
            RequestParams params = new RequestParams();
            params.put("type", Constant.TYPE_REGISTER_FACEBOOK);
            params.put("social_id", socialId);
            login(params, true);
        });
        Bundle fields = new Bundle();
        fields.putString("fields", "id,name,email");
        request.setParameters(fields);
        request.executeAsync();
    }

    private void finishLoggedIn() {
        Intent intent = new Intent();
        intent.putExtra("type", Constant.RESULT_CODE_LOGIN_SUCCESS);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (myHttpRequest != null) myHttpRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Register and the forgotten-password path end logged in when they return type 100.
        if (requestCode == 401 && resultCode == RESULT_OK && data != null
                && data.getIntExtra("type", 0) == Constant.RESULT_CODE_LOGIN_SUCCESS
                && MyApplication.getInstance().getDataManager().getItemUser() != null) {
            finishLoggedIn();
        }
    }
}

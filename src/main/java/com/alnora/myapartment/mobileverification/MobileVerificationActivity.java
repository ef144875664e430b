/*
 * Verifies a mobile number by one-time password (OTP) and returns RESULT_OK to the screen that
 * started it only when verification succeeds. On creation it either requests an OTP from the
 * server or, if one was already generated, just restarts the resend countdown. A successful
 * generation sets that flag and starts a 60-second timer that hides the resend link until it
 * finishes. Verification sends the typed OTP with the stored number. Both requests build a
 * Retrofit client from a base URL picked by a saved preference index, and both block the UI with a
 * progress dialog until the callback runs.
 */
package com.alnora.myapartment.mobileverification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.myapartment.R;
import com.alnora.myapartment.loginscreens.RegistrationDetailModel;
import com.alnora.myapartment.mobileverification.rest.ApiClient;
import com.alnora.myapartment.mobileverification.rest.ApiInterface;
import com.alnora.myapartment.mobileverification.rest.MobileResponse;
import com.alnora.myapartment.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MobileVerificationActivity extends AppCompatActivity {
	/**
	 * Total countdown length in ms; the resend link stays hidden until it elapses.
	 */
	private static final int MILLS_IN_FUTURE = 60000;
	/**
	 * Tick interval in ms; each tick rewrites the seconds label.
	 */
	private static final int COUNT_DOWN_TIMER = 1000;

	private String mobileNumber;
	private EditText otpEditText;
	private TextView resendCounter;
	private TextView resend;

	/**
	 * Starts this screen for a result under the caller's requestCode and passes the number as the
	 * "mobile" extra that onCreate reads back.
	 */
	public static void launch(Activity activity, int requestCode, String mobile) {
		Intent intent = new Intent(activity, MobileVerificationActivity.class);
		intent.putExtra("mobile", mobile);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verification);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Mobile Verification");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mobileNumber = getIntent().getStringExtra("mobile");
		otpEditText = findViewById(R.id.inputOtp);
		resendCounter = findViewById(R.id.counter);
		resend = findViewById(R.id.resend_otp);


		// Underlines the whole resend label, from 0 to its full length, so it reads like a link.
		String otpText = new String(getString(R.string.lbl_resend_otp));
		SpannableString spanString = new SpannableString(otpText);
		spanString.setSpan(new UnderlineSpan(), 0, otpText.length(), 0);
		resend.setText(spanString);

		// The generated-once flag persists through RegistrationDetailModel, so reopening the
		// screen after a successful generation restarts the timer instead of requesting another
		// OTP.
		RegistrationDetailModel registrationDetailModel = new RegistrationDetailModel(getApplicationContext());
		boolean isOTPGeneratedOnce = registrationDetailModel.getOTPGeneratedOnce();
		if (isOTPGeneratedOnce) {
			setCounter();
		} else {
			generateOTPApiCall(mobileNumber);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation finishes without calling setResult, so the caller receives
		// RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void verifyOTPClick(View view) {
		verifyOtp();
	}

	public void resendOTPClick(View view) {
		generateOTPApiCall(mobileNumber);
	}

	private void verifyOtp() {
		// Input that is empty or only whitespace just shows a toast, and no request is sent.
		if (!otpEditText.getText().toString().trim().isEmpty()) {
			verifyOTPApiCall(otpEditText.getText().toString().trim());
		} else {
			Toast.makeText(getApplicationContext(), "Please enter the OTP",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void generateOTPApiCall(String mobileNumber) {
		// The dialog is non-cancelable and ignores outside touches, so it stays until a callback
		// dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setInverseBackgroundForced(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");
		progressDialog.show();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Index into Utility.URLList that chooses the base URL; it is 0 when the preference was
		// never stored.
		int selectedURL = sharedPreferences.getInt("selectedUrlPosition", 0);
		Retrofit apiClient = ApiClient.getClient(Utility.URLList[selectedURL]);
		ApiInterface apiService = apiClient.create(ApiInterface.class);
		Call<MobileResponse>
				mobileResponseCall = apiService.generateOTP(mobileNumber);

		mobileResponseCall.enqueue(new Callback<MobileResponse>() {
			@Override
			public void onResponse(Call<MobileResponse> call, Response<MobileResponse> response) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					// Success needs both HTTP 200 and a "response" value equal to "success",
					// ignoring case. For other replies, body() can be null, so reading it throws
					// and the catch shows the generic message instead of the server text.
					if (response.code() == 200 && response.body().getResponse().equalsIgnoreCase("success")) {
						RegistrationDetailModel registrationDetailModel = new RegistrationDetailModel(getApplicationContext());
						// The flag is saved before the timer starts, so a recreated screen resumes
						// with the countdown rather than generating again.
						registrationDetailModel.setOTPGeneratedOnce(true);
						setCounter();
					} else {
						Utility.showMessageDialog(MobileVerificationActivity.this,
								response.body().getResponse());
					}
				} catch (Exception e) {
					Utility.showMessageDialog(MobileVerificationActivity.this,
							"Something went wrong during OTP generation. Please try after sometime");
				}
			}

			@Override
			public void onFailure(Call<MobileResponse> call, Throwable t) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A network or conversion failure dismisses the progress dialog and leaves the
				// user on this screen to retry.
				Utility.showMessageDialog(MobileVerificationActivity.this,
						"Something went wrong during OTP generation. Please try after sometime");
			}
		});
	}


	private void verifyOTPApiCall(final String otp) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setInverseBackgroundForced(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("verifying OTP...");
		progressDialog.show();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		int selectedURL = sharedPreferences.getInt("selectedUrlPosition", 0);

		Retrofit apiClient = ApiClient.getClient(Utility.URLList[selectedURL]);
		ApiInterface apiService = apiClient.create(ApiInterface.class);
		Call<MobileResponse>
				mobileResponseCall = apiService.verifyOTP(mobileNumber,otp);

		mobileResponseCall.enqueue(new Callback<MobileResponse>() {
			@Override
			public void onResponse(Call<MobileResponse> call, Response<MobileResponse> response) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					if (response.code() == 200 && response.body().getResponse().equalsIgnoreCase("success")) {
						// The result is set before the dialog opens, so it is already in place
						// when the dialog's close button finishes the activity.
						setResult(Activity.RESULT_OK);
						showMessageDialog(MobileVerificationActivity.this,
								"Mobile number verification done successfully.");
					} else {
						Utility.showMessageDialog(MobileVerificationActivity.this,
								response.body().getResponse());
					}
				} catch (Exception e) {
					Utility.showMessageDialog(MobileVerificationActivity.this,
							"Something went wrong during OTP verification. Please try after sometime");
				}
			}

			@Override
			public void onFailure(Call<MobileResponse> call, Throwable t) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Utility.showMessageDialog(MobileVerificationActivity.this,
						"Something went wrong during OTP verification. Please try after sometime");
			}
		});
	}

	/**
	 * Unlike Utility.showMessageDialog, this dialog's close button finishes the given activity,
	 * which ends the screen after a successful verification.
	 */
	private void showMessageDialog(final Activity activity, String errorMsg) {
		try {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
			dlgAlert.setMessage(errorMsg).setTitle(getString(R.string.app_name)).setCancelable(false).
					setPositiveButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});

			AlertDialog alertDialog = dlgAlert.create();
			// If showing fails with a null reference or a BadTokenException, such as when the
			// activity's window is gone, the dialog is silently skipped.
			alertDialog.show();
		} catch (NullPointerException e) {
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Only one timer is held; setCounter replaces it, and onDestroy cancels it so its callbacks
	 * don't touch views of a destroyed activity.
	 */
	private CountDownTimer mCountDownTimer;

	private void setCounter() {
		resend.setVisibility(View.GONE);
		// Cancelling the previous timer stops two timers from writing the label at once after a
		// repeated successful generation.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		mCountDownTimer = new CountDownTimer(MILLS_IN_FUTURE, COUNT_DOWN_TIMER) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors to whole seconds; for example, 42500 ms left shows "42
				// Sec...".
				resendCounter.setText((millisUntilFinished / 1000) + " Sec...");
			}

			@Override
			public void onFinish() {
				// Clears the label and shows the resend link again so a new OTP can be requested.
				resendCounter.setText("");
				resend.setVisibility(View.VISIBLE);
			}
		};
		mCountDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

}

/*
 * Shows a permission setup screen for phone state, contacts and external storage. Each permission
 * has a check icon that is green or red by grant state and an explanation that can be shown or
 * hidden. onResume and each guide tap re-read the live grant state, so the icons follow changes
 * made in the system dialog or in settings. The request button asks for all three permissions
 * under PERMISSION_INIT. onRequestPermissionsResult then either stays with a toast, or stores the
 * setup as done in the AppSetting preferences and opens MainActivity.
 */
package com.taldazo.alumni.mjramp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AppPermission extends AppCompatActivity {

    /**
     * Each permission has a guide icon that toggles its explanation and a check icon that shows
     * whether it is granted.
     */
    ImageView iv_call_guide,
            iv_call_check,
            iv_contact_guide,
            iv_contact_check,
            iv_file_guide,
            iv_file_check;

    TextView tv_call_explain,
            tv_contact_explain,
            tv_sms_explain,
            tv_file_explain;

    Button btn_permission;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    int PERMISSION_INIT = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView, so the title bar is
        // handled here, ahead of inflating the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ConstantConditions
            getSupportActionBar().hide();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_app_permission);

        iv_call_guide = findViewById(R.id.iv_call_guide);
        iv_call_check = findViewById(R.id.iv_call_check);

        iv_contact_guide = findViewById(R.id.iv_contact_guide);
        iv_contact_check = findViewById(R.id.iv_contact_check);

        iv_file_guide = findViewById(R.id.iv_file_guide);
        iv_file_check = findViewById(R.id.iv_file_check);

        tv_call_explain = findViewById(R.id.tv_call_explain);
        tv_contact_explain = findViewById(R.id.tv_contact_explain);
        tv_sms_explain = findViewById(R.id.tv_sms_explain);
        tv_file_explain = findViewById(R.id.tv_file_explain);

        btn_permission = findViewById(R.id.btn_permission);

        // Each guide icon toggles its explanation and swaps between the open and close drawables.
        // It then refreshes its own check icon from the current grant state, using the same test
        // as onResume.
        iv_call_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_call_explain.getVisibility() == View.VISIBLE) {
                    tv_call_explain.setVisibility(View.GONE);
                    iv_call_guide.setImageResource(R.drawable.btn_auth_guide);
                } else {
                    tv_call_explain.setVisibility(View.VISIBLE);
                    iv_call_guide.setImageResource(R.drawable.btn_auth_guide_close);
                }

                if (ActivityCompat.checkSelfPermission(
                        AppPermission.this,
                        Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED
                        ) {
                    iv_call_check.setImageResource(R.drawable.btn_auth_not_ok);
                } else {
                    iv_call_check.setImageResource(R.drawable.btn_auth_ok);
                }
            }
        });

        iv_contact_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_contact_explain.getVisibility() == View.VISIBLE) {
                    tv_contact_explain.setVisibility(View.GONE);
                    iv_contact_guide.setImageResource(R.drawable.btn_auth_guide);
                } else {
                    tv_contact_explain.setVisibility(View.VISIBLE);
                    iv_contact_guide.setImageResource(R.drawable.btn_auth_guide_close);
                }

                if (ActivityCompat.checkSelfPermission(
                        AppPermission.this,
                        Manifest.permission.READ_CONTACTS) !=
                        PackageManager.PERMISSION_GRANTED
                        ) {
                    iv_contact_check.setImageResource(R.drawable.btn_auth_not_ok);
                } else {
                    iv_contact_check.setImageResource(R.drawable.btn_auth_ok);
                }
            }
        });

        iv_file_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_file_explain.getVisibility() == View.VISIBLE) {
                    tv_file_explain.setVisibility(View.GONE);
                    iv_file_guide.setImageResource(R.drawable.btn_auth_guide);
                } else {
                    tv_file_explain.setVisibility(View.VISIBLE);
                    iv_file_guide.setImageResource(R.drawable.btn_auth_guide_close);
                }
                if (ActivityCompat.checkSelfPermission(
                        AppPermission.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                        ) {
                    iv_file_check.setImageResource(R.drawable.btn_auth_not_ok);
                } else {
                    iv_file_check.setImageResource(R.drawable.btn_auth_ok);
                }
            }
        });


        btn_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for all three permissions in one request. The answer arrives in
                // onRequestPermissionsResult, where each index of grantResults belongs to the same
                // index of permissions.
                ActivityCompat.requestPermissions(
                        AppPermission.this,
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_INIT);
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs each time the screen comes back to the foreground, such as after the permission
        // dialog or a visit to settings, so the check icons show the current grants rather than
        // the state at the last click.
        super.onResume();
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED
                ) {
            iv_call_check.setImageResource(R.drawable.btn_auth_not_ok);
        } else {
            iv_call_check.setImageResource(R.drawable.btn_auth_ok);
        }

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED
                ) {
            iv_contact_check.setImageResource(R.drawable.btn_auth_not_ok);
        } else {
            iv_contact_check.setImageResource(R.drawable.btn_auth_ok);
        }

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
                ) {
            iv_file_check.setImageResource(R.drawable.btn_auth_not_ok);
        } else {
            iv_file_check.setImageResource(R.drawable.btn_auth_ok);
        }
    }

    /**
     * Marks onboarding as finished before leaving. commit writes isFirstLaunched=false and
     * loadAuth=true synchronously, so both are stored before MainActivity is started.
     */
    public void goMain() {
        SharedPreferences sp = getSharedPreferences("AppSetting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirstLaunched", false);
        editor.putBoolean("loadAuth", true);
        editor.commit();

        // Main 으로 이동
        Intent goMain = new Intent(this, MainActivity.class);
        startActivity(goMain);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays, so a length of 0 skips all navigation and
        // the screen stays up.
        if (requestCode == PERMISSION_INIT && grantResults.length > 0) { //요청이 중단되면 빈 배열
            // Stops at the first denied entry. A denied phone state or contacts permission shows a
            // toast and keeps the user here. Any other denial, which can only be storage among the
            // three requested, still goes to main. Example for phone, contacts, storage: GRANTED,
            // DENIED, GRANTED toasts at i=1, while GRANTED, GRANTED, DENIED calls goMain at i=2.
            for (int i = 0; i < grantResults.length; i++) {
                Log.e("permissionResult1", String.valueOf(grantResults[i]) + " // " + permissions[i]);
                Log.e("permissionResult2", String.valueOf(grantResults[i] == PackageManager.PERMISSION_GRANTED));
                Log.e("permissionResult3", String.valueOf(permissions[i].matches(Manifest.permission.READ_PHONE_STATE)));
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a negative value marks a
                // refusal.
                if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                    Log.e("permissionResult55", "1");
                    if ( // 권한 검사
                            permissions[i].matches(Manifest.permission.READ_PHONE_STATE)
                                    || permissions[i].matches(Manifest.permission.READ_SMS)
                                    || permissions[i].matches(Manifest.permission.RECEIVE_SMS)
                                    || permissions[i].matches(Manifest.permission.READ_CONTACTS)
                            ) {
                        Log.e("permissionResult55", "2");
                        Toast.makeText(AppPermission.this, "필수 권한을 허용하셔야 이용 가능합니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("permissionResult55", "3");
                        goMain();
                    }
                    // Leaves after the first denial, so neither the toast path nor the storage
                    // path reaches the goMain call below.
                    return;
                }
            }
            // Reached only when every returned entry was granted.
            goMain();
        }
    }
}

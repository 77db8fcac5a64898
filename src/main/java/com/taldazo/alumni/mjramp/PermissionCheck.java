/*
 * Checks a named group of Android runtime permissions on behalf of the Activity passed in. When a
 * permission in the group is missing, it either shows a dialog that can open this app's settings
 * page or asks the system for the group. isCheck maps a group name such as "Camera" or "Device" to
 * a fixed set of Manifest permissions and tests them with checkSelfPermission. It then tries
 * shouldShowRequestPermissionRationale on each in turn, and only if none applies calls
 * requestPermissions with one of the MY_PERMISSION_* codes. The caller gets true only when the
 * whole group is already granted. A grant made later through the request comes back through the
 * Activity's permission-result callback with that code, not through this return value.
 */
package com.taldazo.alumni.mjramp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Holds no permission state of its own beyond the context. Each isCheck call re-reads the current
 * grants, so one instance can be reused across any number of calls on the same Activity.
 */
public class PermissionCheck {
    /**
     * Used as a plain Context for the permission checks and dialogs. In every branch where a
     * permission is missing it is also cast to Activity. A context that is not an Activity
     * therefore only works while the whole requested group is granted; otherwise the first cast
     * throws ClassCastException.
     */
    Context mContext;

    /**
     * Request codes passed to requestPermissions, one per group handled in isCheck. The Activity's
     * onRequestPermissionsResult receives the same number back, so it can tell which group an
     * answer belongs to. The eleven values 1 to 11 are distinct, which keeps that lookup
     * unambiguous.
     */
    public static final int MY_PERMISSION_CAMERA = 1;
    public static final int MY_PERMISSION_DEVICE = 2;
    public static final int MY_PERMISSION_LOCATION = 3;
    public static final int MY_PERMISSION_SMS = 4;
    public static final int MY_PERMISSION_IMAGE = 5;
    public static final int MY_PERMISSION_ALBUM = 6;
    public static final int MY_PERMISSION_ALBUM_SINGLE = 7;
    public static final int MY_PERMISSION_VOICE = 8;
    /**
     * Asks for the same two location permissions as MY_PERMISSION_LOCATION. Only the code differs,
     * so a result for "LocationWorld" can be handled apart from one for "Location".
     */
    public static final int MY_PERMISSION_LOCATION_WORLD = 9;
    public static final int MY_PERMISSION_STORAGE = 10;
    public static final int MY_PERMISSION_ACCOUNT = 11;

    /**
     * Stores the context for later isCheck calls without checking its type; see mContext for when
     * it has to be an Activity.
     */
    public PermissionCheck(Context context) {
        mContext = context;
    }

    /**
     * Takes one of the group names matched in the switch below and returns whether every
     * permission in that group is granted right now. A false result covers three outcomes: a
     * dialog was shown, a system request was started, or the name matched no case. Neither the
     * dialog nor the request blocks, so a caller that gets false has to check again after the user
     * answers.
     */
    public boolean isCheck(String strPermission) {
        // Only the granted branches set this to true. Every other path, including an unknown group
        // name, leaves it false.
        boolean isPermission = false;

        // A String switch compares with equals, so names are case-sensitive ("camera" matches
        // nothing). A null argument throws NullPointerException before any case runs. There is no
        // default branch, so an unmatched name does nothing and returns false.
        switch (strPermission) {
            // Camera group: both storage permissions plus CAMERA. Its dialogs differ from every
            // other group's: the confirm button has no listener and the dialog stays cancelable.
            // Dismissing it therefore just returns to the current screen instead of finishing the
            // Activity.
            case "Camera":{
                // All three must be granted for true. A single missing one is enough to fall
                // through to the rationale chain below.
                if ((ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                         == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        ==PackageManager.PERMISSION_GRANTED ) &&
                        (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ==PackageManager.PERMISSION_GRANTED)) {

                    // Already fully granted, so no dialog and no request happen; the method
                    // returns true straight away.
                    isPermission = true;

                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                   // The else-if chain tests for a rationale permission by permission, in a fixed
                   // order, and shows at most one dialog per call. Example: if
                   // READ_EXTERNAL_STORAGE and CAMERA were both denied earlier, READ is tested
                   // first. So the storage message appears, and the camera dialog is not shown on
                   // this call.
                   new AlertDialog.Builder(mContext)
                            .setTitle("알림")
                            .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 열람/저장 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                            .setNeutralButton("설정",
                                    new DialogInterface.OnClickListener() {
                                        // Runs when the neutral button is tapped. AlertDialog
                                        // dismisses itself after a button click, so only the
                                        // settings screen has to be started here.
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_APPLICATION_DETAILS_SETTINGS with a package:
                                            // URI opens the system App info page for that package,
                                            // where the user can change permissions by hand.
                                            Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package name is written out literally rather
                                            // than read from the Context. It has to match the
                                            // application id for the right settings page to open.
                                            appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                            // mContext has already been cast to Activity in the
                                            // surrounding condition, so no FLAG_ACTIVITY_NEW_TASK
                                            // is needed. The settings screen opens on top of the
                                            // current task, and Back returns to it.
                                            mContext.startActivity(appIntent);
                                        }
                                    })
                            .setPositiveButton("확인", null)
                            .create()
                            .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Reached only when READ has no rationale to show, for instance because it is
                    // already granted; shouldShowRequestPermissionRationale returns false for a
                    // granted permission. The message matches the READ dialog; only the permission
                    // that triggered it differs.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 열람/저장 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인", null)
                             .create()
                             .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
                    // Camera message, reached only after neither storage permission produced a
                    // rationale.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("카메라 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 열람/저장 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인", null)
                             .create()
                             .show();
                } else {
                    // Reached when no permission in the group has a rationale to show. That covers
                    // the first ask, and also a permission the user has blocked from further
                    // prompts, where the system answers denied without showing anything. The whole
                    // group is requested, including members already granted. The answer arrives
                    // asynchronously with MY_PERMISSION_CAMERA.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, MY_PERMISSION_CAMERA);
                }
                // Every case ends in break, so one call evaluates exactly one group.
                break;
            }

            // Device group: phone state, contacts and both SMS permissions, four in all. From this
            // group on, the rationale dialogs cannot be dismissed by Back or an outside tap, and
            // their confirm button finishes the Activity. The user can only go to settings or
            // leave the screen.
            case "Device":{
                Log.i("Device Permission","Call");
                // Uses ActivityCompat.checkSelfPermission where other groups use ContextCompat.
                // ActivityCompat extends ContextCompat, so both calls reach the same static check.
                if (    (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                        ==PackageManager.PERMISSION_GRANTED ) &&
                        (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS)
                         ==PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_SMS)
                         ==PackageManager.PERMISSION_GRANTED    )) {
                    // Only when all four are held; any one missing moves on to the rationale
                    // chain.
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_PHONE_STATE)) {
                    // Worked case: READ_PHONE_STATE is granted, READ_CONTACTS was denied once
                    // before, and the SMS permissions were never asked. The grant test fails on
                    // contacts. This rationale check is false because phone state is granted, and
                    // the next one is true. So the contacts dialog is shown, and no request is
                    // made on this call.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("보유하신 기기 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(사용자 인증 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         // Same settings route as the other dialogs. Tapping it
                                         // dismisses the dialog but leaves the Activity running,
                                         // unlike the confirm button below.
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                            .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 // Finishes the calling Activity, so confirming is treated as
                                 // refusing and the screen that needed the group closes. Because
                                 // setCancelable(false) follows, this and the settings button are
                                 // the only ways out of the dialog.
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                            })
                            .setCancelable(false)
                             .create()
                             .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                    // Contacts rationale; checked only after phone state showed none.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("연락처 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(사용자 인증 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_SMS)) {
                    // Shares its message with the RECEIVE_SMS branch below. The two differ only in
                    // which permission triggered them, and the first one whose rationale applies
                    // wins.
                    new AlertDialog.Builder(mContext)
                            .setTitle("알림")
                            .setMessage("문자 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(사용자 인증 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                            .setNeutralButton("설정",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                            mContext.startActivity(appIntent);
                                        }
                                    })
                            .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((Activity) mContext).finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECEIVE_SMS)) {
                    // Last rationale in this chain. If RECEIVE_SMS has none either, control falls
                    // to the request below.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("문자 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(사용자 인증 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // Requests all four even when some are already granted. The result for
                    // MY_PERMISSION_DEVICE reports a grant result for each entry, in the same
                    // order as this array.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS
                    }, MY_PERMISSION_DEVICE);
                }
                // Ends the Device case; the method then returns whatever isPermission holds.
                break;
            }

            // Location group: fine and coarse location must both be held, not just either one.
            case "Location": {
                Log.i("Location Permission","Call");
                // A device that has granted only coarse location still fails this test and goes on
                // to the rationale checks.
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED ) {
                    // Both location permissions held; true is returned without touching the UI.
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Fine location is tested first. The two dialogs in this group carry the same
                    // text, so the user sees the same message whichever permission triggered it.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("위치 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(회원 정보 확인 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 // Closing the Activity here means the caller never receives a
                                 // later grant for this attempt, since no request was started on
                                 // this path.
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Coarse rationale, reached only when fine location has none, for example
                    // because fine is granted.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("위치 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(회원 정보 확인 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // Requests both location permissions under MY_PERMISSION_LOCATION, whichever
                    // one is missing.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, MY_PERMISSION_LOCATION);
                }
                break;
            }

            // Same permission set and control flow as "Location". It differs in message text and
            // in using MY_PERMISSION_LOCATION_WORLD as the request code.
            case "LocationWorld":{
                Log.i("Location Permission","Call");
                // Same two-permission test as the Location group; both are required for true.
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED ) {
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Fine-location rationale with this group's own message; the confirm button
                    // finishes the Activity as in "Location".
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("위치 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(주변/해외 동문 보기 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("위치 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(주변/해외 동문 보기 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // The only place MY_PERMISSION_LOCATION_WORLD is used. A result carrying this
                    // code comes from this branch alone.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, MY_PERMISSION_LOCATION_WORLD);
                }
                break;
            }


            // SMS group: only SEND_SMS, so there is a single rationale branch and no ordering to
            // consider.
            case "SMS":{
                Log.i("SMS Permission","Call");
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS)
                        ==PackageManager.PERMISSION_GRANTED ) {
                    // SEND_SMS is held; the other SMS permissions checked in "Device" play no part
                    // here.
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.SEND_SMS)) {
                    // Shown when SEND_SMS was denied before and the system still allows asking.
                    // Confirming finishes the Activity.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("문자 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(사용자 인증 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // The trailing comma in the array initializer is legal Java and adds no
                    // element, so exactly one permission is requested.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.SEND_SMS,
                    }, MY_PERMISSION_SMS);
                }
                break;
            }

            // Image group: write and read storage, both required. Its confirm button finishes the
            // Activity, unlike the storage dialogs in the Camera group.
            case "Image":{
                Log.i("Image Permission","Call");
                // WRITE is listed first, but both must be granted; the order here does not affect
                // the result.
                if ((ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                         == PackageManager.PERMISSION_GRANTED)&&
                        (ContextCompat.checkSelfPermission(mContext,  Manifest.permission.READ_EXTERNAL_STORAGE)
                         == PackageManager.PERMISSION_GRANTED)) {
                    // Both storage permissions held; returns true immediately.
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // WRITE is tested for a rationale before READ, the opposite of the Camera
                    // group's order. With both denied earlier, this dialog is the one shown.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 관련 저장/열람 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Reached when WRITE shows no rationale, typically because it is granted while
                    // READ is not.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 관련 저장/열람 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // Requests write and read together under MY_PERMISSION_IMAGE.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, MY_PERMISSION_IMAGE);
                }
                break;
            }

            // Album group: the grant test looks only at WRITE_EXTERNAL_STORAGE, while the request
            // below asks for both write and read.
            case "Album":{
                Log.i("Album Permission","Call");
                // Example: with WRITE granted and READ denied, this returns true. The same state
                // returns false for "AlbumSingle" and "Image", which also require READ.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ==PackageManager.PERMISSION_GRANTED ) {
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Only WRITE has a rationale branch here, so READ alone being denied never
                    // leads to a dialog in this group.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 열람/저장 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // The trailing comma adds nothing; two permissions are requested under
                    // MY_PERMISSION_ALBUM.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    }, MY_PERMISSION_ALBUM);
                }
                break;
            }

            // AlbumSingle group: the same request array as "Album", but it requires both write and
            // read for true. It checks for a rationale on each, write first, then read.
            case "AlbumSingle":{
                Log.i("AlbumSingle Permission","Call");
                // Both must be granted; either one missing falls through.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Write-storage rationale. The dialog cannot be cancelled, and confirming
                    // closes the Activity.
                    new AlertDialog.Builder(mContext)
                            .setTitle("알림")
                            .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 열람/저장 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                            .setNeutralButton("설정",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                            mContext.startActivity(appIntent);
                                        }
                                    })
                            .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((Activity) mContext).finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    // Read-storage rationale, reached only when WRITE produced none.
                    new AlertDialog.Builder(mContext)
                            .setTitle("알림")
                            .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(이미지 열람/저장 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                            .setNeutralButton("설정",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                            mContext.startActivity(appIntent);
                                        }
                                    })
                            .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((Activity) mContext).finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();

                } else {
                    // Requested under its own code, so its result can be told apart from the
                    // identical "Album" request.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    }, MY_PERMISSION_ALBUM_SINGLE);
                }
                break;
            }

            // Voice group: RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. READ_EXTERNAL_STORAGE is
            // neither checked nor requested.
            case "Voice":{
                Log.i("Voice Permission","Call");
                // Both recording and write access are required for true.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                        ==PackageManager.PERMISSION_GRANTED  &&
                        ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            ==PackageManager.PERMISSION_GRANTED ) {
                    // Recording and write access are both held; returns true without prompting.
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECORD_AUDIO)) {
                    // The audio rationale comes first. If both were denied before, the voice
                    // message is shown now, and the storage message can only appear on a later
                    // call once audio is granted.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("음성 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(음성 녹음/변환 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                            .setNeutralButton("설정",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                            mContext.startActivity(appIntent);
                                        }
                                    })
                            .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((Activity) mContext).finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Storage message specific to this group, reached when audio shows no
                    // rationale.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(음성 관련 저장/열람 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // Requests both under MY_PERMISSION_VOICE, in the order audio then write.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, MY_PERMISSION_VOICE);
                }
                break;
            }

            // Storage group: true on WRITE alone, like "Album", but it requests write and read
            // under its own code, MY_PERMISSION_STORAGE.
            case "Storage":{
                Log.i("Storage Permission","Call");
                // READ_EXTERNAL_STORAGE is not part of this test, so its state does not change the
                // result.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ==PackageManager.PERMISSION_GRANTED ) {
                    // Write access held; returns true even if READ_EXTERNAL_STORAGE is denied.
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Only WRITE is tested for a rationale, so a denied READ by itself goes
                    // straight to the request when WRITE is missing.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("저장소 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(파일 업로드/다운로드 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // Two permissions are requested even though only one decides the return value.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, MY_PERMISSION_STORAGE);
                }
                break;
            }

            // Account group: a single GET_ACCOUNTS permission with one rationale branch.
            case "Account":{
                Log.i("Account Permission","Call");
                // Single check; granted means true.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS)
                        ==PackageManager.PERMISSION_GRANTED ) {
                    // GET_ACCOUNTS held; no UI is shown.
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.GET_ACCOUNTS)) {
                    // Shown when GET_ACCOUNTS was denied before. As in the other groups after
                    // Camera, it cannot be dismissed without choosing a button.
                    new AlertDialog.Builder(mContext)
                             .setTitle("알림")
                             .setMessage("주소록 관련 권한이 허용되어 있지 않습니다. 해당 권한은 어플의 원활한 사용(회원가입 시 자동입력 등)을 위해 필요한 권한이므로 허용해 주시기 바랍니다. 하단의 설정 버튼을 클릭하시면 어플 내 설정 창으로 이동하며 권한 탭으로 이동하여 허용해 주시기 바랍니다.")
                             .setNeutralButton("설정",
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                             appIntent.setData(Uri.parse("package:" + "com.taldazo.alumni.mjramp"));
                                             mContext.startActivity(appIntent);
                                         }
                                     })
                             .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     ((Activity) mContext).finish();
                                 }
                             })
                             .setCancelable(false)
                             .create()
                             .show();
                } else {
                    // Single-element request under MY_PERMISSION_ACCOUNT; the trailing comma adds
                    // no entry.
                    ActivityCompat.requestPermissions(
                            (Activity) mContext, new String[]{
                            Manifest.permission.GET_ACCOUNTS,
                    }, MY_PERMISSION_ACCOUNT);
                }
                break;
            }
        }

        // True only if the matched case's granted branch ran. Nothing is remembered between calls.
        // Calling isCheck again with the same name re-runs the whole sequence, so two calls in a
        // row can show a second dialog or start a second request.
        return isPermission;
    }
}

/*
 * Shows the current user's profile from User.me(), lets the user replace the avatar, and opens
 * other account pages from its rows. The avatar path runs from an action sheet to either the
 * camera, after a permission request, or the gallery. It then goes to a 180 by 180 system crop
 * whose bitmap is uploaded by AvatarUploadTask, and onTaskBack stores the new image URL and
 * reloads the picture. Fields are refreshed from User.me() on every resume. When
 * AccountActivity.isOpen is set the page adds a save button and a right-hand title text, and both
 * clear that flag and close the page.
 */
package com.belrefen.account.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.belrefen.account.model.User;
import com.belrefen.account.task.AvatarUploadTask;
import com.belrefen.account.task.CityUpdateTask;
import com.belrefen.account.task.NicknameUpdateTask;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.permission.PermissionHelper;
import com.belrefen.common.permission.PermissionRequester;
import com.belrefen.common.ui.ActionSheetDialog;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.FileProviderUtil;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.RoundImageView;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.MainActivity;
import com.ixberix.tiku.funds.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class PersonalInfoFragment extends BaseFragment2 implements BackListener {

    /**
     * Rows that get this fragment as click listener in onInit; onClick handles each of them
     * without finishing the page.
     */
    private int[] clickableIds = {R.id.ll_head, R.id.ll_name, R.id.ll_city, R.id.ll_mobile, R.id.ll_pass};
    private LinearLayout hideLayout;
    private Button saveButton;
    private TextView nameView;
    private TextView cityView;
    private RoundImageView headView;
    private TextView phoneView;
    /**
     * Uptime of the last successful avatar upload, shared by all instances. It is used as the
     * Glide signature so the reloaded picture is not taken from the cache entry of the previous
     * one.
     */
    public static long avatarUpdateTime;
    private AvatarUploadTask uploadTask;
    private NicknameUpdateTask nameTask;
    private CityUpdateTask cityTask;
    private ActionSheetDialog pickerDialog;
    private Bitmap avatarBitmap;
    private String captureFileName;
    /**
     * True from a tap on the avatar row until the action sheet is dismissed; canBack uses it so
     * that Back closes the sheet instead of the page.
     */
    private boolean pickingAvatar;

    private void showAvatarPicker() {
        final String[] items = {
                getString(R.string.ac_take_picture),
                getString(R.string.ac_select_picture)};
        pickerDialog = new ActionSheetDialog.ActionSheetBuilder(mActivity, getChildFragmentManager())
                .setCancelable(true)
                .setCancelText(com.belrefen.media.R.string.gen_cancel)
                .setItems(items)
                .setCallback(new ActionSheetDialog.ActionSheetCallback() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onItemClick(final ActionSheetDialog dialog, final int which) {
                        // Item 0 takes a picture once the camera permission is granted, and item 1
                        // opens the gallery with request code 0. Request codes 0, 1 and 2 are
                        // matched in onActivityResult.
                        if (which == 0) {
                            PermissionRequester.with(mActivity).request(new String[]{Manifest.permission.CAMERA})
                                    .subscribe(granted -> handlePermission(granted));
                        } else if (which == 1) {
                            final Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 0);
                        }
                    }

                    @Override
                    public void onDismiss(final ActionSheetDialog dialog, final boolean canceled) {
                        pickingAvatar = false;
                    }

                    private void handlePermission(Boolean aBoolean) {
                        if (aBoolean) {
                            openCamera();
                        } else {
                            PermissionHelper.showPermissionDialog(mActivity, "为保证您正常地使用此功能，需要获取您的相机使用权限，请允许。");
                        }
                    }
                }).show();

    }

    private void openCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to the file behind createCaptureUri, and the result
        // handler passes that same URI on to the crop step.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureUri());
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, 1);
    }

    private void uploadAvatar() {
        if (avatarBitmap != null) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The cropped bitmap is encoded as JPEG at quality 100 and sent as bytes with state 5,
            // which onTaskBack handles.
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            uploadTask = new AvatarUploadTask(this, (short) 5, baos.toByteArray());
            uploadTask.start();
            avatarBitmap = null;
        }
    }

    private Uri createCaptureUri() {
        // The file name is chosen once per fragment instance and then reused, so the URI given to
        // the camera and the one rebuilt in onActivityResult point to the same file. The leading
        // dot makes it a hidden file name.
        if (TextUtils.isEmpty(captureFileName)) {
            captureFileName = '.' + UUID.randomUUID().toString();
        }
        return FileProviderUtil.getUriForFile(mActivity, new File(AppDirUtil.getDir(mActivity, "avatar"), captureFileName));

    }

    public void cropImage(final Uri data) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android N onward, the crop activity needs read and write grants to open the content
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Asks for a square 180 by 180 crop returned inline as the "data" extra, which request
        // code 2 reads back.
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean canBack() {
        // While the picker is showing, Back only dismisses it and is consumed; onDismiss then
        // clears the flag.
        if (pickingAvatar) {
            pickerDialog.dismiss();
            return false;
        }
        return super.canBack();
    }

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_personal;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, so the avatar stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    cropImage(data.getData());
                    break;
                case 1:
                    // The camera result carries no image, so the capture file's URI is rebuilt
                    // from captureFileName and cropped.
                    cropImage(createCaptureUri());
                    break;
                case 2:
                    if (data != null) {
                        // The cropped bitmap is cleared from this field once its upload starts, so
                        // pressing the save button does not upload it again.
                        avatarBitmap = (Bitmap) data.getParcelableExtra("data");
                        uploadAvatar();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Cases that break reach finish() at the end; the row cases return, so the page stays
        // open.
        switch (v.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                break;
            case com.belrefen.media.R.id.gen_btn_topright:
                // Reachable only when onInit added the right-hand text in AccountActivity.isOpen
                // mode. It sets the pending tab to 0, clears that flag and then finishes.
                MainActivity.setPendingTab(0);
                AccountActivity.isOpen = false;
                break;
            case R.id.ll_head:
                pickingAvatar = true;
                showAvatarPicker();
                return;
            case R.id.ll_name:
                AccountActivity.startPage(mActivity, (short) 15);
                return;
            case R.id.ll_city:
                AccountActivity.startPage(mActivity, (short) 13);
                return;
            case R.id.ll_mobile:
                AccountActivity.startPage(mActivity, (short) 17);
                return;
            case R.id.ll_pass:
                AccountActivity.startPage(mActivity, (short) 12);
                return;
            case R.id.bt_save:
                // Uploads any cropped bitmap not yet sent; usually none is left, because the crop
                // handler starts the upload at once.
                uploadAvatar();
                String nickName = nameView.getText().toString();
                if (!TextUtils.isEmpty(nickName)) {
                    // Nickname and city are sent with states 6 and 7, which onTaskBack does not
                    // act on. The page finishes without waiting for either reply.
                    nameTask = new NicknameUpdateTask(nickName, this, (short) 6);
                    nameTask.start();
                }
                String city = cityView.getText().toString();
                if (!TextUtils.isEmpty(city)) {
                    cityTask = new CityUpdateTask(city, this, (short) 7);
                    cityTask.start();
                }
                AccountActivity.isOpen = false;
                MainActivity.setPendingTab(0);
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    public void onInit() {
        addBackImage();
        setTitle(getString(R.string.ac_personal));
        hideLayout = (LinearLayout) root.findViewById(R.id.llToHide);
        saveButton = (Button) root.findViewById(R.id.bt_save);

        nameView = (TextView) root.findViewById(R.id.name);
        cityView = (TextView) root.findViewById(R.id.tv_city);
        phoneView = (TextView) root.findViewById(R.id.bindPhone);
        phoneView.setText("" + User.me().getPhone());

        headView = (RoundImageView) root.findViewById(R.id.head);

        // In this mode the llToHide section is hidden, and a save button and a right-hand title
        // text are shown instead.
        if (AccountActivity.isOpen) {
            hideLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(this);
            addRightText(R.string.jump).setOnClickListener(this);
        }

        for (final int id : clickableIds) {
            root.findViewById(id).setOnClickListener(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads each field from User.me() every time the page resumes, so values changed while the
        // pages started from the rows were open are shown on return. An empty phone number is
        // shown as blank.
        cityView.setText(User.me().getCity());
        nameView.setText(User.me().getNickname());
        final String number = User.me().getPhone();
        phoneView.setText(TextUtils.isEmpty(number) ? "" : number);
        Glide.with(this).load(User.me().getAvatar()).placeholder(com.belrefen.media.R.drawable.ac_default_avatar)
                .error(com.belrefen.media.R.drawable.ac_default_avatar).into(headView);


    }

    @Override
    public void onTaskBack(final short taskState) {
        switch (taskState) {
            case 5:
                // Only the avatar reply (state 5) is handled; code 100 marks a successful upload.
                if (uploadTask.getCode() == 100) {
                    toast(R.string.ac_upload_head_success);
                    // Both uptime and wall-clock time are taken. The first keys the Glide reload,
                    // and the second is stored as the avatar's modify time on User.me() and in
                    // preferences.
                    avatarUpdateTime = SystemClock.uptimeMillis();
                    long mc = System.currentTimeMillis();
                    User.me().setImg(uploadTask.imageUrl);
                    User.me().setAvatarModifyTime(mc);

                    // If the fragment has lost its activity, the user object is still updated, but
                    // the preference write and the reload are skipped.
                    if (mActivity == null) {
                        return;
                    }
                    UserPreferences.saveAvatarModifyTime(mActivity, mc);

                    // Loading through the application context ties the request to the application
                    // rather than to this fragment. The new signature makes Glide fetch the
                    // picture again even when the URL is unchanged.
                    Glide.with(mActivity.getApplicationContext())
                            .load(User.me().getAvatar())
                            .placeholder(com.belrefen.media.R.drawable.ac_default_avatar)
                            .error(com.belrefen.media.R.drawable.ac_default_avatar)
                            .signature(new StringSignature(String.valueOf(avatarUpdateTime))).into(headView);
                } else {
                    toast(uploadTask.getMessage());
                }
                uploadTask = null;
                break;
            default:
                break;
        }
    }
}

/*
 * Shows a live camera preview, takes or picks a photo, and hands it to a square crop step before
 * moving on to SelectActiActivity with jumpNum. The SurfaceHolder callbacks own the camera's life:
 * surfaceCreated opens camera camIdx and starts the preview, surfaceChanged runs one autofocus and
 * then applies picture parameters, and surfaceDestroyed and onDestroy release it. A taken JPEG
 * goes through saveToSDCard, which writes the file and corrects its orientation from EXIF, then
 * startPhotoZoom. A gallery pick (request 3) goes to startPhotoZoom directly. The crop result
 * (request 200) is forwarded using picUri, so startPhotoZoom must run before that result arrives.
 */
package com.rensalix.baai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensalix.baai.R;
import com.rensalix.baai.db.BinaryDirs;
import com.rensalix.baai.utils.ImageUtils;
import com.rensalix.baai.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 相机拍照界面
 * 
 */
public class SelectPubActivity extends BaseActivity {
  private static final String TAG = SelectPubActivity.class.getSimpleName();
  // 相机是否正在预览
  private boolean isPreviewing = false;
  private SurfaceView surfaceView = null;
  private Camera camera = null;
  private SurfaceHolder surfaceHolder = null;
  private ImageView faxieIv = null;
  private ImageView photoAlbum = null;
  private ImageView cancelIv = null;
  private ImageView switchCamera = null;
  private Button cameraBtn = null;
  /**
   * p is refetched from the camera on each setParameter or setFrontParameter call, edited, then
   * written back.
   */
  private Parameters p, parameters;
  /**
   * Camera id passed straight to Camera.open; cameraSwitch toggles it between the back and front
   * facing constants.
   */
  private int camIdx;
  private int picWid, picHei;
  /**
   * File Uri the crop output is written to; set in startPhotoZoom and read when request 200
   * returns.
   */
  private Uri picUri;
  /**
   * Smallest picture height, in pixels, the size search in setParameter and setFrontParameter
   * accepts.
   */
  private static final int MINHEIGHT = 800;
  Bundle bundle;

  /**
   * Read from the starting intent (0 when absent) and forwarded unchanged to SelectRoleActivity
   * and SelectActiActivity.
   */
  private int jumpNum;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    customSetContentView(R.layout.select_pub_activity, R.color.white);
    // One listener serves all five buttons and dispatches on the clicked view's id.
    ItemClickListener icl = new ItemClickListener();
    // 拍照上传图片后 的跳转页面。
    jumpNum = getIntent().getIntExtra("jumpNum", 0);

    surfaceView = (SurfaceView) findById(R.id.camera_sv);
    faxieIv = (ImageView) findById(R.id.faxie_iv);
    photoAlbum = (ImageView) findById(R.id.photo_album_iv);
    cancelIv = (ImageView) findById(R.id.cancel_iv);
    switchCamera = (ImageView) findById(R.id.camera_switch_iv);
    cameraBtn = (Button) findById(R.id.camera_take_btn);
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.setKeepScreenOn(true);
    // The camera is not opened here; it opens only once the surface exists, in
    // SurfaceCallback.surfaceCreated.
    surfaceHolder.addCallback(new SurfaceCallback());

    camIdx = Camera.CameraInfo.CAMERA_FACING_BACK;

    faxieIv.setOnClickListener(icl);
    photoAlbum.setOnClickListener(icl);
    cancelIv.setOnClickListener(icl);
    switchCamera.setOnClickListener(icl);
    cameraBtn.setOnClickListener(icl);
  }

  private class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.faxie_iv:
        // Moves to SelectRoleActivity with the same jumpNum and finishes this screen, so the
        // camera is released through surfaceDestroyed and onDestroy.
        Intent intent = new Intent(getApplicationContext(), SelectRoleActivity.class);
        intent.putExtra("jumpNum", jumpNum);
        startActivityWithAnimation(intent);
        finish();
        break;
      case R.id.photo_album_iv:
        // Request code 3 is matched in onActivityResult, which sends the chosen image Uri to the
        // crop step.
        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        picture.setType("image/*");
        startActivityForResult(picture, 3);
        break;
      case R.id.cancel_iv:
        finish();
        break;
      case R.id.camera_switch_iv:
        cameraSwitch();
        break;
      case R.id.camera_take_btn:
        if (camera != null && isPreviewing) {
          // takePicture stops the preview, so further taps do nothing until it is started again.
          isPreviewing = false;
          // With the shutter and raw callbacks null, only MyPictureCallback runs, and it receives
          // the JPEG bytes.
          camera.takePicture(null, null, new MyPictureCallback());
        }
        break;
      default:
        break;
      }
    }

  }

  /**
   * 拍照的回调
   * 
   */
  private final class MyPictureCallback implements PictureCallback {
    /**
     * If saving fails, uri stays null: the user is told and startPhotoZoom does nothing, so no crop
     * screen opens.
     */
    @Override
    // 两个参数 1.byte[] data 图片数据流 2.Camera camera 相机本身
    public void onPictureTaken(byte[] data, Camera camera) {
      Uri uri = null;
      try {
        uri = saveToSDCard(data);
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (uri == null) {
        utilToast.show("图片保存失败");
      }
      // isPreviewing stays false from here on until surfaceCreated or cameraSwitch starts a
      // preview again.
      startPhotoZoom(uri);
    }
  }

  /**
   * 相机类的回调
   * 
   */
  private final class SurfaceCallback implements SurfaceHolder.Callback {

    @Override
    // 如果预览被改变或格式化时
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      picHei = height;
      picWid = width;
      // No camera when opening it failed in surfaceCreated.
      if (camera == null) {
        return;
      }
      // Parameters are applied only after the focus attempt finishes, whatever its result; on
      // success the focus is also cancelled.
      camera.autoFocus(new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
          Log.e(TAG, "聚焦成功？" + success);
          if (success)// 判断聚焦/拍摄
          {
            setParameter(camera);
            camera.cancelAutoFocus();
          } else {
            setParameter(camera);
          }
        }
      });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      try {
        Log.e(TAG, "Before surfaceCreated camera ======" + camera);
        // Camera.open fails while this activity still holds the camera, so a previewing camera is
        // released first.
        if (camera != null && isPreviewing) {
          cameraRelease(camera);
        }
        Log.e(TAG, "After surfaceCreated camera ======" + camera);
        // Open, attach to the surface, orient, then preview; isPreviewing becomes true only if
        // every step succeeds, and any failure shows a toast instead.
        camera = Camera.open(camIdx);
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(getPreviewDegree(SelectPubActivity.this));
        camera.startPreview();
        isPreviewing = true;
      } catch (Exception e) {
        e.printStackTrace();
        utilToast.show("相机打开失败");
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // The surface goes when the screen is hidden: free the camera for other apps. surfaceCreated
      // opens it again when the screen shows.
      cameraRelease(camera);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick gives null data, and then nothing happens.
    if (requestCode == 3) {
      if (data != null) {
        startPhotoZoom(data.getData());
      }
    }
    // Code 200 is the crop result. A Uri returned by the crop app wins; otherwise the file at
    // picUri, set in startPhotoZoom, is passed on. Nothing happens when the crop is cancelled or
    // data is null.
    if (requestCode == 200) {
      if (resultCode == RESULT_OK && data != null && picUri != null) {
        Intent intent = new Intent(SelectPubActivity.this, SelectActiActivity.class);
        intent.putExtra("jumpNum", jumpNum);
        if (data.getData() == null) {
          intent.putExtra("picuri", picUri.toString());
        } else {
          intent.putExtra("picuri", data.getData().toString());
        }
        startActivityWithAnimation(intent);
        finish();
      }

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // cameraRelease does nothing if surfaceDestroyed already released the camera and cleared the
    // field.
    cameraRelease(camera);
  }

  /**
   * 获取预览的角度
   * 
   * @param activity
   * @return
   */
  public int getPreviewDegree(Activity activity) {
    // Returns (90 minus the display rotation in degrees, plus 360) mod 360: ROTATION_0 gives 90,
    // ROTATION_90 gives 0, ROTATION_180 gives 270, ROTATION_270 gives 180. Any other value gives
    // 0.
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    Log.e(TAG, "rotation ===" + rotation);
    int degree = 0;
    switch (rotation) {
    case Surface.ROTATION_0:
      degree = 90;
      break;
    case Surface.ROTATION_90:
      degree = 0;
      break;
    case Surface.ROTATION_180:
      degree = 270;
      break;
    case Surface.ROTATION_270:
      degree = 180;
      break;
    }
    return degree;
  }

  /**
   * 获取前置摄像头预览的角度
   * 
   * @param activity
   * @return
   */
  public int getFrontPreviewDegree(Activity activity) {
    // Returns (270 minus the display rotation in degrees) mod 360: ROTATION_0 gives 270,
    // ROTATION_90 gives 180, ROTATION_180 gives 90, ROTATION_270 gives 0.
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    Log.e(TAG, "rotation ===" + rotation);
    int degree = 0;
    switch (rotation) {
    case Surface.ROTATION_0:
      degree = 270;
      break;
    case Surface.ROTATION_90:
      degree = 180;
      break;
    case Surface.ROTATION_180:
      degree = 90;
      break;
    case Surface.ROTATION_270:
      degree = 0;
      break;
    }
    return degree;
  }

  /**
   * 获取图片的角度
   * 
   * @param degrees
   * @return
   */
  public int getPicDegree(int degrees) {
    // Turns an EXIF orientation code into clockwise degrees. Normal, undefined and the mirrored
    // codes all give 0.
    int degree = 0;
    switch (degrees) {
    case ExifInterface.ORIENTATION_ROTATE_90:
      degree = 90;
      break;
    case ExifInterface.ORIENTATION_ROTATE_180:
      degree = 180;
      break;
    case ExifInterface.ORIENTATION_ROTATE_270:
      degree = 270;
      break;

    }
    return degree;
  }

  /**
   * 保存图片
   * 
   * @param data
   * @return
   * @throws IOException
   */
  public Uri saveToSDCard(byte[] data) throws IOException {
    Date date = new Date();
    // The name has one-second resolution, so two shots in the same second get the same name and
    // the second write overwrites the first. If the image directory is missing, FileOutputStream
    // throws and the caller gets the IOException.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    String filename = format.format(date) + ".jpg";
    File jpgFile = new File(BinaryDirs.rootPath + File.separator + "image", filename);
    FileOutputStream outputStream = new FileOutputStream(jpgFile); // 文件输出流
    // The finally block closes the stream even when the write throws.
    try {
      outputStream.write(data); // 写入sd卡中
    } finally {
      outputStream.close(); // 关闭输出流
    }

    ExifInterface exif = new ExifInterface(jpgFile.getAbsolutePath());
    Log.e(TAG, "orination===" + exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
    int orination = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    Uri u = null;
    // ORIENTATION_NORMAL is 1, so only tagged rotations or mirrorings go through picRotation; the
    // Uri returned by ImageUtils, not the raw file's, is what gets cropped.
    if (orination > 1) {
      int degree = getPicDegree(orination);
      u = ImageUtils.picRotation(this, degree, Uri.fromFile(jpgFile));
    } else {
      u = ImageUtils.getUploadPicPath(this, Uri.fromFile(jpgFile), 0);
    }
    return u;
  }

  /**
   * 设置相机的参数
   * 
   * @param camera
   */
  public void setParameter(Camera camera) {
    // Sizes the preview view to the preview's aspect. For example, a 1280x720 preview gives f =
    // 720/1280 = 0.5625, so on a 1080-pixel-wide display the view gets 1080/0.5625 = 1920 pixels
    // of height.
    p = camera.getParameters();
    float h = p.getPreviewSize().height;
    float w = p.getPreviewSize().width;
    float f = h / w;
    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
    linearParams.height = (int) (ViewUtil.getDisplayWidth(getApplicationContext()) / f);
    surfaceView.setLayoutParams(linearParams);

    // 选择高度不小于 MINHEIGHT 的最小图片尺寸
    List<Size> pictureSize = p.getSupportedPictureSizes();
    if (pictureSize != null && pictureSize.size() > 0) {
      int selectSize = 0;
      for (int i = 0; i < pictureSize.size(); i++) {
        Log.e(TAG, "width ==" + pictureSize.get(selectSize).width + "  height ==" + pictureSize.get(selectSize).height);
      }
      // Size lists come in either order. If the first entry is wider than the last, the list is
      // descending and the scan runs from the end; otherwise it runs from the start. Either way
      // the first hit is the smallest size at least MINHEIGHT high. Example, descending
      // [4000x3000, 1920x1080, 1280x720, 640x480]: the scan checks 480 and then 720, stops at 1080
      // and picks 1920x1080.
      if (pictureSize.get(0).width > pictureSize.get(pictureSize.size() - 1).width) {
        for (selectSize = pictureSize.size() - 1; selectSize >= 0; selectSize--) {
          if (pictureSize.get(selectSize).height >= MINHEIGHT) {
            break;
          }
        }
      } else {
        for (selectSize = 0; selectSize < pictureSize.size(); selectSize++) {
          if (pictureSize.get(selectSize).height >= MINHEIGHT) {
            break;
          }
        }
      }
      // When nothing is high enough, the descending scan ends at -1 and the ascending one at
      // size(); both map to the largest entry.
      selectSize = selectSize == -1 ? 0 : selectSize;
      selectSize = selectSize == pictureSize.size() ? (selectSize - 1) : selectSize;
      p.setPictureSize(pictureSize.get(selectSize).width, pictureSize.get(selectSize).height);
    }
    // Camera.Parameters.setRotation makes the camera rotate the JPEG or tag its EXIF orientation;
    // saveToSDCard reads that tag back.
    p.setRotation(getPreviewDegree(SelectPubActivity.this));
    // 质量 数字类型 1--100
    p.setJpegQuality(72);
    // Continuous-picture focus is set only where supported; otherwise the focus mode is left as it
    // is.
    if (p.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      p.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    // setParameters throws on values the camera rejects; the failure is only logged and the
    // preview goes on.
    try {
      camera.setParameters(p);
      Log.e(TAG, "设置参数成功！！");
      camera.cancelAutoFocus();
    } catch (Exception e) {
      Log.e(TAG, "设置参数失败!!!");
      e.printStackTrace();
    }
  }

  /**
   * 设置前置摄像头的参数
   * 
   * @param camera
   */
  private void setFrontParameter(Camera camera) {
    // Same steps as setParameter, except the rotation comes from getFrontPreviewDegree and the
    // focus mode is never changed.
    p = camera.getParameters();
    float h = p.getPreviewSize().height;
    float w = p.getPreviewSize().width;
    float f = h / w;
    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
    linearParams.height = (int) (ViewUtil.getDisplayWidth(getApplicationContext()) / f);
    surfaceView.setLayoutParams(linearParams);

    // 选择高度不小于 MINHEIGHT 的最小图片尺寸
    List<Size> pictureSize = p.getSupportedPictureSizes();
    if (pictureSize != null && pictureSize.size() > 0) {
      int selectSize = 0;
      for (int i = 0; i < pictureSize.size(); i++) {
        Log.e(TAG, "width ==" + pictureSize.get(selectSize).width + "  height ==" + pictureSize.get(selectSize).height);
      }
      if (pictureSize.get(0).width > pictureSize.get(pictureSize.size() - 1).width) {
        for (selectSize = pictureSize.size() - 1; selectSize >= 0; selectSize--) {
          if (pictureSize.get(selectSize).height >= MINHEIGHT) {
            break;
          }
        }
      } else {
        for (selectSize = 0; selectSize < pictureSize.size(); selectSize++) {
          if (pictureSize.get(selectSize).height >= MINHEIGHT) {
            break;
          }
        }
      }
      selectSize = selectSize == -1 ? 0 : selectSize;
      selectSize = selectSize == pictureSize.size() ? (selectSize - 1) : selectSize;
      p.setPictureSize(pictureSize.get(selectSize).width, pictureSize.get(selectSize).height);
    }
    p.setRotation(getFrontPreviewDegree(SelectPubActivity.this));
    // 质量 数字类型 1--100
    p.setJpegQuality(72);
    try {
      camera.setParameters(p);
      Log.e(TAG, "设置参数成功！！");
      camera.cancelAutoFocus();
    } catch (Exception e) {
      Log.e(TAG, "设置参数失败!!!");
      e.printStackTrace();
    }
  }

  /**
   * 释放相机
   * 
   * @param camera
   */
  public void cameraRelease(Camera camera) {
    Log.e(TAG, "Before cameraRelease===========" + camera);
    // The parameter shadows the field. Clearing this.camera turns later calls, such as onDestroy
    // after surfaceDestroyed, into no-ops.
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.release();
      this.camera = null;
      isPreviewing = false;
    }
    Log.e(TAG, "After cameraRelease===========" + this.camera);
  }

  /**
   * 转换摄像头
   */
  public void cameraSwitch() {
    // 摄像头的数目，有时候转换无效可能是因为硬件限制只有一个摄像头
    // Switching happens only when exactly two cameras are reported. Otherwise this does nothing.
    int numberOfCameras = Camera.getNumberOfCameras();
    try {
      // Both branches release the old camera, open the other one on the existing surface, restart
      // the preview and set the parameters directly, with no autofocus pass, since surfaceChanged
      // does not run.
      if (numberOfCameras == 2) {// 2代表前置和后置
        switch (camIdx) {
        case Camera.CameraInfo.CAMERA_FACING_BACK:
          camIdx = Camera.CameraInfo.CAMERA_FACING_FRONT;
          cameraRelease(camera);
          camera = Camera.open(camIdx);
          camera.setPreviewDisplay(surfaceHolder);
          camera.setDisplayOrientation(getPreviewDegree(SelectPubActivity.this));
          camera.startPreview();
          isPreviewing = true;
          setFrontParameter(camera);
          break;
        case Camera.CameraInfo.CAMERA_FACING_FRONT:
          camIdx = Camera.CameraInfo.CAMERA_FACING_BACK;
          cameraRelease(camera);
          camera = Camera.open(camIdx);
          camera.setPreviewDisplay(surfaceHolder);
          camera.setDisplayOrientation(getPreviewDegree(SelectPubActivity.this));
          camera.startPreview();
          isPreviewing = true;
          setParameter(camera);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Does nothing for a null Uri, which is how a failed save ends.
   */
  public void startPhotoZoom(Uri uri) {

    if (uri != null) {
      Intent intent = new Intent();
      intent.setAction("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");
      // 设置裁剪
      intent.putExtra("crop", "true");
      // 裁剪宽高比例 1：1
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      // 裁剪输出的宽高
      intent.putExtra("outputX", 800);
      intent.putExtra("outputY", 800);
      intent.putExtra("scale", true);

      String outPath = ImageUtils.getCompressFileName();
      File f = new File(outPath);
      // picUri is stored before launching, so the request 200 result can fall back to this file
      // when the crop app returns no Uri.
      picUri = Uri.fromFile(f);
      // 告诉裁剪界面将返回结果存放在picUri指定的Uri地址下。
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
      // Asks for no bitmap in the result, leaving the image only in the EXTRA_OUTPUT file.
      intent.putExtra("return-data", false);
      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      // 启动裁剪界面，requestCode为200，结果在onActivityResult里得到。
      startActivityForResult(intent, 200);
    }
  }

}

// Stand-in for the host app's runtime-permission callbacks.
package ctrip.android.basebusiness.permission;

public interface PermissionListener {
    void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions);

    void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions);

    void onShowRequestPermissionRationale(int requestCode, boolean isShow, String... permissions);

    void onPermissionsError(int requestCode, int[] grantResults, String errorCode, String... permissions);
}

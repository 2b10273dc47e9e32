/*
 * Renders a single view or a whole activity window into a bitmap and returns it as a Base64 string
 * through BitmapUtil, with null for a null view or, for the window, when capture throws.
 * findScrollView is a separate search that returns the first ScrollView in a view tree. It checks
 * each level's direct children before descending, and stops looking below depth 6.
 */
package ctrip.android.reactnative.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import ctrip.foundation.util.BitmapUtil;
import ctrip.foundation.util.DeviceUtil;

public class ScreenShotUtils {

  /**
   *  做滚动截屏
   */
  public static String captureScrollShot(View view) {
    if (view == null){
      return null;
    }
    // Only direct children's heights are summed, with no padding or margins, so a ScrollView whose
    // one child is 3000 px tall gives a 3000 px bitmap even when the view shows 1200 px.
    int height = 0;
    // 获取View实际高度（子View高度之和）
    if (view instanceof ViewGroup){
      ViewGroup vg = (ViewGroup) view;
      for (int i = 0; i < vg.getChildCount(); i++) {
        height += vg.getChildAt(i).getHeight();
      }
    } else {
      height = view.getHeight();
    }
    // 创建对应大小的bitmap
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height,
        Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    // draw paints the whole view at its own coordinates, so content past the visible bounds fills
    // the extra rows of the taller bitmap.
    view.draw(canvas);
    return BitmapUtil.bitmapToBase64(bitmap);
  }

  /**
   * The first ScrollView in the group (the group itself included). Gives up past depth 6. Direct
   * children are checked before recursing, so a ScrollView child of this group beats a deeper one
   * under an earlier sibling.
   */
  public static ScrollView findScrollView(ViewGroup viewGroup, int depth) {
    if (viewGroup == null || depth > 6) {
      return null;
    }
    if (viewGroup instanceof ScrollView) return (ScrollView) viewGroup;
    int count = viewGroup.getChildCount();
    if (count > 0) {
      int index = -1;
      for (int i = 0; i < count; i++) {
        View childView = viewGroup.getChildAt(i);
        if (childView instanceof ScrollView) {
          index = i;
          break;
        }
      }
      if (index > -1) return (ScrollView) viewGroup.getChildAt(index);
      for (int i = 0; i < count; i++) {
        View childView = viewGroup.getChildAt(i);
        if (childView instanceof ViewGroup) {
          ScrollView childScrollview = findScrollView((ViewGroup) childView, depth + 1);
          if (childScrollview != null) return childScrollview;
        }
      }
    }
    return null;
  }

  /**
   * 截屏
   */
  public static String captureScreenShot(Activity activity) {
    // activity must be non-null: getWindow and getDecorView are called before any check.
    View decorView = activity.getWindow().getDecorView();
    if (decorView == null)
      return null;
    try {
      // 获取decorview的缓存
      decorView.setDrawingCacheEnabled(true);
      decorView.buildDrawingCache();
      Bitmap decorViewBitmap = decorView.getDrawingCache();
      // 获取状态栏的高度
      int statusBarHeight = DeviceUtil.getStatusBarHeight(activity);
      // 裁去状态栏，并保存
      Bitmap croppedBitmap = Bitmap.createBitmap(decorViewBitmap, 0,
          statusBarHeight, decorViewBitmap.getWidth(),
          decorViewBitmap.getHeight() - statusBarHeight);

      return BitmapUtil.bitmapToBase64(croppedBitmap);
    } catch (Throwable t) {
      t.printStackTrace();
      return null;
    } finally {
      if (decorView != null) {
        decorView.destroyDrawingCache();
      }
    }
  }

}

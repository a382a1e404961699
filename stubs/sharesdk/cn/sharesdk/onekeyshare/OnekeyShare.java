// Stand-in for ShareSDK's one-key share panel: show() offers WeChat friends and Moments in a list
// dialog and shares the page through the chosen Platform stand-in.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();

    /**
     * Does nothing here, unlike ShareSDK, where it makes authorization skip the installed client.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String url) {
    }

    public void setText(String text) {
        params.setText(text);
    }

    /**
     * The path is dropped in this stub, so only the image URL goes into the share. ShareSDK
     * attaches the local image.
     */
    public void setImagePath(String path) {
    }

    public void setImageUrl(String url) {
        params.setImageUrl(url);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(final Context context) {
        final String[] names = {Wechat.NAME, WechatMoments.NAME};
        new AlertDialog.Builder(context)
                .setItems(new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform platform = ShareSDK.getPlatform(names[which]);
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Platform p, int action, Throwable t) {
                            }

                            @Override
                            public void onCancel(Platform p, int action) {
                            }
                        });
                        platform.share(params);
                    }
                }).show();
    }
}

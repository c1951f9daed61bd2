/*
 * Shares content through ShareSDK. The two static methods fill a OnekeyShare with title, text,
 * image and links and show its built-in platform picker. showCustomDialog instead attaches a
 * handler to ShareDialog. Given the chosen platform name, that handler builds platform-specific
 * ShareParams and shares directly. Results of those direct shares go to a single listener that
 * toasts success, failure or cancel using the Context given to the constructor.
 */
package com.dorroro.utils;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dorroro.views.ShareDialog;

import java.util.HashMap;

/**
 * Description: 该类提供分享给好友的功能
 */

public class ShareUtils {
	private static final String TAG = "ShareUtils";
	/**
	 * This anonymous inner listener reads mContext when a callback fires, not when it is built.
	 * Declaring the field below it therefore works, because the constructor has already run by
	 * then.
	 */
	private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			ToastUtils.showToast("分享成功",mContext);
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			ToastUtils.showToast("分享失败",mContext);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			ToastUtils.showToast("分享取消",mContext);
		}
	};
	private Context mContext;
	public ShareUtils(Context context) {
		mContext = context;
	}

	/**
	 * 快捷分享界面
	 * @param context
	 */
	public static void showShare(Context context, String shareTitle,
			String shareText, String titleUrl, String imageUrl, String url,
			String comment, String site, String siteUrl) {

		// No callback is attached here, so the results of this share are not reported to the
		// caller.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(shareTitle);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareText);
		oks.setImageUrl(imageUrl);
		// url在微信、易信、人人网、邮箱和印象笔记中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(comment);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(site);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(siteUrl);

		// 启动分享GUI
		oks.show(context);
	}

	/**
	 *
	 * @param context
	 * @param raidersTitle
	 * @param raidersIdea
	 * @param raidersUrl
	 * @param raidersImgUrl
	 */
	public static void shareRaiders(Context context, String raidersTitle,
			String raidersIdea, String raidersUrl, String raidersImgUrl,
								PlatformActionListener callback) {
		// raidersUrl serves as the title link, page url and site url, and raidersIdea serves as
		// both text and comment, so four inputs fill every field. Only the site name is fixed.
		OnekeyShare oks = new OnekeyShare();
		// The caller's listener receives complete, error and cancel results instead of the toast
		// listener used by the custom dialog.
		oks.setCallback(callback);
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(raidersTitle);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(raidersUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(raidersIdea);
		oks.setImageUrl(raidersImgUrl);
		// url在微信、易信、人人网、邮箱和印象笔记中使用
		oks.setUrl(raidersUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(raidersIdea);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("大加快销");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(raidersUrl);

		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * 自定义分享界面,不需要传Context了
	 */
	public void showCustomDialog(final String title, final String text, final String imageUrl,
								 final String url, final String comment, final String site, final String siteUrl) {
		// The dialog is created per call and captured by the callback so that it can dismiss
		// itself after handling a choice.
		final ShareDialog shareDialog = new ShareDialog(mContext);
		shareDialog.setPlatformCallBack(new ShareDialog.PlatformCallBack() {
			@Override
			public void onCallBack(String platName) {
				// Platform names are compared with ShareDialog's constants; an unknown name shares
				// nothing but still dismisses the dialog below.
				if (ShareDialog.PLATFORM_WECHAT.equals(platName)) {
					Toast.makeText(mContext, "分享至微信", Toast.LENGTH_LONG).show();

					// 配置分享数据
					Wechat.ShareParams sp = new Wechat.ShareParams();
					// Every branch shares as a web page built from the same title, text, image and
					// url inputs.
					sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享为网页类型
					sp.setTitle(title);// 设置标题
					sp.setText(text);// 描述
					sp.setImageUrl(imageUrl);// 设置图片
					sp.setUrl(url);// 链接地址

					// 分享至微信
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					wechat.setPlatformActionListener(mPlatformActionListener);
					wechat.share(sp);
				} else if (ShareDialog.PLATFORM_QQ.equals(platName)) {
					Toast.makeText(mContext, "分享至QQ", Toast.LENGTH_LONG).show();

					// 配置分享数据
					QQ.ShareParams sp = new QQ.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享类型为网页类型
					sp.setTitle(title);// 标题
					sp.setText(text);// 描述
					sp.setImageUrl(imageUrl);// 图片
					// QQ gets url twice, as the title link and as the page url.
					sp.setTitleUrl(url);// 链接地址
					sp.setUrl(url);// 链接路径

					// 分享至QQ
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(mPlatformActionListener);
					qq.share(sp);
				} else if (ShareDialog.PLATFORM_WECHATMOMENTS.equals(platName)) {

						Toast.makeText(mContext, "分享至微信朋友圈", Toast.LENGTH_LONG).show();

					// 配置分享数据
					WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享类型为网页类型
					// The moments entry takes text as its title and adds comment, which the plain
					// WeChat branch omits.
					sp.setTitle(text);// 标题
					sp.setText(text);// 描述
					sp.setImageUrl(imageUrl);// 图片
					sp.setUrl(url);// 链接地址 必填
					sp.setComment(comment);// 设置评论

					// 分享至微信朋友圈
					Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
					wechatMoments.setPlatformActionListener(mPlatformActionListener);
					wechatMoments.share(sp);
				} else if (ShareDialog.PLATFORM_QZONE.equals(platName)) {
					Toast.makeText(mContext, "分享至QQ空间", Toast.LENGTH_LONG).show();

					// 配置分享数据
					// QZone 和 QQ共享部分，添加了title+titleUrl, site+siteUrl
					QZone.ShareParams sp = new QZone.ShareParams();
					// QZone uses all seven inputs, adding comment, site and siteUrl to the fields
					// QQ uses.
					sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享类型为网页类型
					sp.setTitle(title);// 标题
					sp.setTitleUrl(url);// 链接地址
					sp.setText(text);// 描述
					sp.setImageUrl(imageUrl);// 图片
					sp.setUrl(url);// 链接路径
                    sp.setComment(comment);//评论
                    sp.setSite(site);//网站名称
                    sp.setSiteUrl(siteUrl);//网站地址

					// 分享至QQ空间
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.setPlatformActionListener(mPlatformActionListener);
					qzone.share(sp);
				}

				shareDialog.dismiss();
			}
		});
	}
}

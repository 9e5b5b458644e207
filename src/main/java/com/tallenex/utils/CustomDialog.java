/*
 * Static helpers that show AlertDialogs and one ProgressDialog on a given Context. Most dialogs do
 * no work themselves: each button or list row posts an empty message with a fixed what-code to the
 * caller's Handler, so the meaning of a code belongs to that handler. A few act directly: the quit
 * dialogs finish the Activity, the settings dialogs open a system settings screen, and the
 * call-record dialogs write a boolean preference. The progress dialog lives in one static field
 * shared by showProgressDialog and dismissPDialog.
 */
package com.tallenex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.tallenex.ui.main.ui.MenuHorizontalScrollView;

/**
 * 提示框工具类
 *
 */
public class CustomDialog {
	/**
	 * Holds the most recent dialog from showProgressDialog; a second call replaces the reference,
	 * so dismissPDialog reaches only the newest one, and the field stays set after dismissal.
	 */
	private static ProgressDialog mProgressDialog = null;

	/**
	 * 解除绑定提示
	 */
	public static void bindQuit(final Context context,final Handler handler, final SharedPreferences preferences) {
		// Only the positive button acts, posting code 49; the negative button's empty listener
		// just lets the dialog close.
		new AlertDialog.Builder(context)
				.setTitle("注意")
				.setMessage("确定解除绑定?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(49);
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

	/**
	 * 人人解除绑定
	 */
	public static void renrenbindQuit(final Context context,final Handler handler, final SharedPreferences preferences) {
		// Same dialog as bindQuit, but confirming posts code 51.
		new AlertDialog.Builder(context)
				.setTitle("注意")
				.setMessage("确定解除绑定?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(51);
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

	/**
	 * 腾讯解除绑定
	 */
	public static void tencentbindQuit(final Context context,final Handler handler, final SharedPreferences preferences) {
		// Same dialog again with code 53; showCustomNoteQuit also posts 53, so only the handler
		// that receives it tells the two apart.
		new AlertDialog.Builder(context)
				.setTitle("注意")
				.setMessage("确定解除绑定?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(53);
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

	/**
	 * qq空间解除绑定
	 */
	public static void qqbindQuit(final Context context,final Handler handler, final SharedPreferences preferences) {
		// Same dialog again, confirming with code 55.
		new AlertDialog.Builder(context)
				.setTitle("注意")
				.setMessage("确定解除绑定?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(55);
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}


	/**
	 * 自定义退出消息提示
	 */
	public static void showCustomMessageQuit(final Context context,
			final Boolean ifThereIsNotification,final Handler handler, final SharedPreferences preferences) {
		// On confirm the steps run in order: the InfoConstants.Exception string is committed
		// synchronously to the private "Exception" preferences file, code 89 or 90 is posted
		// depending on SRCEEN_LOCK in the given preferences (false when absent), the notification
		// is updated if requested, and finally the Activity finishes.
		new AlertDialog.Builder(context)
				.setTitle("注意")
				.setMessage("确定退出程序?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences exPre = context.getSharedPreferences(
								"Exception", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorEx = exPre.edit();
						editorEx.putString("Exception", InfoConstants.Exception);
						editorEx.commit();
						if (preferences.getBoolean("SRCEEN_LOCK", false)) {
							handler.sendEmptyMessage(89);
						} else {
							handler.sendEmptyMessage(90);
						}
						// ifThereIsNotification is a boxed Boolean, so a null value throws when it
						// is unboxed here.
						if (ifThereIsNotification) {
							NotificationUtils utils = new NotificationUtils(context);
							utils.updateNotificInfo();
							InfoConstants.ifThereIsNotification = false;
						}
						((Activity) context).finish();
					}

				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

	/**
	 * 自定义退出消息提示
	 */
	public static void showCustomMessageQuit(final Context context,
											 final Handler handler) {
		// Clears the static menuOut flag before finishing, because a static outlives the Activity
		// and SlidingLinearLayout would otherwise keep intercepting touches when the menu is shown
		// again in the same process.
		new AlertDialog.Builder(context)
				.setTitle("注意")
				.setMessage("确定退出?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MenuHorizontalScrollView.menuOut = false;
						((Activity) context).finish();
					}

				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

	/**
	 * 首页分享列表
	 */
	public static void showShareList(final Context context, final Handler handler) {
		final String[] share_items = { "新浪微博", "人人网", "腾讯微博", "QQ空间" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("分享至");
		// Row index maps to a code: row 0 posts 81, row 1 posts 82, row 2 posts 83 and row 3 posts
		// 84, each after dismissing; row 0 starts checked but still posts when tapped.
		builder.setSingleChoiceItems(share_items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							dialog.dismiss();
							handler.sendEmptyMessage(81);
							break;
						case 1:
							dialog.dismiss();
							handler.sendEmptyMessage(82);
							break;
						case 2:
							dialog.dismiss();
							handler.sendEmptyMessage(83);
							break;
						case 3:
							dialog.dismiss();
							handler.sendEmptyMessage(84);
							break;
						default:
							break;
						}
					}
				});
		// Closes the list without posting anything.
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	/**
	 * 便签退出列表
	 */
	public static void showCustomNoteQuit(final Context context, final Handler handler) {
		final String[] noteQuit_items = { "保存笔记退出", "不保存退出" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		// Row 0 posts 53 and row 1 posts 54, each after dismissing the dialog.
		builder.setSingleChoiceItems(noteQuit_items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
							case 0:
								dialog.dismiss();
								handler.sendEmptyMessage(53);
								break;
							case 1:
								dialog.dismiss();
								handler.sendEmptyMessage(54);
								break;
							default:
								break;
						}
					}
				});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	/**
	 * 体验弹窗
	 */
	public static void tiyandialog(final Context context, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the back key cannot close it; the user must pick one of three
		// buttons, which post 56, 57 or 119.
		builder.setCancelable(false);
		TextView tl = new TextView(context);
		tl.setTextSize(18f);
		tl.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<br>" +
				"<font color=" + "\"#ffffff\"" + ">" +
				"您现在是体验用户。微笔记支持微部落帐号，可离线存储和同步文档。 <br>" +
				"如您已是微部落用户，请点击登录，如未加入微部落，请去" +
				"</font>" +
				"<a href=" + "\"" + "https://www.tribe-portal.example" + "\"" + ">" + "https://www.tribe-portal.example" + "</a>" +
				"<font color=" + "\"#ffffff\"" + " >" + "开通。" +
				"<br>";
		tl.setText(Html.fromHtml(text));

		String oldMsg = "您现在是体验用户，请注册成为微笔记用户，体验数据同步等功能。\n\n"
				+ "如果已有微笔记帐号，请点击登录。";
		builder.setTitle("温馨提示")
				.setMessage(oldMsg)
				.setPositiveButton("注册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(56);
					}

				})
				.setNeutralButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(57);
					}

				})
				.setNegativeButton("取消",
										   new DialogInterface.OnClickListener() {
											   public void onClick(DialogInterface dialog, int which) {
												   handler.sendEmptyMessage(119);
											   }
										   }).create().show();
	}
	/**
	 * 无网络状态下是否进入网络配置界面
	 */
	public static void showSetNetWorksDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("无网络连接")
				.setMessage("是否进入网络配置界面?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the system wireless settings screen; nothing is posted back, so
						// the caller finds out about any change only on its own.
						Intent mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(mIntent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	/**
	 * 无GPS服务状态下是否进入GPS配置界面
	 */
	public static void showSetGPSServiceDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("GPS服务")
				.setMessage("是否进入GPS配置界面?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Same pattern, opening the location-source settings screen instead.
						Intent mIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(mIntent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	public static void showProgressDialog(Context context, String title,
			String msgStr) {
		// Indeterminate and cancelable, so the user can back out of it, yet the static field still
		// points to it afterwards.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(msgStr);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	public static void dismissPDialog() {
		// The null check only covers the case where showProgressDialog was never called.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}


	/**
	 * 录音提醒对话框
	 */
	public static void showRemindOpen(final Context context,final SharedPreferences iPre, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, and both buttons post 90, so the caller always resumes the same way;
		// only the positive button changes CALL_RECORD.
		builder.setCancelable(false);
		builder.setTitle("温馨提示")
				.setMessage("打开继续录音功能后，录音时来电，您的电话内容也将成为录音的一部分。")
				.setPositiveButton("打开",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击完成后会自动关闭Dialog，并返回
						SharedPreferences.Editor editorro = iPre.edit();
						// commit() writes synchronously, so the new true value is already stored
						// when code 90 is posted.
						editorro.putBoolean("CALL_RECORD", true);
						editorro.commit();
						handler.sendEmptyMessage(90);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(90);
					}
				}).create().show();
	}

	public static void showRemindClose(final Context context,final SharedPreferences iPre, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Mirror of showRemindOpen: the positive button sets CALL_RECORD to false, and both
		// buttons again post 90.
		builder.setCancelable(false);
		builder.setTitle("温馨提示")
				.setMessage("关闭继续录音功能后，录音时来电，您的录音内容将中断并即时性保存成一篇笔记。")
				.setPositiveButton("关闭",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击完成后会自动关闭Dialog，并返回
						SharedPreferences.Editor editorrc = iPre.edit();
						editorrc.putBoolean("CALL_RECORD", false);
						editorrc.commit();
						handler.sendEmptyMessage(90);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(90);
					}
				}).create().show();
	}

}

/*
 * Builds and shows the app's modal dialogs: MaterialDialog prompts whose buttons dismiss the
 * dialog and then call a listener or start an activity, AlertDialog overlays with custom layouts,
 * a charging-status dialog, and a captcha dialog used before login. In the charging flow,
 * showChargeDialog works out a DialogContent and shows it. For four known status strings it
 * instead calls startStopInfoTask, which fetches the message text from the server and calls
 * showChargeDialog again with finished content. Button clicks in that flow report the dialog's
 * code to the registered ChargeDialogInfo. In the captcha flow, getCaptchaImgTask stores the image
 * url and captcha_key, and completed input triggers startTokenTask, which sends that key with the
 * typed text. Several static fields keep only the most recent dialog or view of each kind, so a
 * later call replaces what an earlier one stored.
 */
package com.alterex.eagle.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.account.LoginCodeActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.personal.BindPhoneActivity;
import com.alterex.eagle.personal.card.ActiveCardActivity;
import com.alterex.eagle.view.CaptachCodeView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    /**
     * Latest charging dialog, replaced on every showChargeDialog call; dismissDialog closes only
     * this one.
     */
    private static MaterialDialog md;

    /**
     * The flag picks the behaviour. With 1 the phone is appended to the message. With 22 the
     * positive button opens ActiveCardActivity instead of dialing. With any other value the
     * positive button dials the phone when it is non-null.
     */
    public static void showCallTelDialog(final Activity context, final String phone, String content, String cancel, String sure, final int flag) {
        // The "is.call" preference is set before the dialog appears and is cleared only by the
        // negative button, so closing by an outside touch or by dialing leaves it true.
        SPUtils.saveBoolean(context, "is.call", true);
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setTitle(UIUtils.getString(R.string.call_hint));
        // Example: content "Dial " with phone "123" and flag 1 shows "Dial 123"; other flags show
        // the content alone.
        if (flag == 1) {
            String info = content + phone;
            mMaterialDialog.setMessage(info);
        } else {
            mMaterialDialog.setMessage(content);
        }
        if (flag == 22) {
            mMaterialDialog.setPositiveButton(sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                    UIUtils.startActivity(context, ActiveCardActivity.class, false);
                }
            });
        } else {
            mMaterialDialog
                    .setPositiveButton(sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            // A null phone makes the positive button only close the dialog.
                            if (phone != null) {
                                UIUtils.call(phone);
                            }
                        }
                    });
        }

        mMaterialDialog.setNegativeButton(cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        SPUtils.saveBoolean(context, "is.call", false);
                    }
                });

        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }


    /**
     * Both buttons dismiss first and then call the listener, which may be null; closing by an
     * outside touch calls neither onConfirm nor onCancel.
     */
    public static void showStartNewCharging(final Activity context, final OnClickConfirmListener listener) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(UIUtils.getString(R.string.start_new_charging))
                .setMessage(context.getResources().getString(R.string.charging_hint))
                .setPositiveButton(context.getResources().getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                        });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    /**
     * The confirm handler calls onConfirm before dismissing, so the listener runs while the dialog
     * is still showing; cancel dismisses first.
     */
    public static void showResetPassword(Activity context, String content, final OnClickConfirmListener listener) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(content)
                .setPositiveButton(context.getResources().getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                                mMaterialDialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                        });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    /**
     * Both buttons finish the host activity. The positive button also passes the phone and card
     * number to ActiveCardActivity as "cardPhone" and "cardNumber". An outside touch closes the
     * dialog without finishing anything.
     */
    public static void showActiveDialog(final Activity context, String content, String cancel, String sure, final String phone, final String cardNumber) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(content)
                .setPositiveButton(sure,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("cardPhone", phone);
                                bundle.putString("cardNumber", cardNumber);
                                UIUtils.startActivity(context, ActiveCardActivity.class, false, bundle);
                                // The new activity is started from the context before that context
                                // is finished.
                                context.finish();
                                mMaterialDialog.dismiss();
                            }
                        })
                .setNegativeButton(cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.finish();
                                mMaterialDialog.dismiss();
                            }
                        });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    /**
     * Both buttons only close the dialog; no callback or navigation follows either choice.
     */
    public static void showLocationDialog(final Activity context) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(UIUtils.getString(R.string.locate_access_msg))
                .setPositiveButton(UIUtils.getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        })
                .setNegativeButton(UIUtils.getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });

        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    /**
     * The login button opens LoginActivity with a "screen" marker and the saved "userPhone" (empty
     * string when none is stored); the other button only closes.
     */
    public static void showLoginServiceDialog(final Activity context) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(UIUtils.getString(R.string.do_login_inquiry))
                .setPositiveButton(UIUtils.getString(R.string.do_login),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("screen", "screen");
                                bundle.putString("phone", SPUtils.getString("userPhone", ""));
                                UIUtils.startActivity(context, LoginActivity.class, false, bundle);
                                UIUtils.bottomEnter(context);
                                mMaterialDialog.dismiss();
                            }
                        })
                .setNegativeButton(UIUtils.getString(R.string.know_btn),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }


    /**
     * The bind button opens BindPhoneActivity with no extras; the other button only dismisses.
     */
    public static void showBindDialog(final Activity context, String content) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(content)
                .setPositiveButton(UIUtils.getString(R.string.do_bind),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.startActivity(context, BindPhoneActivity.class, false, null);
                                mMaterialDialog.dismiss();
                            }
                        })
                .setNegativeButton(UIUtils.getString(R.string.update_version_waiting),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }


    /**
     * Listeners told about charging-dialog clicks. Each showChargeDialog call with a non-null
     * listener replaces this with a new one-element list, so at most one listener is held; a null
     * listener keeps the old list.
     */
    private static List<ChargeDialogInfo> chargeInfo;
    /**
     * Content of the charging dialog being built; initPositive and initNegative read its code, so
     * it must be set before they run.
     */
    private static DialogContent dialog;

    /**
     * Sends a GET to MESSAGES_INFO for the code, then reads the message stored under that code in
     * the reply. It builds a DialogContent and passes it to showChargeDialog as non-null content,
     * so no second request is made. Codes other than 515, 5200, 520 and 620 get a reply but show
     * nothing.
     */
    public static void startStopInfoTask(final int code, final Activity mBaseAct, final ChargeDialogInfo chargeDialogInfo) {
        RequestParams params = new RequestParams();
        // 5200 is a local variant of 520; the server only knows 520
        if (code == 5200) {
            params.put("code", 520);
        } else {
            params.put("code", code);
        }
        TaskMgr.doGet(mBaseAct, PageViewURL.MESSAGES_INFO, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // 515 sets both buttons, so showChargeDialog shows right_btn as positive and
                // left_btn as negative.
                if (code == 515) {
                    String s = jo.optString("515");
                    dialog = new DialogContent();
                    dialog.code = 515;
                    dialog.title = UIUtils.getString(R.string.tips);
                    dialog.message = s;
                    dialog.right_btn = UIUtils.getString(R.string.charge_end_again);
                    dialog.left_btn = UIUtils.getString(R.string.charge_end_late);
                    if (dialog != null) {
                        showChargeDialog(mBaseAct, dialog, null, chargeDialogInfo);
                    }
                } else if (code == 5200) {
                    String s = jo.optString("520");
                    dialog = new DialogContent();
                    dialog.code = 5200;
                    dialog.title = UIUtils.getString(R.string.tips);
                    dialog.message = s;
                    // With only left_btn set, showChargeDialog shows it as the positive button, so
                    // clicking confirm here calls rightResultCode(5200), not leftResultCode.
                    dialog.left_btn = UIUtils.getString(R.string.confirm);
                    if (dialog != null) {
                        showChargeDialog(mBaseAct, dialog, null, chargeDialogInfo);
                    }
                } else if (code == 520) {
                    // 520 and 620 also copy "more_info" from the reply; optString gives an empty
                    // string when it is absent.
                    String s = jo.optString("520");
                    String more_info = jo.optString("more_info");
                    dialog = new DialogContent();
                    dialog.code = 520;
                    dialog.title = UIUtils.getString(R.string.tips);
                    dialog.more_info = more_info;
                    dialog.message = s;
                    dialog.left_btn = UIUtils.getString(R.string.confirm);
                    if (dialog != null) {
                        showChargeDialog(mBaseAct, dialog, null, chargeDialogInfo);
                    }
                } else if (code == 620) {
                    String s = jo.optString("620");
                    String more_info = jo.optString("more_info");
                    dialog = new DialogContent();
                    dialog.code = 620;
                    dialog.title = UIUtils.getString(R.string.tips);
                    dialog.more_info = more_info;
                    dialog.message = s;
                    dialog.left_btn = UIUtils.getString(R.string.confirm);
                    if (dialog != null) {
                        showChargeDialog(mBaseAct, dialog, null, chargeDialogInfo);
                    }
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // A failed request shows a toast and no dialog.
                UIUtils.showToastSafe("请求充电信息失败！");
            }
        });
    }

    /**
     * leftResultCode is fired by the negative button and rightResultCode by the positive button,
     * including single-button dialogs whose only label came from left_btn; both receive the code
     * of the dialog that was clicked.
     */
    public interface ChargeDialogInfo {
        void leftResultCode(int code);

        void rightResultCode(int code);
    }

    /**
     * Shows a charging dialog built from the info string and registers the listener as a side
     * effect of showChargeDialog.
     */
    public static void setChargeDialogInfoListener(Activity activity, String info, ChargeDialogInfo chargeDialogInfo) {
        showChargeDialog(activity, null, info, chargeDialogInfo);
    }

    /**
     * The list only ever holds the last registered listener, so removing any other listener
     * changes nothing.
     */
    public static void removeChargeDialogInfoListener(ChargeDialogInfo chargeDialogInfo) {
        if (chargeInfo != null) {
            chargeInfo.remove(chargeDialogInfo);
        }
    }

    /**
     * Content is chosen in this order. Non-null content is used as given. An empty str gives a
     * default code-200 waiting dialog. A str equal to one of four resource strings starts a server
     * fetch and returns without showing anything. Any other str is parsed as JSON into
     * DialogContent.
     */
    public static void showChargeDialog(final Activity activity, DialogContent content, String str, final ChargeDialogInfo chargeDialogInfo) {
        // The listener is registered before any early return, so dialogs shown later from
        // startStopInfoTask still report to it.
        if (chargeDialogInfo != null) {
            chargeInfo = new ArrayList<>();
            chargeInfo.add(chargeDialogInfo);
        }
        Gson json = new Gson();
        if (content == null) {
            // Default dialog: code 200 with right "continue waiting" and left "cancel" labels.
            if (StringUtils.isEmpty(str)) {
                dialog = new DialogContent();
                dialog.code = 200;
                dialog.title = UIUtils.getString(R.string.tips);
                dialog.message = UIUtils.getString(R.string.connection_tip2);
                dialog.right_btn = UIUtils.getString(R.string.continue_wait);
                dialog.left_btn = UIUtils.getString(R.string.cancel);
            } else {
                // The match uses the exact localized text, so str must equal the resource string
                // in the current locale to trigger a fetch.
                if (UIUtils.getString(R.string.charge_loop_over).equals(str)) {
                    dialog = new DialogContent();
                    dialog.code = 515;
                    // The fetch shows the dialog from its callback; returning here avoids showing
                    // an empty dialog now.
                    startStopInfoTask(dialog.code, activity, chargeDialogInfo);
                    return;
                } else if (UIUtils.getString(R.string.charge_order_failure).equals(str)) {
                    dialog = new DialogContent();
                    dialog.code = 5200;
                    startStopInfoTask(dialog.code, activity, chargeDialogInfo);
                    return;
                } else if (UIUtils.getString(R.string.charge_start_failure).equals(str)) {
                    dialog = new DialogContent();
                    dialog.code = 520;
                    startStopInfoTask(dialog.code, activity, chargeDialogInfo);
                    return;
                } else if (UIUtils.getString(R.string.charge_stop_failure).equals(str)) {
                    dialog = new DialogContent();
                    dialog.code = 620;
                    startStopInfoTask(dialog.code, activity, chargeDialogInfo);
                    return;
                } else {
                    // Gson throws on malformed JSON, and nothing here catches it.
                    dialog = json.fromJson(str, DialogContent.class);
                }
            }
        } else {
            dialog = content;
        }
        // Both labels give right as positive and left as negative; one label becomes the positive
        // button; with neither there are no buttons and only an outside touch closes the dialog.
        String left_btn = dialog.left_btn;
        String right_btn = dialog.right_btn;
        md = new MaterialDialog(activity);
        // A missing title falls back to the generic tips string; the message is used as is.
        md.setTitle(dialog.title == null ? UIUtils.getString(R.string.tips) : dialog.title)
                .setMessage(dialog.message);
        if (left_btn != null && right_btn != null) {
            initPositive(right_btn, md);
            initNegative(left_btn, md);
        } else if (left_btn != null && right_btn == null) {
            initPositive(left_btn, md);
        } else if (right_btn != null && left_btn == null) {
            initPositive(right_btn, md);
        }
        md.setCanceledOnTouchOutside(true);
        // The dialog may be requested from a network callback that arrives after the activity
        // began finishing, so it is not shown then; md is still replaced.
        if (!activity.isFinishing()) {
            md.show();
        }
    }

    public static void dismissDialog() {
        if (md != null) {
            md.dismiss();
        }
    }

    /**
     * The reported code comes from the shared dialog field when the button is built, so each
     * dialog reports its own code.
     */
    private static void initNegative(String left_btn, final MaterialDialog mMaterialDialog) {
        // The listener list, unlike the code, is read when the button is clicked, so a later
        // showChargeDialog with a new listener redirects clicks from an older dialog to it.
        final int code = dialog.code;
        mMaterialDialog.setNegativeButton(left_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                if (chargeInfo != null) {
                    for (ChargeDialogInfo chargeDialogInfo : chargeInfo) {
                        chargeDialogInfo.leftResultCode(code);
                    }
                }
            }
        });


    }

    /**
     * The positive button always reports through rightResultCode, whichever label it shows.
     */
    private static void initPositive(String right_btn, final MaterialDialog mMaterialDialog) {
        final int code = dialog.code;
        mMaterialDialog.setPositiveButton(right_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                if (chargeInfo != null) {
                    for (ChargeDialogInfo chargeDialogInfo : chargeInfo) {
                        chargeDialogInfo.rightResultCode(code);
                    }
                }
            }
        });
    }
    /**
     * The click handlers in showMdDialog read this field when clicked, so they act on the most
     * recently shown dialog of this kind.
     */
    private static MaterialDialog mMaterialDialog;
    /**
     * Null title, left or right text falls back to tips, cancel and confirm. Confirm calls
     * onConfirm before dismissing; cancel dismisses before onCancel.
     */
    public static void showMdDialog(final Activity context, String title, String content,
                                      String leftInfo, String rightInfo, final OnClickConfirmListener listener) {
        mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(title == null ? UIUtils.getString(R.string.tips) : title)
                .setMessage(content)
                .setPositiveButton(rightInfo == null ? context.getResources().getString(R.string.confirm) : rightInfo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                                mMaterialDialog.dismiss();
                            }
                        })
                .setNegativeButton(leftInfo == null ? context.getResources().getString(R.string.cancel) : leftInfo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                        });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    private static MaterialDialog packageDialog;

    /**
     * A single acknowledge button calls onConfirm and then dismisses; onCancel is never called,
     * including when the dialog is closed by an outside touch.
     */
    public static void showPackageDialog(Activity context, String content, final OnClickConfirmListener listener) {
        packageDialog = new MaterialDialog(context);
        packageDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(content)
                .setPositiveButton(context.getResources().getString(R.string.know_btn),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                                packageDialog.dismiss();
                            }
                        });
        packageDialog.setCanceledOnTouchOutside(true);
        packageDialog.show();
    }

    private static MaterialDialog singleDialog;

    /**
     * Same shape as showPackageDialog but labelled confirm; only onConfirm can fire.
     */
    public static void showSingleDialog(Activity context, String content, final OnClickConfirmListener listener) {
        singleDialog = new MaterialDialog(context);
        singleDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(content)
                .setPositiveButton(context.getResources().getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                                singleDialog.dismiss();
                            }
                        });
        singleDialog.setCanceledOnTouchOutside(true);
        singleDialog.show();
    }


    /**
     * Overlay from showGiveShieldsDialog; its button handler dismisses whatever is stored here
     * when clicked.
     */
    private static AlertDialog alertDialog;

    /**
     * Fills register_dialog with the amount and description, then recolours the amount inside the
     * description text in white.
     */
    public static void showGiveShieldsDialog(Activity context, GiveShieldsInfo giveShieldsInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.progress_dialog);
        View inflate = View.inflate(context, R.layout.register_dialog, null);
        TextView tv_register_award = (TextView) inflate.findViewById(R.id.tv_register_award);
        tv_register_award.setText(giveShieldsInfo.give_shields + "盾");
        TextView tv_award_type = (TextView) inflate.findViewById(R.id.tv_award_type);
        tv_award_type.setText(giveShieldsInfo.give_shields_desc);
        TextView tv_award_desc = (TextView) inflate.findViewById(R.id.tv_award_desc);
        tv_award_desc.setText("队长向您扔了" + giveShieldsInfo.give_shields + "盾，已充值到\n" + "您的账户余额！");
        ImageView iv_know_btn = (ImageView) inflate.findViewById(R.id.iv_know_btn);
        String str = tv_award_desc.getText().toString();
        String temp = giveShieldsInfo.give_shields + "盾";
        // The description is built from the same amount string, so indexOf finds it. Example:
        // give_shields 10 makes temp three characters long after a six-character prefix, giving
        // fstart 6 and fend 9.
        int fstart = str.indexOf(temp);
        int fend = fstart + temp.length();
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after the amount take the same colour;
        // the span is applied once to a copy and set back on the view.
        style.setSpan(new ForegroundColorSpan(Color.WHITE), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_award_desc.setText(style);

        // alertDialog is assigned below, before the dialog is shown, so it is set by the time this
        // button can be clicked.
        iv_know_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        // Outside touches are ignored, so the in-layout button (or back) closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // setContentView runs after show() so the inflated layout replaces the window content the
        // AlertDialog installs when shown.
        alertDialog.setContentView(inflate);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // dimAmount runs from 0 (no dimming) to 1 (black); 0.6 together with FLAG_DIM_BEHIND
        // darkens the screen behind the overlay.
        lp.dimAmount = 0.6f;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * onCancel is only called from a negative button; dismissing by an outside touch calls neither
     * method.
     */
    public interface OnClickConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private static AlertDialog materialEntityDialog;
    /**
     * The captcha dialog's input view, cleared after a wrong captcha and set to null when its
     * dialog is dismissed.
     */
    private static CaptachCodeView ccv_code_view;
    private static ImageView iv_captcha_picture;
    private static String captchaUrl;
    /**
     * Key from the latest captcha response, sent with the typed captcha so the server can check it
     * against the image shown.
     */
    private static String captcha_key;
    private static MaterialDialog materialDialog;

    /**
     * The image request starts before the view fields are set; its response loads the picture only
     * if iv_captcha_picture is non-null by then. btnLogin is enabled again whenever this dialog
     * closes.
     */
    public static void showCaptachDialog(final Activity activity, final String phone, final boolean isFirst, final Button btnLogin) {
        getCaptchaImgTask(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.show_captach_dialog, null);
        materialDialog = new MaterialDialog(activity).setContentView(inflate);
        iv_captcha_picture = (ImageView) inflate.findViewById(R.id.iv_captcha_picture);
        ImageView iv_refrsh_captach = (ImageView) inflate.findViewById(R.id.iv_refrsh_captach);
        ccv_code_view = (CaptachCodeView) inflate.findViewById(R.id.ccv_code_view);
        ccv_code_view.showPopView();
        ccv_code_view.setInputCompleteListener(new CaptachCodeView.InputCompleteListener() {


            @Override
            public void inputComplete(String str) {
                // Completing the code input sends the token request at once, with no local check
                // of the text.
                startTokenTask(activity, phone, str, isFirst);
            }

            @Override
            public void deleteContent(boolean isDelete) {

            }
        });
        // Refresh fetches a new image and replaces captcha_key, so an earlier typed code no longer
        // matches.
        iv_refrsh_captach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCaptchaImgTask(activity);
            }
        });
        // Captured so that dismissing an older captcha dialog does not clear the fields of a newer
        // one shown since.
        final MaterialDialog shownDialog = materialDialog;
        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                btnLogin.setEnabled(true);
                // Drop the static references to this dialog and its views so the activity can be released.
                if (materialDialog == shownDialog) {
                    materialDialog = null;
                    ccv_code_view = null;
                    iv_captcha_picture = null;
                }
            }
        });
        materialDialog.setCanceledOnTouchOutside(true);
        materialDialog.show();
    }


    /**
     * Posts the phone, the latest captcha_key and the typed captcha. Codes 0 and 200 close the
     * dialog, open LoginCodeActivity with the phone and isFirst, and finish the current activity.
     * 603 and 690 show a toast. 606 and 611 show a toast, fetch a new captcha and clear the input.
     */
    private static void startTokenTask(final Activity activity, final String phone, String captcha, final boolean isFirst) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("captcha_key", captcha_key);
        params.put("captcha", captcha);
        params.put("verify_code", "YOUR_VERIFY_CODE");
        TaskMgr.doPost(activity, PageViewURL.LOGIN_TOKEN_OVER, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jo = new JSONObject(str);
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 0) {
                            // The dialog may already have been dismissed and its field set to null
                            // by the dismiss listener.
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            if (isFirst) {
                                bundle.putBoolean("isFirst", true);
                            } else {
                                bundle.putBoolean("isFirst", false);
                            }
                            UIUtils.startActivity(activity, LoginCodeActivity.class, false, bundle);
                            activity.finish();
                        } else if (jo.optInt("code") == 200) {
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            if (isFirst) {
                                bundle.putBoolean("isFirst", true);
                            } else {
                                bundle.putBoolean("isFirst", false);
                            }
                            UIUtils.startActivity(activity, LoginCodeActivity.class, false, bundle);
                            activity.finish();
                        } else if (jo.optInt("code") == 603) {
                            UIUtils.showToastSafe(R.string.already_regist);
                            return;
                        } else if (jo.optInt("code") == 690) {
                            UIUtils.showToastSafe(jo.optString("message"));
                            return;
                        } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                            UIUtils.showToastSafe(R.string.input_token_pic_error);
                            // A wrong captcha loads a new image and key, so the next attempt is
                            // checked against the new one.
                            getCaptchaImgTask(activity);
                            if (ccv_code_view != null) {
                                ccv_code_view.clearEditText();
                            }
                            return;
                        }
                    }
                    // Codes 0 and 200, other codes and replies without "code" all reach this
                    // check; a non-empty "error" field is shown as a toast.
                    if (!jo.optString("error").equals("") && jo.optString("error") != null) {
                        UIUtils.showToastSafe(jo.optString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }

            @Override
            public void onServerError() {
                super.onServerError();
            }

            // The failure body is decoded with the platform default charset and its "error" field
            // is shown; a null body or non-JSON body ends in the catch and shows nothing.
            @Override
            public void onFailureResult(byte[] result) {
                super.onFailureResult(result);
                String s = null;
                try {
                    s = new String(result);
                    UIUtils.showToastSafe(new JSONObject(s).optString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Posts with no parameters. The key is replaced only when the reply has a non-empty url, so an
     * empty url keeps the previous key and image.
     */
    private static void getCaptchaImgTask(final Activity activity) {
        TaskMgr.doPost(activity, PageViewURL.CAPTCHA, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jo = new JSONObject(str);
                    captchaUrl = jo.optString("url");
                    if (!StringUtils.isEmpty(captchaUrl)) {
                        captcha_key = jo.optString("captcha_key");
                        if (iv_captcha_picture != null) {
                            // Glide shows the placeholder until the bitmap loads and binds the
                            // load to the activity.
                            Glide.with(activity).load(captchaUrl).asBitmap().placeholder(R.drawable.img_n_bg).into(iv_captcha_picture);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // A failed request shows a toast and leaves the old image and key in place.
                UIUtils.showToastSafe(R.string.load_captcha_fail);
            }

        });
    }
    /**
     * A single confirm button closes the dialog; no callback follows.
     */
    public static void showPayFailedDialog(Activity context) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog
                .setTitle(UIUtils.getString(R.string.tips))
                .setMessage(UIUtils.getString(R.string.pay_failed))
                .setPositiveButton(UIUtils.getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }
    private static ImageView iv_entity;
    private static  ImageView image_acts_close;
    /**
     * Loads the image at url with Picasso into the layout and shows it dimmed behind like
     * showGiveShieldsDialog; only the close image or back dismisses it, since outside touches are
     * ignored.
     */
    public static void showEntityDialog(Context context,String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.cancel_dialog);
        View inflate = View.inflate(context, R.layout.show_entity_dialog, null);
        iv_entity = (ImageView) inflate.findViewById(R.id.iv_entity);
        image_acts_close = (ImageView) inflate.findViewById(R.id.image_acts_close);
        Picasso.with(context).load(url).into(iv_entity);
        image_acts_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // materialEntityDialog is read at click time, so this closes the most recently
                // shown entity dialog.
                materialEntityDialog.dismiss();
            }
        });
        materialEntityDialog = builder.create();
        materialEntityDialog.setCanceledOnTouchOutside(false);
        materialEntityDialog.show();
        // As in showGiveShieldsDialog, the layout is set after show() so it replaces the default
        // AlertDialog content.
        materialEntityDialog.setContentView(inflate);

        WindowManager.LayoutParams lp = materialEntityDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        materialEntityDialog.getWindow().setAttributes(lp);
        materialEntityDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

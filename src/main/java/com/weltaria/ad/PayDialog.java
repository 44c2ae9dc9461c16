/*
 * A full-screen payment chooser dialog with four image buttons: three payment options (weixin_pay,
 * vivo_pay, sms_pay) and a "no" button. Callers register optional listeners through the setters
 * and may set a title before showing the dialog. When the dialog is first shown, onCreate inflates
 * the layout, stretches the window, and wires every button to this class's onClick. onClick calls
 * the matching listener, if one is set, and then dismisses the dialog.
 */
package com.weltaria.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallara.kxxsc.vivo.R;

public class PayDialog extends Dialog implements View.OnClickListener {

    /**
     * Bound in initView during onCreate, so these are null until the dialog has been shown once.
     */
    private ImageView no,weixin,vivo,sms;

    /**
     * Each listener is optional; when one is null, tapping its button only closes the dialog.
     */
    private onVivoOnclickListener VivoOnclickListener;
    private onWeixinOnclickListener WeixinOnclickListener;
    private onSmsOnclickListener SmsOnclickListener;
    private onNoOnclickListener noOnclickListener;
    public void setNoOnclickListener(onNoOnclickListener noOnclickListener){
        this.noOnclickListener = noOnclickListener;
    }
    public interface onNoOnclickListener{
        public void onNoClick();
    }
    public interface onYesOnclickListener{
        public void onYesClick();
    }
    public void setWeixinOnclickListener(onWeixinOnclickListener WeixinOnclickListener){
        this.WeixinOnclickListener = WeixinOnclickListener;
    }

    public interface onWeixinOnclickListener{
        public void onWeixinClick();
    }

    public void setVivoOnclickListener(onVivoOnclickListener VivoOnclickListener){
        this.VivoOnclickListener = VivoOnclickListener;
    }
    public interface onVivoOnclickListener{
        public void onVivoClick();
    }
    public void setSmsOnclickListener(onSmsOnclickListener SmsOnclickListener){
        this.SmsOnclickListener = SmsOnclickListener;
    }
    public interface onSmsOnclickListener{
        public void onSmsClick();
    }
    public PayDialog(Context context) {
        super(context,R.style.PayDialog);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_layout);
        // Stretches the window to MATCH_PARENT in both directions and clears the decor padding, so
        // the layout fills the whole screen.
        WindowManager.LayoutParams params =
                getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setPadding(0,0,0,0);
        // With both back and outside touches disabled, the dialog can only be closed by one of the
        // four buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Order matters here: initData and initEvent use the view fields that initView assigns.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        no.setOnClickListener(this);
        weixin.setOnClickListener(this);
        vivo.setOnClickListener(this);
        sms.setOnClickListener(this);
    }

    private void initData() {
        // A null title leaves whatever text the layout already gives the title view.
        if(titleStr != null){
            titleTv.setText(titleStr);
        }
    }

    private String titleStr;
    private TextView titleTv;


    private void initView() {

        no = findViewById(R.id.no);

        titleTv = findViewById(R.id.title);
        weixin = findViewById(R.id.weixin_pay);
        vivo = findViewById(R.id.vivo_pay);
        sms = findViewById(R.id.sms_pay);

    }
    /**
     * The title is copied into the view only once, in onCreate, so it must be set before the
     * dialog is first shown. A String argument resolves to this overload rather than Dialog's
     * setTitle(CharSequence).
     */
    public void setTitle(String title){
        this.titleStr = title;
    }
    @Override
    public void onClick(View v) {
        // Every branch calls its listener first and then dismisses, so a listener runs while the
        // dialog is still showing. Clicks from views with other ids do nothing.
        switch (v.getId()) {
            case R.id.weixin_pay:
                if(WeixinOnclickListener != null){
                    WeixinOnclickListener.onWeixinClick();
                }
                dismiss();
                break;
            case R.id.vivo_pay:
                if(VivoOnclickListener != null){
                    VivoOnclickListener.onVivoClick();
                }
                dismiss();
                break;
            case R.id.sms_pay:
                if(SmsOnclickListener != null){
                    SmsOnclickListener.onSmsClick();
                }
                dismiss();
                break;
            case R.id.no:
                if(noOnclickListener != null){
                    noOnclickListener.onNoClick();
                }
                dismiss();
                break;}
    }


}

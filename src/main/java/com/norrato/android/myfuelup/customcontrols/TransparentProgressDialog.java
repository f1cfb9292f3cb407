/*
 * Shows a progress dialog with a custom layout, a started frame animation and a message. Text from
 * setText is applied in onCreate and again on each show once the label exists. Cancel,
 * outside-touch and back handling are overridden so the user cannot dismiss it, and callers must
 * dismiss it themselves.
 */
package com.norrato.android.myfuelup.customcontrols;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.util.StringUtils;

public class TransparentProgressDialog extends ProgressDialog {

    private ImageView gifView;
    private TextView lblText;
    
    private String textLoading = "Loading...";
    
    public TransparentProgressDialog(Context context) {
		super(context);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog_layout);

        gifView = (ImageView) findViewById(R.id.gifview);
        lblText = (TextView) findViewById(R.id.lblText);
		// Text set before creation is applied here, and later changes reach the label through
		// show.
		if(StringUtils.isNotEmpty(textLoading)){
			lblText.setText(textLoading);
		}
        setCanceledOnTouchOutside(false);
        gifView.setBackgroundResource(R.drawable.loading_animation);
        // The cast needs the background to be an AnimationDrawable.
        AnimationDrawable loadingAnimation = (AnimationDrawable) gifView.getBackground();
        loadingAnimation.start();
    }
    
    /**
     * Only stores the text, so a dialog already on screen shows it at its next show call.
     */
    public void setText(String text){
    	this.textLoading = text;
    }
    
    /**
     * The flag is ignored, so the dialog always stays non-cancelable.
     */
    @Override
    public void setCancelable(boolean flag) {
    	super.setCancelable(false);
    }
    
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
    	super.setCanceledOnTouchOutside(false);
    }

    /**
     * Left empty, so the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
    	
    }
    
    @Override
    public void show(){
    	// Before the first onCreate the label is null, and onCreate applies the text instead.
    	if(lblText!=null){
    		lblText.setText(textLoading);
    	}
		super.show();
    }
}

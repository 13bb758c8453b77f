/*
 * Shows an editable invite message for an Authorization that is already usable and posts it
 * through MicroBlogSender when the user taps send. The Authorization and the starting text arrive
 * as the "auth" and "message" intent extras, and the layout is wrapped in a BuddySlidingMenu that
 * getSlidingMenu returns. The send runs in DialogThread.showPopWindow: onRun stores the sender's
 * result in the response field and onFinish reads it, so that field is state shared by the two
 * callbacks. On success the activity closes and opens InviteActivity; otherwise a failure toast is
 * shown.
 */
package com.belradex.camp.android.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.user.InviteActivity;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

/**
 * 授权成功处理类
 *
 */

public class AuthSuccessActivity extends BaseActivity {
    BuddySlidingMenu slidingMenu;
    LinearLayout contentView;
    Authorization auth;
    Button sendBtn;
    EditText inviteEdit;
    MicroBlogSender sender;
    MicroBlogSender.Response response;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AuthorizeManager.auth puts this extra in the intent together with "message".
        auth = (Authorization) getIntent().getSerializableExtra("auth");
        contentView = (LinearLayout)LinearLayout.inflate(this, R.layout.bloglayout, null);
        slidingMenu = new BuddySlidingMenu(this, contentView, getString(R.string.invite));
        
        sendBtn = (Button)contentView.findViewById(R.id.invitebtn);
        inviteEdit = (EditText)contentView.findViewById(R.id.inviteEt);
        inviteEdit.setText(getIntent().getStringExtra("message"));
        sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so a message of only spaces counts as empty and only
				// the toast is shown.
				final String message = inviteEdit.getText().toString().trim();
				if(message == null || message.length() <= 0){
					Applications.toast(getString(R.string.blog_inputcontents));
					return;
				}
				// With no network the click ends here, and no toast is shown.
				if(Applications.isNetworkAvailable(AuthSuccessActivity.this)) {
		    		sender = new MicroBlogSender();
		    		DialogThread.showPopWindow(AuthSuccessActivity.this, new DialogThread.AsyncRunnable() {
						
						@Override
						public void onRun() throws Exception {
				    		// The result is kept in a field rather than a local so that onFinish
				    		// can read it after onRun returns.
				    		response = sender.send(auth, message);
						}
						
						@Override
						public void onFinish() throws Exception {
							// A false isSuccessful covers both RESPONSE_ERROR and
							// RESPONSE_AUTH_FAIL, and both get the same toast.
							if(response.isSuccessful()) {
					    		Applications.toast(getString(R.string.blog_published_success));
					    		finish();
					    		startActivity(new Intent(AuthSuccessActivity.this,InviteActivity.class));
				    		} else {
				    			Applications.toast(getString(R.string.authorized_failure));
				    			
				    		}
							
						}
						
						@Override
						public void onCancel() throws Exception {
							
						}
					}, getString(R.string.blog_loading), getString(R.string.blog_published_fail));
			    	
		    	}
			}
		});
    }

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}


}

/*
 * Shares the text shown on screen through the system chooser, with a fixed subject.
 */
package com.norrato.android.myfuelup.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrato.android.myfuelup.R;

/**
 * Hands an invitation text to the system share sheet.
 */
public class InviteActivity extends BaseActivityWithMenu {

    private TextView txtInvitation;

    @Override
    protected void setupView() {
        setContentView(R.layout.invite);

        txtInvitation = (TextView) findViewById(R.id.txtInvitation);

        findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped, so it reflects what the view shows
                // at that moment. The text/plain type lets any app that accepts plain text receive
                // it.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, txtInvitation.getText().toString())
                        .putExtra(Intent.EXTRA_SUBJECT, "MyFuelUp");
                startActivity(Intent.createChooser(intent, "Invite Contacts"));
            }
        });
    }
}

/** Stand-in for FirebaseUI's sign-in screen: asks for a name and e-mail and signs that user in to the FirebaseAuth stand-in (not the real library). */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {

    public static final String EXTRA_LOGO = "com.firebase.ui.auth.extra.LOGO";

    private EditText nameEditText;
    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            logoView.setAdjustViewBounds(true);
            layout.addView(logoView);
        }

        nameEditText = new EditText(this);
        nameEditText.setHint("Name");
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameEditText);

        emailEditText = new EditText(this);
        emailEditText.setHint("E-mail");
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailEditText);

        Button signInButton = new Button(this);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signInButton);

        setContentView(layout);
    }

    private void signIn() {
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        if (name.isEmpty()) {
            nameEditText.setError("Enter your name");
            return;
        }
        if (email.isEmpty()) {
            emailEditText.setError("Enter your e-mail");
            return;
        }
        // Any non-empty name and e-mail sign in with no password or provider check, unlike
        // FirebaseUI, which authenticates through the chosen identity provider.
        FirebaseAuth.getInstance().signIn(name, email);
        setResult(RESULT_OK, new IdpResponse(email, null).toIntent());
        finish();
    }
}

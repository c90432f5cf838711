/*
 * Signs a user in with email and password. The button reads both fields and calls signIn, which
 * calls UserService.loginEmail with the same values and then starts the Firebase sign-in; its
 * completion listener either closes the screen with a fade or shows the failure message. The
 * fragments behind it pick up the new user when they resume.
 */
package com.prinovex.beautycamera;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Email and password sign-in. On success the user record is written by UserService and the
 * screen closes; the fragments show the signed-in state when they resume.
 */
public class LoginActivity extends AppCompatActivity {

    EditText email;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed; the password is passed exactly as typed, spaces
                // included.
                signIn(email.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    void signIn(String mail, String pass) {
        // Called with the same credentials before the Firebase sign-in is started, not in its
        // completion listener.
        UserService.loginEmail(this, mail, pass);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, pass)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Closing is enough: MainActivity.onResume sees the changed uid and
                            // rebuilds its tab.
                            finish();
                            Bungee.fade(LoginActivity.this);
                        } else {
                            // The failure text is the app's login_failed string followed by the
                            // exception's message.
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed) + ": "
                                    + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}

/*
 * Handles email and password sign-in, optionally for a user arriving with an invite passed in the
 * intent; the invite's company and email are shown and prefilled. Tapping sign in checks the
 * fields, locks the form and shows a spinner, then calls AuthManager.signIn. Success opens
 * MainActivity with the invite forwarded, while an error shows the message and unlocks the form. A
 * dialog sends a password reset email after checking connectivity and email format. Further
 * listeners scroll the form when the keyboard opens and toggle password visibility.
 */
package com.ixtevik.mobponto.views.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.auth.AuthManager
import com.ixtevik.mobponto.auth.ResultListener
import com.ixtevik.mobponto.helpers.EditTextUtils
import com.ixtevik.mobponto.helpers.ImageButtonUtils
import com.ixtevik.mobponto.models.Invite
import com.ixtevik.mobponto.utils.NetworkUtils

import kotlinx.android.synthetic.main.activity_signin.*

import java.util.regex.Pattern

class SignInActivity : BaseActivity() {

    /**
     * Stays null unless the starting intent carried an Invite under the "invite" key. It is read
     * once in onCreate and passed on after a successful sign-in.
     */
    private var invite: Invite? = null

    override fun getLayoutId(): Int = R.layout.activity_signin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        invite = intent.getSerializableExtra("invite") as Invite?

        invite?.let {
            inviteLayout.visibility = View.VISIBLE
            companyName.text = it.company
            emailEdit.text = Editable.Factory.getInstance().newEditable(it.email)
        }


        signUpButton.setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
            // Finishing here leaves the sign-up screen without this one behind it on the back
            // stack.
            finish()
        }

        // Raising the elevation draws the spinner above the form. SRC_IN tints the indeterminate
        // drawable white while keeping its shape.
        ViewCompat.setElevation(progressBar, 16f)
        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN)

        signInButton.setOnClickListener { button ->

            if (emailEdit.text.isBlank() or passwordEdit.text.isBlank()) {
                Snackbar.make(signUpButton, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The button and both fields stay disabled while the asynchronous sign-in runs, so the
            // request cannot be sent twice. onError hides the spinner and re-enables them.
            button.isClickable = false
            emailEdit.isEnabled = false
            emailEdit.clearFocus()
            passwordEdit.isEnabled = false
            passwordEdit.clearFocus()
            progressBar.visibility = View.VISIBLE

            if (NetworkUtils.isPlayServicesAvailable(this)) {
                val authManager = AuthManager(this)
                authManager.signIn(emailEdit.text.toString(), passwordEdit.text.toString(), object : ResultListener {
                    override fun onSuccess() {
                        val returnIntent = Intent(this@SignInActivity, MainActivity::class.java)
                        invite?.let {
                            returnIntent.putExtra("invite", it)
                        }
                        startActivity(returnIntent)
                        finish()
                    }

                    override fun onError(error: String?) {
                        // A null error message shows an empty snackbar.
                        Snackbar.make(signUpButton, error
                                ?: "", Snackbar.LENGTH_SHORT).show()
                        progressBar.visibility = View.GONE
                        button.isClickable = true
                        emailEdit.isEnabled = true
                        passwordEdit.isEnabled = true
                    }
                })
            } else {
                Snackbar.make(signInButton, getString(R.string.google_play_services_not_installed), Snackbar.LENGTH_SHORT).show()
            }
        }

        forgotPassword.setOnClickListener {
            showForgotPasswordDialog()
        }

        // Scrolls the form up when the keyboard opens
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {

            override fun onVisibilityChanged(isOpen: Boolean) {
                if (isOpen) {
                    scrollToBottom()
                }
            }
        })

        passwordVisibility.setOnClickListener {
            // The flag is true when the field is not currently in visible-password mode, so a tap
            // then makes the text visible and shows the open-eye icon. Any other input type is
            // treated as hidden.
            val passwordVisible = passwordEdit.inputType != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT

            // The constants are distinct bit flags, so adding them gives the same value as
            // combining them with or.
            passwordEdit.inputType = if (passwordVisible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT else
                InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT
            EditTextUtils.moveCursorToEnd(passwordEdit)

            ImageButtonUtils.setImageFromResource(passwordVisibility, this, if (passwordVisible) R.drawable.ic_eye_white_24dp else R.drawable.ic_eye_off_white_24dp)
        }
    }

    // MARK: Private Methods

    private fun showForgotPasswordDialog() {

        val builder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_forgot_password, null, false)
        // These locals shadow the form's emailEdit inside this method, so validation and the reset
        // request use the dialog's own field. The !! operator throws if the dialog layout lacks
        // either id.
        val emailEdit = dialogView.findViewById<EditText>(R.id.email)!!
        val layoutInput = dialogView.findViewById<TextInputLayout>(R.id.input_email)!!


        builder.setView(dialogView)
                .setPositiveButton(R.string.send, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                        // The dialog closes whether or not these checks pass, so every outcome is
                        // reported by a snackbar on the activity.
                        if (!NetworkUtils.isNetworkAvailable(this@SignInActivity)) {
                            Snackbar.make(signUpButton, R.string.precisa_internet, Snackbar.LENGTH_LONG).show()
                            return
                        }

                        val authManager = AuthManager(this@SignInActivity)

                        when {
                            // The blank check uses the private EditText extension below, and the
                            // format check runs only once the field has text.
                            emailEdit.isBlank() -> showSnackbar(getString(R.string.email_required))
                            !isValidEmail(emailEdit.text.toString()) -> showSnackbar(getString(R.string.invalid_email))
                            else -> authManager.sendPasswordResetEmail(emailEdit.text.toString(), object : ResultListener {
                                override fun onSuccess() {
                                    showSnackbar(getString(R.string.email_successfully_sent))
                                }

                                override fun onError(error: String?) {
                                    showSnackbar(error ?: "")
                                }
                            })
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun showSnackbar(message: String) {
        Snackbar.make(signUpButton, message, Snackbar.LENGTH_LONG).show()
    }

    // Besides whitespace, text made only of characters up to ' ' also counts as blank
    private fun EditText.isBlank(): Boolean {
        val value = this.text.toString()
        return value.isBlank() || value.trim { it <= ' ' } == ""
    }

    private fun isValidEmail(email: String): Boolean {
        val EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$"
        val pattern = Pattern.compile(EMAIL_PATTERN)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    private fun scrollToBottom() {
        // Uses the bottom edge of linearLayout as the vertical scroll offset.
        scrollView.smoothScrollTo(0, linearLayout.bottom)
    }
}

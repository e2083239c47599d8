/*
 * Sign-up screen with three routes: invite sign-in when an Invite arrives in the "invite" intent
 * extra, normal registration with name, email and password, and anonymous sign-in. Each route
 * checks Google Play Services, then calls AuthManager with a ResultListener. On success it opens
 * MainActivity and finishes. While a request runs, the text fields are disabled, a spinner shows
 * and the sign-in button stops taking clicks. onError undoes all three and shows the message in a
 * Snackbar. The invite field, set once in onCreate, decides which submit path the sign-up button
 * takes.
 */
package com.ixtevik.mobponto.views.activities

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.text.Editable
import android.text.InputType
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.SignUpEvent
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.auth.AuthManager
import com.ixtevik.mobponto.auth.ResultListener
import com.ixtevik.mobponto.helpers.EditTextUtils
import com.ixtevik.mobponto.helpers.ImageButtonUtils
import com.ixtevik.mobponto.models.Invite
import com.ixtevik.mobponto.utils.NetworkUtils
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import kotlinx.android.synthetic.main.activity_signup.*

class SignUpActivity : BaseActivity() {
    // Non-null means invite mode: the sign-up button calls submitInvite instead of submitSignUp,
    // and its employeeId goes to AuthManager.
    private var invite: Invite? = null

    override fun getLayoutId(): Int = R.layout.activity_signup

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no "invite" extra, the screen stays in normal mode and the name field stays
        // visible.
        val serializableExtra = intent.getSerializableExtra("invite")

        if (serializableExtra != null) {

            // The cast throws ClassCastException if the extra is a Serializable of any other type.
            invite = serializableExtra as Invite

            if (invite != null) {
                // Invite mode hides the name field, which submitInvite never reads. It shows the
                // invite's company and prefills the email field with the invite's email.
                nameEdit!!.visibility = View.GONE
                inviteLabel!!.visibility = View.VISIBLE
                companyName!!.visibility = View.VISIBLE
                companyName!!.text = invite!!.company
                emailEdit!!.text = Editable.Factory.getInstance().newEditable(invite!!.email)
            }
        }

        // The white SRC_IN filter recolours the indeterminate spinner. Elevation 16 makes it draw
        // above sibling views with lower elevation.
        progressBar!!.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN)
        ViewCompat.setElevation(progressBar, 16f)

        // The invite field is read at click time, so the mode chosen in onCreate holds for every
        // click.
        signUpButton!!.setOnClickListener { v ->
            if (invite != null) {
                submitInvite()
            } else {
                submitSignUp()
            }
        }

        // finish drops this screen, so Back from SignInActivity does not return here.
        signInButton.setOnClickListener { v ->
            startActivity(Intent(this@SignUpActivity, SignInActivity::class.java))
            finish()
        }

        signInAnonymouslyButton.setOnClickListener(View.OnClickListener {
            // The button swaps to its own spinner and sign-in is blocked before the Play Services
            // check runs.
            signInAnonymouslyButton.visibility = View.GONE
            progressBarAnonymously.visibility = View.VISIBLE
            signInButton.isClickable = false

            if (NetworkUtils.isGooglePlayServicesAvailable(this@SignUpActivity)) {

                // Fields are disabled only once an auth request is really going to be sent.
                setFieldsEnabled(false)

                val authManager = AuthManager(this@SignUpActivity)

                authManager.signInAnonymously(object : ResultListener {
                    override fun onSuccess() {
                        startActivity(Intent(this@SignUpActivity, MainActivity::class.java))
                        finish()
                    }

                    override fun onError(msg: String?) {
                        setFieldsEnabled(true)
                        progressBarAnonymously.visibility = View.GONE
                        signInAnonymouslyButton.visibility = View.VISIBLE
                        signInButton.isClickable = true

                        // A null error message is shown as an empty Snackbar.
                        Snackbar.make(signInAnonymouslyButton, msg ?: "", Snackbar.LENGTH_SHORT).show()
                    }
                })
            } else {
                Snackbar.make(signInButton, getString(R.string.google_play_services_not_installed), Snackbar.LENGTH_SHORT).show()
            }
        })

        // Whenever the soft keyboard opens, the screen scrolls so the invite layout stays in view.
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (isOpen) {
                    scrollToInvite()
                }
            }
        })

        passwordVisibility!!.setOnClickListener { v ->
            val isVisible = passwordEdit.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT
            // Hiding sets class TEXT plus PASSWORD variation. Showing sets class TEXT plus the
            // VISIBLE_PASSWORD variation, which is also the exact value the isVisible check
            // compares against.
            passwordEdit.inputType = if (isVisible) InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT

            // Changing inputType can move the cursor, so it is put back at the end of the typed
            // password.
            EditTextUtils.moveCursorToEnd(passwordEdit)
            // The icon follows the new state: eye-off after hiding the password, eye after showing
            // it.
            ImageButtonUtils.setImageFromResource(passwordVisibility, this@SignUpActivity, if (isVisible) R.drawable.ic_eye_off_white_24dp else R.drawable.ic_eye_white_24dp)
        }
    }

    // Changes only the three text fields, including the hidden name field in invite mode. Callers
    // toggle the sign-in button and spinners themselves.
    private fun setFieldsEnabled(enabled: Boolean) {
        nameEdit.isEnabled = enabled
        emailEdit.isEnabled = enabled
        passwordEdit.isEnabled = enabled
    }

    // Invite flow needs only email and password, since the name field is hidden in this mode.
    private fun submitInvite() {
        val emailIsBlank = emailEdit.text == null || emailEdit.text.isBlank()
        val passwordIsBlank = passwordEdit.text == null || passwordEdit.text.isBlank()

        // `or` is Kotlin's non-short-circuit boolean or. Either blank field stops the submit with
        // the required-fields message.
        if (emailIsBlank or passwordIsBlank) {
            Snackbar.make(signInButton, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
            return
        }

        progressBar.visibility = View.VISIBLE
        signInButton.isClickable = false

        // The keyboard is hidden before the request, so the spinner and any Snackbar stay visible.
        KeyboardUtils.hideSoftInput(this)

        if (NetworkUtils.isGooglePlayServicesAvailable(this)) {

            val authManager = AuthManager(this)

            setFieldsEnabled(false)

            // This is null only if invite is null, and the click handler calls this method only
            // when it is not.
            val employeeId = invite?.employeeId

            authManager.signInAndLoadEmployee(employeeId,
                    emailEdit.text.toString(),
                    passwordEdit.text.toString(),
                    object : ResultListener {
                        override fun onSuccess() {
                            startActivity(Intent(this@SignUpActivity, MainActivity::class.java))
                            // Logs a successful sign-up with method "Sign up invite" after
                            // MainActivity is started and before this screen finishes.
                            Answers.getInstance().logSignUp(SignUpEvent().putMethod("Sign up invite").putSuccess(true))
                            finish()
                        }

                        // Re-enables input and the sign-in button so the user can correct the
                        // fields and retry.
                        override fun onError(msg: String?) {
                            setFieldsEnabled(true)
                            progressBar.visibility = View.GONE
                            signInButton.isClickable = true

                            Snackbar.make(signInButton, msg ?: "", Snackbar.LENGTH_SHORT).show()
                        }
                    })
        } else {
            Snackbar.make(signInButton, getString(R.string.google_play_services_not_installed), Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun submitSignUp() {
        // Normal sign-up needs all three fields. For example, a name of only spaces counts as
        // blank and blocks the submit.
        val nameIsBlank = nameEdit.text == null || nameEdit.text.isBlank()
        val emailIsBlank = emailEdit.text == null || emailEdit.text.isBlank()
        val passwordIsBlank = passwordEdit.text == null || passwordEdit.text.isBlank()

        if (nameIsBlank or emailIsBlank or passwordIsBlank) {
            Snackbar.make(signInButton, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
            return
        }

        progressBar.visibility = View.VISIBLE
        signInButton.isClickable = false

        KeyboardUtils.hideSoftInput(this)

        if (NetworkUtils.isGooglePlayServicesAvailable(this)) {

            val authManager = AuthManager(this)

            setFieldsEnabled(false)

            // The raw text is passed on untrimmed, so any leading or trailing spaces reach
            // registerUser.
            authManager.registerUser(nameEdit.text.toString(),
                    emailEdit.text.toString(),
                    passwordEdit.text.toString(),
                    object : ResultListener {
                        override fun onSuccess() {
                            startActivity(Intent(this@SignUpActivity, MainActivity::class.java))
                            // "Sign up normal" tells this route apart from the invite route in the
                            // logged events.
                            Answers.getInstance().logSignUp(SignUpEvent().putMethod("Sign up normal").putSuccess(true))
                            finish()
                        }

                        override fun onError(msg: String?) {
                            setFieldsEnabled(true)
                            progressBar.visibility = View.GONE
                            signInButton.isClickable = true

                            Snackbar.make(signInButton, msg ?: "", Snackbar.LENGTH_SHORT).show()
                        }
                    })
        } else {
            Snackbar.make(signInButton, getString(R.string.google_play_services_not_installed), Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun scrollToInvite() {
        // Scrolls vertically to inviteLayout's top offset within its parent, keeping x at 0.
        scrollView.smoothScrollTo(0, inviteLayout!!.top)
    }
}

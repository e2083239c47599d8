/*
 * Drives the app's start flows through the real activities with Robolectric on in-memory Firebase:
 * start routing, tutorial, entry screen, sign-in and password reset, sign-up and anonymous use,
 * invite links, blocked company sessions, the rating prompt and company creation. The tests share
 * the FirebaseFirestore and FirebaseAuth singletons and the AppPreferences store. reset() clears
 * all three before each test, and settle() pumps the main looper afterwards so background work
 * ends inside the test that started it. Helpers wait for the next started Intent or for text to
 * become visible, because sign-in, Firestore reads and routing complete asynchronously.
 */
package com.ixtevik.mobponto.views.activities;

import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.idle;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.models.Invite;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.testing.ShadowGoogleApiAvailability;
import com.ixtevik.mobponto.views.balance.HistoryFragment;
import com.ixtevik.mobponto.views.balance.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start jobs of issue 5, driven through the real screens on the in-memory stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartJobsTest {
    /**
     * The Robolectric application, used as the context for Intents, strings and AppPreferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void reset() {
        // Clears stored documents, the signed-in user and every preference. Each test therefore
        // starts with no tutorial flag and no session, which the routing test depends on.
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTesting();
        AppPreferences.clearAll(app);
    }

    /** Lets MainActivity's routing coroutine (its background half waits on the main looper) end inside its own test. */
    @After
    public void settle() throws Exception {
        // Twenty rounds of idle plus a 25 ms sleep give at least half a second. Work finishing on
        // background threads can post back to the main looper, and the next idle runs those posts.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    // ---- helpers ----

    private static Intent nextStarted(Activity from) throws Exception {
        // peek leaves the recorded start in place while polling. get then removes it, so a later
        // call sees the following start, if there is one.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly. A
     * match answers with isShown, which also requires every ancestor to be visible. Groups recurse
     * into their children.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Waits until the screen (a Snackbar included) shows the string. */
    private void waitForText(Activity activity, int stringId, Object... args) throws Exception {
        // Formatting with args lets strings that have placeholders match the text shown. Snackbars
        // are found because they attach inside the decor view.
        String text = app.getString(stringId, args);
        idleUntil(() -> shows(activity.getWindow().getDecorView(), text));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * idle after the click lets the work that the click handler posts run before the next
     * assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Role 2 is the default role for plain accounts in these tests.
     */
    private String account(String email, String password) throws Exception {
        return account(email, password, 2);
    }

    /** An account registered the way sign-up does it (auth account + setup batch), then signed out. */
    private String account(String email, String password, int role) throws Exception {
        // Creating the auth user signs it in, which is why the setup batch can be committed with
        // its uid. The sign-out leaves the account in place but no session active.
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password));
        String uid = FirebaseAuth.getInstance().getUid();
        await(new CompanyRepository(app).createCompanySetupBatch(uid, "Ana Souza", email, role).commit());
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    /** A session as sign-in leaves it, reminders already scheduled once. */
    private DocumentSnapshot session(int role) throws Exception {
        // Seeds a signed-in session with employee, company and shift references in preferences.
        DocumentSnapshot employee = signUp(app, role);
        // Marks the reminder scheduling as already done, as after a first run.
        AppPreferences.setScheduleNotificationFirstTime(app);
        return employee;
    }

    // ---- job 1: app start routing ----

    @Test
    public void startRoutesToTutorialThenEntryScreenThenMainScreen() throws Exception {
        MainActivity first = start(MainActivity.class, new Intent(app, MainActivity.class));
        // With no tutorial flag, the first start goes to the tutorial and closes itself.
        assertEquals(TutorialActivity.class.getName(), target(nextStarted(first)));
        assertTrue(first.isFinishing());

        AppPreferences.setTutorialCompleted(app);
        MainActivity noSession = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Once the tutorial is done but before there is a session, start goes to the entry screen.
        assertEquals(SignInForActivity.class.getName(), target(nextStarted(noSession)));
        assertTrue(noSession.isFinishing());

        session(2);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        idle();
        // With a session, MainActivity stays and starts nothing else. A role-2 user sees the home
        // fragment and no requests tab, and choosing history swaps the content fragment.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertNull(navigation.getMenu().findItem(R.id.navigation_requests));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        navigation.setSelectedItemId(R.id.navigation_history);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HistoryFragment);
    }

    @Test
    public void companyRolesGetTheRequestsTab() throws Exception {
        session(0);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        idle();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // A role-0 session shows four tabs, one of them requests.
        assertEquals(4, navigation.getMenu().size());
        assertNotNull(navigation.getMenu().findItem(R.id.navigation_requests));
    }

    @Test
    public void moreTabAddsTheRequestsTabWhenTheRuleIsACompanyRole() throws Exception {
        session(2);
        // Points the rule reference at a rules document that does not exist yet, so the first
        // layout shows no requests tab.
        AppPreferences.setRuleReference(app, AppPreferences.getCompanyReference(app) + "/rules/u1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        idle();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertNull(navigation.getMenu().findItem(R.id.navigation_requests));
        java.util.Map<String, Object> rule = new java.util.HashMap<>();
        rule.put("role", 0);
        // Merging role 0 into the rule only takes effect when the more tab is selected. After that
        // the requests tab appears and the more tab stays at index 3.
        await(FirebaseFirestore.getInstance().document(AppPreferences.getRuleReference(app))
                .set(rule, com.google.firebase.firestore.SetOptions.merge()));
        navigation.setSelectedItemId(R.id.navigation_more_settings);
        idleUntil(() -> navigation.getMenu().findItem(R.id.navigation_requests) != null);
        assertEquals(R.id.navigation_more_settings, navigation.getMenu().getItem(3).getItemId());
    }

    // ---- job 2: tutorial ----

    @Test
    public void tutorialPagesThroughTheArraysAndContinueMarksItDone() {
        TutorialActivity tutorial = start(TutorialActivity.class, new Intent(app, TutorialActivity.class));
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        String[] pages = app.getResources().getStringArray(R.array.tutorial_text_array);
        // The pager has one page per entry of the text array, and the first entry is visible at
        // start.
        assertEquals(pages.length, pager.getAdapter().getCount());
        assertTrue(shows(tutorial.getWindow().getDecorView(), pages[0]));
        // length - 1 clicks on next reach the last page, where skip is hidden.
        for (int i = 1; i < pages.length; i++) click(tutorial, R.id.buttonTutorialNext);
        assertEquals(pages.length - 1, pager.getCurrentItem());
        assertEquals(View.GONE, tutorial.findViewById(R.id.button_tutorial_skip).getVisibility());
        // Continue records the tutorial as done, starts MainActivity and finishes the tutorial.
        click(tutorial, R.id.buttonTutorialContinue);
        assertTrue(AppPreferences.isTutorialCompleted(app));
        assertEquals(MainActivity.class.getName(), target(shadowOf(tutorial).getNextStartedActivity()));
        assertTrue(tutorial.isFinishing());
    }

    // ---- job 3: entry screen ----

    @Test
    public void entryScreenLeadsToSignInAndSignUp() {
        SignInForActivity entry = start(SignInForActivity.class, new Intent(app, SignInForActivity.class));
        // Each getNextStartedActivity call takes one recorded start, so the two clicks are checked
        // in order. The entry screen stays open behind them.
        click(entry, R.id.personalButton);
        assertEquals(SignInActivity.class.getName(), target(shadowOf(entry).getNextStartedActivity()));
        click(entry, R.id.signUpButton);
        assertEquals(SignUpActivity.class.getName(), target(shadowOf(entry).getNextStartedActivity()));
        assertFalse(entry.isFinishing());
    }

    // ---- job 4: sign in, forgot password ----

    @Test
    public void signInRefusesEmptyFieldsAndBadCredentials() throws Exception {
        account("ana@exemplo.com.br", "segredo1");
        SignInActivity signIn = start(SignInActivity.class, new Intent(app, SignInActivity.class));
        type(signIn, R.id.emailEdit, "ana@exemplo.com.br");
        // With the password empty, the required-fields message appears.
        click(signIn, R.id.signInButton);
        waitForText(signIn, R.string.campos_requeridos);

        type(signIn, R.id.passwordEdit, "errada");
        click(signIn, R.id.signInButton);
        // A wrong password gives the invalid-credentials message and leaves the fields enabled for
        // another try.
        waitForText(signIn, R.string.error_user_password_invalid);
        assertTrue(signIn.findViewById(R.id.emailEdit).isEnabled());

        type(signIn, R.id.emailEdit, "bruno@exemplo.com.br");
        click(signIn, R.id.signInButton);
        // An unknown address gets the same message as a wrong password. No user reference is
        // stored and no screen is started.
        waitForText(signIn, R.string.error_user_password_invalid);
        assertNull(AppPreferences.getUserReference(app));
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void signInOpensTheMainScreenWithTheSession() throws Exception {
        String uid = account("ana@exemplo.com.br", "segredo1");
        SignInActivity signIn = start(SignInActivity.class, new Intent(app, SignInActivity.class));
        type(signIn, R.id.emailEdit, "ana@exemplo.com.br");
        type(signIn, R.id.passwordEdit, "segredo1");
        click(signIn, R.id.signInButton);
        // A successful sign-in starts MainActivity, stores the user reference built from the uid,
        // and finishes.
        assertEquals(MainActivity.class.getName(), target(nextStarted(signIn)));
        assertEquals("users/" + uid, AppPreferences.getUserReference(app));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void signInAsACompanyEmployeeShowsTheRequestsTabAtOnce() throws Exception {
        account("ana@exemplo.com.br", "segredo1", 0);
        SignInActivity signIn = start(SignInActivity.class, new Intent(app, SignInActivity.class));
        type(signIn, R.id.emailEdit, "ana@exemplo.com.br");
        type(signIn, R.id.passwordEdit, "segredo1");
        click(signIn, R.id.signInButton);
        // The Intent that sign-in started is fed straight into MainActivity. A role-0 account then
        // has the requests tab on the first layout, with no extra navigation.
        Intent next = nextStarted(signIn);
        AppPreferences.setScheduleNotificationFirstTime(app);
        MainActivity main = start(MainActivity.class, next);
        idle();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertNotNull(navigation.getMenu().findItem(R.id.navigation_requests));
    }

    @Test
    public void forgotPasswordChecksTheAddressAndTheNetworkThenSends() throws Exception {
        account("ana@exemplo.com.br", "segredo1");
        SignInActivity signIn = start(SignInActivity.class, new Intent(app, SignInActivity.class));
        // Each pair holds a typed address and the string resource expected for it, looked up by
        // name: empty, malformed, unknown, registered. The dialog is reopened for each case.
        String[][] cases = {{"", "email_required"}, {"ana@", "invalid_email"},
                {"bruno@exemplo.com.br", "error_email_not_found"}, {"ana@exemplo.com.br", "email_successfully_sent"}};
        for (String[] c : cases) {
            click(signIn, R.id.forgotPassword);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.email)).setText(c[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForText(signIn, app.getResources().getIdentifier(c[1], "string", app.getPackageName()));
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same valid address gives the needs-internet message. This
        // runs last because the network stays removed for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(signIn, R.id.forgotPassword);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("ana@exemplo.com.br");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(signIn, R.string.precisa_internet);
    }

    // ---- job 5: sign up, anonymous use ----

    @Test
    public void signUpRefusesEmptyFieldsWeakPasswordAndAnAddressInUse() throws Exception {
        account("ana@exemplo.com.br", "segredo1");
        SignUpActivity signUp = start(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        type(signUp, R.id.emailEdit, "bruno@exemplo.com.br");
        type(signUp, R.id.passwordEdit, "segredo1");
        // The name is left empty, so the required-fields message appears.
        click(signUp, R.id.signUpButton);
        waitForText(signUp, R.string.campos_requeridos);

        type(signUp, R.id.nameEdit, "Bruno Lima");
        type(signUp, R.id.passwordEdit, "123");
        click(signUp, R.id.signUpButton);
        // A three-character password is rejected as too weak once the name is filled.
        waitForText(signUp, R.string.error_password_too_weak);

        type(signUp, R.id.emailEdit, "ana@exemplo.com.br");
        type(signUp, R.id.passwordEdit, "segredo1");
        click(signUp, R.id.signUpButton);
        // An address that already has an account is refused, and no screen is started.
        waitForText(signUp, R.string.error_user_already_registered);
        assertNull(shadowOf(signUp).peekNextStartedActivity());
    }

    @Test
    public void showPasswordKeepsATextFieldOnSignUpAndSignIn() throws Exception {
        // Both input types keep TYPE_CLASS_TEXT and differ only in the password variation bits.
        // Each toggle click switches between them.
        int shown = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        int hidden = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SignUpActivity.class, SignInActivity.class)) {
            Activity activity = start(screen, new Intent(app, screen));
            EditText password = activity.findViewById(R.id.passwordEdit);
            click(activity, R.id.passwordVisibility);
            assertEquals(shown, password.getInputType());
            click(activity, R.id.passwordVisibility);
            assertEquals(hidden, password.getInputType());
        }
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheMainScreen() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        type(signUp, R.id.nameEdit, "Bruno Lima");
        type(signUp, R.id.emailEdit, "bruno@exemplo.com.br");
        type(signUp, R.id.passwordEdit, "segredo1");
        click(signUp, R.id.signUpButton);
        // Sign-up creates the auth user, then starts MainActivity. By then the user document holds
        // the email and exactly one job, and the user reference is stored.
        assertEquals(MainActivity.class.getName(), target(nextStarted(signUp)));
        String uid = FirebaseAuth.getInstance().getUid();
        DocumentSnapshot user = await(db.document("users/" + uid).get());
        assertEquals("bruno@exemplo.com.br", user.get("email"));
        assertEquals(1, ((List<?>) user.get("jobs")).size());
        assertEquals("users/" + uid, AppPreferences.getUserReference(app));
    }

    @Test
    public void useWithoutAccountSignsInAnonymously() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        click(signUp, R.id.signInAnonymouslyButton);
        assertEquals(MainActivity.class.getName(), target(nextStarted(signUp)));
        // The no-account button signs in anonymously and still stores a user reference before
        // MainActivity starts.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertNotNull(AppPreferences.getUserReference(app));
    }

    // ---- job 6: invite link ----

    @Test
    public void inviteLinkTakesANewAddressToSignUpWithTheInvite() throws Exception {
        // Without the tutorial flag, MainActivity would route to the tutorial, as the first test
        // shows, instead of reading the link.
        AppPreferences.setTutorialCompleted(app);
        // The last parameter has no value.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://convite.exemplo.com.br/convite?email=bruno%40exemplo.com.br&employeeId=e9&company=ACME&ref"), app, MainActivity.class);
        MainActivity main = start(MainActivity.class, link);
        Intent next = nextStarted(main);
        assertEquals(SignUpActivity.class.getName(), target(next));
        // The query values arrive decoded, with %40 becoming @, inside a Serializable Invite
        // extra.
        Invite invite = (Invite) next.getSerializableExtra("invite");
        assertEquals("bruno@exemplo.com.br", invite.getEmail());
        assertEquals("e9", invite.getEmployeeId());

        SignUpActivity signUp = start(SignUpActivity.class, next);
        // With an invite, sign-up hides the name field, shows the inviting company's name and
        // fills in the invited address.
        assertEquals(View.GONE, signUp.findViewById(R.id.nameEdit).getVisibility());
        assertTrue(shows(signUp.getWindow().getDecorView(), "ACME"));
        assertEquals("bruno@exemplo.com.br", ((EditText) signUp.findViewById(R.id.emailEdit)).getText().toString());
    }

    @Test
    public void inviteForTheSignedInAccountLinksTheJobOnce() throws Exception {
        DocumentSnapshot owner = session(2);
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@exemplo.com.br", "segredo1"));
        // Copies the owner's employee data to employees/e9, so the invite points at a real
        // employee document.
        await(db.document("employees/e9").set(owner.getData()));
        Intent withInvite = new Intent(app, MainActivity.class)
                .putExtra("invite", new Invite("e9", "ana@exemplo.com.br", "ACME"));

        // The first start with the invite links employees/e9 into the user's jobs and shows the
        // linked dialog with the company name appended.
        start(MainActivity.class, withInvite);
        String linked = app.getString(R.string.dialog_account_successfully_linked) + " ACME";
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), linked));
        List<?> jobs = (List<?>) await(db.document("users/u1").get()).get("jobs");
        assertTrue(jobs.contains(db.document("employees/e9")));

        // The same invite again is detected as already linked, so the job is added only once.
        start(MainActivity.class, withInvite);
        String already = app.getString(R.string.dialog_account_already_linked) + " ACME";
        idleUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), already));
    }

    // ---- job 7: company sessions ----

    /** Starts MainActivity while the server's Remote Config values block the app to companies. */
    private MainActivity startBlocked() throws Exception {
        // Writes the Remote Config values to a temporary properties file and points the system
        // property at it. The property is cleared in finally, so the values must be fetched during
        // start and the idle that follows, and later tests see the defaults.
        java.io.File values = java.io.File.createTempFile("remote-config", ".properties");
        java.nio.file.Files.write(values.toPath(), "block_the_app_to_companies=true\n".getBytes("UTF-8"));
        System.setProperty("remoteconfig.values", values.getPath());
        try {
            MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
            idle();
            return main;
        } finally {
            System.clearProperty("remoteconfig.values");
        }
    }

    @Test
    public void blockedAppOffersTheJobsAndLogout() throws Exception {
        session(0);
        MainActivity main = startBlocked();
        // A single-job company session gets the one-employee blocked text.
        String blocked = app.getString(R.string.description_app_blocked_one_employee);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), blocked));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View logout = dialog.findViewById(R.id.buttonLogout);
        // Logout is offered here. It starts sign-in and clears the user reference, but keeps the
        // tutorial flag.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertEquals(SignInActivity.class.getName(), target(nextStarted(main)));
        assertNull(AppPreferences.getUserReference(app));
        assertTrue(AppPreferences.isTutorialCompleted(app));
    }

    @Test
    public void blockedAppWithTwoJobsShowsOneDialogAndSwitchesToAJobWithoutAllocations() throws Exception {
        DocumentSnapshot first = session(0);
        // Adds a second company and an employee for it with no shift, then puts both employee
        // references in the user's jobs.
        await(db.document("companies/c2").set(java.util.Collections.singletonMap("name", "Padaria Central")));
        java.util.Map<String, Object> second = new java.util.HashMap<>();
        second.put("name", "Ana Souza");
        second.put("company", db.document("companies/c2"));
        await(db.document("employees/e2").set(second));
        await(db.document("users/u1").set(java.util.Collections.singletonMap("jobs",
                java.util.Arrays.asList(first.getReference(), db.document("employees/e2"))), com.google.firebase.firestore.SetOptions.merge()));
        startBlocked();
        String blocked = app.getString(R.string.description_app_blocked_more_than_one_employee);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), blocked));
        // Advancing two seconds of looper time lets delayed work run. Only one showing dialog with
        // a logout button may exist afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        int shown = 0;
        for (Dialog each : ShadowDialog.getShownDialogs()) {
            if (each.isShowing() && each.findViewById(R.id.buttonLogout) != null) shown++;
        }
        assertEquals(1, shown);

        android.widget.Spinner jobs = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerEmployees);
        assertEquals(2, jobs.getAdapter().getCount());
        // The test finds which spinner position holds employees/e2 rather than assuming an order.
        int other = "employees/e2".equals(((com.ixtevik.mobponto.dto.SwitchAccountDTO) jobs.getAdapter().getItem(0)).getEmployeeRef().getPath()) ? 0 : 1;
        jobs.setSelection(other);
        idle();
        assertEquals("employees/e2", AppPreferences.getEmployeeReference(app));
        assertEquals("companies/c2", AppPreferences.getCompanyReference(app));
        // Selecting the other job switches the employee and company references to it. Because e2
        // has no shift, the shift reference is cleared.
        assertNull(AppPreferences.getShiftReference(app));
    }

    @Test
    public void companyDocumentSayingIsCompanyOffersTheStorePage() throws Exception {
        DocumentSnapshot employee = session(0);
        // Merging isCompany true into the session's company document makes start show the dialog
        // with the download button.
        await(((DocumentReference) employee.get("company")).set(java.util.Collections.singletonMap("isCompany", true), com.google.firebase.firestore.SetOptions.merge()));
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonDownload) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this dialog logout is hidden, and download opens a store details page through
        // ACTION_VIEW.
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonLogout).getVisibility());
        dialog.findViewById(R.id.buttonDownload).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    // ---- job 8: rate prompt ----

    @Test
    public void backAsksForARatingFirstThenADayAfterTheLastAsk() throws Exception {
        session(2);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        idle();
        // The first back press asks for a rating instead of closing.
        main.onBackPressed();
        idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining counts one refusal. The next back press, with no dialog, finishes the
        // activity.
        assertEquals(1, AppPreferences.getDontRateCount(app).intValue());

        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Backdates the last refusal by 2 * 24 * 3600 * 1000 = 172,800,000 ms, two days. A new
        // screen then asks again on back.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_dont_rate", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        MainActivity later = start(MainActivity.class, new Intent(app, MainActivity.class));
        idle();
        later.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(later.isFinishing());
    }

    // ---- job 9: create a company ----

    @Test
    public void forYourCompanyCreatesACompanyButNotAThird() throws Exception {
        String uid = account("ana@exemplo.com.br", "segredo1");
        await(FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@exemplo.com.br", "segredo1"));
        // Stores the user reference directly, since the sign-in screen that would set it is not
        // used.
        AppPreferences.setUserReference(app, "users/" + uid);
        ForYourCompanyActivity screen = start(ForYourCompanyActivity.class, new Intent(app, ForYourCompanyActivity.class));
        idle();
        int pages = app.getResources().getStringArray(R.array.for_your_company_title_array).length;
        // pages - 1 clicks on next reach the last page, where continue becomes visible.
        for (int i = 1; i < pages; i++) click(screen, R.id.buttonTutorialNext);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonTutorialContinue).getVisibility());
        click(screen, R.id.buttonTutorialContinue);
        // Creation ends with a success toast and closes the screen. The user then has two jobs and
        // exactly one company is stored.
        idleUntil(() -> app.getString(R.string.company_created_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        List<?> jobs = (List<?>) await(db.document("users/" + uid).get()).get("jobs");
        assertEquals(2, jobs.size());
        assertEquals(1, await(db.collection("companies").get()).size());

        ForYourCompanyActivity again = start(ForYourCompanyActivity.class, new Intent(app, ForYourCompanyActivity.class));
        idle();
        for (int i = 1; i < pages; i++) click(again, R.id.buttonTutorialNext);
        click(again, R.id.buttonTutorialContinue);
        // With two jobs on the user, a second creation is refused with a toast and the company
        // count stays at one.
        assertEquals(app.getString(R.string.error_not_allowed_more_than_two_companies), ShadowToast.getTextOfLatestToast());
        assertEquals(1, await(db.collection("companies").get()).size());
    }
}

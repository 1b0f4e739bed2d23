/*
 * Drives the registration, login and password screens end to end under Robolectric against a local
 * ProfileServer, whose address reaches the client through the profile.service.url system property.
 * Server answers come back asynchronously, so waitFor sleeps and idles the main looper until a
 * condition holds; nextStarted and errorText build on it. Rerunning OBApp.onCreate builds a fresh
 * ProfileService, which is how signOut and the server-switching tests take up new state or a new
 * address. Those tests point the property back at the shared server in finally.
 */
package com.norleria.icontrazioni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norleria.icontrazioni.service.ProfileService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import profileserver.ProfileServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static ProfileServer server;
    private OBApp app;

    @BeforeClass
    public static void startServer() {
        // Built with port 0; the port actually used is read back with getPort for the URL.
        server = new ProfileServer(0);
        server.start();
        System.setProperty("profile.service.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so the address does not outlive this class.
        System.clearProperty("profile.service.url");
    }

    @Before
    public void setUp() {
        // The application Robolectric built for the run, cast to the app class under test.
        app = (OBApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; once it passes, the next failed check fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Runs whatever is queued on the main looper before the condition is checked again;
            // without this, posted work would never run during the test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next activity the given one starts. */
    static Intent nextStarted(final Activity activity) throws Exception {
        // A one-slot array lets the anonymous Callable hand back the intent it found.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity takes the intent off the shadow's queue, so each started
                // activity is returned only once.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void signOut() {
        // Clearing serverproxy.dat and rerunning onCreate leaves the app signed out, as the later
        // assertFalse(app.isPremium()) expects.
        app.getSharedPreferences("serverproxy.dat", Context.MODE_PRIVATE).edit().clear().commit();
        app.onCreate();
    }

    private Activity registrationForm(String email, String password, String repeat, boolean privacy) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are typed into.
        Activity form = Robolectric.buildActivity(ActivityRegistrati.class).setup().get();
        type(form, R.id.registerMail, email);
        type(form, R.id.registerNome, "Anna");
        type(form, R.id.registerCognome, "Rossi");
        type(form, R.id.registerPassword, password);
        type(form, R.id.registerRepeatPassword, repeat);
        ((android.widget.CheckBox) form.findViewById(R.id.registerCheckPrivacy)).setChecked(privacy);
        return form;
    }

    private Activity fillRegistration(String email, String password, String repeat, boolean privacy) {
        Activity form = registrationForm(email, password, repeat, privacy);
        // Submits the form; callers then wait on the outcome with nextStarted or errorText.
        form.findViewById(R.id.nextButton).performClick();
        return form;
    }

    private String errorText(final Activity form) throws Exception {
        // Waits until the form shows its error view, then returns the text it holds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.findViewById(R.id.errorText).getVisibility() == View.VISIBLE;
            }
        });
        return ((TextView) form.findViewById(R.id.errorText)).getText().toString();
    }

    @Test
    public void registrationAcceptedSignsInAndATakenEmailIsRefused() throws Exception {
        // A fresh address with matching passwords and privacy checked, so the server accepts it
        // and the completion screen follows.
        Activity form = fillRegistration("giulia@example.com", "pw1", "pw1", true);
        Intent complete = nextStarted(form);
        assertEquals(ActivityCompleteMessage.class.getName(), complete.getComponent().getClassName());
        // Registration completion carries extraType 1; login carries 0 and a password request 2,
        // as the later tests check.
        assertEquals(1, complete.getIntExtra("extraType", -1));
        assertTrue(app.isPremium());
        assertTrue(app.isPrivacyAccepted());

        Activity message = Robolectric.buildActivity(ActivityCompleteMessage.class, complete).setup().get();
        assertEquals(app.getString(R.string.complete_registrazione_title),
                ((TextView) message.findViewById(R.id.complete_title)).getText().toString());
        message.findViewById(R.id.nextButton).performClick();
        // The completion screen's button finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());

        signOut();
        // Differs only in the capital G; the test expects the server to refuse it as already
        // registered and the app to stay signed out.
        Activity again = fillRegistration("Giulia@example.com", "pw2", "pw2", true);
        assertTrue(errorText(again).contains("registrata"));
        assertFalse(app.isPremium());
    }

    @Test
    public void loginSignsInAcrossRestartsAndListsTheServersRefusal() throws Exception {
        // Registers directly through OBApp, bypassing the form, then signs out so the login screen
        // starts with no account signed in.
        ProfileService.RegistrationData data = new ProfileService.RegistrationData();
        data.setEmail("marta@example.com");
        data.setFirstName("Marta");
        data.setLastName("Bianchi");
        data.setPassword("segreta");
        data.setPrivacy(true);
        final boolean[] accepted = new boolean[1];
        app.submitRegistration(data, new ProfileService.ProfileCallback() {
            public void onFailure(List<String> messages) { }
            public void onSuccess() { accepted[0] = true; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return accepted[0]; }
        });
        signOut();

        Activity billing = Robolectric.buildActivity(ActivityBilling.class).setup().get();
        ((ActivityBilling) billing).startLoginActivity(null);
        Intent loginIntent = shadowOf(billing).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
        type(login, R.id.loginMail, "marta@example.com");
        type(login, R.id.loginPassword, "sbagliata");
        login.findViewById(R.id.nextButton).performClick();
        // A wrong password shows the server's reason and does not sign in.
        assertTrue(errorText(login).contains("password errata"));
        assertFalse(app.isPremium());

        type(login, R.id.loginPassword, "segreta");
        login.findViewById(R.id.nextButton).performClick();
        Intent complete = nextStarted(login);
        assertEquals(0, complete.getIntExtra("extraType", -1));
        assertTrue(app.isPremium());
        // Rerunning onCreate rebuilds the services from saved state, and the account is still
        // signed in.
        app.onCreate();
        assertTrue(app.isPremium());

        // the completion's OK closes login, then billing
        shadowOf(login).receiveResult(complete, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        shadowOf(billing).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(billing.isFinishing());
    }

    @Test
    public void invalidFormsSendNothing() throws Exception {
        // Empty fields fail the form's own checks: the email shows campo_obbligatorio and the
        // password shows some error.
        Activity form = fillRegistration("", "", "", true);
        assertEquals(app.getString(R.string.campo_obbligatorio), ((EditText) form.findViewById(R.id.registerMail)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.registerPassword)).getError());
        form = fillRegistration("non-una-mail", "a", "b", true);
        assertEquals(app.getString(R.string.mail_non_valida), ((EditText) form.findViewById(R.id.registerMail)).getError());
        assertEquals(app.getString(R.string.password_non_coincide), ((EditText) form.findViewById(R.id.registerRepeatPassword)).getError());
        // No dialog at all means no progress spinner was shown, so neither invalid form was sent.
        assertNull(ShadowDialog.getLatestDialog());

        // Valid fields without privacy consent are refused locally with the privacy_obbligatoria
        // alert.
        fillRegistration("sara@example.com", "pw", "pw", false);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.privacy_obbligatoria), shadowOf(privacy).getMessage().toString());
        // The 300 ms pause and idle give any stray request time to land before checking that the
        // app is still signed out.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isPremium());

        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.nextButton).performClick();
        assertEquals(app.getString(R.string.campo_obbligatorio), ((EditText) login.findViewById(R.id.loginMail)).getError());
        // The server error view stays hidden, since an empty login is stopped before any request
        // is made.
        assertEquals(View.GONE, login.findViewById(R.id.errorText).getVisibility());

        // form is now the second registration form, and its privacy link opens
        // ActivityInformativa.
        form.findViewById(R.id.registerShowPrivacy).performClick();
        assertEquals(ActivityInformativa.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordRequestForKnownAndUnknownEmails() throws Exception {
        // Registers elena first so the server knows the address; waiting for the completion screen
        // makes sure the registration went through.
        nextStarted(fillRegistration("elena@example.com", "pw", "pw", true));

        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.loginForgotPassword).performClick();
        Intent requestIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityRequestPassword.class.getName(), requestIntent.getComponent().getClassName());

        Activity request = Robolectric.buildActivity(ActivityRequestPassword.class, requestIntent).setup().get();
        type(request, R.id.loginMail, "elena@example.com");
        request.findViewById(R.id.nextButton).performClick();
        assertEquals(2, nextStarted(request).getIntExtra("extraType", -1));

        type(request, R.id.loginMail, "nessuno@example.com");
        request.findViewById(R.id.nextButton).performClick();
        waitFor(new Callable<Boolean>() {
            // ProgressDialog is itself an AlertDialog, so waiting until the latest one is
            // something else waits past the spinner to the answer's alert.
            public Boolean call() { return !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog); }
        });
        // An unknown address is answered with a failure alert whose text contains "non
        // registrata".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("non registrata"));
    }

    @Test
    public void registrationSendsTheOtherPurposesConsentAndReadsALongAnswerWhole() throws Exception {
        // a server that keeps the form it is sent and refuses it with a message longer than the
        // client's 1024-byte chunks, whose two-byte letters start at an odd offset
        final String message = "abc" + new String(new char[600]).replace('\0', '\u00e8');
        final String[] sent = new String[1];
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        recorder.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The \A delimiter makes Scanner read the whole request body as one token, so
                // sent[0] holds the full form.
                sent[0] = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                byte[] body = ("R({\"success\":false,\"messages\":[\"" + message + "\"]})").getBytes("UTF-8");
                // Sending the exact byte length fixes the response's Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        recorder.start();
        System.setProperty("profile.service.url", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
        try {
            // Rerun so that the new ProfileService is built against the recorder's address.
            app.onCreate();
            Activity form = registrationForm("chiara@example.com", "pw", "pw", true);
            ((android.widget.CheckBox) form.findViewById(R.id.registerCheckPrivacyOpz)).setChecked(true);
            form.findViewById(R.id.nextButton).performClick();
            // The refusal's single message must arrive whole, followed by a newline as every
            // message is.
            assertEquals(message + "\n", errorText(form));
            assertTrue(sent[0], sent[0].contains("flag_altre_finalita=1"));
        } finally {
            recorder.stop(0);
            // Points the property back at the shared server for the tests that follow.
            System.setProperty("profile.service.url", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }

    @Test
    public void aPasswordAnswerAfterTheScreenIsGoneShowsNoAlert() throws Exception {
        ActivityController<ActivityRequestPassword> controller = Robolectric.buildActivity(ActivityRequestPassword.class).setup();
        type(controller.get(), R.id.loginMail, "nessuno@example.com");
        controller.get().findViewById(R.id.nextButton).performClick();
        // The latest dialog is the screen's progress spinner, shown for its request.
        AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
        // The screen is destroyed while its request is still unanswered.
        controller.pause().stop().destroy();

        // requests are answered in turn, so once this one is, the screen's has been too
        final boolean[] answered = new boolean[1];
        app.requestPassword("nessuno@example.com", new ProfileService.ProfileCallback() {
            public void onFailure(List<String> messages) { answered[0] = true; }
            public void onSuccess() { answered[0] = true; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return answered[0]; }
        });
        // The same dialog is still the latest, so no new alert appeared for the answer that
        // arrived after the screen was gone, and the spinner is no longer showing.
        assertSame(spinner, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(spinner.isShowing());
    }

    @Test
    public void noServerGivesTheConnectionMessage() throws Exception {
        // Taking a free port and closing its socket leaves an address where nothing listens, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("profile.service.url", "http://127.0.0.1:" + closedPort + "/");
        try {
            app.onCreate();
            Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            type(login, R.id.loginMail, "marta@example.com");
            type(login, R.id.loginPassword, "segreta");
            login.findViewById(R.id.nextButton).performClick();
            // The connection failure arrives as the single message "Connection error!" followed by
            // its newline.
            assertEquals("Connection error!\n", errorText(login));
        } finally {
            System.setProperty("profile.service.url", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }
}

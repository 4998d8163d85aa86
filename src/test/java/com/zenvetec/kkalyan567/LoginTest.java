/*
 * Drives the login screen through its forms against ApiServer. Helpers fill the number and
 * password fields, or one field of the OTP cards, then press a button and wait for the answering
 * toast or the next started screen. Tests cover a successful login and what it stores, the order
 * of form checks, and failed and refused calls. They also cover a token already stored, the
 * registration and WhatsApp links, the OTP password reset, the close icons, the exit dialog and
 * start-up push set-up.
 */
package com.zenvetec.kkalyan567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.zenvetec.kkalyan567.storage.ShareprefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTest {
    /**
     * Class names compared against the component of each started intent.
     */
    static final String MAIN_SCREEN = ZENVETECMain_Screen.class.getName();
    static final String MAIN_ACTIVITY = ZENVETECMainActivity.class.getName();

    /**
     * Each call builds a new activity taken through create, start and resume.
     */
    static ZENVETECLogin start() {
        return Robolectric.buildActivity(ZENVETECLogin.class).setup().get();
    }

    static void login(ZENVETECLogin login, String number, String password) {
        // num_input takes the phone number, num_input2 the password, and send_otp_btn submits the
        // login.
        type(login, R.id.num_input, number);
        type(login, R.id.num_input2, password);
        click(login, R.id.send_otp_btn);
    }

    /** Types into one field, presses the button and waits for the toast that answers. */
    static void answer(ZENVETECLogin login, int field, String text, int button, String toast) throws InterruptedException {
        type(login, field, text);
        click(login, button);
        // expectToast matches the latest toast only, so when two steps in a row answer with the
        // same text, the second check passes at once.
        expectToast(toast);
    }

    static String text(ZENVETECLogin login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    @Test
    public void logInStoresTheAccountAndOpensTheMainScreen() throws Exception {
        ZENVETECLogin login = start();
        login(login, "9876543210", "secret1");
        // nextScreen waits for the started screen, so the login call has answered before the
        // checks below.
        assertEquals(MAIN_SCREEN, nextScreen(login));
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        expectToast("Successfully Login !");
        StringBuilder stored = new StringBuilder();
        // The ten stored values are read in a fixed order and joined with '|', so one comparison
        // covers every value the login reply carried for this number.
        for (String key : new String[]{"USERNAME", "ACCOUNTSTATUS", "GPAY", "PHONEPE", "PAYTM", "BANK", "BANKNAME", "BRANCH", "IFSC", "ACCOUNT"})
            stored.append(ShareprefManager.getExamData(key, login)).append('|');
        assertEquals("9876543210|Active|9876543210@okaxis|9876543210@ybl|9876543210@paytm|State Bank|Ravi Kumar|"
                + "Hyderabad|SBIN0000001|12345678901|", stored.toString());
        // Each login gets a new random token, so only its presence is checked.
        assertFalse(ShareprefManager.getExamData("TOKEN", login).isEmpty());
    }

    @Test
    public void logInChecksTheFormInOrderThenTheServersAnswer() throws Exception {
        ZENVETECLogin login = start();
        // The checks run in order: an empty number, a 9-digit number, an empty password, then the
        // server's refusal of a wrong password, each with its own toast.
        login(login, "", "");
        expectToast("Fill Phone Number");
        login(login, "987654321", "");
        expectToast("Invalid Registered Number ");
        login(login, "9876543210", "");
        expectToast("Fill Password");
        login(login, "9876543210", "wrong");
        expectToast("Invalid Number Or Password");
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        // A refused login stores no token, so TOKEN still reads as "".
        assertEquals("", ShareprefManager.getExamData("TOKEN", login));
    }

    @Test
    public void withNoConnectionBothCallsSaySo() throws Exception {
        // Stopping the server before start makes the screen's start-up call fail with "No Internet
        // Connection !". A later login fails the same way with its own message.
        server.stop();
        ZENVETECLogin login = start();
        expectToast("No Internet Connection !");
        login(login, "9876543210", "secret1");
        expectToast("Check Internet Connection ! Ask Your Administer");
        // The progress view must be hidden again after a failed call, not only after a success.
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void errorRepliesAreShownAsFailedCalls() throws Exception {
        // The "down/" base path gets 404 replies. Login shows the same message as with no
        // connection, while the OTP request shows the error's status line.
        System.setProperty("api.url", server.url() + "down/");
        ZENVETECLogin login = start();
        login(login, "9876543210", "secret1");
        expectToast("Check Internet Connection ! Ask Your Administer");
        answer(login, R.id.registernumber, "9876543210", R.id.sendnumber, "HTTP 404 Not Found");
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        // The start-up call failed, so the WhatsApp button never got its click listener.
        assertFalse(login.findViewById(R.id.whatsapp).hasOnClickListeners());
    }

    @Test
    public void aStoredTokenOpensTheScreenForItsStatus() {
        // The ACCOUNTSTATUS values "active" and "" open the main screen, and "Blocked" opens
        // ZENVETECMainActivity. No waiting is needed, so the redirect happens during setup.
        String[][] cases = {{"active", MAIN_SCREEN}, {"", MAIN_SCREEN}, {"Blocked", MAIN_ACTIVITY}};
        for (String[] c : cases) {
            ShareprefManager.setExamData("TOKEN", "token", RuntimeEnvironment.getApplication());
            ShareprefManager.setExamData("ACCOUNTSTATUS", c[0], RuntimeEnvironment.getApplication());
            assertEquals(c[1], shadowOf(start()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void registerClearsTheNumberAndOpensRegistration() throws Exception {
        ZENVETECLogin login = start();
        type(login, R.id.num_input, "9876543210");
        click(login, R.id.goregister);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MAIN_ACTIVITY, next.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK replaces the whole task, so the login screen does not stay
        // beneath registration.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", text(login, R.id.num_input));
    }

    @Test
    public void supportAndForgetOpenWhatsAppWithTheServersNumber() throws Exception {
        ZENVETECLogin login = start();
        // The WhatsApp button gets its listener only after the start-up call returns the support
        // number.
        waitFor(() -> login.findViewById(R.id.whatsapp).hasOnClickListeners());
        // With neither WhatsApp installed, the tap opens nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw for an intent that no activity resolves.
        // The test continues, so the screen does not let that exception escape.
        click(login, R.id.whatsapp);
        assertNull(shadowOf(login).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The phone in the link comes from the server's whatsapp reply; each button sends its own
        // text, with spaces written as '+'.
        String link = "https://api.whatsapp.com/send?phone=+919000000001&text=";
        click(login, R.id.whatsapp);
        Intent support = shadowOf(login).getNextStartedActivity();
        assertEquals(link + "Hello+I+want+support", support.getData().toString());
        // With com.whatsapp not installed, the intent names the Business package com.whatsapp.w4b.
        assertEquals("com.whatsapp.w4b", support.getPackage());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once com.whatsapp is installed, the forget button's intent targets it instead.
        shadowOf(login.getPackageManager()).installPackage(whatsapp);
        click(login, R.id.forget_button);
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertEquals(link + "Hello+I+want+to+Forget", forget.getData().toString());
        assertEquals("com.whatsapp", forget.getPackage());
    }

    @Test
    public void anOtpResetsThePasswordAndLogsIn() throws Exception {
        ZENVETECLogin login = start();
        // A registered 10-digit number gets an OTP and opens the card_login card with the code and
        // password fields.
        answer(login, R.id.registernumber, "9876543210", R.id.sendnumber, "OTP Send Successfully !");
        assertEquals(View.VISIBLE, login.findViewById(R.id.card_login).getVisibility());
        // The code is read from the stub's sms map, where its forget call stored the code it made.
        type(login, R.id.otp_num, server.sms.get("9876543210"));
        type(login, R.id.npassword, "newpass");
        type(login, R.id.cpassword, "newpass");
        // On a correct code, the screen copies the new password into the password field, hides the
        // card and then opens the main screen.
        click(login, R.id.verfy_btn);
        assertEquals(MAIN_SCREEN, nextScreen(login));
        assertEquals("newpass", text(login, R.id.num_input2));
        assertEquals(View.GONE, login.findViewById(R.id.card_login).getVisibility());
    }

    @Test
    public void theOtpStepsCheckTheirFieldsAndTheServersAnswer() throws Exception {
        ZENVETECLogin login = start();
        // A 9-digit number is refused by the screen; a 10-digit number missing from the accounts
        // is refused by the server.
        answer(login, R.id.registernumber, "987654321", R.id.sendnumber, "Invalid Registered Number ");
        answer(login, R.id.registernumber, "9999999999", R.id.sendnumber, "Number Not Registered");
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        answer(login, R.id.registernumber, "9876543210", R.id.sendnumber, "OTP Send Successfully !");
        answer(login, R.id.otp_num, "", R.id.verfy_btn, "Fill Verification Code");
        // Picks a code sure to differ from the one sent, so the server refuses it later.
        String wrong = server.sms.get("9876543210").equals("0000") ? "1111" : "0000";
        // A filled but wrong code passes the screen's checks, and the next empty field is
        // reported. The fields are checked in order: code, new password, confirm password, then
        // whether the two passwords match.
        answer(login, R.id.otp_num, wrong, R.id.verfy_btn, "Fill New Password");
        answer(login, R.id.npassword, "newpass", R.id.verfy_btn, "Fill Confirm Password");
        answer(login, R.id.cpassword, "other", R.id.verfy_btn, "New Password And Confirm Password Should be Same");
        // Only with every field filled and the passwords equal does the server judge the code and
        // answer "Invalid OTP".
        answer(login, R.id.cpassword, "newpass", R.id.verfy_btn, "Invalid OTP");
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void theCloseIconsHideTheirCardAndClearIt() {
        ZENVETECLogin login = start();
        // All four card fields get text so each close icon's clearing can be seen.
        for (int id : new int[]{R.id.registernumber, R.id.otp_num, R.id.npassword, R.id.cpassword})
            type(login, id, "1234");
        login.findViewById(R.id.card_login1).setVisibility(View.VISIBLE);
        // cancell hides card_login1 and clears only registernumber, leaving the OTP card's fields
        // as typed.
        click(login, R.id.cancell);
        assertEquals(View.GONE, login.findViewById(R.id.card_login1).getVisibility());
        assertEquals("", text(login, R.id.registernumber));
        assertEquals("1234", text(login, R.id.npassword));

        login.findViewById(R.id.card_login).setVisibility(View.VISIBLE);
        // cancel hides card_login and clears the code and both password fields.
        click(login, R.id.cancel);
        assertEquals(View.GONE, login.findViewById(R.id.card_login).getVisibility());
        assertEquals("", text(login, R.id.otp_num) + text(login, R.id.npassword) + text(login, R.id.cpassword));
    }

    @Test
    public void backAsksBeforeExit() {
        ZENVETECLogin login = start();
        // Back opens a confirmation dialog instead of leaving at once.
        login.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure You Want To Exit ?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dialog's posted click handling before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        // The positive button ends the activity, so isFinishing becomes true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void startUpPreparesPushAndSlidesTheLogoIn() throws Exception {
        ZENVETECLogin login = start();
        // Start-up creates the notification channel "kkalyan567" and starts a TranslateAnimation
        // on the logo.
        assertNotNull(login.getSystemService(NotificationManager.class).getNotificationChannel("kkalyan567"));
        assertTrue(shadowOf((View) login.findViewById(R.id.logo)).getAnimations().get(0) instanceof TranslateAnimation);
        // Waits for the log the screen writes under the tag "device id is" during push set-up.
        waitFor(() -> !ShadowLog.getLogsForTag("device id is").isEmpty());
        // FCM queues the subscription by the topic's exact name
        waitFor(() -> login.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!kkalyan567,"));
    }
}

/*
 * Checks the history screen against ApiServer. Each test logs in through the app's Retrofit call
 * to get a token, then opens ZENVETECHistory with the type, types and para extras. It waits until
 * the progress view is gone before reading the list, the title, the secure flag and the back
 * button's intent. A refused token and a stopped server must both leave the list without an
 * adapter.
 */
package com.zenvetec.kkalyan567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetec.kkalyan567.api.RetrofitClient;
import com.zenvetec.kkalyan567.api.api;
import com.zenvetec.kkalyan567.model.LoginResponse;
import com.zenvetec.kkalyan567.model.Login_SendData;
import com.zenvetec.kkalyan567.storage.ShareprefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HistoryTest extends AppTest {

    /** Logs in through the app's own API call and keeps TOKEN and USERNAME, as the login screen does. */
    static void logIn() throws Exception {
        // execute() runs the call on the test thread and blocks until the reply arrives.
        LoginResponse login = RetrofitClient.getRetrofit().create(api.class)
                .LOGIN_RESPONSE_CALL(new Login_SendData("9876543210", "secret1", null)).execute().body();
        // ApiServer's history answers only when the token belongs to the account whose number
        // equals the username sent, so both values are stored together.
        ShareprefManager.setExamData("TOKEN", login.getToken(), RuntimeEnvironment.getApplication());
        ShareprefManager.setExamData("USERNAME", "9876543210", RuntimeEnvironment.getApplication());
    }

    static ZENVETECHistory open(String type, String types, String para) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZENVETECHistory.class)
                .putExtra("type", type).putExtra("types", types).putExtra("para", para);
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(ZENVETECHistory.class, intent).setup().get();
    }

    static boolean loaded(ZENVETECHistory history) {
        // The progress view is hidden once the history call has answered, whether it succeeded or
        // failed, so every test waits on it first.
        return history.findViewById(R.id.progress).getVisibility() == View.GONE;
    }

    static boolean secure(ZENVETECHistory history) {
        // FLAG_SECURE in the window attributes keeps the screen out of screenshots and recordings.
        return (history.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    static String title(ZENVETECHistory history) {
        return ((TextView) history.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void showsTheEntriesOfTheAskedTypeAndGoesBack() throws Exception {
        logIn();
        ZENVETECHistory history = open("Bid History", "bid", "1");
        waitFor(() -> loaded(history));
        // The type "Bid History" is shown under the title "Market History" with FLAG_SECURE set.
        // The wallet test below shows another type keeping its own title and no flag.
        assertEquals("Market History", title(history));
        assertTrue(secure(history));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The server returns only the entries whose type equals the types extra, here two.
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewByPosition finds the row only because the list has been laid out during setup
        // and idling; position 1 is the second entry.
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("02-08-2026 50 Kalyan Close 7", ((TextView) row.findViewById(R.id.date)).getText() + " "
                + ((TextView) row.findViewById(R.id.amount)).getText() + " " + ((TextView) row.findViewById(R.id.remark)).getText());

        click(history, R.id.back);
        // The back click starts its screen at once, so the intent can be read without waiting.
        Intent back = shadowOf(history).getNextStartedActivity();
        assertEquals(ZENVETECGaliDesawar.class.getName(), back.getComponent().getClassName());
        // Only FLAG_ACTIVITY_CLEAR_TOP is set, so an existing ZENVETECGaliDesawar comes back with
        // the screens above it closed.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void otherTypesShowAsGivenUnsecuredAndGoBackToTheMainScreen() throws Exception {
        logIn();
        // A null para is still put as an extra; the wallet type returns one entry.
        ZENVETECHistory history = open("Wallet History", "wallet", null);
        waitFor(() -> loaded(history));
        assertEquals("Wallet History", title(history));
        assertFalse(secure(history));
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        click(history, R.id.back);
        // nextScreen polls, so this check also passes if the start happens after a posted step.
        assertEquals(ZENVETECMain_Screen.class.getName(), nextScreen(history));
    }

    @Test
    public void anUnknownTokenAnErrorReplyOrNoConnectionLeaveTheListEmpty() throws Exception {
        // With no login, the stub knows no token "unknown" and answers with status false, so the
        // screen sets no adapter.
        ShareprefManager.setExamData("TOKEN", "unknown", RuntimeEnvironment.getApplication());
        ZENVETECHistory refused = open("Bid History", "bid", "0");
        waitFor(() -> loaded(refused));
        assertNull(((RecyclerView) refused.findViewById(R.id.recycler_view)).getAdapter());

        // ApiServer has no context under /down/, so every call there gets a 404 reply; this case
        // checks only that the progress view still goes away.
        System.setProperty("api.url", server.url() + "down/");
        ZENVETECHistory failed = open("Bid History", "bid", "0");
        waitFor(() -> loaded(failed));

        // With the server stopped the connection fails, and the list again gets no adapter.
        server.stop();
        ZENVETECHistory offline = open("Bid History", "bid", "0");
        waitFor(() -> loaded(offline));
        assertNull(((RecyclerView) offline.findViewById(R.id.recycler_view)).getAdapter());
    }
}

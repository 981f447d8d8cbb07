/*
 * Checks end to end that the app can log in against the test backend and then list stores from it.
 * It logs in through the login screen, expects member id 1 and a non-empty token to be saved,
 * opens StoreListActivity and waits for rows before looking for a known store name.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.ui.activity.StoreListActivity;

import and.utils.data.file2io2data.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import java.util.concurrent.Callable;

public class BackendServerTest extends AppTest {

    @Test
    public void appLogsInAndListsStoresFromTheStandIn() throws Exception {
        logIn("13800000001", "123456");
        assertEquals("1", SharedUtils.getMemberId());
        assertFalse(SharedUtils.getToken().isEmpty());

        Intent intent = new Intent().putExtra("type", 2).putExtra("position", 0);
        final StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
        final ListView list = (ListView) stores.findViewById(R.id.lv);
        // The stores arrive asynchronously, so the main looper is stepped until the adapter holds
        // at least one row, for up to ten seconds.
        waitUntil("the stores", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertTrue(texts(list).contains("江汉百货"));
    }
}

/*
 * Runs as a Robolectric test that plays the app side of a link. It grants the Bluetooth and
 * location permissions and builds a UserInfo for one address. It then attaches a VehicleStandIn
 * activated with K2 and the key id taken from that same UserInfo, so both ends share the keys.
 * Next it connects through the BleHandleManager handle and sends each command in the commands
 * system property, waiting for a new callback after each one. Last it disconnects and clears the
 * handle. Every VehicleConnectListener callback goes through print, which also counts it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.auto.lamp.light_running.ble.listener.VehicleConnectListener;
import com.auto.lamp.light_running.connectListener.BleConnectListener;
import com.uq.blelibrary.BleHandleManager;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;
import com.uq.blelibrary.utils.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import vehicle.VehicleStandIn;

/**
 * The example: an app's part under Robolectric. It connects to an activated stand-in vehicle,
 * sends the commands given as -Dcommands="type:command[:dynamicChar] ...", prints every callback
 * and disconnects. Run it with: mvn -q test -Dtest=ExampleApp -Dcommands="3000:01:01 8100:19"
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    /**
     * Count of callbacks printed so far; the command loop compares it with a copy taken before
     * each send to tell that a reply has arrived.
     */
    private int callbacks;

    private void print(String what) {
        callbacks++;
        System.out.println("[app] " + what);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        UserInfo user = new UserInfo.UserBuilder().deviceAddress(ADDRESS).build();
        // the vehicle knows this key: the first 16 bytes of K2, the key id from the key information
        VehicleStandIn vehicle = new VehicleStandIn(ADDRESS, "VK-DEMO", Arrays.copyOf(user.getSalt(), 16), "LVDEMOVIN00000001")
                .activate(Arrays.copyOf(HexUtil.hexStringToBytes(user.getK2()), 16),
                        Arrays.copyOf(HexUtil.hexStringToBytes(user.getDkinfo()), 6), true);
        // With the clock set no RTC update is needed; CertificationFlowTest shows that an unset
        // clock brings an updataRTC call before connectSuccess.
        vehicle.clockSet = true;
        vehicle.attach();

        BleHandleManager.BleHandle handle = BleHandleManager.INSTANCE.getInstance().init(app);
        // One-element array, so the anonymous listener can change the flag that the drive
        // condition below reads.
        boolean[] connected = {false};
        handle.setOnConnectDeviceListener(new BleConnectListener(ADDRESS, new VehicleConnectListener() {
            @Override
            public void starting() {
                print("starting");
            }

            @Override
            public void connectSuccess(VkConnectResult result) {
                connected[0] = true;
                print("connectSuccess " + result);
            }

            @Override
            public void resultNotify(VkCommandResult result) {
                print("resultNotify " + result);
            }

            @Override
            public void disConnect() {
                connected[0] = false;
                print("disConnect");
            }

            @Override
            public void onFailure(VKException e) {
                print("onFailure " + e);
            }

            @Override
            public void updateRTC(boolean success, int errorCode) {
                print("updateRTC " + success + " " + errorCode);
            }
        }, handle));

        handle.connectDevice(user);
        VehicleStandIn.drive(() -> connected[0], 20_000);
        // Tokens split on runs of whitespace; with -Dcommands="" the trimmed text gives one empty
        // token, which the next line skips.
        for (String given : System.getProperty("commands", "3000:01:01 8100:19").trim().split("\\s+")) {
            if (given.isEmpty()) continue;
            String[] part = given.split(":");
            // "3000:01:01" has three parts and takes the constructor with dynamic char "01";
            // "8100:19" has two and takes the other one. A non-numeric type makes parseInt throw.
            VkCommandBean command = part.length > 2
                    ? new VkCommandBean(Integer.parseInt(part[0]), part[1], part[2])
                    : new VkCommandBean(Integer.parseInt(part[0]), part[1]);
            System.out.println("[app] send " + command);
            int before = callbacks;
            handle.sendCommand(command);
            // Waits until a callback beyond the count taken before the send has been printed, or
            // for at most 5000 ms. The next call's condition never holds, so it lets a further 500
            // ms run and later callbacks land before the next command.
            VehicleStandIn.drive(() -> callbacks > before, 5_000);
            VehicleStandIn.drive(() -> false, 500);
        }
        handle.disConnectDevice();
        VehicleStandIn.drive(() -> !handle.isConnected(), 5_000);
        handle.clear();
    }
}

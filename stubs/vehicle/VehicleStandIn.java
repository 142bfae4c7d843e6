/*
 * A stand-in for the vehicle, a device that is not rebuilt here. It is used only by the tests and
 * the example: it answers the frames the library writes, as ../shared/protocol.md describes them,
 * through Robolectric's Bluetooth shadows. Every answer is computed from the frames it receives
 * and from its own state; SM4 (ECB, one block at a time) is done here with bcprov, on its own.
 */
package vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

public final class VehicleStandIn {
    public static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final String OK = "9000";
    private static final String NOT_WHITELISTED = "3002";
    private static final String REFUSED = "5002";
    private static final String OTA_INCOMPLETE = "6002";
    private static final byte[] NONE = new byte[0];

    public final String address;
    public final String name;
    public final String vin;
    private final byte[] activationKey;

    /**
     * A new vehicle is not activated (it knows only A) and its clock is unset (mustRTC = 01).
     * With refuseCommands, commands (04 c) are answered with status byte 01 and change nothing.
     */
    public boolean activated, clockSet, refuseCommands, calibrated, nfcOn;
    /** K; the key id of the last session (0202 or 0212); the TD issued last (0203); the main key. */
    public byte[] k, keyId, td, mainKey;
    public long clockSeconds;
    /** Body state: body0 bit 7 welcome on, bit 6 auto-lock on; body1 01 locked. */
    public byte body0, body1;
    /** Whitelisted key ids and NFC card ids, hex, lower case. */
    public final List<String> whitelist = new ArrayList<>();
    public final List<String> nfcCards = new ArrayList<>();
    /** The value bytes of the lamp settings 80 to 85, by code. */
    public final Map<Integer, byte[]> lampValues = new TreeMap<>();
    /** The image being (or last) added, and how many images were started since the last delete. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    public int imageCount;
    public int otaLength;
    public final ByteArrayOutputStream ota = new ByteArrayOutputStream();
    public String version = "1.0.0";
    /** Debug data pushes (0901) so far; their payload is this count. */
    public int debugCount;
    /** Every frame written to FFE1, hex, lower case, in order. */
    public final List<String> received = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private Link link;
    private byte[] rv, rp, activationKeyId;
    private byte[] lastN = new byte[2];

    public VehicleStandIn(String address, String name, byte[] activationKey, String vin) {
        this.address = address;
        this.name = name;
        this.activationKey = Arrays.copyOf(activationKey, 16);
        this.vin = vin;
        // From the adapter's device cache, so getRemoteDevice(address) gives this very object.
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** Activated for k; keyId is put on the whitelist when whitelisted. */
    public VehicleStandIn activate(byte[] k, byte[] keyId, boolean whitelisted) {
        this.activated = true;
        this.k = Arrays.copyOf(k, 16);
        this.keyId = Arrays.copyOf(keyId, 6);
        if (whitelisted && !whitelist.contains(hex(this.keyId))) {
            whitelist.add(hex(this.keyId));
        }
        return this;
    }

    /**
     * Turns the phone's adapter on, takes GATT connections to the device and advertises: each scan
     * the phone starts from now on finds it, by address or by name (call it before the scan).
     */
    public VehicleStandIn attach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        byte[] n = name == null ? NONE : name.getBytes(StandardCharsets.UTF_8);
        byte[] advertisement = concat(new byte[]{2, 0x01, 0x06, (byte) (n.length + 1), 0x09}, n);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return this;
    }

    /** Bonded: then listed by BluetoothAdapter.getBondedDevices(). */
    public VehicleStandIn bond() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return this;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Pushes "0700" (body state), "0702" (disconnect notice) or "0901" (debug data). */
    public void push(String type) {
        if (link == null) {
            throw new IllegalStateException("no link to the phone");
        }
        push(link, type);
    }

    /** The vehicle ends the link: the phone sees a disconnection. */
    public void dropLink() {
        if (link != null) {
            BluetoothGatt gatt = link.gatt;
            link = null;
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /**
     * Drains the main looper, its clock advancing about as fast as real time, until done or the
     * timeout: Nordic's manager waits with a real Timer that then posts to the main looper.
     */
    public static void drive(BooleanSupplier done, long timeoutMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    // ---- the link -------------------------------------------------------------------------

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), notify));
        main.post(() -> shadow.notifyConnection(address));
    }

    /** Between the shadow GATT and the phone's callback: every callback is posted to the main looper. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        final BluetoothGattCharacteristic notify;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.phone = phone;
            this.notify = notify;
        }

        void send(byte[] frame) {
            if (notifying) {
                main.post(() -> phone.onCharacteristicChanged(gatt, notify, frame));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                link = this;
            } else if (link == this) {
                link = null;
            }
            main.post(() -> phone.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> phone.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue() == null ? NONE : c.getValue().clone();
            main.post(() -> phone.onCharacteristicWrite(g, c, status));
            if (WRITE.equals(c.getUuid())) {
                receive(this, frame);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getCharacteristic() == notify) {
                notifying = d.getValue() != null && d.getValue().length > 0 && d.getValue()[0] != 0;
            }
            main.post(() -> phone.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> phone.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            main.post(() -> phone.onConnectionUpdated(g, interval, latency, timeout, status));
        }
    }

    // ---- the frames -----------------------------------------------------------------------

    /** A request: T(2) 01 00 N(2) a0 L(1) P. */
    private void receive(Link from, byte[] f) {
        received.add(hex(f));
        if (f.length < 8) {
            return;
        }
        String type = hex(Arrays.copyOf(f, 2));
        byte[] n = Arrays.copyOfRange(f, 4, 6);
        lastN = n;
        byte[] p = Arrays.copyOfRange(f, 8, Math.min(f.length, 8 + (f[7] & 0xff)));
        if (type.equals("0100")) {
            rv = randomBytes(16);
            byte[] head = {(byte) (clockSet ? 0 : 1), 0, (byte) (activated ? 0 : 0x80), (byte) (td != null ? 1 : 0)};
            answer(from, type, n, OK, concat(head, rv, vinBytes()));
        } else if (type.equals("0101")) {
            answer(from, type, n, OK, version.getBytes(StandardCharsets.UTF_8));
        } else if (type.startsWith("021")) {
            activation(from, type, n, p);
        } else if (k == null) {
            answer(from, type, n, REFUSED, NONE);
        } else if (type.startsWith("02") || type.equals("0303")) {
            certification(from, type, n, p);
        } else if (type.startsWith("04")) {
            command(from, f[1], n, decrypt(k, p));
        } else if (type.startsWith("08")) {
            otaStep(from, f[1], n, decrypt(k, p));
        } else {
            settings(from, type, n, decrypt(k, p));
        }
    }

    private void certification(Link from, String type, byte[] n, byte[] p) {
        if (type.equals("0201")) {
            if (rv == null || p.length < 32 || !Arrays.equals(decrypt(k, Arrays.copyOf(p, 16)), rv)) {
                answer(from, type, n, REFUSED, NONE);
            } else {
                rp = Arrays.copyOfRange(p, 16, 32);
                answer(from, type, n, OK, encrypt(k, rp));
            }
        } else if (type.equals("0202")) {
            keyId = Arrays.copyOf(decrypt(k, p), 6);
            answer(from, type, n, OK, NONE);
        } else if (type.equals("0203")) {
            if (rv == null || rp == null || keyId == null || p.length < 16
                    || !Arrays.equals(decrypt(k, Arrays.copyOf(p, 16)), xor(rp, rv))) {
                answer(from, type, n, REFUSED, NONE);
                return;
            }
            td = randomBytes(16);
            answer(from, type, n, whitelist.contains(hex(keyId)) ? OK : NOT_WHITELISTED, encrypt(k, td));
            push(from, "0700");
        } else if (type.equals("0303")) {
            // TD[0..6] in the clear, then E(pad(TD[0..6] N)).
            byte[] shown = Arrays.copyOf(p, Math.min(6, p.length));
            if (td == null || p.length < 22 || !Arrays.equals(shown, Arrays.copyOf(td, 6))
                    || !Arrays.equals(Arrays.copyOf(decrypt(k, Arrays.copyOfRange(p, 6, 22)), 6), shown)) {
                answer(from, type, n, REFUSED, NONE);
                return;
            }
            answer(from, type, n, OK, encrypt(k, td));
            push(from, "0700");
        }
    }

    /** 0211 E_A(K2): learns K; 0212 E_K(pad(dkinfo)): learns the key id; 0213 E_K(pad(key id)). */
    private void activation(Link from, String type, byte[] n, byte[] p) {
        byte[] key = type.equals("0211") ? activationKey : k;
        if (activated || key == null || p.length < 16) {
            answer(from, type, n, REFUSED, NONE);
            return;
        }
        byte[] plain = decrypt(key, p);
        if (type.equals("0211")) {
            k = Arrays.copyOf(plain, 16);
            answer(from, type, n, OK, vinBytes());
        } else if (type.equals("0212")) {
            activationKeyId = Arrays.copyOf(plain, 6);
            keyId = activationKeyId;
            answer(from, type, n, OK, vinBytes());
        } else if (type.equals("0213") && activationKeyId != null
                && Arrays.equals(Arrays.copyOf(plain, 6), activationKeyId)) {
            activated = true;
            answer(from, type, n, OK, vinBytes());
        } else {
            answer(from, type, n, REFUSED, NONE);
        }
    }

    /** 04 c: the 04 c receipt, then 0701 with [c, 00 done | 01 refused, values...]. */
    private void command(Link from, byte code, byte[] n, byte[] cmd) {
        int c = code & 0xff;
        answer(from, hex(new byte[]{0x04, code}), n, OK, NONE);
        byte status = 0;
        byte[] values = NONE;
        int bodyBefore = (body0 << 8) | (body1 & 0xff);
        if (refuseCommands) {
            status = 1;
        } else if (c == 0x00 || c == 0x01) {
            body1 = (byte) (c == 0x00 ? 1 : 0);
        } else if (c == 0x04) {
            body0 = (byte) (body0 | 0x80);
        } else if (c == 0x05) {
            body0 = (byte) (body0 | 0x40);
        } else if (c == 0x06) {
            body0 = (byte) (body0 & ~0x40);
        } else if (c >= 0x80 && c <= 0x85) {
            byte[] given = strip(cmd);
            values = given.length > 1 ? Arrays.copyOfRange(given, 1, given.length) : NONE;
            lampValues.put(c, values);
        } else if (c != 0x02) {
            status = 1;
        }
        answer(from, "0701", n, OK, encrypt(k, pad(concat(new byte[]{code, status}, values))));
        if (bodyBefore != ((body0 << 8) | (body1 & 0xff))) {
            push(from, "0700");
        }
    }

    /** 08 c: 00 opens (4-byte length), 01 adds data, 02 checks; answers [c, count received]. */
    private void otaStep(Link from, byte code, byte[] n, byte[] cmd) {
        byte[] given = strip(cmd);
        String status = OK;
        if (code == 0x00) {
            otaLength = given.length >= 4 ? ByteBuffer.wrap(given).getInt() : 0;
            ota.reset();
        } else if (code == 0x01) {
            ota.write(given, 0, given.length);
        } else if (code == 0x02 && ota.size() != otaLength) {
            status = OTA_INCOMPLETE;
        }
        byte[] count = ByteBuffer.allocate(4).putInt(ota.size()).array();
        answer(from, hex(new byte[]{0x08, code}), n, status, encrypt(k, pad(concat(new byte[]{code}, count))));
    }

    /** RTC, functional, whitelist, calibration, NFC, main key and images. */
    private void settings(Link from, String type, byte[] n, byte[] cmd) {
        byte[] first = block(cmd);
        switch (type) {
            case "0600":
                clockSeconds = cmd.length >= 4 ? ByteBuffer.wrap(cmd).getInt() & 0xffffffffL : 0;
                clockSet = true;
                answer(from, type, n, OK, NONE);
                break;
            case "0a00":
                if (cmd.length >= 2) {
                    body0 = cmd[0];
                    body1 = cmd[1];
                }
                answer(from, type, n, OK, encrypt(k, first));
                push(from, "0700");
                break;
            case "0500":
                answer(from, type, n, OK, encrypt(k, whitelistStep(cmd, n)));
                break;
            case "0b00":
                calibrated = true;
                answer(from, type, n, OK, encrypt(k, first));
                break;
            case "0b01":
                boolean on = cmd.length > 0 && cmd[0] == 1;
                answer(from, type, n, OK, new byte[]{(byte) (on ? 1 : 0)});
                if (on) {
                    push(from, "0901");
                }
                break;
            case "0c00":
                answer(from, type, n, OK, encrypt(k, concat(nfcStep(cmd), trailer(n))));
                break;
            case "0d00":
                mainKey = Arrays.copyOf(cmd, Math.min(48, cmd.length));
                answer(from, type, n, OK, encrypt(k, first));
                break;
            case "0e00":
                answer(from, type, n, OK, encrypt(k, block(new byte[]{(byte) imageCount})));
                imageCount = 0;
                image.reset();
                break;
            case "0e01":
                answer(from, type, n, OK, encrypt(k, addImage(cmd)));
                break;
            default:
                break; // a frame this vehicle does not know: no answer
        }
    }

    /** 00 add this key, 01+id add id, 02+id delete id, 03 list; nothing: delete this key. */
    private byte[] whitelistStep(byte[] cmd, byte[] n) {
        int op = cmd.length == 0 ? 2 : cmd[0];
        String id = cmd.length >= 7 ? hex(Arrays.copyOfRange(cmd, 1, 7)) : null;
        if (cmd.length == 0 || op == 0) {
            id = keyId == null ? null : hex(keyId);
        }
        if ((op == 0 || op == 1) && id != null && !whitelist.contains(id)) {
            whitelist.add(id);
        } else if (op == 2 && id != null) {
            whitelist.remove(id);
        } else if (op == 3) {
            return concat(idBlocks(whitelist), trailer(n));
        }
        return block(new byte[]{(byte) op, (byte) whitelist.size()});
    }

    /** 6 switches NFC, 7 lists, 8 deletes all cards, 5 adds the card whose 4-byte id follows. */
    private byte[] nfcStep(byte[] cmd) {
        int op = cmd.length > 0 ? cmd[0] : -1;
        if (op == 6) {
            nfcOn = !nfcOn;
            return block(new byte[]{6, (byte) (nfcOn ? 1 : 0)});
        }
        if (op == 8) {
            nfcCards.clear();
        } else if (op == 5 && cmd.length >= 5 && !nfcCards.contains(hex(Arrays.copyOfRange(cmd, 1, 5)))) {
            nfcCards.add(hex(Arrays.copyOfRange(cmd, 1, 5)));
        }
        return idBlocks(nfcCards);
    }

    /** index(1) size(1) n(1) then n bytes; index 0 starts a new image; answers [index, size]. */
    private byte[] addImage(byte[] cmd) {
        int index = cmd.length > 0 ? cmd[0] & 0xff : 0;
        int size = cmd.length > 1 ? cmd[1] & 0xff : 0;
        byte[] bytes = cmd.length > 2 ? Arrays.copyOfRange(cmd, 3, Math.min(cmd.length, 3 + (cmd[2] & 0xff))) : NONE;
        if (index == 0) {
            image.reset();
            imageCount++;
            if (size == 0) { // the whole image in one frame, as CommandProxy left it
                bytes = strip(bytes);
            }
        }
        image.write(bytes, 0, bytes.length);
        return block(new byte[]{(byte) index, (byte) size});
    }

    private void push(Link to, String type) {
        if (k != null) {
            byte[] data = type.equals("0901")
                    ? ByteBuffer.allocate(4).putInt(++debugCount).array() : new byte[]{body0, body1};
            answer(to, type, lastN, OK, encrypt(k, block(data)));
        }
    }

    /** A reply or push: T(2) 01 00 N(2) a0 L(1) S(2) P, with L = 2 + |P|. */
    private void answer(Link to, String type, byte[] n, String status, byte[] p) {
        to.send(concat(unhex(type), new byte[]{1, 0}, n, new byte[]{(byte) 0xa0, (byte) (2 + p.length)}, unhex(status), p));
    }

    // ---- bytes ----------------------------------------------------------------------------

    private byte[] vinBytes() {
        return vin.getBytes(StandardCharsets.US_ASCII);
    }

    private byte[] randomBytes(int size) {
        byte[] b = new byte[size];
        random.nextBytes(b);
        return b;
    }

    /** One 16-byte block per id: the id, then zeros. */
    private static byte[] idBlocks(List<String> ids) {
        byte[] out = NONE;
        for (String id : ids) {
            out = concat(out, block(unhex(id)));
        }
        return out;
    }

    /** The trailer of a list: N 80 00... */
    private static byte[] trailer(byte[] n) {
        return block(new byte[]{n[0], n[1], (byte) 0x80});
    }

    private static byte[] block(byte[] b) {
        return Arrays.copyOf(b, 16);
    }

    /** x, 80, then 00 up to a multiple of 16; a multiple of 16 (or nothing) stays as it is. */
    static byte[] pad(byte[] x) {
        if (x.length % 16 == 0) {
            return x;
        }
        byte[] out = Arrays.copyOf(x, (x.length / 16 + 1) * 16);
        out[x.length] = (byte) 0x80;
        return out;
    }

    /** Drops what CommandProxy appends to caller bytes: the trailing 00s, the 80, the two serial bytes. */
    static byte[] strip(byte[] d) {
        int i = d.length - 1;
        while (i >= 0 && d[i] == 0) {
            i--;
        }
        return i >= 0 && d[i] == (byte) 0x80 ? Arrays.copyOf(d, Math.max(0, i - 2)) : Arrays.copyOf(d, i + 1);
    }

    static byte[] encrypt(byte[] key, byte[] data) {
        return sm4(true, key, data);
    }

    static byte[] decrypt(byte[] key, byte[] data) {
        return sm4(false, key, data);
    }

    /** SM4 ECB over the whole 16-byte blocks of data. */
    private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) {
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[data.length - data.length % 16];
        for (int i = 0; i < out.length; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    static byte[] unhex(String s) {
        return HexFormat.of().parseHex(s);
    }
}

// Stand-in for the phone being flashed: a USB device that answers fastboot and ADB-recovery sideload and keeps what it receives.
package unnamed;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.IBinder;
import android.os.Parcelable;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInPhone {
    /** Modes, numbered as the USB interface protocol the phone shows in them. */
    public static final int SYSTEM = 0, SIDELOAD = 1, FASTBOOT = 3;
    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257;

    public final String serial;
    /** getvar answers; flashing, set_active and reboots change them. */
    public final Map<String, String> vars = new HashMap<>();
    /** Images flashed, by partition; an erased partition holds no bytes. */
    public final Map<String, byte[]> partitions = new LinkedHashMap<>();
    /** Fastboot commands in the order received. */
    public final List<String> commands = new ArrayList<>();
    /** The file received by the last finished sideload. */
    public byte[] sideloaded;
    public int mode = FASTBOOT;
    /** False makes the recovery answer CNXN with AUTH. */
    public boolean authorized = true;
    /** The largest ADB payload the recovery announces. */
    public int maxPayload = 4096;
    /** Called after each reboot, so the USB bus can show the phone in its new mode. */
    public Runnable onReboot;

    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private byte[] download;
    private int downloaded = -1;
    private boolean criticalUnlocked;
    private byte[] file;
    private int blockSize, peer;
    private final ArrayDeque<Long> blocksToAsk = new ArrayDeque<>();
    private long block = -1;
    private int blockFill;

    public StandInPhone(String serial, String product) {
        this.serial = serial;
        vars.put("product", product);
        vars.put("serialno", serial);
        vars.put("unlocked", "no");
        vars.put("is-userspace", "no");
        vars.put("max-download-size", "0x8000000");
        vars.put("current-slot", "a");
    }

    /** The device as the USB bus lists it now: one vendor interface with a bulk OUT and a bulk IN endpoint. */
    public UsbDevice usbDevice() {
        UsbInterface usbInterface = new UsbInterface(0, 0, "stand-in", 255, 66, mode);
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 512, 0), new UsbEndpoint(0x81, 2, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "stand-in", 0, 250);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        IUsbSerialReader reader = new IUsbSerialReader() {
            public String getSerial(String packageName) {
                return serial;
            }

            public IBinder asBinder() {
                return null;
            }
        };
        return new UsbDevice.Builder("/dev/bus/usb/001/" + serial, 0x18d1, 0x4ee0, 0, 0, 0, "Stand-in", vars.get("product"), "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false).build(reader);
    }

    /** A bulk OUT transfer from the host; returns the bytes taken, or -1 when nothing listens. */
    public synchronized int receive(byte[] data, int offset, int length) {
        byte[] bytes = Arrays.copyOfRange(data, offset, offset + length);
        if (mode == FASTBOOT) {
            fastboot(bytes);
        } else if (mode == SIDELOAD) {
            incoming.write(bytes, 0, bytes.length);
            adbFrames();
        } else {
            return -1;
        }
        return length;
    }

    /** A bulk IN transfer to the host; -1 when the phone has nothing to say. */
    public synchronized int send(byte[] buffer, int offset, int length) {
        byte[] next = outgoing.poll();
        if (next == null) return -1;
        int n = Math.min(length, next.length);
        System.arraycopy(next, 0, buffer, offset, n);
        if (n < next.length) outgoing.addFirst(Arrays.copyOfRange(next, n, next.length));
        return n;
    }

    private void reply(String text) {
        outgoing.add(text.getBytes(StandardCharsets.US_ASCII));
    }

    private void fastboot(byte[] bytes) {
        if (downloaded >= 0) {
            int n = Math.min(bytes.length, download.length - downloaded);
            System.arraycopy(bytes, 0, download, downloaded, n);
            downloaded += n;
            if (downloaded == download.length) {
                downloaded = -1;
                reply("OKAY");
            }
            return;
        }
        String command = new String(bytes, StandardCharsets.US_ASCII);
        commands.add(command);
        int colon = command.indexOf(':');
        String verb = colon < 0 ? command : command.substring(0, colon);
        String arg = colon < 0 ? "" : command.substring(colon + 1);
        boolean unlocked = "yes".equals(vars.get("unlocked"));
        switch (verb) {
            case "getvar": {
                String value = vars.get(arg);
                reply(value == null ? "FAILGetVar Variable Not found" : "OKAY" + value);
                break;
            }
            case "download": {
                long size = Long.parseLong(arg, 16);
                if (size <= 0 || size > Long.decode(vars.get("max-download-size"))) {
                    reply("FAILdata too large");
                } else {
                    download = new byte[(int) size];
                    downloaded = 0;
                    reply(String.format("DATA%08x", size));
                }
                break;
            }
            case "flash":
            case "erase":
                if (!unlocked) {
                    reply("FAIL" + verb + " is not allowed in locked state");
                } else if (verb.equals("flash") && download == null) {
                    reply("FAILno image downloaded");
                } else {
                    reply("INFO" + (verb.equals("flash") ? "Writing '" : "Erasing '") + arg + "'");
                    partitions.put(arg, verb.equals("flash") ? download : new byte[0]);
                    reply("OKAY");
                }
                break;
            case "set_active":
                if (arg.equals("a") || arg.equals("b")) {
                    vars.put("current-slot", arg);
                    reply("OKAY");
                } else {
                    reply("FAILinvalid slot");
                }
                break;
            case "flashing unlock":
            case "flashing lock":
                if (unlocked == verb.equals("flashing unlock")) {
                    reply("FAILDevice already : " + (unlocked ? "unlocked!" : "locked!"));
                } else {
                    reply("INFOErasing userdata");
                    vars.put("unlocked", unlocked ? "no" : "yes");
                    reply("OKAY");
                    reboot(FASTBOOT, "no");
                }
                break;
            case "flashing unlock_critical":
                if (criticalUnlocked) {
                    reply("FAILDevice already : unlocked!");
                } else {
                    criticalUnlocked = true;
                    reply("OKAY");
                    reboot(FASTBOOT, "no");
                }
                break;
            case "reboot":
                reply("OKAY");
                reboot(SYSTEM, "no");
                break;
            case "reboot-bootloader":
            case "reboot-fastboot":
                reply("OKAY");
                reboot(FASTBOOT, verb.equals("reboot-fastboot") ? "yes" : "no");
                break;
            case "reboot-recovery":
                reply("OKAY");
                reboot(SIDELOAD, "no");
                break;
            default:
                reply("FAILunknown command");
        }
    }

    private void reboot(int newMode, String userspace) {
        mode = newMode;
        vars.put("is-userspace", userspace);
        download = null;
        downloaded = -1;
        file = null;
        incoming.reset();
        if (onReboot != null) onReboot.run();
    }

    private void adbFrames() {
        while (true) {
            byte[] pending = incoming.toByteArray();
            if (pending.length < 24) return;
            // Only the first four header words are read, so the payload checksum and the magic
            // word are never checked; real adbd drops a message whose magic is not the bitwise
            // complement of its command.
            ByteBuffer header = ByteBuffer.wrap(pending, 0, 24).order(ByteOrder.LITTLE_ENDIAN);
            int command = header.getInt(), arg0 = header.getInt(), arg1 = header.getInt(), length = header.getInt();
            if (pending.length < 24 + length) return;
            incoming.reset();
            incoming.write(pending, 24 + length, pending.length - 24 - length);
            adb(command, arg0, arg1, Arrays.copyOfRange(pending, 24, 24 + length));
        }
    }

    private void adbSend(int command, int arg0, int arg1, byte[] payload) {
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        int sum = 0;
        for (byte b : payload) sum += b & 0xFF;
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(sum).putInt(~command);
        outgoing.add(header.array());
        if (payload.length > 0) outgoing.add(payload);
    }

    private void adb(int command, int arg0, int arg1, byte[] payload) {
        String text = new String(payload, StandardCharsets.UTF_8);
        if (command == CNXN) {
            if (authorized) {
                adbSend(CNXN, 0x01000001, maxPayload, "sideload::\0".getBytes(StandardCharsets.UTF_8));
            } else {
                // The AUTH token is twenty zero bytes, and a host's AUTH reply is never handled
                // here, so a phone with authorized false never sends CNXN; real adbd answers a
                // correctly signed token or an accepted public key with CNXN.
                adbSend(AUTH, 1, 0, new byte[20]);
            }
        } else if (command == OPEN) {
            String[] parts = text.replace("\0", "").split(":");
            if (file != null || parts.length != 3 || !parts[0].equals("sideload-host")) {
                adbSend(CLSE, 0, arg0, new byte[0]);
                return;
            }
            file = new byte[(int) Long.parseLong(parts[1])];
            blockSize = Integer.parseInt(parts[2]);
            peer = arg0;
            // Like a recovery checking the package's signature, the last block is asked first.
            long blocks = (file.length + blockSize - 1) / blockSize;
            blocksToAsk.clear();
            blocksToAsk.add(blocks - 1);
            for (long b = 0; b < blocks - 1; b++) blocksToAsk.add(b);
            adbSend(OKAY, 1, peer, new byte[0]);
            askNextBlock();
        } else if (command == WRTE && block >= 0) {
            int offset = (int) (block * blockSize) + blockFill;
            int n = Math.min(payload.length, file.length - offset);
            System.arraycopy(payload, 0, file, offset, n);
            blockFill += n;
            adbSend(OKAY, 1, peer, new byte[0]);
            if (offset + n == file.length || blockFill == blockSize) askNextBlock();
        } else if (command == CLSE && file != null) {
            sideloaded = file;
            file = null;
        }
    }

    private void askNextBlock() {
        Long next = blocksToAsk.poll();
        block = next == null ? -1 : next;
        blockFill = 0;
        String request = next == null ? "DONEDONE" : String.format("%08d", next);
        adbSend(WRTE, 1, peer, request.getBytes(StandardCharsets.UTF_8));
    }
}

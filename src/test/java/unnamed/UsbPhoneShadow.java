package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Puts a StandInPhone on Robolectric's USB bus: attach lists it in UsbManager with permission granted
 * (again after each reboot, in its new mode), and the connections UsbManager opens to it carry bulk
 * transfers to and from the phone. Registered for all tests in robolectric.properties.
 */
@Implements(UsbDeviceConnection.class)
public class UsbPhoneShadow extends ShadowUsbDeviceConnection {
    private static final Map<String, StandInPhone> phones = new HashMap<>();

    @RealObject
    private UsbDeviceConnection realConnection;

    /** Lists the phone on the bus and returns the device as listed now. */
    public static UsbDevice attach(StandInPhone phone) {
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        ShadowUsbManager shadow = Shadow.extract(manager);
        phone.onReboot = () -> shadow.addOrUpdateUsbDevice(phone.usbDevice(), true);
        UsbDevice device = phone.usbDevice();
        phones.put(device.getDeviceName(), phone);
        shadow.addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Resetter
    public static void forgetPhones() {
        phones.clear();
    }

    private StandInPhone phone() {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        return phones.get(device.getDeviceName());
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return phone() != null;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return phone() != null;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInPhone phone = phone();
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return phone.send(buffer, offset, length);
        }
        return phone.receive(buffer, offset, length);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}

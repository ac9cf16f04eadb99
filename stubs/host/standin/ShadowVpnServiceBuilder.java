// Stand-in for the tun device, which can't be had here: a Robolectric shadow of
// android.net.VpnService.Builder whose establish() makes a named pipe in a temporary folder and
// hands it out as the tun interface. Reads block as a tun device's do; what the app writes goes
// into the same pipe. The other Builder methods (addresses, routes, DNS, allowed applications)
// stay the platform's own; those that take an address as text parse it here, with the JVM's
// parser in place of Android's own.
package standin;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** Each tun interface established so far, and the allowed applications each was built with. */
    public static final List<File> pipes = new CopyOnWriteArrayList<>();
    public static final List<List<String>> allowedApplications = new CopyOnWriteArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;

    /** The platform asks the package service; here the app's package manager answers. */
    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        return realBuilder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return realBuilder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return realBuilder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            File dir = Files.createTempDirectory("tun").toFile();
            File pipe = new File(dir, "tun0");
            int status = new ProcessBuilder("mkfifo", pipe.getPath()).inheritIO().start().waitFor();
            if (status != 0) {
                throw new IOException("mkfifo failed: " + status);
            }
            VpnConfig config = ReflectionHelpers.getField(realBuilder, "mConfig");
            allowedApplications.add(config.allowedApplications == null
                    ? new ArrayList<String>() : new ArrayList<>(config.allowedApplications));
            pipes.add(pipe);
            System.out.println("[tun stand-in] established " + pipe + " (mtu " + config.mtu + ")");
            return new TunDescriptor(ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_WRITE), pipe);
        } catch (IOException | InterruptedException exc) {
            throw new IllegalStateException("could not make the tun stand-in", exc);
        }
    }

    /**
     * A tun interface whose every getFileDescriptor() opens the pipe anew, so that closing a
     * stream made on it leaves the interface open, as an Android stream that does not own its
     * descriptor does (a JVM stream closes the descriptor it was made on).
     */
    static class TunDescriptor extends ParcelFileDescriptor {
        private final File pipe;

        TunDescriptor(ParcelFileDescriptor wrapped, File pipe) {
            super(wrapped);
            this.pipe = pipe;
        }

        @Override
        public FileDescriptor getFileDescriptor() {
            try {
                return new RandomAccessFile(pipe, "rw").getFD();
            } catch (IOException exc) {
                throw new IllegalStateException(exc);
            }
        }
    }
}

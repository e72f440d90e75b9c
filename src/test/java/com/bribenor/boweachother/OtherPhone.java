package com.bribenor.boweachother;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * The phone at the far end of a Bluetooth socket, played by Robolectric's socket shadow: what it
 * says reaches the game's reader, and a thread of its own collects all that the game writes.
 */
class OtherPhone {
    final StringBuffer heard = new StringBuffer();
    private final PipedOutputStream says;

    OtherPhone(BluetoothSocket socket) {
        says = shadowOf(socket).getInputStreamFeeder();
        PipedInputStream written = shadowOf(socket).getOutputStreamSink();
        Thread listener = new Thread(() -> {
            byte[] buffer = new byte[1024];
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                try {
                    if (written.available() > 0) {
                        heard.append(new String(buffer, 0, written.read(buffer)));
                        continue;
                    }
                } catch (IOException writerGone) {
                    // the piped stream reports a writing thread that has ended; later writes still arrive
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        listener.setDaemon(true);
        listener.start();
    }

    void say(String text) throws IOException {
        says.write(text.getBytes());
        says.flush();
    }

    /** Runs the game until it has written text to this phone. */
    void hears(String text) throws InterruptedException {
        for (int i = 0; i < 100 && heard.indexOf(text) < 0; i++) GameHost.run(50);
        assertTrue("expected " + text + " in " + heard, heard.indexOf(text) >= 0);
    }

    /** The connection breaks: the piped stream reports this once the thread that wrote last has ended. */
    void hangUp() throws InterruptedException {
        Thread last = new Thread(() -> {
            try {
                say(".");
            } catch (IOException ignored) {
            }
        });
        last.start();
        last.join();
    }
}

/*
 * Builds a 12-byte frame by hand and parses it with cipher type 4 under a fixed key: command in
 * byte 0, body length in byte 2, the DESede body from byte 3, and an XOR checksum of the body
 * last. A well-formed frame gives 1.
 */
package com.ralnodor.lockinterface.b;

import static org.junit.Assert.assertEquals;

import com.ralnodor.lockinterface.util.DesCipher;

import org.junit.Test;

/** The codes parseResponse gives a frame it can't take. */
public class PacketCodecTest {

  private static final byte[] KEY = "0123456789ABCDEF".getBytes();

  private static int parse(byte[] frame) {
    return new PacketCodec().parseResponse(4, KEY, frame).getResultCode();
  }

  @Test
  public void rejectsBadLengthChecksumAndUnknownCommand() {
    byte[] body = DesCipher.encryptDesede(KEY, new byte[] {1});
    byte[] frame = new byte[12];
    frame[0] = 0x3B;
    frame[2] = 8;
    System.arraycopy(body, 0, frame, 3, 8);
    for (byte b : body) {
      frame[11] ^= b;
    }
    assertEquals(1, parse(frame));

    frame[0] = 0x7F;
    assertEquals(410, parse(frame));

    // The command is still 0x7F, yet the result is 407, so the checksum is checked before the
    // command.
    frame[11] ^= 1;
    assertEquals(407, parse(frame));

    // A four-byte frame with length 0 gives 406.
    assertEquals(406, parse(new byte[] {0x3B, 0, 0, 0}));
  }
}

package stub.card;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stands in for a CCID card reader (Bluetooth serial or USB bulk) holding the simulated card:
 * reads PC_to_RDR frames (6F XfrBlock, 72 Abort) from the host, announces a time extension
 * (80 with bStatus 80) and answers RDR_to_PC_DataBlock (80) with the card's response, or 81
 * SlotStatus for an abort. Each reply frame is written in one write of at least blockSize bytes
 * (USB bulk-in packets are read whole).
 */
public class CcidReader extends Thread {
	private final DataInputStream in;
	private final OutputStream out;
	private final int blockSize;

	public CcidReader(InputStream in, OutputStream out, int blockSize) {
		this.in = new DataInputStream(in);
		this.out = out;
		this.blockSize = blockSize;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			byte[] head = new byte[10];
			while (true) {
				in.readFully(head);
				int len = (head[1] & 0xFF) | (head[2] & 0xFF) << 8 | (head[3] & 0xFF) << 16 | (head[4] & 0xFF) << 24;
				byte[] data = new byte[len];
				in.readFully(data);
				if (head[0] == 0x72) {
					send(frame(0x81, head[6], 0, new byte[0]));
				} else if (head[0] == 0x6F) {
					send(frame(0x80, head[6], 0x80, new byte[0]));
					send(frame(0x80, head[6], 0, SimCard.get().transmit(data)));
				}
			}
		} catch (IOException e) {
			// host closed the link
		}
	}

	private void send(byte[] frame) throws IOException {
		out.write(Arrays.copyOf(frame, Math.max(frame.length, blockSize)));
		out.flush();
	}

	private static byte[] frame(int type, byte seq, int status, byte[] data) {
		byte[] f = new byte[10 + data.length];
		f[0] = (byte) type;
		for (int i = 0; i < 4; i++) {
			f[1 + i] = (byte) (data.length >> (8 * i));
		}
		f[6] = seq;
		f[7] = (byte) status;
		System.arraycopy(data, 0, f, 10, data.length);
		return f;
	}
}

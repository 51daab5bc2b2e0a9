package stub.card;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stands in for a contactless card held to the phone (NFC IsoDep, the phone's part played by Robolectric):
 * the simulated card answers each APDU. robolectric.properties registers it for the launcher and the tests.
 */
@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {
	@Implementation
	protected byte[] transceive(byte[] data) {
		return SimCard.get().transmit(data);
	}

	@Implementation
	protected byte[] getHistoricalBytes() {
		return SimCard.bytes("8031E0");
	}
}

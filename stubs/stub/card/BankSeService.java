package stub.card;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;

/**
 * Stands in for the TSM client app's bank service: the simulated card as a PBC secure element
 * (non-empty CSN), with APDU pass-through and channel open by AID.
 */
public class BankSeService extends IServiceForBank.Stub {
	@Override
	public String getCsn() {
		return SimCard.CSN;
	}

	@Override
	public String getAtr() {
		return SimCard.get().atr();
	}

	@Override
	public String sendApdu(String apdu) {
		return SimCard.get().transmit(apdu);
	}

	@Override
	public boolean closeChannel() {
		SimCard.get().reset();
		return true;
	}

	@Override
	public byte[] transmit(byte[] aid) {
		return SimCard.get().transmit(SimCard.bytes("00A40400" + String.format("%02X", aid.length) + SimCard.hex(aid)));
	}
}

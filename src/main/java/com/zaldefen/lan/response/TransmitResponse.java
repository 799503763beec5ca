/*
 * Sends the request string to the device through NativeTransmit and returns any reply text along
 * with the code. The native call gets a fresh DataCarrier, and both result hooks read its strData,
 * so either result carries whatever text that call left there.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.DataCarrier;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.TransmitResult;

public abstract class TransmitResponse extends BaseResponse<TransmitResult> {

	// Starts empty, so a request that never reached the device (INVALID_CHANNEL) still gives a
	// result, without reply text.
	private DataCarrier data = new DataCarrier();
	private String requestTransmit;
	public TransmitResponse(LanSession session, String requestTransmit) {

		super(session, BaseResult.PlatCmd.transmit);
		this.requestTransmit = requestTransmit;
	}

	@Override
	protected TransmitResult getSuccessData(int responseCode) {

		return new TransmitResult(responseCode, data.strData);
	}

	@Override
	protected TransmitResult getFailedData(int responseCode) {

		return new TransmitResult(responseCode, data.strData);
	}

	@Override
	protected int doResquest(int channelIndex) {

		// A fresh carrier on each run keeps text from an earlier run out of this result.
		data = new DataCarrier();

		return session.NativeTransmit(channelIndex, requestTransmit, data);
	}

}

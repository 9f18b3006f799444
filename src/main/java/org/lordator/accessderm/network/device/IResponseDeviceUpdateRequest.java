/*
 * Callback given the message and data strings of a device-update reply.
 */
package org.lordator.accessderm.network.device;

public interface IResponseDeviceUpdateRequest {

	public void onDeviceUpdateResponseReceived(String resMessage ,String data);
}
